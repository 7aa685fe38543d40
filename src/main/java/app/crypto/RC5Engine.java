/*
 * Implements a 20-round block cipher on four 32-bit words for RC5ModeBase to drive: expandKey
 * builds the round-key table from the key bytes, and encryptRounds and decryptRounds transform the
 * four words the base class loads into workingWords, leaving the result there to be written out.
 * The constructor sizes the table through setRounds, so a key must be expanded after construction
 * and before any block is processed. reset wipes both the round keys and the mixed key words.
 */
package app.crypto;

import app.armor.ArrayOps;
import app.armor.SealedBox;
import java.security.InvalidKeyException;

class RC5Engine extends RC5ModeBase {

    private int roundCount;
    /**
     * Key bytes read as big-endian words; 64 ints cover the 255-byte maximum, since 255 bytes fill
     * 64 four-byte words, and expandKey's mixing loop overwrites them in place.
     */
    private int[] keyWords;
    private int[] roundKeys;
    private static final int DEFAULT_ROUNDS = 20;
    /**
     * Seeds the round-key table with MAGIC_P32: entry 0 is MAGIC_P32 and each later entry adds
     * this value once more, wrapping modulo 2^32.
     */
    private static final int GOLDEN_RATIO = -1640531527;
    private static final int MAGIC_P32 = -1209970333;
    private static String[] ENGINE_STRINGS;

    static {
        // Decode the obfuscated string table.
        String[] strings = new String[2];
        String[] encoded = { "", "" };
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Each character is XORed with one of five keys, picked by its position modulo
                // five.
                switch (i % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 123;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 4;
                        break;
                    default:
                        key = 11;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
        ENGINE_STRINGS = strings;
    }

    protected void expandKey(int opMode, byte[] keyBytes) throws InvalidKeyException {
        int keyLen;
        // Keys outside 5 to 255 bytes are rejected before any state changes.
        if (keyBytes.length >= 5 && keyBytes.length <= 255) {
            keyLen = keyBytes.length;
            // The return value replaces the byte length and is used from here on as the number of
            // key words the mixing loop cycles over.
            keyLen = ArrayOps.readIntsBEPartial(keyBytes, 0, this.keyWords, 0, keyLen);
        } else {
            throw new InvalidKeyException(ENGINE_STRINGS[0]);
        }

        int keyLenInWords = keyLen;
        // keyLen is reused as the table size: with 20 rounds this is 44, matching the array
        // setRounds allocated.
        int totalKeys = keyLen = 2 * this.roundCount + 4;
        this.roundKeys[0] = MAGIC_P32;
        this.roundKeys[1] = this.roundKeys[0] + GOLDEN_RATIO;

        // The size is always even, so filling two entries per step from index 2 ends exactly at
        // the last slot, 43 for 44 entries.
        for (int i = 2; i < keyLen; i += 2) {
            this.roundKeys[i] = this.roundKeys[i - 1] + GOLDEN_RATIO;
            this.roundKeys[i + 1] = this.roundKeys[i] + GOLDEN_RATIO;
        }

        int keyIdx = 0;
        int wordIdx = 0;
        int lastRoundKey = 0;
        int lastKeyWord = 0;
        // Mixing runs three passes over the longer of the key words and the table; a 16-byte key
        // gives 4 words, so 3 × 44 = 132 steps.
        int iterations = 3 * (keyLenInWords > totalKeys ? keyLenInWords : totalKeys);

        while (iterations-- > 0) {
            // Each step folds both running values into both arrays: the round key is rotated by a
            // fixed 3, the key word by their sum, and the two indexes wrap independently.
            this.roundKeys[keyIdx] = lastRoundKey = rotateLeft(this.roundKeys[keyIdx] + lastRoundKey + lastKeyWord, 3);
            this.keyWords[wordIdx] = lastKeyWord = rotateLeft(this.keyWords[wordIdx] + lastRoundKey + lastKeyWord, lastRoundKey + lastKeyWord);
            ++keyIdx;
            if (keyIdx >= totalKeys) {
                keyIdx = 0;
            }

            ++wordIdx;
            if (wordIdx >= keyLenInWords) {
                wordIdx = 0;
            }
        }

    }

    private void setRounds(int n) {
        SealedBox.clearInts(this.roundKeys);
        this.roundCount = n;
        this.roundKeys = new int[2 * n + 4];
    }

    public static void main2(String[] args) {

    }

    protected void encryptRounds() {
        // Words 0 and 1 enter as b and a and are swapped back on exit; round keys 0 and 1 are
        // added to a and d before the rounds.
        int a = this.workingWords[1] + this.roundKeys[0];
        int b = this.workingWords[0];
        int c = this.workingWords[2];
        int d = this.workingWords[3] + this.roundKeys[1];

        // i steps 2, 4, up to 2 × roundCount, so 20 rounds use round keys 2 to 41, leaving 42 and
        // 43 for the final additions.
        for (int i = 2; i <= this.roundCount << 1; i += 2) {
            // fa is a(2a+1) modulo 2^32; XORing fa<<5 and then fa>>>27 into b equals XORing fa
            // rotated left by five, as the two parts share no bits, and tShift, the top five bits
            // of fa, later sets how far u rotates.
            int fa = a * (a + a + 1);
            int t = b ^ fa << 5;
            int tShift = fa >>> 27;
            t ^= tShift;
            int fd = d * (d + d + 1);
            int u = c ^ fd << 5;
            int uShift = fd >>> 27;
            u ^= uShift;
            // When uShift is 0, t>>>32 is t in Java, so the expression yields t itself.
            int next = (t << uShift | t >>> 32 - uShift) + this.roundKeys[i];
            // The registers shift one place each round: b takes the old a, c the old d, and the
            // two rotated values become the new a and d.
            b = a;
            a = (u << tShift | u >>> 32 - tShift) + this.roundKeys[i + 1];
            c = d;
            d = next;
        }

        this.workingWords[0] = b + this.roundKeys[this.roundCount + this.roundCount + 2];
        this.workingWords[1] = a;
        this.workingWords[2] = c + this.roundKeys[this.roundCount + this.roundCount + 3];
        this.workingWords[3] = d;
    }

    public void reset() {
        super.reset();
        SealedBox.clearInts(this.roundKeys);
        SealedBox.clearInts(this.keyWords);
    }

    protected void decryptRounds() {
        int u = 0;
        int t = 0;
        // Decryption first removes round keys 42 and 43 (at 20 rounds), then walks i from 40 down
        // to 2, using each key pair in reverse order.
        int a = this.workingWords[0] - this.roundKeys[this.roundCount + this.roundCount + 2];
        int b = this.workingWords[1];
        int c = this.workingWords[2] - this.roundKeys[this.roundCount + this.roundCount + 3];
        int d = this.workingWords[3];

        for (int i = this.roundCount + this.roundCount; i >= 1; i -= 2) {
            // The registers are rotated back first so the words that fed the quadratic step sit in
            // b and d again.
            int tmp = d;
            d = c;
            c = b;
            b = a;
            a = tmp;
            int fd = d * (d + d + 1);
            u = fd << 5 | fd >>> 27;
            int fb = b * (b + b + 1);
            t = fb << 5 | fb >>> 27;
            c = c - this.roundKeys[i + 1];
            // After the key subtraction, rotating right by the low five bits of t and XORing u
            // reverses the encryption step for this word.
            c = (c >>> (t & 31) | c << (32 - (t & 31))) ^ u;
            a = a - this.roundKeys[i];
            a = (a >>> (u & 31) | a << (32 - (u & 31))) ^ t;
        }

        this.workingWords[0] = a;
        this.workingWords[1] = b - this.roundKeys[0];
        this.workingWords[2] = c;
        this.workingWords[3] = d - this.roundKeys[1];
    }

    private static int rotateRight(int x, int n) {
        // Only the low five bits of n count; for n = 0 both shifts leave x unchanged, so x is
        // returned.
        return x >>> (n & 31) | x << (32 - (n & 31));
    }

    private static int rotateLeft(int x, int n) {
        return x << (n & 31) | x >>> (32 - (n & 31));
    }

    /**
     * Mode flag 2 has its low bit clear, so the base class uses little-endian word order whatever
     * CipherConfig.flowGuard is.
     */
    RC5Engine() {
        super(ENGINE_STRINGS[1], 2);
        this.setRounds(DEFAULT_ROUNDS);
        this.keyWords = new int[64];
    }
}
