/*
 * Performs DES-style encryption and decryption of 8-byte blocks, either one block at a time or
 * chained, with optional caller-supplied S-box and permutation tables. The static initializer
 * decodes the table sources once and builds the shared lookup tables and bit masks. initWithSpec
 * checks the key, picks shared or per-instance tables, seeds the chaining value and expands the
 * key through generateSubKeys. encryptBlock and decryptBlock then send each block through
 * finalPermutation, desRounds and initialPermutation using workBlock. initWithSpec must run before
 * any block call, and clearState wipes the key material.
 */
package app.crypto;

import app.armor.ArrayOps;
import app.armor.ByteUtil;
import app.armor.SealedBox;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;

class DesCipher extends BlockCipherBase {

    /**
     * Round keys: two ints per round for 16 rounds, each int holding four 6-bit fields at bit
     * offsets 24, 16, 8 and 0, so desRounds can index one table per byte.
     */
    private int[] subKeys = new int[32];
    private static final byte[] pPermBytes;
    private static final byte[] sBoxBytes;
    private static byte[] pc1Table;
    private static byte[] pc2Table;
    private static final byte[] shiftTable;
    /**
     * Indexed by a key bit position from 1 to 64; an entry is that bit's place in the 56-bit PC-1
     * output, or zero for positions no PC-1 entry names.
     */
    private static final long[] longBitMasks;
    /**
     * Indexed by a position from 1 to 56 in the C/D pair; an entry is that bit's place in a 24-bit
     * half of a round key, or zero if PC-2 drops it.
     */
    private static final int[] intBitMasks;
    private int ivLeft;
    private int ivRight;
    /**
     * Per-instance tables built from a caller-supplied S-box or permutation; while spTable0 is
     * null, desRounds uses the shared static tables instead.
     */
    private int[] spTable0;
    private int[] spTable1;
    private int[] spTable2;
    private int[] spTable3;
    private int[] spTable4;
    private int[] spTable5;
    private int[] spTable6;
    private int[] spTable7;
    private static final int[] encSpTable3;
    private static final int[] encSpTable2;
    private static final int[] encSpTable1;
    private static final int[] encSpTable0;
    private static final int[] encSpTable7;
    private static final int[] encSpTable6;
    private static final int[] encSpTable5;
    private static final int[] encSpTable4;
    /**
     * Slots 0 and 1 hold the block being processed, and slots 2 and 3 keep the incoming ciphertext
     * during chained decryption.
     */
    private int[] workBlock;
    /**
     * Element 0 goes to the base constructor, element 1 is the invalid-key message and element 2
     * the required key format.
     */
    private static String[] encodedStrings = {decodeChars(prepareChars("")),
            decodeChars(prepareChars("")), decodeChars(prepareChars(""))};

    static {
        String pPermSource = decodeChars(prepareChars(""));
        String sBoxSource = decodeChars(prepareChars(""));
        String pc1Source = decodeChars(prepareChars(""));
        String shiftSource = decodeChars(prepareChars(""));
        String pc2Source = decodeChars(prepareChars(""));
        pPermBytes = ByteUtil.decodeBytes(pPermSource);
        sBoxBytes = ByteUtil.decodeBytes(sBoxSource);
        pc1Table = ByteUtil.decodeBytes(pc1Source);
        shiftTable = ByteUtil.decodeBytes(shiftSource);
        pc2Table = ByteUtil.decodeBytes(pc2Source);
        encSpTable3 = new int[256];
        encSpTable7 = new int[256];
        encSpTable2 = new int[64];
        encSpTable6 = new int[64];
        encSpTable1 = new int[64];
        encSpTable5 = new int[64];
        encSpTable0 = new int[64];
        encSpTable4 = new int[64];
        // same slot order as loadTables uses for the per-instance tables
        int[][] sharedTables = {encSpTable3, encSpTable7, encSpTable2, encSpTable6,
                encSpTable1, encSpTable5, encSpTable0, encSpTable4};
        // Passing a non-null array makes buildSBoxTables fill these shared tables rather than
        // allocate new ones.
        buildSBoxTables(sBoxBytes, pPermBytes, sharedTables);
        longBitMasks = new long[65];
        intBitMasks = new int[57];
        initLongBitMasks();
        initIntBitMasks();
        // PC-1 and PC-2 are needed only to build the two mask arrays, so they are released here;
        // the mask builders must run before these lines.
        pc2Table = null;
        pc1Table = null;
    }

    private void loadTables(int[][] tables) {
        spTable0 = tables[0];
        spTable1 = tables[1];
        spTable2 = tables[2];
        spTable3 = tables[3];
        spTable4 = tables[4];
        spTable5 = tables[5];
        spTable6 = tables[6];
        spTable7 = tables[7];
    }

    private void generateSubKeys(byte[] keyBytes, int opMode) {
        // spread the 64 key bits through PC-1 into a 56-bit value
        long keyBits = 0L;
        for (int index = 0; index < 8; index++) {
            int keyByte = keyBytes[index] & 0xff;
            // Key bits are numbered 1 to 64 from the top bit of byte 0: for index 0, bit 0x80
            // lands on position 1 and bit 0x01 on position 8.
            int bitPos = (index << 3) + 8;
            if ((keyByte & 0x01) != 0) {
                keyBits |= longBitMasks[bitPos];
            }
            if ((keyByte & 0x02) != 0) {
                keyBits |= longBitMasks[bitPos - 1];
            }
            if ((keyByte & 0x04) != 0) {
                keyBits |= longBitMasks[bitPos - 2];
            }
            if ((keyByte & 0x08) != 0) {
                keyBits |= longBitMasks[bitPos - 3];
            }
            if ((keyByte & 0x10) != 0) {
                keyBits |= longBitMasks[bitPos - 4];
            }
            if ((keyByte & 0x20) != 0) {
                keyBits |= longBitMasks[bitPos - 5];
            }
            if ((keyByte & 0x40) != 0) {
                keyBits |= longBitMasks[bitPos - 6];
            }
            if ((keyByte & 0x80) != 0) {
                keyBits |= longBitMasks[bitPos - 7];
            }
        }

        // initLongBitMasks puts C in bits 59..32 and D in bits 27..0, so the shift and the cast
        // each yield a 28-bit half.
        int halfC = (int) (keyBits >> 32);
        int halfD = (int) keyBits;
        int mask = 0x0fffffff;
        for (int round = 0; round < 16; round++) {
            byte shift = shiftTable[round];
            // Rotates each 28-bit half left by this round's shift: with shift 1, bit 27 wraps to
            // bit 0 and the mask drops anything above bit 27.
            halfC = halfC << shift & mask | halfC >> 28 - shift;
            halfD = halfD << shift & mask | halfD >> 28 - shift;

            // apply PC-2 to both halves, two bits at a time
            int left = 0;
            int bitIndex = 28;
            // Reads C two bits at a time from its low end: bit 0 maps to position 28 and bit 27 to
            // position 1, and the loop stops early once the remaining bits are zero.
            for (int bits = halfC; bits != 0; bits >>= 2) {
                switch (bits & 3) {
                    case 1:
                        left |= intBitMasks[bitIndex];
                        break;
                    case 2:
                        left |= intBitMasks[bitIndex - 1];
                        break;
                    case 3:
                        left |= intBitMasks[bitIndex] | intBitMasks[bitIndex - 1];
                        break;
                    default:
                        break;
                }
                bitIndex -= 2;
            }

            // D's bits map to positions 56 down to 29, so right collects only the masks that PC-2
            // assigns from D.
            int right = 0;
            bitIndex = 56;
            for (int bits = halfD; bits != 0; bits >>= 2) {
                switch (bits & 3) {
                    case 1:
                        right |= intBitMasks[bitIndex];
                        break;
                    case 2:
                        right |= intBitMasks[bitIndex - 1];
                        break;
                    case 3:
                        right |= intBitMasks[bitIndex] | intBitMasks[bitIndex - 1];
                        break;
                    default:
                        break;
                }
                bitIndex -= 2;
            }

            // decryption stores the round keys in reverse order
            int slot;
            if (opMode == Cipher.ENCRYPT_MODE) {
                slot = round << 1;
            } else {
                slot = (15 - round) << 1;
            }
            // Splits each 24-bit half into four 6-bit groups: the first and third groups of both
            // halves go into the even int and the second and fourth into the odd int, each on a
            // byte boundary; for example, left bits 23..18 become bits 29..24.
            subKeys[slot] = (left & 0xfc0000) << 6 | (left & 0xfc0) << 10
                    | (right & 0xfc0000) >>> 10 | (right & 0xfc0) >>> 6;
            subKeys[slot + 1] = (left & 0x3f000) << 12 | (left & 0x3f) << 16
                    | (right & 0x3f000) >>> 4 | right & 0x3f;
        }
    }

    /**
     * Accepts only mode 1 (single blocks) and mode 2 (chained); any other value resets mode to 0
     * and fails. feedback is not read.
     */
    boolean checkMode(int mode, int feedback) {
        if (mode != 1 && mode != 2) {
            this.mode = 0;
            return false;
        }
        this.mode = mode;
        return true;
    }

    /**
     * Uses masked swaps between the two words plus one-bit rotations; finalPermutation undoes
     * exactly these steps in reverse order, so each method is the inverse of the other.
     */
    static void initialPermutation(int[] data) {
        int right = data[1];
        int left = data[0];
        left = left << 31 | left >>> 1;
        int work = (right ^ left) & 0xaaaaaaaa;
        right ^= work;
        left ^= work;
        right = right << 31 | right >>> 1;
        work = (right >>> 8 ^ left) & 0x00ff00ff;
        left ^= work;
        right ^= work << 8;
        work = (right >>> 2 ^ left) & 0x33333333;
        left ^= work;
        right ^= work << 2;
        work = (left >>> 16 ^ right) & 0x0000ffff;
        right ^= work;
        left ^= work << 16;
        work = (left >>> 4 ^ right) & 0x0f0f0f0f;
        right ^= work;
        left ^= work << 4;
        data[1] = right;
        data[0] = left;
    }

    /**
     * Each entry combines one S-box output for one 6-bit input with the bit permutation, so a
     * round needs one lookup per S-box and no separate permutation step.
     */
    private static int[][] buildSBoxTables(byte[] sBox, byte[] p, int[][] tables) {
        int[] indexMap = new int[64];
        int[] bitMap = new int[33];
        if (tables == null) {
            tables = new int[8][];
            tables[0] = new int[256];
            tables[1] = new int[256];
            for (int i = 2; i < 8; i++) {
                tables[i] = new int[64];
            }
        }

        for (int i = 0; i < 64; i++) {
            // Reorders a 6-bit input so its outer bits choose the row and its middle four bits the
            // column in a 64-entry S-box stored as 4 rows of 16; input 33 gives 0 + 32 + 16 = 48,
            // which is row 3, column 0.
            indexMap[i] = (i >> 1 & 0xf) + (i & 0x20) + ((i & 1) << 4);
        }

        for (int i = 0; i < 32; i++) {
            // Permutation entry i goes to bit (32 - i) mod 32, so entry 0 lands on bit 0 and entry
            // 1 on bit 31; the mask is stored under 32 minus the source position.
            bitMap[32 - p[i]] = 1 << (32 - i & 0x1f);
        }

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 64; j++) {
                // The four output bits of S-box i fill bitMap slots 28-4i to 31-4i, lowest value
                // bit first; for S-box 0 the value 8 sets bitMap[31], the mask for source position
                // 1.
                int shift = 28 - 4 * i;
                for (int bits = sBox[i * 64 + indexMap[j]]; bits != 0; bits >>= 1) {
                    if ((bits & 1) != 0) {
                        tables[i][j] |= bitMap[shift];
                    }
                    shift++;
                }
            }
        }

        // the first two tables are indexed by a full byte: repeat the 64 entries
        System.arraycopy(tables[0], 0, tables[0], 64, 64);
        // Doubles the copied range, so positions 0..255 repeat the first 64 entries and index 197
        // reads the same entry as index 5.
        System.arraycopy(tables[0], 0, tables[0], 128, 128);
        System.arraycopy(tables[1], 0, tables[1], 64, 64);
        System.arraycopy(tables[1], 0, tables[1], 128, 128);
        return tables;
    }

    static void finalPermutation(int[] data) {
        int left = data[0];
        int right = data[1];
        int work = (left >>> 4 ^ right) & 0x0f0f0f0f;
        right ^= work;
        left ^= work << 4;
        work = (left >>> 16 ^ right) & 0x0000ffff;
        right ^= work;
        left ^= work << 16;
        work = (right >>> 2 ^ left) & 0x33333333;
        left ^= work;
        right ^= work << 2;
        work = (right >>> 8 ^ left) & 0x00ff00ff;
        left ^= work;
        right ^= work << 8;
        right = right << 1 | right >>> 31;
        work = (left ^ right) & 0xaaaaaaaa;
        left ^= work;
        right ^= work;
        data[0] = left << 1 | left >>> 31;
        data[1] = right;
    }

    private static void initLongBitMasks() {
        // Starts at bit 59 so the first 28 PC-1 outputs fill bits 59..32; after the reset to bit
        // 27, the last 28 fill bits 27..0.
        long bit = 576460752303423488L;
        for (int i = 0; i < 56; i++) {
            if (i == 28) {
                bit = 134217728L;
            }
            longBitMasks[pc1Table[i]] = bit;
            bit >>= 1;
        }
    }

    private static void initIntBitMasks() {
        int bit = 0;
        for (int i = 0; i < 48; i++) {
            // Restarting at bit 23 keeps each round-key half within 24 bits: the first 24 PC-2
            // entries give left's masks and the last 24 give right's.
            if (i == 0 || i == 24) {
                bit = 8388608;
            }
            intBitMasks[pc2Table[i]] = bit;
            bit >>= 1;
        }
    }

    protected void finalize() {
        clearState();
    }

    void initWithSpec(int opMode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
        // Rejects a key whose format differs from the expected string or whose encoding is not
        // exactly 8 bytes.
        if (!key.getFormat().equals(encodedStrings[2]) || key.getEncoded().length != 8) {
            throw new InvalidKeyException(encodedStrings[1]);
        }

        // Clears all eight slots first, so without an SBoxParameterSpec the rounds use the shared
        // static tables.
        loadTables(new int[8][]);
        if (params instanceof SBoxParameterSpec) {
            SBoxParameterSpec tableParams = (SBoxParameterSpec) params;
            byte[] sBox = tableParams.getSBox();
            byte[] permutation = tableParams.getPermutation();
            if (sBox == null && permutation == null) {
                // no custom tables: the rounds fall back to the shared static tables
                loadTables(new int[8][]);
            } else {
                // A spec that supplies only one table pairs it with the default for the other,
                // then builds private tables for this instance.
                if (sBox == null) {
                    sBox = sBoxBytes;
                }
                if (permutation == null) {
                    permutation = pPermBytes;
                }
                loadTables(buildSBoxTables(sBox, permutation, null));
            }
        }

        // Only chained mode uses a chaining value; the IV is split into two ints that seed ivLeft
        // and ivRight for the first block.
        if (mode == 2) {
            iv = BlockCipherBase.deriveIv(opMode, params, random, 8);
            ArrayOps.readIntsBE(iv, 0, workBlock, 0, 2);
            ivLeft = workBlock[0];
            ivRight = workBlock[1];
        } else {
            iv = null;
        }
        // Runs last; the order in which it stores the subkeys is the only thing that separates
        // encryption from decryption.
        generateSubKeys(key.getEncoded(), opMode);
    }

    /**
     * Reports 56 for every key without reading it.
     */
    int getKeyLength(Key key) throws InvalidKeyException {
        return 56;
    }

    /**
     * Processes one 8-byte block starting at inOffset; inLen is not read. In mode 2 the plaintext
     * is XORed with the previous ciphertext, and the new ciphertext becomes the next chaining
     * value.
     */
    void encryptBlock(byte[] input, int inOffset, int inLen, byte[] output, int outOffset) {
        ArrayOps.readIntsBE(input, inOffset, workBlock, 0, 2);

        if (mode == 2) {
            workBlock[0] ^= ivLeft;
            workBlock[1] ^= ivRight;

            finalPermutation(workBlock);
            desRounds(workBlock);
            initialPermutation(workBlock);

            ivLeft = workBlock[0];
            ivRight = workBlock[1];

            ArrayOps.writeIntsBE(workBlock, 0, output, outOffset, 2);
            return;
        }
        finalPermutation(workBlock);
        desRounds(workBlock);
        initialPermutation(workBlock);
        ArrayOps.writeIntsBE(workBlock, 0, output, outOffset, 2);
    }

    /**
     * Nulling the per-instance tables makes any later rounds fall back to the shared tables.
     */
    public void clearState() {
        SealedBox.clearInts(subKeys);
        SealedBox.clearInts(workBlock);
        SealedBox.destroy(iv);
        ivRight = 0;
        ivLeft = 0;
        spTable7 = null;
        spTable6 = null;
        spTable5 = null;
        spTable4 = null;
        spTable3 = null;
        spTable2 = null;
        spTable1 = null;
        spTable0 = null;
    }

    /**
     * Runs 16 rounds as 8 loop passes, each updating left and then right with four subkey ints. In
     * each round, the half rotated right by 4 and XORed with one subkey int gives four 6-bit
     * indexes, and the unrotated half XORed with the next int gives the other four.
     */
    void desRounds(int[] data) {
        int left = data[0];
        int right = data[1];

        if (spTable0 == null) {
            for (int i = 0; i < 32; i += 4) {
                int input = (right << 28 | right >>> 4) ^ subKeys[i];
                // input >>> 24 needs no mask because encSpTable3 and encSpTable7 hold 256 entries
                // in which the first 64 repeat.
                left ^= encSpTable0[input & 0x3f]
                        ^ encSpTable1[input >>> 8 & 0x3f]
                        ^ encSpTable2[input >>> 16 & 0x3f]
                        ^ encSpTable3[input >>> 24];
                input = right ^ subKeys[i + 1];
                left ^= encSpTable4[input & 0x3f]
                        ^ encSpTable5[input >>> 8 & 0x3f]
                        ^ encSpTable6[input >>> 16 & 0x3f]
                        ^ encSpTable7[input >>> 24];
                input = (left << 28 | left >>> 4) ^ subKeys[i + 2];
                right ^= encSpTable0[input & 0x3f]
                        ^ encSpTable1[input >>> 8 & 0x3f]
                        ^ encSpTable2[input >>> 16 & 0x3f]
                        ^ encSpTable3[input >>> 24];
                input = left ^ subKeys[i + 3];
                right ^= encSpTable4[input & 0x3f]
                        ^ encSpTable5[input >>> 8 & 0x3f]
                        ^ encSpTable6[input >>> 16 & 0x3f]
                        ^ encSpTable7[input >>> 24];
            }
        } else {
            for (int i = 0; i < 32; i += 4) {
                int input = (right << 28 | right >>> 4) ^ subKeys[i];
                // spTable6 takes encSpTable0's role here, following the slot order the static
                // initializer uses.
                left ^= spTable6[input & 0x3f]
                        ^ spTable4[input >>> 8 & 0x3f]
                        ^ spTable2[input >>> 16 & 0x3f]
                        ^ spTable0[input >>> 24];
                input = right ^ subKeys[i + 1];
                left ^= spTable7[input & 0x3f]
                        ^ spTable5[input >>> 8 & 0x3f]
                        ^ spTable3[input >>> 16 & 0x3f]
                        ^ spTable1[input >>> 24];
                input = (left << 28 | left >>> 4) ^ subKeys[i + 2];
                right ^= spTable6[input & 0x3f]
                        ^ spTable4[input >>> 8 & 0x3f]
                        ^ spTable2[input >>> 16 & 0x3f]
                        ^ spTable0[input >>> 24];
                input = left ^ subKeys[i + 3];
                right ^= spTable7[input & 0x3f]
                        ^ spTable5[input >>> 8 & 0x3f]
                        ^ spTable3[input >>> 16 & 0x3f]
                        ^ spTable1[input >>> 24];
            }
        }
        // Writes the halves back swapped, which cancels the swap done by the last round.
        data[0] = right;
        data[1] = left;
    }

    /**
     * Follows the same path as encryptBlock; decryption comes only from the reversed subkeys.
     */
    void decryptBlock(byte[] input, int inOffset, int inLen, byte[] output, int outOffset) {
        ArrayOps.readIntsBE(input, inOffset, workBlock, 0, 2);
        if (mode == 2) {
            // keep the ciphertext block as the next chaining value
            workBlock[2] = workBlock[0];
            workBlock[3] = workBlock[1];
            finalPermutation(workBlock);
            desRounds(workBlock);
            initialPermutation(workBlock);
            // XORs the decrypted block with the previous chaining value, then makes the saved
            // ciphertext the next chaining value.
            workBlock[0] ^= ivLeft;
            workBlock[1] ^= ivRight;
            ivLeft = workBlock[2];
            ivRight = workBlock[3];
            ArrayOps.writeIntsBE(workBlock, 0, output, outOffset, 2);
            return;
        }
        finalPermutation(workBlock);
        desRounds(workBlock);
        initialPermutation(workBlock);
        ArrayOps.writeIntsBE(workBlock, 0, output, outOffset, 2);
    }

    DesCipher() {
        super(encodedStrings[0], 8);
        workBlock = new int[4];
    }

    /**
     * Returns the array unchanged unless it holds exactly one char, which is then XORed with 0x6a;
     * the loop body runs once.
     */
    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x6a;
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index modulo 5, then returns the interned string.
     */
    private static String decodeChars(char[] data) {
        int i = 0;
        while (i < data.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 106;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
