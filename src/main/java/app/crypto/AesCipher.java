/*
 * Implements the AES block cipher on four 32-bit big-endian state words, using lookup tables that
 * fold SubBytes, ShiftRows and MixColumns (or their inverses) into table reads. The static block
 * builds every table once from GF(2^8) log and exp tables, which are then dropped. expandKey turns
 * a raw key into roundKeys and roundCount. encryptRounds and decryptRounds then transform the
 * inherited workingWords in place, reading the schedule from the front or from the back.
 * Decryption needs a schedule expanded in Cipher.DECRYPT_MODE, and after reset the round methods
 * fail until a new key is expanded.
 */
package app.crypto;

import app.armor.ArrayOps;
import app.armor.SealedBox;
import java.security.InvalidKeyException;
import javax.crypto.Cipher;

class AesCipher extends RC5ModeBase {
    /**
     * Powers of 3 in GF(2^8): expTable[i] is 3^i, and index 255 holds 1 again. Only initTables and
     * gfMultiply read it, and initTables sets it to null when it finishes.
     */
    private static int[] expTable;

    /**
     * Inverse of expTable for nonzero values; logTable[0] carries no meaning, so callers test for
     * zero first.
     */
    private static int[] logTable;

    /**
     * Entry k is 2^k reduced by the AES polynomial, kept in the top byte so it can be XORed
     * straight into a key word. It is allocated at its declaration, which runs before the static
     * block, so initTables can fill it.
     */
    static final int[] rcon = new int[30];

    /**
     * Key schedule of 4 * (roundCount + 1) words for the 16-byte block, e.g. 44 for a 16-byte key;
     * null before expandKey and after reset.
     */
    private int[] roundKeys;

    /**
     * Rounds for the current key: nki + 6, so 10, 11, 12, 13 or 14 for keys of 16, 20, 24, 28 or
     * 32 bytes.
     */
    private int roundCount;

    /**
     * Entry 0 goes to the superclass constructor, entry 1 is the key length error text and entry 2
     * the block size error text.
     */
    private static String[] messages = new String[] {
        unmask(""),
        unmask(""),
        unmask("")
    };

    /**
     * Inverse-cipher tables: decMixTable0 holds InvS(x) times 14, 9, 13 and 11 from the top byte
     * down, and tables 1 to 3 are that word rotated right by 8, 16 and 24 bits, so four reads
     * XORed give one InvMixColumns output column.
     */
    static final int[] decMixTable0;

    static final int[] decMixTable1;

    static final int[] decMixTable2;

    static final int[] decMixTable3;

    /**
     * Last-round inverse tables holding only InvS(x): decTable0 puts it in the top byte and
     * decTable3 in the bottom, the reverse of the encTable numbering.
     */
    static final int[] decTable0;

    static final int[] decTable1;

    static final int[] decTable2;

    static final int[] decTable3;

    /**
     * Forward tables: encMixTable0 holds S(x) times 2, 1, 1 and 3 from the top byte down, and
     * tables 1 to 3 are that word rotated right by 8, 16 and 24 bits.
     */
    static final int[] encMixTable0;

    static final int[] encMixTable1;

    static final int[] encMixTable2;

    static final int[] encMixTable3;

    /**
     * Last-round forward tables holding only S(x), with encTable0 placing it in byte 0 up to
     * encTable3 in byte 3; expandKey also uses them for SubWord.
     */
    static final int[] encTable0;

    static final int[] encTable1;

    static final int[] encTable2;

    static final int[] encTable3;

    // Embedded strings are stored XOR-masked with a repeating five-value sequence.
    private static String unmask(String masked) {
        // The index modulo 5 picks the XOR mask for each character, and the result is interned.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 67;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public static void main3(String[] args) {}

    /**
     * Adds logs and looks up the exponent. Each log is at most 254, so the sum is at most 508 and
     * one subtraction of 255 brings it into range; e.g. logs 200 and 100 give 300, read as
     * expTable[45]. It works only while initTables runs, because both tables are nulled
     * afterwards.
     */
    private static final int gfMultiply(int a, int b) {
        if (a == 0 || b == 0)
            return 0;
        int s = logTable[a] + logTable[b];
        return (s < 255) ? expTable[s] : expTable[s - 255];
    }

    /**
     * Runs once from the static block, after the table arrays exist, because it fills those arrays
     * rather than allocating them.
     */
    private static void initTables() {
        logTable = new int[256];
        expTable = new int[256];
        int[] sBoxArr = new int[256];
        int[] invSBoxArr = new int[256];
        int power = 1;
        for (int index = 0; index < 256; index++) {
            expTable[index] = power;
            logTable[power] = index;
            // Multiplies power by 3 (x XOR 2x). When bit 7 was set, XOR with 283 clears bit 8, so
            // the value stays below 256.
            power ^= power << 1 ^ (((power & 0x80) != 0) ? 283 : 0);
        }
        // The last pass writes power 1 again at index 255, which sets logTable[1] to 255;
        // resetting it to 0 keeps every log within 0..254.
        logTable[1] = 0;
        int rconVal = 1;
        for (int k = 0; k < 30; k++) {
            rcon[k] = rconVal << 24;
            rconVal = rconVal << 1 ^ (((rconVal & 0x80) != 0) ? 27 : 0);
        }
        for (int i = 0; i < 256; i++) {
            // The inverse of i is 3^(255 - log i); e.g. i = 1 has log 0 and reads expTable[255] =
            // 1. Zero has no inverse and is mapped to 0.
            int multInv = (i != 0) ? expTable[255 - logTable[i]] : 0;
            // Affine transform of the multiplicative inverse gives the S-box entry.
            int rot1 = multInv >>> 7 | multInv << 1;
            int rot2 = rot1 >>> 7 | rot1 << 1;
            int rot3 = rot2 >>> 7 | rot2 << 1;
            int rot4 = rot3 >>> 7 | rot3 << 1;
            multInv = multInv ^ rot1 ^ rot2 ^ rot3 ^ rot4;
            multInv ^= 0x63;
            // The rotations produce values wider than a byte, so the mask drops the carried high
            // bits.
            multInv &= 0xFF;
            sBoxArr[i] = multInv;
            // Recording where each output came from builds the inverse S-box in the same pass,
            // because the S-box is a permutation.
            invSBoxArr[multInv] = i;
        }
        for (int m = 0; m < 256; m++) {
            int sboxValue = sBoxArr[m];
            encTable0[m] = sboxValue;
            encTable1[m] = rotateLeft(sboxValue, 8);
            encTable2[m] = rotateLeft(sboxValue, 16);
            encTable3[m] = rotateLeft(sboxValue, 24);
            // For input byte s this packs 2s in the top byte, s in the two middle bytes and 3s in
            // the bottom byte.
            int mixVal = sboxValue << 8 | sboxValue << 16;
            mixVal |= gfMultiply(2, sboxValue) << 24;
            mixVal |= gfMultiply(3, sboxValue);
            encMixTable0[m] = mixVal;
            encMixTable1[m] = rotateRight(mixVal, 8);
            encMixTable2[m] = rotateRight(mixVal, 16);
            encMixTable3[m] = rotateRight(mixVal, 24);
            int invSboxValue = invSBoxArr[m];
            decTable3[m] = invSboxValue;
            decTable2[m] = rotateLeft(invSboxValue, 8);
            decTable1[m] = rotateLeft(invSboxValue, 16);
            decTable0[m] = rotateLeft(invSboxValue, 24);
            int dmVal = gfMultiply(11, invSboxValue) | gfMultiply(13, invSboxValue) << 8 | gfMultiply(9, invSboxValue) << 16 | gfMultiply(14, invSboxValue) << 24;
            decMixTable0[m] = dmVal;
            decMixTable1[m] = rotateRight(dmVal, 8);
            decMixTable2[m] = rotateRight(dmVal, 16);
            decMixTable3[m] = rotateRight(dmVal, 24);
        }
        // After this point gfMultiply would throw NullPointerException if called.
        logTable = null;
        expTable = null;
    }

    /**
     * Applies round key words 0-3, then two full rounds per loop pass with k stepping by 8. With
     * roundCount 10: passes at k = 4, 12, 20 and 28 give 8 rounds, and at k = 36 one full round
     * (words 36-39) and the final round (words 40-43) remain.
     */
    protected void encryptRounds() {
        int s0 = this.workingWords[0] ^ this.roundKeys[0];
        int s1 = this.workingWords[1] ^ this.roundKeys[1];
        int s2 = this.workingWords[2] ^ this.roundKeys[2];
        int s3 = this.workingWords[3] ^ this.roundKeys[3];
        for (int k = 4; ; ) {
            // The threshold (roundCount - 1) * 4, e.g. 36 for 10 rounds, is where at most one full
            // round plus the final round remain.
            boolean isFinal = (k >= (this.roundCount - 1 << 2));
            if (isFinal) {
                // An even round count leaves one full round after the pairs; an odd count does
                // not. For example, with 13 rounds the pairs end at k = 52 >= 48, so only the
                // final round with words 52-55 remains.
                boolean midRound = ((this.roundCount & 0x1) == 0);
                int t0;
                int t1;
                int t2;
                int t3;
                if (midRound) {
                    t0 = encMixTable0[s0 >>> 24] ^ encMixTable1[s1 >>> 16 & 0xFF] ^ encMixTable2[s2 >>> 8 & 0xFF] ^ encMixTable3[s3 & 0xFF] ^ this.roundKeys[k];
                    t1 = encMixTable0[s1 >>> 24] ^ encMixTable1[s2 >>> 16 & 0xFF] ^ encMixTable2[s3 >>> 8 & 0xFF] ^ encMixTable3[s0 & 0xFF] ^ this.roundKeys[k + 1];
                    t2 = encMixTable0[s2 >>> 24] ^ encMixTable1[s3 >>> 16 & 0xFF] ^ encMixTable2[s0 >>> 8 & 0xFF] ^ encMixTable3[s1 & 0xFF] ^ this.roundKeys[k + 2];
                    t3 = encMixTable0[s3 >>> 24] ^ encMixTable1[s0 >>> 16 & 0xFF] ^ encMixTable2[s1 >>> 8 & 0xFF] ^ encMixTable3[s2 & 0xFF] ^ this.roundKeys[k + 3];
                    k += 4;
                } else {
                    t0 = s0;
                    t1 = s1;
                    t2 = s2;
                    t3 = s3;
                }
                // The final round applies SubBytes and ShiftRows through the plain S-box tables,
                // skips MixColumns and adds the last four key words.
                this.workingWords[0] = encTable3[t0 >>> 24] ^ encTable2[t1 >>> 16 & 0xFF] ^ encTable1[t2 >>> 8 & 0xFF] ^ encTable0[t3 & 0xFF] ^ this.roundKeys[k];
                this.workingWords[1] = encTable3[t1 >>> 24] ^ encTable2[t2 >>> 16 & 0xFF] ^ encTable1[t3 >>> 8 & 0xFF] ^ encTable0[t0 & 0xFF] ^ this.roundKeys[k + 1];
                this.workingWords[2] = encTable3[t2 >>> 24] ^ encTable2[t3 >>> 16 & 0xFF] ^ encTable1[t0 >>> 8 & 0xFF] ^ encTable0[t1 & 0xFF] ^ this.roundKeys[k + 2];
                this.workingWords[3] = encTable3[t3 >>> 24] ^ encTable2[t0 >>> 16 & 0xFF] ^ encTable1[t1 >>> 8 & 0xFF] ^ encTable0[t2 & 0xFF] ^ this.roundKeys[k + 3];
                return;
            }
            // The two rounds are unrolled. Each output word takes its bytes diagonally from
            // s0..s3, which is ShiftRows; the first round adds words k..k+3 and the second
            // k+4..k+7.
            int a0 = encMixTable0[s0 >>> 24] ^ encMixTable1[s1 >>> 16 & 0xFF];
            int a1 = a0 ^ encMixTable2[s2 >>> 8 & 0xFF] ^ encMixTable3[s3 & 0xFF];
            int a2 = a1 ^ this.roundKeys[k];
            int b1 = encMixTable0[s1 >>> 24] ^ encMixTable1[s2 >>> 16 & 0xFF];
            int b2 = b1 ^ encMixTable2[s3 >>> 8 & 0xFF] ^ encMixTable3[s0 & 0xFF];
            int b3 = b2 ^ this.roundKeys[k + 1];
            int c1 = encMixTable0[s2 >>> 24] ^ encMixTable1[s3 >>> 16 & 0xFF];
            int c2 = c1 ^ encMixTable2[s0 >>> 8 & 0xFF] ^ encMixTable3[s1 & 0xFF];
            int c3 = c2 ^ this.roundKeys[k + 2];
            int d1 = encMixTable0[s3 >>> 24] ^ encMixTable1[s0 >>> 16 & 0xFF];
            int d2 = d1 ^ encMixTable2[s1 >>> 8 & 0xFF] ^ encMixTable3[s2 & 0xFF];
            int d3 = d2 ^ this.roundKeys[k + 3];
            int e0 = encMixTable0[a2 >>> 24] ^ encMixTable1[b3 >>> 16 & 0xFF];
            int e1 = e0 ^ encMixTable2[c3 >>> 8 & 0xFF] ^ encMixTable3[d3 & 0xFF];
            s0 = e1 ^ this.roundKeys[k + 4];
            int f0 = encMixTable0[b3 >>> 24] ^ encMixTable1[c3 >>> 16 & 0xFF];
            int f1 = f0 ^ encMixTable2[d3 >>> 8 & 0xFF] ^ encMixTable3[a2 & 0xFF];
            s1 = f1 ^ this.roundKeys[k + 5];
            int g0 = encMixTable0[c3 >>> 24] ^ encMixTable1[d3 >>> 16 & 0xFF];
            int g1 = g0 ^ encMixTable2[a2 >>> 8 & 0xFF] ^ encMixTable3[b3 & 0xFF];
            s2 = g1 ^ this.roundKeys[k + 6];
            int h0 = encMixTable0[d3 >>> 24] ^ encMixTable1[a2 >>> 16 & 0xFF];
            int h1 = h0 ^ encMixTable2[b3 >>> 8 & 0xFF] ^ encMixTable3[c3 & 0xFF];
            s3 = h1 ^ this.roundKeys[k + 7];
            k += 8;
        }
    }

    /**
     * Clears the schedule through SealedBox.clearInts and drops it, so any round call made before
     * another expandKey throws on the null array.
     */
    public void reset() {
        super.reset();
        SealedBox.clearInts(this.roundKeys);
        this.roundKeys = null;
        this.roundCount = 0;
    }

    /**
     * Runs the equivalent inverse cipher. It starts from the last four key words and walks
     * backward two rounds per pass, taking bytes in the order s0, s3, s2, s1, which is
     * InvShiftRows. With 44 words, passes at k = 32, 24, 16 and 8 give 8 rounds; at k = 0 a full
     * round with words 4-7 and the final round with words 0-3 remain.
     */
    protected void decryptRounds() {
        int s0 = this.workingWords[0] ^ this.roundKeys[this.roundKeys.length - 4];
        int s1 = this.workingWords[1] ^ this.roundKeys[this.roundKeys.length - 3];
        int s2 = this.workingWords[2] ^ this.roundKeys[this.roundKeys.length - 2];
        int s3 = this.workingWords[3] ^ this.roundKeys[this.roundKeys.length - 1];
        for (int k = this.roundKeys.length - 12; ; ) {
            boolean isFinal = (k < 4);
            if (isFinal) {
                // For an even round count the walk stops at k = 0, so words 4-7 are still unused.
                // For an odd count it stops at k = -4, and the last pair has already used words
                // 4-7.
                boolean midRound = ((this.roundCount & 0x1) == 0);
                int t0;
                int t1;
                int t2;
                int t3;
                if (midRound) {
                    t0 = decMixTable0[s0 >>> 24] ^ decMixTable1[s3 >>> 16 & 0xFF] ^ decMixTable2[s2 >>> 8 & 0xFF] ^ decMixTable3[s1 & 0xFF] ^ this.roundKeys[4];
                    t1 = decMixTable0[s1 >>> 24] ^ decMixTable1[s0 >>> 16 & 0xFF] ^ decMixTable2[s3 >>> 8 & 0xFF] ^ decMixTable3[s2 & 0xFF] ^ this.roundKeys[5];
                    t2 = decMixTable0[s2 >>> 24] ^ decMixTable1[s1 >>> 16 & 0xFF] ^ decMixTable2[s0 >>> 8 & 0xFF] ^ decMixTable3[s3 & 0xFF] ^ this.roundKeys[6];
                    t3 = decMixTable0[s3 >>> 24] ^ decMixTable1[s2 >>> 16 & 0xFF] ^ decMixTable2[s1 >>> 8 & 0xFF] ^ decMixTable3[s0 & 0xFF] ^ this.roundKeys[7];
                } else {
                    t0 = s0;
                    t1 = s1;
                    t2 = s2;
                    t3 = s3;
                }
                this.workingWords[0] = decTable0[t0 >>> 24] ^ decTable1[t3 >>> 16 & 0xFF] ^ decTable2[t2 >>> 8 & 0xFF] ^ decTable3[t1 & 0xFF] ^ this.roundKeys[0];
                this.workingWords[1] = decTable0[t1 >>> 24] ^ decTable1[t0 >>> 16 & 0xFF] ^ decTable2[t3 >>> 8 & 0xFF] ^ decTable3[t2 & 0xFF] ^ this.roundKeys[1];
                this.workingWords[2] = decTable0[t2 >>> 24] ^ decTable1[t1 >>> 16 & 0xFF] ^ decTable2[t0 >>> 8 & 0xFF] ^ decTable3[t3 & 0xFF] ^ this.roundKeys[2];
                this.workingWords[3] = decTable0[t3 >>> 24] ^ decTable1[t2 >>> 16 & 0xFF] ^ decTable2[t1 >>> 8 & 0xFF] ^ decTable3[t0 & 0xFF] ^ this.roundKeys[3];
                return;
            }
            // Within a pair, the first round adds words k+4..k+7 and the second k..k+3, because
            // the schedule is read backward.
            int b0 = decMixTable0[s0 >>> 24] ^ decMixTable1[s3 >>> 16 & 0xFF];
            int b1 = decMixTable2[s2 >>> 8 & 0xFF] ^ decMixTable3[s1 & 0xFF];
            int b2 = b0 ^ b1;
            int b3 = b2 ^ this.roundKeys[k + 4];
            int c1 = decMixTable0[s1 >>> 24] ^ decMixTable1[s0 >>> 16 & 0xFF];
            int c2 = c1 ^ decMixTable2[s3 >>> 8 & 0xFF] ^ decMixTable3[s2 & 0xFF];
            int c3 = c2 ^ this.roundKeys[k + 5];
            int d1 = decMixTable0[s2 >>> 24] ^ decMixTable1[s1 >>> 16 & 0xFF];
            int d2 = d1 ^ decMixTable2[s0 >>> 8 & 0xFF] ^ decMixTable3[s3 & 0xFF];
            int d3 = d2 ^ this.roundKeys[k + 6];
            int e1 = decMixTable0[s3 >>> 24] ^ decMixTable1[s2 >>> 16 & 0xFF];
            int e2 = e1 ^ decMixTable2[s1 >>> 8 & 0xFF] ^ decMixTable3[s0 & 0xFF];
            int e3 = e2 ^ this.roundKeys[k + 7];
            int f1 = decMixTable0[b3 >>> 24] ^ decMixTable1[e3 >>> 16 & 0xFF];
            int f2 = f1 ^ decMixTable2[d3 >>> 8 & 0xFF] ^ decMixTable3[c3 & 0xFF];
            s0 = f2 ^ this.roundKeys[k];
            int g1 = decMixTable0[c3 >>> 24] ^ decMixTable1[b3 >>> 16 & 0xFF];
            int g2 = g1 ^ decMixTable2[e3 >>> 8 & 0xFF] ^ decMixTable3[d3 & 0xFF];
            s1 = g2 ^ this.roundKeys[k + 1];
            int h1 = decMixTable0[d3 >>> 24] ^ decMixTable1[c3 >>> 16 & 0xFF];
            int h2 = h1 ^ decMixTable2[b3 >>> 8 & 0xFF] ^ decMixTable3[e3 & 0xFF];
            s2 = h2 ^ this.roundKeys[k + 2];
            int j1 = decMixTable0[e3 >>> 24] ^ decMixTable1[d3 >>> 16 & 0xFF];
            int j2 = j1 ^ decMixTable2[c3 >>> 8 & 0xFF] ^ decMixTable3[b3 & 0xFF];
            s3 = j2 ^ this.roundKeys[k + 3];
            k -= 8;
        }
    }

    /**
     * Java uses only the low 5 bits of an int shift count, so with b = 0 the shift by 32 acts as a
     * shift by 0 and the result is a.
     */
    private static int rotateRight(int a, int b) {
        b &= 31;
        return a >>> b | a << 32 - b;
    }

    private static int rotateLeft(int a, int b) {
        b &= 31;
        return a << b | a >>> 32 - b;
    }

    /**
     * roundKeys stays null until expandKey is called.
     */
    AesCipher() {
        super(messages[0], 1);
    }

    static {
        encTable0 = new int[256];
        encTable1 = new int[256];
        encTable2 = new int[256];
        encTable3 = new int[256];
        encMixTable0 = new int[256];
        encMixTable1 = new int[256];
        encMixTable2 = new int[256];
        encMixTable3 = new int[256];
        decTable3 = new int[256];
        decTable2 = new int[256];
        decTable1 = new int[256];
        decTable0 = new int[256];
        decMixTable0 = new int[256];
        decMixTable1 = new int[256];
        decMixTable2 = new int[256];
        decMixTable3 = new int[256];
        // initTables fills these arrays, so it must run after they are allocated.
        initTables();
    }

    /**
     * Accepts keys of 16 to 32 bytes in multiples of 4 and throws InvalidKeyException for any
     * other length. A blockSize other than 16 or 32 throws RuntimeException. It returns the
     * finished schedule, in rk if rk already has the needed length.
     */
    protected static int[] expandKey(int opMode, byte[] key, int[] rk, int blockSize) throws InvalidKeyException {
        int nki = key.length >> 2;
        if ((key.length & 0x3) != 0)
            throw new InvalidKeyException(messages[1]);
        if (nki < 4 || nki > 8)
            throw new InvalidKeyException(messages[1]);
        int dkLength;
        if (blockSize == 16) {
            // Shift binds looser than addition, so this is (nki + 7) << 2 = 4 * (Nr + 1): 44 words
            // for a 16-byte key and 60 for a 32-byte key.
            dkLength = nki + 6 + 1 << 2;
        } else if (blockSize == 32) {
            int nr = 14;
            // A 32-byte block always uses 14 rounds, whatever the key length, with 8 words per
            // round key: (14 + 1) << 3 = 120.
            dkLength = nr + 1 << 3;
        } else {
            throw new RuntimeException(messages[2]);
        }
        // A reused rk keeps nothing from earlier use past nki, because every word from nki up to
        // dkLength is recomputed below.
        int[] dk = (rk != null && rk.length == dkLength) ? rk : new int[dkLength];
        ArrayOps.readIntsBE(key, 0, dk, 0, nki);
        int i = nki;
        int sp = 0;
        while (i < dkLength) {
            int sub = dk[i - 1];
            // RotWord and SubWord in one step: each table places its S-box output one byte higher
            // than the input byte, and the top byte wraps to the bottom. Bytes b3 b2 b1 b0 become
            // S(b2) S(b1) S(b0) S(b3).
            sub = encTable0[sub >>> 24] ^ encTable1[sub & 0xFF] ^ encTable2[sub >>> 8 & 0xFF] ^ encTable3[sub >>> 16 & 0xFF];
            sub ^= rcon[sp++];
            int tmp = sub ^ dk[i - nki];
            dk[i++] = tmp;
            for (int j = 1; i < dkLength && j < nki; j++) {
                // For keys over 24 bytes, the word four positions into each nki-word block gets
                // SubWord without rotation; this also covers 28-byte keys.
                if (nki > 6 && j == 4)
                    tmp = encTable0[tmp & 0xFF] ^ encTable1[tmp >>> 8 & 0xFF] ^ encTable2[tmp >>> 16 & 0xFF] ^ encTable3[tmp >>> 24];
                tmp ^= dk[i - nki];
                dk[i++] = tmp;
            }
        }
        if (opMode != Cipher.DECRYPT_MODE)
            return dk;
        // Mode 2 passes the inner round keys through InvMixColumns.
        int itr = blockSize >> 2;
        // The first and last itr words are left as they are, because in the equivalent inverse
        // cipher those keys are added outside InvMixColumns.
        for (i = itr; i < dkLength - itr; ) {
            int sub = dk[i];
            // xtime on all four bytes at once: shift the masked bytes left and XOR 27 into each
            // byte whose top bit was set. Doing this three times gives b1 = 2x, b2 = 4x and b4 =
            // 8x, so b9 = 9x.
            int b1 = (sub & 0x7F7F7F7F) << 1;
            b1 ^= ((sub & 0x80808080) >>> 7) * 27;
            int b2 = (b1 & 0x7F7F7F7F) << 1;
            b2 ^= ((b1 & 0x80808080) >>> 7) * 27;
            int b4 = (b2 & 0x7F7F7F7F) << 1;
            b4 ^= ((b2 & 0x80808080) >>> 7) * 27;
            int b9 = b4 ^ sub;
            // b1 ^ b2 ^ b4 is 14x per byte. Rotating 11x, 13x and 9x left by 8, 16 and 24 bits
            // lines each byte up with its column neighbours, so the top byte becomes 14a0 ^ 11a1 ^
            // 13a2 ^ 9a3.
            dk[i] = b1 ^ b2 ^ b4 ^ rotateLeft(b1 ^ b9, 8) ^ rotateLeft(b2 ^ b9, 16) ^ rotateLeft(b9, 24);
            i++;
        }
        return dk;
    }

    /**
     * Always uses the 16-byte block and offers the current array for reuse. roundKeys and
     * roundCount are assigned only after the static call returns, so a rejected key leaves both
     * unchanged.
     */
    protected void expandKey(int opMode, byte[] key) throws InvalidKeyException {
        this.roundKeys = expandKey(opMode, key, this.roundKeys, 16);
        // e.g. a 16-byte key gives 4 + 6 = 10 rounds.
        this.roundCount = (key.length >> 2) + 6;
    }
}
