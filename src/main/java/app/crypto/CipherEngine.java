/*
 * Encrypts and decrypts a block held as two ints in the inherited block array, using eight key
 * words and four byte-indexed lookup tables. The first construction builds the tables from the
 * nibble rows, and every instance then shares them. setKey must run before encryptBlock or
 * decryptBlock, because both read subKeys. Each round adds a key word to one half, substitutes
 * each of its four bytes through a table, and XORs the result into the other half; clear hands the
 * key words to SealedBox.
 */
package app.crypto;

import app.armor.SealedBox;

import java.security.InvalidKeyException;

class CipherEngine extends CipherBase {

    /**
     * Eight rows of sixteen 4-bit values; buildTables reads entry n of row i at index i*16+n.
     */
    private static final byte[] tableBytes = {
        4,10, 9, 2,13, 8, 0,14, 6,11, 1,12, 7,15, 5, 3,
       14,11, 4,12, 6,13,15,10, 2, 3, 8, 1, 0, 7, 5, 9,
        5, 8, 1,13,10, 3, 4, 2,14,15,12, 7, 6, 0, 9,11,
        7,13,10, 1, 0, 8, 9,15,14, 4, 6,12,11, 2, 5, 3,
        6,12, 7, 1, 5,15,13, 8, 4,10, 9,14, 0, 3,11, 2,
        4,11,10, 0, 7, 2, 1,13, 3, 6, 8, 5, 9,12,15,14,
       13,11, 4, 1, 3,15, 5, 9, 0,10,14, 7, 6, 8, 2,12,
        1,15,13, 0, 5, 7,10, 4, 9, 2, 3,14, 6,11, 8,12
    };

    /**
     * sbox0 takes the low byte of a round input and sbox3 the high byte.
     */
    private int[] sbox0;
    private int[] sbox1;
    private int[] sbox2;
    private int[] sbox3;

    private int[] subKeys;

    /**
     * Built lazily by the first constructor call and shared by all instances afterwards.
     */
    private static int[][] tables;

    /**
     * messages[0] is the key-length exception text and messages[1] goes to the superclass
     * constructor.
     */
    private static String[] messages = decodeMessages();

    // Each message is XOR-masked with a repeating 5-value key.
    private static String[] decodeMessages() {
        String[] decoded = new String[2];

        char[] b1 = "".toCharArray();
        int length1 = b1.length;
        for (int i = 0; i < length1; ++i) {
            int k;
            switch (i % 5) {
                case 0:  k = 109; break;
                case 1:  k = 81;  break;
                case 2:  k = 24;  break;
                case 3:  k = 78;  break;
                default: k = 33;  break;
            }
            b1[i] ^= (char) k;
        }
        decoded[0] = new String(b1).intern();

        char[] b2 = "".toCharArray();
        int length2 = b2.length;
        for (int i = 0; i < length2; ++i) {
            int k;
            switch (i % 5) {
                case 0:  k = 109; break;
                case 1:  k = 81;  break;
                case 2:  k = 24;  break;
                case 3:  k = 78;  break;
                default: k = 33;  break;
            }
            b2[i] ^= (char) k;
        }
        decoded[1] = new String(b2).intern();

        return decoded;
    }

    CipherEngine() {
        super(messages[1], 2);
        // Only the first instance builds the tables; later instances reuse the stored array.
        if (tables == null)
            tables = buildTables(tableBytes);

        loadTables(tables);
        subKeys = new int[8];
    }

    private void loadTables(int[][] tbl) {
        sbox0 = tbl[0];
        sbox1 = tbl[1];
        sbox2 = tbl[2];
        sbox3 = tbl[3];
    }

    void setKey(int opmode, byte[] key) throws InvalidKeyException {
        // Any key other than exactly 32 bytes is rejected before subKeys is touched.
        if (key.length != 32) {
            throw new InvalidKeyException(messages[0]);
        }
        // 32-byte key split into eight little-endian 32-bit words
        for (int i = 0; i < 8; i++) {
            int idx = i * 4;
            // The lower bytes are masked so sign extension cannot fill higher bits; the top byte
            // needs no mask because the shift by 24 pushes its sign bits out. Bytes 01 02 03 04
            // become 0x04030201.
            subKeys[i] = (key[idx+3] << 24) | ((key[idx+2] & 0xFF) << 16)
                       | ((key[idx+1] & 0xFF) << 8) | (key[idx] & 0xFF);
        }
    }

    void encryptBlock() {
        int lo = block[0];
        int hi = block[1];

        // three passes with the sub-keys in forward order
        for (int pass = 0; pass < 3; pass++) {
            for (int r = 0; r < 8; r += 2) {
                // The sum wraps modulo 2^32. Each inner iteration does two rounds, so the three
                // passes give 24 rounds and the final loop adds 8, for 32 in all.
                int x1 = lo + subKeys[r];
                hi ^= sbox0[x1 & 0xFF] ^ sbox1[(x1 >>> 8) & 0xFF]
                     ^ sbox2[(x1 >>> 16) & 0xFF] ^ sbox3[x1 >>> 24];
                int x2 = hi + subKeys[r + 1];
                lo ^= sbox0[x2 & 0xFF] ^ sbox1[(x2 >>> 8) & 0xFF]
                     ^ sbox2[(x2 >>> 16) & 0xFF] ^ sbox3[x2 >>> 24];
            }
        }

        // final pass with the sub-keys in reverse order
        for (int r = 7; r > 0; r -= 2) {
            int x1 = lo + subKeys[r];
            hi ^= sbox0[x1 & 0xFF] ^ sbox1[(x1 >>> 8) & 0xFF]
                 ^ sbox2[(x1 >>> 16) & 0xFF] ^ sbox3[x1 >>> 24];
            int x2 = hi + subKeys[r - 1];
            lo ^= sbox0[x2 & 0xFF] ^ sbox1[(x2 >>> 8) & 0xFF]
                 ^ sbox2[(x2 >>> 16) & 0xFF] ^ sbox3[x2 >>> 24];
        }

        // The halves go back swapped, so decryptBlock can run the same round steps with the key
        // order reversed.
        block[0] = hi;
        block[1] = lo;
    }

    void decryptBlock() {
        int lo = block[0];
        int hi = block[1];

        // one pass with the sub-keys in forward order
        for (int r = 0; r < 8; r += 2) {
            int x1 = lo + subKeys[r];
            hi ^= sbox0[x1 & 0xFF] ^ sbox1[(x1 >>> 8) & 0xFF]
                 ^ sbox2[(x1 >>> 16) & 0xFF] ^ sbox3[x1 >>> 24];
            int x2 = hi + subKeys[r + 1];
            lo ^= sbox0[x2 & 0xFF] ^ sbox1[(x2 >>> 8) & 0xFF]
                 ^ sbox2[(x2 >>> 16) & 0xFF] ^ sbox3[x2 >>> 24];
        }

        // three passes with the sub-keys in reverse order
        for (int pass = 0; pass < 3; pass++) {
            for (int r = 7; r > 0; r -= 2) {
                int x1 = lo + subKeys[r];
                hi ^= sbox0[x1 & 0xFF] ^ sbox1[(x1 >>> 8) & 0xFF]
                     ^ sbox2[(x1 >>> 16) & 0xFF] ^ sbox3[x1 >>> 24];
                int x2 = hi + subKeys[r - 1];
                lo ^= sbox0[x2 & 0xFF] ^ sbox1[(x2 >>> 8) & 0xFF]
                     ^ sbox2[(x2 >>> 16) & 0xFF] ^ sbox3[x2 >>> 24];
            }
        }

        block[0] = hi;
        block[1] = lo;
    }

    // Combines pairs of 4-bit substitution rows into 8-bit lookup tables, pre-rotated.
    private int[][] buildTables(byte[] nibbles) {
        int[][] result = new int[4][256];

        for (int i = 0; i < 8; i += 2) {
            for (int j = 0; j < 256; j++) {
                int nibLo = nibbles[(i << 4) + (j & 15)];
                // For table i/2, row i supplies the low nibble of j and row i+1 the high nibble.
                int nibHi = nibbles[((i + 1) << 4) + (j >> 4)];
                int val = nibLo | (nibHi << 4);
                // With i = 0, 2, 4, 6 the rotation is 11, 19, 27 and 35, which rotateLeft reduces
                // to 3. This folds each byte's position and the round's 11-bit rotation into the
                // table.
                result[i >> 1][j] = rotateLeft(val, 11 + (i << 2));
            }
        }

        return result;
    }

    private static int rotateLeft(int a, int r) {
        // Java masks shift counts, so with r = 0 the second shift is by zero and the value comes
        // back unchanged.
        r &= 31;
        return (a << r) | (a >>> (32 - r));
    }

    public void clear() {
        SealedBox.clearInts(subKeys);
    }

    protected void finalize() {
        // Garbage collection runs the same key clearing as an explicit clear call.
        clear();
    }
}
