/*
 * Implements a 64-bit block cipher over four 16-bit words, with 64 subkeys expanded from the key.
 * Blocks are processed either directly (mode 1) or chained with the previous ciphertext (mode 2).
 * initWithSpec validates the key, reads the effective key bits from the parameter spec and expands
 * the subkeys, and in mode 2 loads an 8-byte IV into the feedback register. encryptBlock and
 * decryptBlock read each block as little-endian words, run 16 mixing rounds with two mashing
 * rounds, and write the words back. The static labels and the substitution table are built at
 * class load by XOR-decoding strings.
 */
package app.crypto;

import app.armor.ArrayOps;
import app.armor.ByteUtil;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

class Rc2Cipher extends BlockCipherBase {

    /**
     * Replaced by the 64-entry array from expandKey on every initWithSpec.
     */
    private int[] subkeys;
    /**
     * Eight words split into two four-word halves. Encryption uses only the first half, while
     * decryption alternates between both, selected by feedbackPos.
     */
    private int[] feedbackRegister;
    private int feedbackPos;
    private static final byte[] sBox;
    /**
     * Decoded once at class load. They are used as the algorithm name, the accepted key format,
     * two exception messages, the name of the class passed to loadClass, and the provider name
     * given to AlgorithmParameters.getInstance.
     */
    private static String[] labels = {decodeString(unscrambleChars("")), decodeString(unscrambleChars("")),
            decodeString(unscrambleChars("")), decodeString(unscrambleChars("")),
            decodeString(unscrambleChars("")), decodeString(unscrambleChars(""))};
    /**
     * Cached on first use by initWithParams, so the spec class is loaded only once per class
     * lifetime.
     */
    static Class paramSpecClass;
    private int[] blockBuffer;
    private int effectiveKeyBits;

    /**
     * Only modes 1 and 2 are accepted; feedbackSize is ignored because this cipher has no feedback
     * width of its own.
     */
    boolean checkMode(int cipherMode, int feedbackSize) {
        if (cipherMode != 1 && cipherMode != 2) {
            mode = 0;
            return false;
        }
        mode = cipherMode;
        return true;
    }

    private void encryptWords(int[] registers) {
        int r0 = registers[0];
        int r1 = registers[1];
        int r2 = registers[2];
        int r3 = registers[3];
        int j = 0;
        do {
            // Addition binds tighter than &, so the whole sum is reduced to 16 bits before the
            // rotation on the next line.
            r0 = r0 + (r1 & ~r3) + (r2 & r3) + subkeys[j++] & 0xFFFF;
            // Rotates the 16-bit word left by 1. The four words rotate by 1, 2, 3 and 5 bits in
            // turn, and j advances by four subkeys per round.
            r0 = r0 << 1 | r0 >> 15;
            r1 = r1 + (r2 & ~r0) + (r3 & r0) + subkeys[j++] & 0xFFFF;
            r1 = r1 << 2 | r1 >> 14;
            r2 = r2 + (r3 & ~r1) + (r0 & r1) + subkeys[j++] & 0xFFFF;
            r2 = r2 << 3 | r2 >> 13;
            r3 = r3 + (r0 & ~r2) + (r1 & r2) + subkeys[j++] & 0xFFFF;
            r3 = r3 << 5 | r3 >> 11;
            // mash rounds after the fifth and eleventh mix rounds
            if (j == 20 || j == 44) {
                // Each word adds the subkey chosen by the low six bits of the preceding word,
                // which makes the key schedule data-dependent.
                r0 = r0 + subkeys[r3 & 63];
                r1 = r1 + subkeys[r0 & 63];
                r2 = r2 + subkeys[r1 & 63];
                r3 = r3 + subkeys[r2 & 63];
            }
        } while (j < 64);
        registers[0] = r0;
        registers[1] = r1;
        registers[2] = r2;
        registers[3] = r3;
    }

    /**
     * Runs encryptWords backwards: subkeys are read from index 63 down, each word is rotated right
     * by its round amount, and then the mixing terms are subtracted.
     */
    private void decryptWords(int[] registers) {
        int r0 = registers[0];
        int r1 = registers[1];
        int r2 = registers[2];
        int r3 = registers[3];
        int j = 63;
        do {
            // The left shifts by 11, 13, 14 and 15 with the matching right shifts form 16-bit
            // right rotations by 5, 3, 2 and 1.
            r3 = ((r3 << 11 | r3 >> 5) & 0xFFFF) - (r0 & ~r2) - (r1 & r2) - subkeys[j--] & 0xFFFF;
            r2 = ((r2 << 13 | r2 >> 3) & 0xFFFF) - (r3 & ~r1) - (r0 & r1) - subkeys[j--] & 0xFFFF;
            r1 = ((r1 << 14 | r1 >> 2) & 0xFFFF) - (r2 & ~r0) - (r3 & r0) - subkeys[j--] & 0xFFFF;
            r0 = ((r0 << 15 | r0 >> 1) & 0xFFFF) - (r1 & ~r3) - (r2 & r3) - subkeys[j--] & 0xFFFF;
            // j reaches 43 and 19 just after undoing the rounds that used subkeys 44..47 and
            // 20..23. This mirrors the mashing that encryption applies when j hits 44 and 20,
            // reversed in the opposite word order.
            if (j == 19 || j == 43) {
                r3 = (r3 - subkeys[r2 & 63]) & 0xFFFF;
                r2 = (r2 - subkeys[r1 & 63]) & 0xFFFF;
                r1 = (r1 - subkeys[r0 & 63]) & 0xFFFF;
                r0 = (r0 - subkeys[r3 & 63]) & 0xFFFF;
            }
        } while (j > 0);
        registers[0] = r0;
        registers[1] = r1;
        registers[2] = r2;
        registers[3] = r3;
    }

    /**
     * Returns 64 subkeys and records the effective bit count used for them. A keyLength of -1
     * means every key bit is effective.
     */
    private int[] expandKey(byte[] key, int keyLength) throws InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (keyLength == -1) {
            keyLength = key.length * 8;
        }
        // Keys must be 1 to 128 bytes, and the effective size 8 to 1024 bits; anything else is
        // rejected before any state changes except the check itself.
        if (key.length < 1 || key.length > 128 || keyLength < 8 || keyLength > 1024) {
            throw new InvalidKeyException(labels[4]);
        }
        effectiveKeyBits = keyLength;
        int keyByteCount = key.length;
        byte[] expand = new byte[128];
        for (int idx = 0; idx < keyByteCount; idx++) {
            expand[idx] = key[idx];
        }
        int lastByte = expand[keyByteCount - 1];
        // Fills the 128-byte buffer past the key. Each new byte is the table entry for the
        // previous byte plus the byte keyByteCount positions back, taken mod 256.
        for (int idx = keyByteCount; idx < expand.length; idx++) {
            lastByte = sBox[(lastByte + expand[idx - keyByteCount]) & 0xFF];
            expand[idx] = (byte) lastByte;
        }
        int effLen = keyLength + 7 >> 3;
        int idxKey = 128 - effLen;
        // The shift applies before the &, so the mask is 0xFF >> (-keyLength & 7). For 40 bits,
        // effLen is 5, idxKey is 123, and the mask is 0xFF. For 42 bits, effLen is 6, and -42 & 7
        // = 6 gives mask 0x03.
        lastByte = sBox[expand[idxKey] & 0xFF >> (-keyLength & 7)];
        expand[idxKey] = (byte) lastByte;
        // Rebuilds every byte below idxKey from right to left. Each one depends on the byte just
        // written and on the byte effLen positions higher, so the reduced key affects all 128
        // bytes.
        while (idxKey-- > 0) {
            lastByte = sBox[(lastByte ^ expand[idxKey + effLen]) & 0xFF];
            expand[idxKey] = (byte) lastByte;
        }
        int[] subKeys = new int[64];
        // The 128 bytes become 64 little-endian 16-bit subkeys.
        ArrayOps.readShortsLE(expand, 0, subKeys, 0, subKeys.length);
        return subKeys;
    }

    void initWithSpec(int opmode, Key key,
            AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException,
            InvalidKeyException {
        // Keys whose format differs from the expected label are refused before their bytes are
        // read.
        if (!key.getFormat().equals(labels[1])) {
            throw new InvalidKeyException(labels[2]);
        }
        byte[] keyBytes = key.getEncoded();
        int effectiveKeySize = -1;
        if (params != null) {
            // Any other spec type leaves effectiveKeySize at -1, so expandKey uses the full key
            // length.
            if (params instanceof javax.key.spec.RC2ParameterSpec) {
                effectiveKeySize = ((javax.key.spec.RC2ParameterSpec) params).getEffectiveKeyBits();
            }
        }
        subkeys = expandKey(keyBytes, effectiveKeySize);
        // In chaining mode the IV words go into the first half of the register, and feedbackPos
        // resets to 0, matching what both block methods expect for the first block.
        if (mode == 2) {
            iv = deriveIv(opmode, params, random, 8);
            ArrayOps.readShortsLE(iv, 0, feedbackRegister, 0, 4);
            feedbackPos = 0;
        } else {
            iv = null;
        }
    }

    /**
     * Converts the parameters to the cached spec class and calls initWithSpec. If the conversion
     * fails, the superclass handles the parameters instead.
     */
    void initWithParams(int opmode, Key key,
            AlgorithmParameters params, SecureRandom random) throws InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (params == null) {
            initWithSpec(opmode, key, null, random);
        } else {
            try {
                Class pcls = paramSpecClass;
                if (paramSpecClass == null) {
                    pcls = loadClass(labels[3]);
                    paramSpecClass = pcls;
                }
                initWithSpec(opmode, key, params.getParameterSpec(pcls), random);
            } catch (InvalidParameterSpecException e) {
                super.initWithParams(opmode, key, params, random);
            }
        }
    }

    AlgorithmParameters getParams() {
        // The effective key bits from the last expandKey are always included; the IV is null
        // outside chaining mode.
        javax.key.spec.RC2ParameterSpec spec = iv == null ? new javax.key.spec.RC2ParameterSpec(null, effectiveKeyBits) : new javax.key.spec.RC2ParameterSpec(
                iv, effectiveKeyBits);
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance(labels[0], labels[5]);
            params.init(spec);
            return params;
        } catch (Exception e) {
            // Any failure to create or initialise the parameters, including an unavailable
            // provider, results in null.
            return null;
        }
    }

    /**
     * In mode 2 the plaintext words are XORed with the previous ciphertext, or the IV for the
     * first block. The new ciphertext then overwrites the first register half, so only that half
     * is used when encrypting.
     */
    void encryptBlock(byte[] src, int srcOffset, int srcLen, byte[] dst, int dstOffset) {
        ArrayOps.readShortsLE(src, srcOffset, blockBuffer, 0, 4);
        if (mode == 2) {
            blockBuffer[0] ^= feedbackRegister[0];
            blockBuffer[1] ^= feedbackRegister[1];
            blockBuffer[2] ^= feedbackRegister[2];
            blockBuffer[3] ^= feedbackRegister[3];
            encryptWords(blockBuffer);
            feedbackRegister[0] = blockBuffer[0];
            feedbackRegister[1] = blockBuffer[1];
            feedbackRegister[2] = blockBuffer[2];
            feedbackRegister[3] = blockBuffer[3];
        } else {
            encryptWords(blockBuffer);
        }
        ArrayOps.writeShortsLE(blockBuffer, 0, dst, dstOffset, 4);
    }

    void decryptBlock(byte[] src, int srcOffset, int srcLen, byte[] dst, int dstOffset) {
        ArrayOps.readShortsLE(src, srcOffset, blockBuffer, 0, 4);
        if (mode == 2) {
            // the register holds two blocks; the halves alternate between previous and current ciphertext
            int idx = feedbackPos ^ 4;
            feedbackRegister[idx] = blockBuffer[0];
            feedbackRegister[idx + 1] = blockBuffer[1];
            feedbackRegister[idx + 2] = blockBuffer[2];
            feedbackRegister[idx + 3] = blockBuffer[3];
            decryptWords(blockBuffer);
            // Trace: with feedbackPos 0 the first ciphertext is stored at 4..7 and XORed with the
            // IV at 0..3, and feedbackPos becomes 4. The next ciphertext goes to 0..3 and is XORed
            // with 4..7.
            blockBuffer[0] ^= feedbackRegister[feedbackPos];
            blockBuffer[1] ^= feedbackRegister[feedbackPos + 1];
            blockBuffer[2] ^= feedbackRegister[feedbackPos + 2];
            blockBuffer[3] ^= feedbackRegister[feedbackPos + 3];
            feedbackPos = idx;
        } else {
            decryptWords(blockBuffer);
        }
        ArrayOps.writeShortsLE(blockBuffer, 0, dst, dstOffset, 4);
    }

    /**
     * Allocates the register and block buffer that initWithSpec and the block methods write into.
     */
    Rc2Cipher() {
        super(labels[0], 8);
        feedbackRegister = new int[8];
        subkeys = new int[32];
        blockBuffer = new int[4];
    }

    static {
        // A 256-entry byte table indexed by values in 0..255 during key expansion.
        sBox = ByteUtil.decodeBytes(decodeString(unscrambleChars("")));
    }

    /**
     * Strings of two or more characters come back unchanged; a single character is XORed with
     * 0x5f.
     */
    private static char[] unscrambleChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length >= 2) {
            return chars;
        }
        if (chars.length == 1) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    /**
     * XORs each character in place with a mask that cycles through five values by position, then
     * returns the interned result.
     */
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x37;
                    break;
                case 1:
                    mask = 0x2c;
                    break;
                case 2:
                    mask = 0x76;
                    break;
                case 3:
                    mask = 0x18;
                    break;
                default:
                    mask = 0x5f;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
