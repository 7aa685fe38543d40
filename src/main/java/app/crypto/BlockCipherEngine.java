/*
 * Encrypts and decrypts one block of eight 32-bit words in place in the inherited block array,
 * using lookup tables shared from AesCipher and a 120-word schedule that expandKey obtains from
 * AesCipher.expandKey. expandKey must run before either block method, because both read roundKeys
 * at indices 0 through 119, and clear wipes and drops that schedule. Encryption walks the schedule
 * forward in groups of eight words: a key XOR, twelve unrolled rounds in a loop, one more full
 * round, then a final round using separate tables. Decryption walks the same groups backward with
 * the inverse tables. The static block sets the shared name and table references before any
 * constructor runs.
 */
package app.crypto;

import java.security.InvalidKeyException;
import app.armor.SealedBox;

/**
 * Table-driven block cipher working on an 8-word block
 * with a 120-word round key schedule.
 */
class BlockCipherEngine extends BlockCipherBase2 {
    private static final int ROUNDS = 14;

    private static int rotateRight(int value, int n) {
        n &= 0x1f;
        return (value >>> n) | (value << (32 - n));
    }

    private static int rotateLeft(int value, int n) {
        n &= 0x1f;
        return (value << n) | (value >>> (32 - n));
    }

    /**
     * Key expand function.
     * @param opmode cipher mode
     * @param key Key data buffer.
     * @throws java.security.InvalidKeyException invalid key exception
     */
    @Override
    protected void expandKey(int opmode, byte [] key) throws InvalidKeyException {
        // AesCipher.expandKey receives the opmode and the current roundKeys array, and its return
        // value replaces the field. The block methods need at least 120 words back: fifteen groups
        // of eight, one for the initial XOR, thirteen for full rounds and one for the final round.
        roundKeys = AesCipher.expandKey(opmode, key, roundKeys, 32);
    }

    /**
     * Block encryption function.
     */
    @Override
    protected void encryptBlock() {

        // The first step XORs each block word with schedule words 0 to 7. The state then lives in
        // t0..t7 and h0..h7, and block is written only once, at the end.
        int t0 = block[0] ^ roundKeys[0];
        int t1 = block[1] ^ roundKeys[1];
        int t2 = block[2] ^ roundKeys[2];
        int t3 = block[3] ^ roundKeys[3];
        int t4 = block[4] ^ roundKeys[4];
        int t5 = block[5] ^ roundKeys[5];
        int t6 = block[6] ^ roundKeys[6];
        int t7 = block[7] ^ roundKeys[7];

        // Each pass runs two rounds. The first takes t into h with keys round..round+7, and the
        // second takes h back into t with keys round+8..round+15. round takes the values 8, 24,
        // 40, 56, 72 and 88, so there are six passes and twelve rounds, consuming keys 8 to 103
        // and leaving 104 onward for the code after the loop.
        int round = 8;
        while (round < 104) {
            // Output word i combines the top byte of word i, bits 16-23 of word i+1, bits 8-15 of
            // word i+3 and the low byte of word i+4, with indices taken mod 8. For h5 that gives
            // t5, t6, t0 and t1. The >>> 24 needs no mask because an unsigned shift already yields
            // 0 to 255, so every table index stays in 0..255.
            int h0 = encRound0[t0 >>> 24] ^ encRound1[(t1>>>16)&0xff] ^ encRound2[(t3>>>8)&0xff] ^ encRound3[t4 & 0xff] ^ roundKeys[round];
            int h1 = encRound0[t1 >>> 24] ^ encRound1[(t2>>>16)&0xff] ^ encRound2[(t4>>>8)&0xff] ^ encRound3[t5 & 0xff] ^ roundKeys[round + 1];
            int h2 = encRound0[t2 >>> 24] ^ encRound1[(t3>>>16)&0xff] ^ encRound2[(t5>>>8)&0xff] ^ encRound3[t6 & 0xff] ^ roundKeys[round + 2];
            int h3 = encRound0[t3 >>> 24] ^ encRound1[(t4>>>16)&0xff] ^ encRound2[(t6>>>8)&0xff] ^ encRound3[t7 & 0xff] ^ roundKeys[round + 3];
            int h4 = encRound0[t4 >>> 24] ^ encRound1[(t5>>>16)&0xff] ^ encRound2[(t7>>>8)&0xff] ^ encRound3[t0 & 0xff] ^ roundKeys[round + 4];
            int h5 = encRound0[t5 >>> 24] ^ encRound1[(t6>>>16)&0xff] ^ encRound2[(t0>>>8)&0xff] ^ encRound3[t1 & 0xff] ^ roundKeys[round + 5];
            int h6 = encRound0[t6 >>> 24] ^ encRound1[(t7>>>16)&0xff] ^ encRound2[(t1>>>8)&0xff] ^ encRound3[t2 & 0xff] ^ roundKeys[round + 6];
            int h7 = encRound0[t7 >>> 24] ^ encRound1[(t0>>>16)&0xff] ^ encRound2[(t2>>>8)&0xff] ^ encRound3[t3 & 0xff] ^ roundKeys[round + 7];
            // The second round of the pass uses the same byte pattern, reading h and the next
            // eight keys, so t again holds the state when the loop test runs.
            t0 = encRound0[h0 >>> 24] ^ encRound1[(h1>>>16)&0xff] ^ encRound2[(h3>>>8)&0xff] ^ encRound3[h4 & 0xff] ^ roundKeys[round + 8];
            t1 = encRound0[h1 >>> 24] ^ encRound1[(h2>>>16)&0xff] ^ encRound2[(h4>>>8)&0xff] ^ encRound3[h5 & 0xff] ^ roundKeys[round + 9];
            t2 = encRound0[h2 >>> 24] ^ encRound1[(h3>>>16)&0xff] ^ encRound2[(h5>>>8)&0xff] ^ encRound3[h6 & 0xff] ^ roundKeys[round + 10];
            t3 = encRound0[h3 >>> 24] ^ encRound1[(h4>>>16)&0xff] ^ encRound2[(h6>>>8)&0xff] ^ encRound3[h7 & 0xff] ^ roundKeys[round + 11];
            t4 = encRound0[h4 >>> 24] ^ encRound1[(h5>>>16)&0xff] ^ encRound2[(h7>>>8)&0xff] ^ encRound3[h0 & 0xff] ^ roundKeys[round + 12];
            t5 = encRound0[h5 >>> 24] ^ encRound1[(h6>>>16)&0xff] ^ encRound2[(h0>>>8)&0xff] ^ encRound3[h1 & 0xff] ^ roundKeys[round + 13];
            t6 = encRound0[h6 >>> 24] ^ encRound1[(h7>>>16)&0xff] ^ encRound2[(h1>>>8)&0xff] ^ encRound3[h2 & 0xff] ^ roundKeys[round + 14];
            t7 = encRound0[h7 >>> 24] ^ encRound1[(h0>>>16)&0xff] ^ encRound2[(h2>>>8)&0xff] ^ encRound3[h3 & 0xff] ^ roundKeys[round + 15];

            round += 16;
        }

        // last full round, then the final round
        int h0 = encRound0[t0 >>> 24] ^ encRound1[(t1>>>16)&0xff] ^ encRound2[(t3>>>8)&0xff] ^ encRound3[t4 & 0xff] ^ roundKeys[104];
        int h1 = encRound0[t1 >>> 24] ^ encRound1[(t2>>>16)&0xff] ^ encRound2[(t4>>>8)&0xff] ^ encRound3[t5 & 0xff] ^ roundKeys[105];
        int h2 = encRound0[t2 >>> 24] ^ encRound1[(t3>>>16)&0xff] ^ encRound2[(t5>>>8)&0xff] ^ encRound3[t6 & 0xff] ^ roundKeys[106];
        int h3 = encRound0[t3 >>> 24] ^ encRound1[(t4>>>16)&0xff] ^ encRound2[(t6>>>8)&0xff] ^ encRound3[t7 & 0xff] ^ roundKeys[107];
        int h4 = encRound0[t4 >>> 24] ^ encRound1[(t5>>>16)&0xff] ^ encRound2[(t7>>>8)&0xff] ^ encRound3[t0 & 0xff] ^ roundKeys[108];
        int h5 = encRound0[t5 >>> 24] ^ encRound1[(t6>>>16)&0xff] ^ encRound2[(t0>>>8)&0xff] ^ encRound3[t1 & 0xff] ^ roundKeys[109];
        int h6 = encRound0[t6 >>> 24] ^ encRound1[(t7>>>16)&0xff] ^ encRound2[(t1>>>8)&0xff] ^ encRound3[t2 & 0xff] ^ roundKeys[110];
        int h7 = encRound0[t7 >>> 24] ^ encRound1[(t0>>>16)&0xff] ^ encRound2[(t2>>>8)&0xff] ^ encRound3[t3 & 0xff] ^ roundKeys[111];

        // The final round reads the encFinal tables instead of encRound and XORs the last key
        // group, 112 to 119, leaving the ciphertext in block.
        block[0] = encFinal0[h0 >>> 24] ^ encFinal1[(h1>>>16) & 0xff] ^ encFinal2[(h3 >>> 8) & 0xff] ^ encFinal3[h4 & 0xff] ^ roundKeys[112];
        block[1] = encFinal0[h1 >>> 24] ^ encFinal1[(h2>>>16) & 0xff] ^ encFinal2[(h4 >>> 8) & 0xff] ^ encFinal3[h5 & 0xff] ^ roundKeys[113];
        block[2] = encFinal0[h2 >>> 24] ^ encFinal1[(h3>>>16) & 0xff] ^ encFinal2[(h5 >>> 8) & 0xff] ^ encFinal3[h6 & 0xff] ^ roundKeys[114];
        block[3] = encFinal0[h3 >>> 24] ^ encFinal1[(h4>>>16) & 0xff] ^ encFinal2[(h6 >>> 8) & 0xff] ^ encFinal3[h7 & 0xff] ^ roundKeys[115];
        block[4] = encFinal0[h4 >>> 24] ^ encFinal1[(h5>>>16) & 0xff] ^ encFinal2[(h7 >>> 8) & 0xff] ^ encFinal3[h0 & 0xff] ^ roundKeys[116];
        block[5] = encFinal0[h5 >>> 24] ^ encFinal1[(h6>>>16) & 0xff] ^ encFinal2[(h0 >>> 8) & 0xff] ^ encFinal3[h1 & 0xff] ^ roundKeys[117];
        block[6] = encFinal0[h6 >>> 24] ^ encFinal1[(h7>>>16) & 0xff] ^ encFinal2[(h1 >>> 8) & 0xff] ^ encFinal3[h2 & 0xff] ^ roundKeys[118];
        block[7] = encFinal0[h7 >>> 24] ^ encFinal1[(h0>>>16) & 0xff] ^ encFinal2[(h2 >>> 8) & 0xff] ^ encFinal3[h3 & 0xff] ^ roundKeys[119];
    }

    /**
     * Block decryption function.
     */
    @Override
    protected void decryptBlock() {

        // Decryption begins with the key group that encryption applied last, 112 to 119.
        int t0 = block[0] ^ roundKeys[112];
        int t1 = block[1] ^ roundKeys[113];
        int t2 = block[2] ^ roundKeys[114];
        int t3 = block[3] ^ roundKeys[115];
        int t4 = block[4] ^ roundKeys[116];
        int t5 = block[5] ^ roundKeys[117];
        int t6 = block[6] ^ roundKeys[118];
        int t7 = block[7] ^ roundKeys[119];

        // round takes the values 96, 80, 64, 48, 32 and 16. Each pass uses keys round+8..round+15
        // first and then round..round+7. The first pass therefore consumes 104..111 and then
        // 96..103, and the last pass consumes 24..31 and then 16..23. That leaves 8..15 and 0..7
        // for the code after the loop. The keys are whatever expandKey produced for the opmode it
        // was given.
        int round = 96;
        while (round >= 16) {
            // Decryption shifts the other way. Word i takes the top byte of word i, bits 16-23 of
            // word i-1, bits 8-15 of word i-3 and the low byte of word i-4, mod 8. For h0 that
            // gives t0, t7, t5 and t4, mirroring the encryption offsets +1, +3 and +4.
            int h0 = decRound0[t0 >>> 24] ^ decRound1[(t7>>>16)&0xff] ^ decRound2[(t5>>>8)&0xff] ^ decRound3[t4 & 0xff] ^ roundKeys[round + 8];
            int h1 = decRound0[t1 >>> 24] ^ decRound1[(t0>>>16)&0xff] ^ decRound2[(t6>>>8)&0xff] ^ decRound3[t5 & 0xff] ^ roundKeys[round + 9];
            int h2 = decRound0[t2 >>> 24] ^ decRound1[(t1>>>16)&0xff] ^ decRound2[(t7>>>8)&0xff] ^ decRound3[t6 & 0xff] ^ roundKeys[round + 10];
            int h3 = decRound0[t3 >>> 24] ^ decRound1[(t2>>>16)&0xff] ^ decRound2[(t0>>>8)&0xff] ^ decRound3[t7 & 0xff] ^ roundKeys[round + 11];
            int h4 = decRound0[t4 >>> 24] ^ decRound1[(t3>>>16)&0xff] ^ decRound2[(t1>>>8)&0xff] ^ decRound3[t0 & 0xff] ^ roundKeys[round + 12];
            int h5 = decRound0[t5 >>> 24] ^ decRound1[(t4>>>16)&0xff] ^ decRound2[(t2>>>8)&0xff] ^ decRound3[t1 & 0xff] ^ roundKeys[round + 13];
            int h6 = decRound0[t6 >>> 24] ^ decRound1[(t5>>>16)&0xff] ^ decRound2[(t3>>>8)&0xff] ^ decRound3[t2 & 0xff] ^ roundKeys[round + 14];
            int h7 = decRound0[t7 >>> 24] ^ decRound1[(t6>>>16)&0xff] ^ decRound2[(t4>>>8)&0xff] ^ decRound3[t3 & 0xff] ^ roundKeys[round + 15];

            t0 = decRound0[h0 >>> 24] ^ decRound1[(h7>>>16)&0xff] ^ decRound2[(h5>>>8)&0xff] ^ decRound3[h4 & 0xff] ^ roundKeys[round];
            t1 = decRound0[h1 >>> 24] ^ decRound1[(h0>>>16)&0xff] ^ decRound2[(h6>>>8)&0xff] ^ decRound3[h5 & 0xff] ^ roundKeys[round + 1];
            t2 = decRound0[h2 >>> 24] ^ decRound1[(h1>>>16)&0xff] ^ decRound2[(h7>>>8)&0xff] ^ decRound3[h6 & 0xff] ^ roundKeys[round + 2];
            t3 = decRound0[h3 >>> 24] ^ decRound1[(h2>>>16)&0xff] ^ decRound2[(h0>>>8)&0xff] ^ decRound3[h7 & 0xff] ^ roundKeys[round + 3];
            t4 = decRound0[h4 >>> 24] ^ decRound1[(h3>>>16)&0xff] ^ decRound2[(h1>>>8)&0xff] ^ decRound3[h0 & 0xff] ^ roundKeys[round + 4];
            t5 = decRound0[h5 >>> 24] ^ decRound1[(h4>>>16)&0xff] ^ decRound2[(h2>>>8)&0xff] ^ decRound3[h1 & 0xff] ^ roundKeys[round + 5];
            t6 = decRound0[h6 >>> 24] ^ decRound1[(h5>>>16)&0xff] ^ decRound2[(h3>>>8)&0xff] ^ decRound3[h2 & 0xff] ^ roundKeys[round + 6];
            t7 = decRound0[h7 >>> 24] ^ decRound1[(h6>>>16)&0xff] ^ decRound2[(h4>>>8)&0xff] ^ decRound3[h3 & 0xff] ^ roundKeys[round + 7];

            round -= 16;
        }

        // last full round, then the final round
        int h0 = decRound0[t0 >>> 24] ^ decRound1[(t7>>>16)&0xff] ^ decRound2[(t5>>>8)&0xff] ^ decRound3[t4 & 0xff] ^ roundKeys[8];
        int h1 = decRound0[t1 >>> 24] ^ decRound1[(t0>>>16)&0xff] ^ decRound2[(t6>>>8)&0xff] ^ decRound3[t5 & 0xff] ^ roundKeys[9];
        int h2 = decRound0[t2 >>> 24] ^ decRound1[(t1>>>16)&0xff] ^ decRound2[(t7>>>8)&0xff] ^ decRound3[t6 & 0xff] ^ roundKeys[10];
        int h3 = decRound0[t3 >>> 24] ^ decRound1[(t2>>>16)&0xff] ^ decRound2[(t0>>>8)&0xff] ^ decRound3[t7 & 0xff] ^ roundKeys[11];
        int h4 = decRound0[t4 >>> 24] ^ decRound1[(t3>>>16)&0xff] ^ decRound2[(t1>>>8)&0xff] ^ decRound3[t0 & 0xff] ^ roundKeys[12];
        int h5 = decRound0[t5 >>> 24] ^ decRound1[(t4>>>16)&0xff] ^ decRound2[(t2>>>8)&0xff] ^ decRound3[t1 & 0xff] ^ roundKeys[13];
        int h6 = decRound0[t6 >>> 24] ^ decRound1[(t5>>>16)&0xff] ^ decRound2[(t3>>>8)&0xff] ^ decRound3[t2 & 0xff] ^ roundKeys[14];
        int h7 = decRound0[t7 >>> 24] ^ decRound1[(t6>>>16)&0xff] ^ decRound2[(t4>>>8)&0xff] ^ decRound3[t3 & 0xff] ^ roundKeys[15];

        // The final step reads the decFinal tables and the first key group, 0 to 7, leaving the
        // plaintext in block.
        block[0] = decFinal0[h0 >>> 24] ^ decFinal1[(h7 >>> 16) & 0xff] ^ decFinal2[(h5 >>> 8) & 0xff] ^ decFinal3[h4 & 0xff] ^ roundKeys[0];
        block[1] = decFinal0[h1 >>> 24] ^ decFinal1[(h0 >>> 16) & 0xff] ^ decFinal2[(h6 >>> 8) & 0xff] ^ decFinal3[h5 & 0xff] ^ roundKeys[1];
        block[2] = decFinal0[h2 >>> 24] ^ decFinal1[(h1 >>> 16) & 0xff] ^ decFinal2[(h7 >>> 8) & 0xff] ^ decFinal3[h6 & 0xff] ^ roundKeys[2];
        block[3] = decFinal0[h3 >>> 24] ^ decFinal1[(h2 >>> 16) & 0xff] ^ decFinal2[(h0 >>> 8) & 0xff] ^ decFinal3[h7 & 0xff] ^ roundKeys[3];
        block[4] = decFinal0[h4 >>> 24] ^ decFinal1[(h3 >>> 16) & 0xff] ^ decFinal2[(h1 >>> 8) & 0xff] ^ decFinal3[h0 & 0xff] ^ roundKeys[4];
        block[5] = decFinal0[h5 >>> 24] ^ decFinal1[(h4 >>> 16) & 0xff] ^ decFinal2[(h2 >>> 8) & 0xff] ^ decFinal3[h1 & 0xff] ^ roundKeys[5];
        block[6] = decFinal0[h6 >>> 24] ^ decFinal1[(h5 >>> 16) & 0xff] ^ decFinal2[(h3 >>> 8) & 0xff] ^ decFinal3[h2 & 0xff] ^ roundKeys[6];
        block[7] = decFinal0[h7 >>> 24] ^ decFinal1[(h6 >>> 16) & 0xff] ^ decFinal2[(h4 >>> 8) & 0xff] ^ decFinal3[h3 & 0xff] ^ roundKeys[7];
    }

    /**
     * Default constructor.
     */
    BlockCipherEngine() {
        // name is a static field set by the static initializer. Class initialization completes
        // before any constructor runs, so super receives the computed string.
        super(name, 1);
    }

    /**
     * Zeroize sensitive storage.
     */
    @Override
    public void clear() {
        // super.clear runs first. Then the schedule is overwritten through SealedBox.clearInts and
        // the reference is dropped, so a later encryptBlock or decryptBlock throws
        // NullPointerException until expandKey runs again.
        super.clear();
        SealedBox.clearInts(roundKeys);
        roundKeys = null;
    }

    private static String name;

    /**
     * The table references alias arrays owned by AesCipher and are assigned once in the static
     * block. This class only reads them, always with an index from 0 to 255.
     */
    private static final int [] encFinal3;
    private static final int [] encFinal2;
    private static final int [] encFinal1;
    private static final int [] encFinal0;
    private static final int [] encRound0;
    private static final int [] encRound1;
    private static final int [] encRound2;
    private static final int [] encRound3;

    private static final int [] decFinal3;
    private static final int [] decFinal2;
    private static final int [] decFinal1;
    private static final int [] decFinal0;
    private static final int [] decRound0;
    private static final int [] decRound1;
    private static final int [] decRound2;
    private static final int [] decRound3;
    private static final int [] rcon;

    /**
     * This is the per-instance schedule. It is null until expandKey runs and null again after
     * clear.
     */
    private int [] roundKeys;

    public static void main(String args []) {
    }
    static {
        // XOR-decoded at class load
        char[] chars = "".toCharArray();
        // Each char is XORed with a key chosen by its index mod 5, so the five keys repeat along
        // the string. Index 7 gives 7 % 5 = 2 and key 19, and index 10 falls to case 0 and key
        // 117.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical String instance for the result, and that instance is the
        // one the constructor passes to super.
        name = new String(chars).intern();

        // The encryption final tables are bound in reverse: encFinal3 takes encTable0, down to
        // encFinal0, which takes encTable3.
        encFinal3 = AesCipher.encTable0;
        encFinal2 = AesCipher.encTable1;
        encFinal1 = AesCipher.encTable2;
        encFinal0 = AesCipher.encTable3;

        encRound0 = AesCipher.encMixTable0;
        encRound1 = AesCipher.encMixTable1;
        encRound2 = AesCipher.encMixTable2;
        encRound3 = AesCipher.encMixTable3;

        // Each decryption final table keeps the index of its source, unlike the encryption final
        // tables above.
        decFinal3 = AesCipher.decTable3;
        decFinal2 = AesCipher.decTable2;
        decFinal1 = AesCipher.decTable1;
        decFinal0 = AesCipher.decTable0;

        decRound0 = AesCipher.decMixTable0;
        decRound1 = AesCipher.decMixTable1;
        decRound2 = AesCipher.decMixTable2;
        decRound3 = AesCipher.decMixTable3;
        rcon = AesCipher.rcon;
    }
}
