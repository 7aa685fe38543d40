/*
 * Wraps another BlockCipherBase. In mode 6 it becomes a byte-wise keystream cipher: the wrapped
 * cipher encrypts a counter buffer, the counter is incremented, and each input byte is XORed with
 * the next keystream byte, so encryption and decryption run the same code. checkMode must be
 * called before initWithSpec, because it records blockSize and allocates counter and keystream for
 * mode 6. In every other mode the calls go to the wrapped cipher.
 */
package app.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;
import app.armor.ArrayOps;

/**
 * Wrapper around a block cipher. In mode 6 it produces a keystream by
 * encrypting an incremented counter buffer with the wrapped cipher;
 * all other modes are delegated to the wrapped cipher.
 */
class FeedbackModeCipher extends BlockCipherBase {
    private BlockCipherBase cipher;
    private int pos;
    private byte [] counter;
    private byte [] keystream;
    private int blockSize;

    void initWithSpec(int opmode, Key key, AlgorithmParameterSpec spec, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException {

        // In mode 6 the wrapped cipher is always initialised for encryption, because both
        // directions only encrypt the counter. The counter starts as a copy of the derived IV, and
        // pos = blockSize forces a fresh keystream block on the first byte.
        if (mode == 6) {
            cipher.initWithSpec(Cipher.ENCRYPT_MODE, key, spec, random);
            iv = BlockCipherBase.deriveIv(opmode, spec, random, blockSize);
            System.arraycopy(iv, 0, counter, 0, blockSize);
            pos = blockSize;
            return;
        }
        cipher.initWithSpec(opmode, key, spec, random);
        iv = null;
    }

    int getKeyLength(Key key) throws InvalidKeyException {
        return cipher.getKeyLength(key);
    }

    @Override
    byte [] getIV() {
        return (mode == 6) ? iv : cipher.getIV();
    }


    boolean checkMode(int mode, int feedback) {
        // Modes other than 6 and 1 are stored as 0 and passed unchanged to the wrapped cipher,
        // with feedbackSize taken from its block size.
        if (mode != 6 && mode != 1) {
            this.mode = 0;
            boolean result = cipher.checkMode(mode, feedback);
            feedbackSize = cipher.getBlockSize();
            return result;
        }

        this.mode = mode;
        // For modes 1 and 6 the wrapped cipher is set to mode 1 with feedback 0 before its block
        // size is read. Mode 6 reports a feedback size of 1 because it works byte by byte.
        cipher.checkMode(1, 0);
        blockSize = cipher.getBlockSize();
        if (mode == 6) {
            keystream = new byte [blockSize];
            counter = new byte [blockSize];
            feedbackSize = 1;
            return true;
        }
        feedbackSize = blockSize;

        return true;
    }

    void encryptBlock(byte[] in, int i, int len, byte[] out, int j)
            throws javax.crypto.IllegalBlockSizeException {

        if (mode == 6) {
            // pos keeps its value across calls, so data split over several calls continues in the
            // same keystream block. With a 16-byte block, a call of 20 bytes uses keystream bytes
            // 0-15 and then bytes 0-3 of the next block, and a following call of 5 bytes uses
            // bytes 4-8 of that block.
            while (len-- > 0) {
                if (pos >= blockSize) {
                    cipher.encryptBlock(counter, 0, blockSize, keystream, 0);
                    ArrayOps.increment(counter);
                    pos = 0;
                }
                out[j++] = (byte)(in[i++] ^ keystream[pos++]);
            }
            return;
        }
        cipher.encryptBlock(in, i, len, out, j);
    }

    void decryptBlock(byte[] in, int i, int len, byte[] out, int j)
            throws javax.crypto.IllegalBlockSizeException {

        if (mode == 6) {
            while (len-- > 0) {
                if (pos >= blockSize) {
                    // Decryption also encrypts the counter, not the input, and applies the same
                    // XOR, so this loop matches encryptBlock exactly.
                    cipher.encryptBlock(counter, 0, blockSize, keystream, 0);
                    ArrayOps.increment(counter);
                    pos = 0;
                }
                out[j++] = (byte)(in[i++] ^ keystream[pos++]);
            }
            return;
        }
        cipher.decryptBlock(in, i, len, out, j);
    }

    FeedbackModeCipher(BlockCipherBase cipher) {
        super(cipher.getName(),-1);
        this.cipher = cipher;
    }
}
