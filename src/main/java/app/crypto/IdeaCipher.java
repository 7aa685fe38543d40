/*
 * Implements a 64-bit block cipher on four 16-bit words with 16-byte keys, either block by block
 * (mode 1) or chained with the previous ciphertext (mode 2). initWithSpec expands the key into 52
 * subkeys in encryptKeys, using a reversed, inverted schedule when decrypting, so cryptBlock runs
 * the same eight-round routine in both directions. Addition is mod 65536 and multiplication mod
 * 65537 through mulMod, and mulInverse supplies inverses for the decryption schedule. checkMode
 * must run before initWithSpec, which reads mode to decide whether to load the IV into feedback.
 */
package app.crypto;

import app.armor.ArrayOps;
import app.armor.SealedBox;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;

/**
 * IDEA (International Data Encryption Algorithm)
 */
class IdeaCipher extends BlockCipherBase {

    /**
     * Index 0 is the name passed to the superclass, 1 the message for a rejected key, and 2 the
     * key format a key must match.
     */
    private static String[] lookupStrings;
    private int[] encryptKeys;
    private int[] decryptKeys;

    /**
     * In chained mode, encryption keeps the previous ciphertext block in words 0 to 3; decryption
     * uses two four-word slots, at 0 and 4, chosen by offset.
     */
    private int[] feedback = new int[8];
    private int[] work = new int[4];
    private int offset;

    IdeaCipher() {
        super(lookupStrings[0], 8);
        // Both schedule arrays start distinct; a decryption init later makes encryptKeys refer to
        // decryptKeys.
        encryptKeys = new int[52];
        decryptKeys = new int[52];
    }

    // Only modes 1 and 2 are supported; any other mode resets to 0 and is rejected.
    boolean checkMode(int mode, int feedbackSize) {
        if (mode != 1 && mode != 2) {
            this.mode = 0;
            return false;
        }
        this.mode = mode;
        return true;
    }

    void initWithSpec(int opmode,
              Key key,
              AlgorithmParameterSpec params,
              SecureRandom rand)
        throws InvalidAlgorithmParameterException, InvalidKeyException {

        // A key is accepted only if its format equals lookupStrings[2] and its encoding is exactly
        // 16 bytes; otherwise keyBytes stays null and InvalidKeyException is thrown.
        byte[] keyBytes = key.getFormat().equals(lookupStrings[2])
                ? 16 == key.getEncoded().length ? key.getEncoded() : null
                : null;
        if (keyBytes == null) {
            throw new InvalidKeyException(lookupStrings[1]);
        }
        // opmode 1 encrypts, anything else decrypts
        encryptKeys = opmode != Cipher.ENCRYPT_MODE
                ? expandDecryptionKey(keyBytes)
                : expandEncryptionKey(keyBytes);
        SealedBox.clearBytes(keyBytes);
        // mode 2 chains each block with the previous ciphertext block
        if (mode != 2) {
            iv = null;
        } else {
            iv = deriveIv(opmode, params, rand, 8);
            // The 8-byte IV becomes four big-endian 16-bit words in feedback slot 0, and offset 0
            // makes decryption start from that slot.
            ArrayOps.readShortsBE(iv, 0, feedback, 0, 4);
            offset = 0;
        }
    }

    void encryptBlock(byte[] src,
                      int srcOff,
                      int srcLen,
                      byte[] dst,
                      int dstOff) {
        ArrayOps.readShortsBE(src, srcOff, work, 0, 4);
        if (mode == 2) {
            // XOR the plaintext with the previous ciphertext (the IV for the first block), then
            // keep the encrypted result as the next block's feedback.
            work[0] ^= feedback[0];
            work[1] ^= feedback[1];
            work[2] ^= feedback[2];
            work[3] ^= feedback[3];
            cryptBlock(work);
            feedback[0] = work[0];
            feedback[1] = work[1];
            feedback[2] = work[2];
            feedback[3] = work[3];
        } else {
            cryptBlock(work);
        }
        ArrayOps.writeShortsBE(work, 0, dst, dstOff, 4);
    }

    private int[] expandEncryptionKey(byte[] key) {
        // after a decryption init encryptKeys shares the decryption buffer, so expand into a fresh one
        int[] r = encryptKeys == decryptKeys ? new int[52] : encryptKeys;
        ArrayOps.readIntsBE(key, 0, r, 0, 4);
        // The 128-bit key is held as two longs, k0 the high 64 bits and k2 the low; each of six
        // passes cuts them into eight 16-bit subkeys and then rotates, giving 48, and the last
        // four come from the top 64 bits after the sixth rotation.
        long k0 = ((long)r[0] & 0xFFFFFFFFL) << 32 | (long)r[1] & 0xFFFFFFFFL;
        long k2 = ((long)r[2] & 0xFFFFFFFFL) << 32 | (long)r[3] & 0xFFFFFFFFL;
        for (int i = 0; i < 48; i += 8) {
            int value = (int)(k0 >>> 32);
            r[i] = value >>> 16;
            r[i + 1] = value & 0xFFFF;
            int secret = (int)k0;
            r[i + 2] = secret >>> 16;
            r[i + 3] = secret & 0xFFFF;
            secret = (int)(k2 >>> 32);
            r[i + 4] = secret >>> 16;
            r[i + 5] = secret & 0xFFFF;
            secret = (int)k2;
            r[i + 6] = secret >>> 16;
            r[i + 7] = secret & 0xFFFF;
            // rotate the 128-bit key left by 25 bits
            long rotated = k0 << 25 | k2 >>> 39;
            k2 = k0 >>> 39 | k2 << 25;
            k0 = rotated;
        }
        r[48] = (int)(k0 >>> 32) >>> 16;
        r[49] = (int)(k0 >>> 32) & 0xFFFF;
        r[50] = (int)k0 >>> 16;
        r[51] = (int)k0 & 0xFFFF;
        return r;
    }

    private void cryptBlock(int[] block) {
        int x0 = block[0];
        int x1 = block[1];
        int x2 = block[2];
        int x3 = block[3];
        int round = 0;
        // Each of the eight rounds uses six subkeys: multiply x0 and x3, add to x1 and x2, then a
        // multiply-add step on the XORed pairs; additions can leave bits above 16, which are
        // masked wherever they reach mulMod or the output.
        while (round < 48) {
            x0 = mulMod(x0, encryptKeys[round]);
            int t1 = x1 + encryptKeys[round + 1];
            int t2 = x2 + encryptKeys[round + 2];
            x3 = mulMod(x3 & 0xFFFF, encryptKeys[round + 3]);
            int s0 = mulMod((x0 ^ t2) & 0xFFFF, encryptKeys[round + 4]);
            int s1 = mulMod(s0 + (t1 ^ x3) & 0xFFFF, encryptKeys[round + 5]);
            s0 += s1;
            x0 ^= s1;
            x3 ^= s0;
            x1 = t2 ^ s1;
            x2 = s0 ^ t1;
            round += 6;
        }
        // Output step with the last four subkeys; x2 and x1 are read in swapped order so the swap
        // made at the end of the last round is undone.
        block[0] = mulMod(x0, encryptKeys[round++]);
        block[1] = x2 + encryptKeys[round++] & 0xFFFF;
        block[2] = x1 + encryptKeys[round++] & 0xFFFF;
        block[3] = mulMod(x3 & 0xFFFF, encryptKeys[round]);
    }

    // Multiplicative inverse modulo 65537, where 0 stands for 65536.
    private static int mulInverse(int x) {
        // 0 (meaning 65536, which is -1 mod 65537) and 1 are their own inverses.
        if (x <= 1) {
            return x;
        }
        final int n = 65537;
        // Extended Euclid on 65537 and x. Example: x = 2 gives q = 32768 and y = 1, so it returns
        // 1 - 32768 masked = 32769, and 2 * 32769 = 65538, which is 1 mod 65537.
        int q = n / x;
        int y = n % x & 0xFFFF;
        int y1 = 1;
        while (true) {
            if (y == 1) {
                return 1 - q & 0xFFFF;
            }
            int q1 = x / y;
            x %= y;
            y1 += q1 * q;
            if (x == 1) {
                return y1;
            }
            int q2 = y / x;
            y %= x;
            q += q2 * y1;
        }
    }

    // Multiplication modulo 65537, where 0 stands for 65536.
    private static int mulMod(int a, int b) {
        // A zero factor stands for 65536, that is -1, so the product is 1 - other mod 65537; e.g.
        // 0 times 2 gives 65535, which equals 131072 mod 65537.
        if (a == 0) {
            return 1 - b & 0xFFFF;
        }
        if (b == 0) {
            return 1 - a & 0xFFFF;
        }
        // Since 65536 is -1 mod 65537, a product written as y * 65536 + x reduces to x - y, plus
        // 65537 when negative; for large factors the int product wraps negative, but >>> 16 still
        // reads its upper half unsigned.
        int x = a * b;
        int y = x >>> 16;
        x &= 0xFFFF;
        if (x < y) {
            return x - y + 1 & 0xFFFF;
        }
        return x - y;
    }

    private int[] expandDecryptionKey(byte[] key) {
        int[] r = expandEncryptionKey(key);
        int[] q = decryptKeys;
        // Fills decryptKeys in reverse round order: multiplicative subkeys become their
        // mulInverse, additive ones their negation (high bits are masked when used), and each
        // round's multiply-add pair is copied unchanged.
        q[51] = mulInverse(r[3]);
        q[50] = -r[2];
        q[49] = -r[1];
        q[48] = mulInverse(r[0]);
        // In the middle rounds the two additive subkeys also trade places; for the first pass r[8]
        // goes to q[43] and r[7] to q[44].
        for (int i = 4, k = 47; i < 46; i += 6, k -= 6) {
            q[k] = r[i + 1];
            q[k - 1] = r[i];
            q[k - 2] = mulInverse(r[i + 5]);
            q[k - 3] = -r[i + 3];
            q[k - 4] = -r[i + 4];
            q[k - 5] = mulInverse(r[i + 2]);
        }
        // The first and last positions keep their additive subkeys in order, matching the output
        // step of cryptBlock.
        q[5] = r[47];
        q[4] = r[46];
        q[3] = mulInverse(r[51]);
        q[2] = -r[50];
        q[1] = -r[49];
        q[0] = mulInverse(r[48]);
        return q;
    }

    void decryptBlock(byte[] src,
                      int srcOff,
                      int srcLen,
                      byte[] dst,
                      int dstOff) {
        ArrayOps.readShortsBE(src, srcOff, work, 0, 4);
        if (mode == 2) {
            // The incoming ciphertext is stored in the other slot before cryptBlock overwrites
            // work, then the result is XORed with the slot at offset and offset flips; block 1
            // stores at 4 and uses the IV at 0, block 2 stores at 0 and uses slot 4.
            int next = offset ^ 4;
            feedback[next    ] = work[0];
            feedback[next + 1] = work[1];
            feedback[next + 2] = work[2];
            feedback[next + 3] = work[3];
            cryptBlock(work);
            work[0] ^= feedback[offset];
            work[1] ^= feedback[offset + 1];
            work[2] ^= feedback[offset + 2];
            work[3] ^= feedback[offset + 3];
            offset = next;
        } else {
            cryptBlock(work);
        }
        ArrayOps.writeShortsBE(work, 0, dst, dstOff, 4);
    }

    static {
            // Runs before any constructor, which reads lookupStrings[0].
            lookupStrings = new String[] { 
            
            decode(""),
            decode(""),
            decode("") };
    }

    // Reverses the XOR applied to the embedded strings.
    private static String decode(String text) {
        // Each char is XORed with one of five fixed values chosen by its position modulo 5, and
        // the result is interned.
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
