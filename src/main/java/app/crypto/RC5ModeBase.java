/*
 * Provides the mode layer for a 16-byte block cipher whose subclass supplies key expansion and
 * round functions acting on four 32-bit words in workingWords. checkMode picks the mode: 1
 * encrypts each block alone, 2 chains each block through the previous ciphertext held in
 * counterWord0 to 3, and 6 XORs data byte by byte with encrypted counter blocks. initWithSpec must
 * follow checkMode, loading the IV into the counter words and expanding the key. encryptBlock and
 * decryptBlock then turn bytes into words in the byte order set by the constructor, call the
 * subclass rounds and write the words back; reset wipes this state.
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

abstract class RC5ModeBase extends BlockCipherBase {

    protected static final int MODE_FLAG_A = 2;
    protected static final int MODE_FLAG_B = 1;
    protected static final int MODE_FLAG_C = 2;
    protected static final int MODE_FLAG_D = 1;
    private boolean bigEndian;
    /**
     * Encrypted counter block for mode 6; bufferPos indexes its next unused byte, and 16 means it
     * is used up.
     */
    private byte[] keyStream;
    /**
     * Byte form of the counter, allocated only for little-endian order, where the counter is
     * incremented as bytes.
     */
    private byte[] counterBlock;
    private int bufferPos;
    /**
     * Hold the chaining value in mode 2 and the counter in mode 6, as four words in the cipher's
     * byte order.
     */
    private int counterWord3;
    private int counterWord2;
    private int counterWord1;
    private int counterWord0;
    protected final int[] workingWords;
    /**
     * Eight ints: slots 0 to 3 are the block the rounds act on, shared with subclasses as
     * workingWords, and slots 4 to 7 keep the ciphertext during mode-2 decryption.
     */
    private final int[] workBlock;
    private static String[] BASE_STRINGS;

    static {
        // Decode the obfuscated string table.
        String[] strings = new String[2];
        String[] encoded = { "", "" };
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 127;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
        BASE_STRINGS = strings;
    }

    protected abstract void expandKey(int opMode, byte[] keyBytes) throws InvalidKeyException;

    boolean checkMode(int newMode, int feedback) {
        boolean supported = false;
        // Block-sized feedback is the default; only mode 6 lowers it to one byte, since it can
        // stop mid-block.
        this.feedbackSize = 16;
        switch (newMode) {
            case 1:
            case 2:
                this.mode = newMode;
                supported = true;
                break;
            case 6:
                if (!this.bigEndian) {
                    this.counterBlock = new byte[16];
                }
                this.keyStream = new byte[16];
                this.feedbackSize = 1;
                this.mode = newMode;
                supported = true;
                break;
            default:
                // Any other mode is stored as 0 and reported unsupported by returning false.
                this.mode = 0;
        }
        return supported;
    }

    protected void finalize() {
        // Runs reset, the subclass override included, so cipher state is wiped before the object
        // is collected.
        this.reset();
    }

    /**
     * Sets up the IV and counter state for the current mode and expands the key.
     */
    void initWithSpec(int opMode, Key key, AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException {
        // A key whose encoding format differs from the name in the string table is rejected.
        if (!key.getFormat().equals(BASE_STRINGS[1])) {
            throw new InvalidKeyException(BASE_STRINGS[0]);
        } else {
            byte[] encodedKey;
            if (this.mode == 1) {
                // Mode 1 has no IV; the chaining and counter words are not touched.
                super.iv = null;
            } else {
                super.iv = BlockCipherBase.deriveIv(opMode, spec, random, 16);
                if (this.bigEndian) {
                    ArrayOps.readIntsBE(super.iv, 0, this.workBlock, 0, 4);
                } else {
                    ArrayOps.readIntsLE(super.iv, 0, this.workBlock, 0, 4);
                    // Little-endian counter mode also keeps the IV as bytes, because its counter
                    // is incremented in byte form.
                    if (this.mode == 6) {
                        System.arraycopy(super.iv, 0, this.counterBlock, 0, 16);
                    }
                }
                this.counterWord0 = this.workBlock[0];
                this.counterWord1 = this.workBlock[1];
                this.counterWord2 = this.workBlock[2];
                this.counterWord3 = this.workBlock[3];
                // Setting bufferPos to 16 marks the keystream as used up, so the first mode-6 call
                // encrypts the IV itself before incrementing it.
                this.bufferPos = 16;
            }
            int keyMode = opMode;
            // Counter mode only ever runs encryptRounds, so the key is expanded for encryption
            // even when decrypting.
            if (this.mode == 6) {
                keyMode = Cipher.ENCRYPT_MODE;
            }
            encodedKey = key.getEncoded();
            this.expandKey(keyMode, encodedKey);
            // The encoded key copy is wiped as soon as it has been expanded.
            SealedBox.clearBytes(encodedKey);
        }
    }

    void encryptBlock(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        if (this.mode == 6) {
            this.processCtrBlocks(in, inOffset, inLen, out, outOffset);
        } else {
            // Outside mode 6, exactly one 16-byte block, four words, is read from inOffset.
            if (this.bigEndian) {
                ArrayOps.readIntsBE(in, inOffset, this.workBlock, 0, 4);
            } else {
                ArrayOps.readIntsLE(in, inOffset, this.workBlock, 0, 4);
            }

            if (this.mode == 2) {
                // The plaintext is XORed with the previous ciphertext, or the IV for the first
                // block, and the resulting ciphertext becomes the next chaining value.
                this.workBlock[0] ^= this.counterWord0;
                this.workBlock[1] ^= this.counterWord1;
                this.workBlock[2] ^= this.counterWord2;
                this.workBlock[3] ^= this.counterWord3;
                this.encryptRounds();
                this.counterWord0 = this.workBlock[0];
                this.counterWord1 = this.workBlock[1];
                this.counterWord2 = this.workBlock[2];
                this.counterWord3 = this.workBlock[3];
            } else {
                this.encryptRounds();
            }

            if (this.bigEndian) {
                ArrayOps.writeIntsBE(this.workBlock, 0, out, outOffset, 4);
            } else {
                ArrayOps.writeIntsLE(this.workBlock, 0, out, outOffset, 4);
            }
        }
    }

    protected abstract void encryptRounds();

    public void reset() {
        SealedBox.clearInts(this.workBlock);
        SealedBox.clearBytes(super.iv);
        this.counterWord3 = 0;
        this.counterWord2 = 0;
        this.counterWord1 = 0;
        this.counterWord0 = 0;
        this.bufferPos = 0;
        SealedBox.clearBytes(this.keyStream);
        SealedBox.clearBytes(this.counterBlock);
    }

    void decryptBlock(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        if (this.mode == 6) {
            this.processCtrBlocks(in, inOffset, inLen, out, outOffset);
        } else {
            if (this.bigEndian) {
                ArrayOps.readIntsBE(in, inOffset, this.workBlock, 0, 4);
            } else {
                ArrayOps.readIntsLE(in, inOffset, this.workBlock, 0, 4);
            }

            if (this.mode == 2) {
                // The ciphertext is saved in slots 4 to 7 because decryptRounds overwrites slots 0
                // to 3, yet it is the chaining value for the next block.
                this.workBlock[4] = this.workBlock[0];
                this.workBlock[5] = this.workBlock[1];
                this.workBlock[6] = this.workBlock[2];
                this.workBlock[7] = this.workBlock[3];
                this.decryptRounds();
                // XORing the previous chaining value after the rounds recovers the plaintext.
                this.workBlock[0] ^= this.counterWord0;
                this.workBlock[1] ^= this.counterWord1;
                this.workBlock[2] ^= this.counterWord2;
                this.workBlock[3] ^= this.counterWord3;
                this.counterWord0 = this.workBlock[4];
                this.counterWord1 = this.workBlock[5];
                this.counterWord2 = this.workBlock[6];
                this.counterWord3 = this.workBlock[7];
            } else {
                this.decryptRounds();
            }

            if (this.bigEndian) {
                ArrayOps.writeIntsBE(this.workBlock, 0, out, outOffset, 4);
            } else {
                ArrayOps.writeIntsLE(this.workBlock, 0, out, outOffset, 4);
            }
        }
    }

    protected abstract void decryptRounds();

    private void processCtrBlocks(byte[] in, int inOffset, int inLen, byte[] out, int outOffset) {
        while (inLen > 0) {
            // A new keystream block is made only when the current one is used up, so output
            // continues across calls at any byte position.
            if (this.bufferPos == 16) {
                this.workBlock[0] = this.counterWord0;
                this.workBlock[1] = this.counterWord1;
                this.workBlock[2] = this.counterWord2;
                this.workBlock[3] = this.counterWord3;
                this.encryptRounds();
                if (this.bigEndian) {
                    ArrayOps.writeIntsBE(this.workBlock, 0, this.keyStream, 0, 4);
                    // The counter is incremented as a 128-bit big-endian number with word 3
                    // lowest: word 3 at -1 wraps to 0 and carries one into word 2, and so on
                    // upward.
                    ++this.counterWord3;
                    if (this.counterWord3 == 0) {
                        ++this.counterWord2;
                        if (this.counterWord2 == 0) {
                            ++this.counterWord1;
                            if (this.counterWord1 == 0) {
                                ++this.counterWord0;
                            }
                        }
                    }
                } else {
                    ArrayOps.writeIntsLE(this.workBlock, 0, this.keyStream, 0, 4);
                    // In little-endian order the byte array is incremented by ArrayOps.increment
                    // and read back, keeping the counter words in step with it.
                    ArrayOps.increment(this.counterBlock);
                    ArrayOps.readIntsLE(this.counterBlock, 0, this.workBlock, 0, 4);
                    this.counterWord0 = this.workBlock[0];
                    this.counterWord1 = this.workBlock[1];
                    this.counterWord2 = this.workBlock[2];
                    this.counterWord3 = this.workBlock[3];
                }

                this.bufferPos = 0;
            }

            // Takes the smaller of the input left and the keystream left; with bufferPos 16 and 20
            // input bytes, one fresh block covers 16, another covers the last 4, and bufferPos
            // ends at 4.
            int bytesToProcess = inLen <= 16 - this.bufferPos ? inLen : 16 - this.bufferPos;
            inLen -= bytesToProcess;

            while (bytesToProcess-- > 0) {
                out[outOffset++] = (byte) (in[inOffset++] ^ this.keyStream[this.bufferPos++]);
            }
        }

    }

    protected RC5ModeBase(String algorithm, int modeFlags) {
        super(algorithm, 16);
        // Both fields name one array, so the subclass rounds and this class work on the same
        // words.
        this.workingWords = this.workBlock = new int[8];
        int flag = modeFlags;
        // When CipherConfig.flowGuard is 0, any flag other than 1 becomes 0; the low bit then
        // picks big-endian order, so modeFlags 2 gives little-endian either way.
        if (CipherConfig.flowGuard == 0) {
            flag = modeFlags == 1 ? 1 : 0;
        }

        this.bigEndian = (flag & 1) != 0;
    }

    public static void main(String[] args) {

    }
}
