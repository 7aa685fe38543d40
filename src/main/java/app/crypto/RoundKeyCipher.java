package app.crypto;

import java.security.InvalidKeyException;
import app.armor.ArrayOps;
import app.armor.SealedBox;
import app.asn1.Asn1Object;

/**
 * Bitsliced 32-round substitution-permutation block cipher working on four
 * 32-bit words, with 132 round-key words derived from a 128, 192 or 256-bit key.
 */
class RoundKeyCipher extends RC5ModeBase {

    /**
     * XORed, together with the word's index, into each of the 132 round-key words before that word
     * is rotated left by 11 bits.
     */
    private static final int GOLDEN_RATIO = 0x9E3779B9;
    /**
     * Filled once by the static initializer. Entry 0 is the message thrown for a bad key length,
     * and entry 1 is passed to the base-class constructor.
     */
    private static String[] messages;

    /**
     * Holds the key as up to eight 32-bit words and is live only during expandKey. It is zeroed at
     * the end of every successful expansion and on reset, so any slots above a short key's padding
     * word are zero on the next call.
     */
    private final int[] keyWords;
    /**
     * Thirty-three groups of four words. Group k is XORed into the block before round k for k from
     * 0 to 31, and group 32 is the final whitening key.
     */
    private final int[] roundKeys;
    private final int[] scratchBlock;

    static {
        // Both entries are built in a local array, and the static field sees the array only once
        // both are set.
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        messages = strings;
    }

    /**
     * Allocates all per-instance arrays once and reuses them afterwards. The round keys stay zero
     * until expandKey fills them.
     */
    RoundKeyCipher() {
        super(messages[1], 2);
        this.roundKeys = new int[132];
        this.keyWords = new int[8];
        this.scratchBlock = new int[4];
    }

    /**
     * XORs each character with one of five keys chosen by its position (i % 5), so the key cycle
     * repeats every five characters. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected void expandKey(int opMode, byte[] keyBytes) throws InvalidKeyException {
        // Only 16, 24 and 32-byte keys are accepted. Any other length throws before any field is
        // written.
        int keyLen = keyBytes.length;
        if (keyLen != 16 && keyLen != 24 && keyLen != 32) {
            throw new InvalidKeyException(messages[0]);
        }

        // The byte count divided by four gives the word count: 16, 24 or 32 bytes give 4, 6 or 8
        // words.
        int keyWordCount = keyLen >> 2;
        ArrayOps.readIntsLE(keyBytes, 0, this.keyWords, 0, keyWordCount);

        // short keys are padded with a single set bit
        if (keyWordCount != 8) {
            // A 24-byte key sets w[6] = 1 and leaves w[7] zero. A 32-byte key fills all eight
            // words and gets no padding word.
            this.keyWords[keyWordCount] = 1;
        }

        // The eight key words act as prekey positions -8 to -1, so each rk[i] is rotl11(p[i-8] ^
        // p[i-5] ^ p[i-3] ^ p[i-1] ^ GOLDEN_RATIO ^ i). The first eight are unrolled because their
        // taps still reach back into w. For example, rk[0] takes w[0], w[3], w[5] and w[7] as
        // positions -8, -5, -3 and -1, and its index 0 adds nothing.
        int[] w = this.keyWords;
        int[] rk = this.roundKeys;
        int t;
        t = w[0] ^ w[3] ^ w[5] ^ w[7] ^ GOLDEN_RATIO;
        rk[0] = t << 11 | t >>> 21;
        t = w[1] ^ w[4] ^ w[6] ^ rk[0] ^ GOLDEN_RATIO ^ 1;
        rk[1] = t << 11 | t >>> 21;
        t = w[2] ^ w[5] ^ w[7] ^ rk[1] ^ GOLDEN_RATIO ^ 2;
        rk[2] = t << 11 | t >>> 21;
        t = w[3] ^ w[6] ^ rk[0] ^ rk[2] ^ GOLDEN_RATIO ^ 3;
        rk[3] = t << 11 | t >>> 21;
        t = w[4] ^ w[7] ^ rk[1] ^ rk[3] ^ GOLDEN_RATIO ^ 4;
        rk[4] = t << 11 | t >>> 21;
        t = w[5] ^ rk[0] ^ rk[2] ^ rk[4] ^ GOLDEN_RATIO ^ 5;
        rk[5] = t << 11 | t >>> 21;
        t = w[6] ^ rk[1] ^ rk[3] ^ rk[5] ^ GOLDEN_RATIO ^ 6;
        rk[6] = t << 11 | t >>> 21;
        t = w[7] ^ rk[2] ^ rk[4] ^ rk[6] ^ GOLDEN_RATIO ^ 7;
        rk[7] = t << 11 | t >>> 21;

        // From rk[8] on, every tap lies inside rk, so one loop applies the same recurrence. Each
        // word must exist before rk[i + 1] is computed, since that word taps rk[i].
        for (int i = 8; i < 132; i++) {
            t = rk[i - 8] ^ rk[i - 5] ^ rk[i - 3] ^ rk[i - 1] ^ GOLDEN_RATIO ^ i;
            rk[i] = t << 11 | t >>> 21;
        }

        // S-boxes are applied in the order 3, 2, 1, 0, 7, 6, 5, 4, ...
        int sBoxIdx = 3;
        // Turns each group of four prekey words into round keys in place with one bitsliced S-box.
        // The index steps down modulo 8, so group k uses S-box (3 - k) & 7, and group 32 at offset
        // 128 lands on S-box 3 again.
        for (int offset = 0; offset < 132; offset += 4) {
            applySBox(sBoxIdx, rk, offset);
            sBoxIdx = sBoxIdx - 1 & 7;
        }

        // Once the round keys exist, the key words are no longer needed. Zeroing them also keeps
        // the padding step correct on a later call, because that step writes only one word and
        // relies on the higher slots being zero.
        SealedBox.clearInts(this.keyWords);
        SealedBox.clearInts(this.scratchBlock);
    }

    @Override
    protected void encryptRounds() {
        int flag = CipherConfig.flowFlag;
        // Works in place on the base class's four-word block. The round keys must already have
        // been filled by expandKey.
        int[] block = this.workingWords;
        int[] rk = this.roundKeys;

        // Each round XORs in key group round, applies S-box round & 7, then mixes the words. S-box
        // 0 therefore serves rounds 0, 8, 16 and 24. The last round skips the mix, and the extra
        // key group below takes its place.
        for (int round = 0; round < 32; round++) {
            int keyIdx = round << 2;
            block[0] ^= rk[keyIdx];
            block[1] ^= rk[keyIdx + 1];
            block[2] ^= rk[keyIdx + 2];
            block[3] ^= rk[keyIdx + 3];
            applySBox(round, block, 0);
            if (round != 31) {
                linearTransform(block);
            }
        }

        // Final whitening with group 32, which decryptRounds removes first.
        block[0] ^= rk[128];
        block[1] ^= rk[129];
        block[2] ^= rk[130];
        block[3] ^= rk[131];

        if (flag != 0) {
            Asn1Object.flowCounter++;
        }
    }

    @Override
    public void reset() {
        // After this the round keys are zero, so expandKey must run again before the next block is
        // processed.
        super.reset();
        SealedBox.clearInts(this.roundKeys);
        SealedBox.clearInts(this.keyWords);
        SealedBox.clearInts(this.scratchBlock);
    }

    @Override
    protected void decryptRounds() {
        // Mirrors encryptRounds step by step in the opposite order. The whitening group comes off
        // first, and round 31 gets no inverse mix because encryption skipped the mix in that
        // round.
        int[] block = this.workingWords;
        int[] rk = this.roundKeys;

        block[0] ^= rk[128];
        block[1] ^= rk[129];
        block[2] ^= rk[130];
        block[3] ^= rk[131];

        // Each round runs inverse mix, then inverse S-box, then key XOR, which reverses
        // encryption's key XOR, S-box, mix. Swapping any two of these steps breaks the round trip.
        for (int round = 31; round >= 0; round--) {
            if (round != 31) {
                inverseLinearTransform(block);
            }
            applyInverseSBox(round, block);
            int keyIdx = round << 2;
            block[0] ^= rk[keyIdx];
            block[1] ^= rk[keyIdx + 1];
            block[2] ^= rk[keyIdx + 2];
            block[3] ^= rk[keyIdx + 3];
        }
    }

    public static void main4(String[] args) {
    }

    /**
     * Mixes the four words through fixed rotations, shifts and XORs. In order: x0 is rotated left
     * 13 and x2 left 3, then x1 and x3 absorb them. Next x1 is rotated left 1 and x3 left 7, x0
     * and x2 absorb those, and x0 and x2 get final rotations of 5 and 22. Each step changes one
     * word using only the others, which lets every step be undone.
     */
    private static void linearTransform(int[] block) {
        int x0 = block[0] << 13 | block[0] >>> 19;
        int x2 = block[2] << 3 | block[2] >>> 29;
        int x1 = block[1] ^ x0 ^ x2;
        // This is a plain left shift, not a rotation, so the top three bits of x0 are dropped. The
        // inverse does not undo the shift; it recomputes the same shifted value and XORs it out.
        int x3 = block[3] ^ x2 ^ (x0 << 3);
        x1 = x1 << 1 | x1 >>> 31;
        x3 = x3 << 7 | x3 >>> 25;
        x0 = x0 ^ (x1 ^ x3);
        // Likewise a plain shift of x1 by 7, which the inverse recomputes from the same x1 rather
        // than reversing.
        x2 = x2 ^ (x3 ^ (x1 << 7));
        block[0] = x0 << 5 | x0 >>> 27;
        block[1] = x1;
        block[2] = x2 << 22 | x2 >>> 10;
        block[3] = x3;
    }

    /**
     * Undoes linearTransform from its last step backwards. block[1] and block[3] were stored
     * without a later rotation, so they can strip x1 and x3 out of the rotated x0 and x2 directly.
     */
    private static void inverseLinearTransform(int[] block) {
        int x0 = block[0];
        int x1 = block[1];
        int x2 = block[2];
        int x3 = block[3];
        // Rotating right by 22 reverses the final left rotation. XORing x3 ^ (x1 << 7) again
        // cancels the term added in the forward step.
        x2 = (x2 >>> 22 | x2 << 10) ^ (x3 ^ (x1 << 7));
        x0 = (x0 >>> 5 | x0 << 27) ^ (x1 ^ x3);
        // With x0 and x2 back at their mid-transform values, x3 and x1 are recovered by XORing out
        // the same terms that changed them and reversing their rotations.
        x3 = (x3 >>> 7 | x3 << 25) ^ (x2 ^ (x0 << 3));
        x1 = (x1 >>> 1 | x1 << 31) ^ (x0 ^ x2);
        // Finally reverses the first left rotations, by 13 for x0 and by 3 for x2.
        block[0] = x0 >>> 13 | x0 << 19;
        block[1] = x1;
        block[2] = x2 >>> 3 | x2 << 29;
        block[3] = x3;
    }

    /** Applies S-box {@code sBoxIdx & 7} in place to the four words at {@code offset}. */
    private static void applySBox(int sBoxIdx, int[] words, int offset) {
        // Bitsliced: bit j of a, b, c and d together form one 4-bit input, so all 32 inputs pass
        // through the same S-box at once using bitwise operations alone. This is called with
        // offset 0 for blocks and with offsets 0 to 128 for key groups.
        int a = words[offset];
        int b = words[offset + 1];
        int c = words[offset + 2];
        int d = words[offset + 3];
        int out0;
        int out1;
        int out2;
        int out3;

        // Masking with 7 lets callers pass a round number from 0 to 31 directly; round 13, for
        // example, selects case 5. Each case is a fixed boolean circuit whose temporaries are
        // scoped to that case.
        switch (sBoxIdx & 7) {
            case 0: {
                int t1 = a ^ d;
                int t2 = a & d;
                int t3 = c ^ t1;
                int t4 = b & t1;
                int t5 = b ^ t3;
                int t6 = ~t3;
                out3 = t2 ^ t5;
                int t7 = a ^ t4;
                int t8 = ~t7;
                int t9 = c | t7;
                int t10 = t3 ^ t7;
                out2 = t5 ^ t9;
                int t11 = out3 & t10;
                out1 = t6 ^ t11;
                out0 = t11 ^ t8;
                break;
            }
            case 1: {
                int t1 = b ^ ~a;
                int t2 = a | t1;
                int t3 = d | t1;
                int t4 = c ^ t2;
                out2 = d ^ t4;
                int t5 = b ^ t3;
                int t6 = t1 ^ out2;
                out3 = t6 ^ (t4 & t5);
                int t7 = t4 ^ t5;
                out1 = out3 ^ t7;
                out0 = t4 ^ (t6 & t7);
                break;
            }
            case 2: {
                int t1 = ~a;
                int t2 = b ^ d;
                int t3 = c & t1;
                int t4 = d | t1;
                out0 = t2 ^ t3;
                int t5 = c ^ t1;
                int t6 = b & (c ^ out0);
                int t7 = out0 | t5;
                out3 = t5 ^ t6;
                int t8 = (d | t6) & t7;
                int t9 = t2 ^ out3;
                out2 = a ^ t8;
                out1 = t9 ^ (out2 ^ t4);
                break;
            }
            case 3: {
                int t1 = d ^ (a ^ c);
                int t2 = a & t1;
                int t3 = d ^ t2;
                out2 = t1 ^ (b & t3);
                int t4 = a | out2;
                int t5 = b | d;
                int t6 = a | d;
                int t7 = t3 & t4;
                out1 = t5 ^ t7;
                int t8 = b ^ t6;
                int t9 = out2 ^ t7;
                int t10 = t2 ^ t5;
                out3 = t8 ^ t9;
                out0 = t8 ^ (c & t10);
                break;
            }
            case 4: {
                int t1 = a ^ d;
                int t2 = c ^ (d & t1);
                int t3 = b | t2;
                out3 = t1 ^ t3;
                int t4 = ~b;
                out0 = t2 ^ (t1 | t4);
                int t5 = a & out0;
                int t6 = t1 ^ t4;
                out2 = t5 ^ (t3 & t6);
                out1 = a ^ t2 ^ (t6 & out2);
                break;
            }
            case 5: {
                int t1 = ~a;
                int t2 = a ^ b;
                int t3 = a ^ d;
                out0 = c ^ t1 ^ (t2 | t3);
                int t4 = d & out0;
                int t5 = t2 ^ out0;
                int t6 = t1 | out0;
                out1 = t4 ^ t5;
                int t7 = t2 | t4;
                int t8 = t3 ^ t6;
                int t9 = b ^ t4;
                out2 = t7 ^ t8;
                out3 = t9 ^ (out1 & t8);
                break;
            }
            case 6: {
                int t1 = ~a;
                int t2 = a ^ d;
                int t3 = b ^ t2;
                int t4 = c ^ (t1 | t2);
                out1 = b ^ t4;
                int t5 = ~t4;
                int t6 = d ^ (t2 | out1);
                out2 = t3 ^ (t4 & t6);
                int t7 = t4 ^ t6;
                out0 = out2 ^ t7;
                out3 = t5 ^ (t3 & t7);
                break;
            }
            default: {
                int t1 = ~c;
                int t2 = b ^ c;
                int t3 = b | t1;
                int t4 = d ^ t3;
                int t5 = a & t4;
                int t6 = a ^ d;
                out3 = t2 ^ t5;
                int t7 = t2 | (b ^ t5);
                int t8 = d & t3;
                out1 = t6 ^ t7;
                int t9 = t5 ^ out1;
                int t10 = t1 | t4;
                out2 = t8 ^ (out3 & t9);
                out0 = t10 ^ (t9 ^ out2);
                break;
            }
        }

        // Outputs are stored only after every case has finished reading a, b, c and d. Since input
        // and output share the same array slots, writing earlier would corrupt inputs the circuit
        // still needs.
        words[offset] = out0;
        words[offset + 1] = out1;
        words[offset + 2] = out2;
        words[offset + 3] = out3;
    }

    /** Applies the inverse of S-box {@code sBoxIdx & 7} in place to the four block words. */
    private static void applyInverseSBox(int sBoxIdx, int[] block) {
        // Uses the same bitsliced layout as applySBox. Case k must stay the exact inverse of
        // applySBox case k, because decryptRounds pairs them by round index. Its only caller,
        // decryptRounds, passes the block, so no offset parameter exists.
        int a = block[0];
        int b = block[1];
        int c = block[2];
        int d = block[3];
        int out0;
        int out1;
        int out2;
        int out3;

        // Round 31 masks to 7, so decryption starts with the default case, matching the last S-box
        // applied during encryption.
        switch (sBoxIdx & 7) {
            case 0: {
                int t1 = ~a;
                int t2 = a ^ b;
                int t3 = d ^ (t1 | t2);
                int t4 = d & t2;
                int t5 = c ^ t3;
                int t6 = t1 ^ t4;
                out2 = t2 ^ t5;
                int t7 = a & t3;
                int t8 = out2 & t6;
                int t9 = t5 ^ t6;
                out1 = t3 ^ t8;
                out3 = t7 ^ (t5 | out1);
                out0 = out3 ^ t9;
                break;
            }
            case 1: {
                int t1 = a ^ d;
                int t2 = a & b;
                int t3 = a ^ (b ^ c);
                int t4 = b | d;
                int t5 = c | t1;
                out3 = t3 ^ t4;
                int t6 = b ^ t5;
                int t7 = ~t2;
                int t8 = t3 & t6;
                out1 = t1 ^ t8;
                int t9 = t8 ^ t7;
                out2 = (out3 & out1) ^ t9;
                out0 = (a & d) ^ (c ^ t9);
                break;
            }
            case 2: {
                int t1 = b ^ d;
                int t2 = ~t1;
                int t3 = a ^ c;
                int t4 = c ^ t1;
                int t5 = a | t2;
                int t6 = b & t4;
                int t7 = d ^ t5;
                int t8 = ~t4;
                out0 = t3 ^ t6;
                int t9 = t3 | t7;
                int t10 = d & t8;
                out3 = t1 ^ t9;
                int t11 = out0 | out3;
                out1 = t8 ^ t11;
                out2 = t10 ^ (t3 ^ t11);
                break;
            }
            case 3: {
                int t1 = b ^ c;
                int t2 = b | c;
                int t3 = a ^ c;
                int t4 = a ^ d;
                int t5 = t2 ^ t3;
                int t6 = d | t5;
                int t7 = t2 ^ t4;
                out0 = t1 ^ t6;
                int t8 = t1 | t6;
                int t9 = a & t5;
                out2 = t8 ^ t7;
                out1 = t9 ^ (out0 | t7);
                out3 = t5 ^ (out0 & (t2 ^ (a & out2)));
                break;
            }
            case 4: {
                int t1 = c ^ d;
                int t2 = b ^ (c | d);
                int t3 = a & t2;
                out1 = t1 ^ t3;
                int t4 = a ^ d;
                int t5 = b | d;
                out3 = t2 ^ (t4 & t5);
                int t6 = ~a;
                out0 = t2 ^ (t6 | (c ^ out3));
                out2 = t5 ^ (c | t3) ^ (out3 | t6);
                break;
            }
            case 5: {
                int t1 = ~c;
                int t2 = d ^ (b & t1);
                int t3 = a & t2;
                out3 = t3 ^ (b ^ t1);
                int t4 = b | out3;
                out1 = t2 ^ (a & t4);
                int t5 = a | d;
                out0 = t5 ^ (t1 ^ t4);
                out2 = (b & t5) ^ (t3 | (a ^ c));
                break;
            }
            case 6: {
                int t1 = ~a;
                int t2 = a ^ b;
                int t3 = c ^ t2;
                int t4 = d ^ (c | t1);
                int t5 = d & t1;
                out1 = t3 ^ t4;
                int t6 = t2 ^ (t3 & t4);
                out3 = t4 ^ (b | t6);
                int t7 = b | out3;
                out0 = t6 ^ t7;
                out2 = t5 ^ (t3 ^ t7);
                break;
            }
            default: {
                int t1 = a & b;
                int t2 = a | b;
                int t3 = c | t1;
                int t4 = d & t2;
                out3 = t3 ^ t4;
                int t5 = ~d;
                int t6 = b ^ t4;
                int t7 = out3 ^ t5;
                int t8 = c ^ t6;
                out1 = a ^ (t6 | t7);
                out0 = t8 ^ (d | out1);
                out2 = t3 ^ out1 ^ (out0 ^ (a & out3));
                break;
            }
        }

        block[0] = out0;
        block[1] = out1;
        block[2] = out2;
        block[3] = out3;
    }
}
