/*
 * Wraps another block cipher to add a shift-register feedback mode, and otherwise passes every
 * call straight to that cipher. checkMode must run before initWithSpec: it records the mode, the
 * block size and the feedback width, and it allocates the register and keystream buffers. In mode
 * 3 the base cipher only ever encrypts the register. Each step XORs feedbackSize bytes of that
 * output with the data and shifts the same bytes into the register. For mode 1 and any other mode,
 * initialisation, IV lookup and block processing go to the base cipher unchanged.
 */
package app.crypto;

import app.armor.ArrayOps;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;

class FeedbackCipher extends BlockCipherBase {

    private int blockSize;
    private BlockCipherBase baseCipher;
    /**
     * Scratch buffer holding the base cipher's encryption of the register; only the first
     * feedbackSize bytes of each result are used.
     */
    private byte[] keyBlock;
    /**
     * Shift register of blockSize bytes, seeded with the IV in initWithSpec and advanced by
     * feedbackSize bytes per step.
     */
    private byte[] register;

    /**
     * Mode 3 and mode 1 return true whatever the base cipher reports. Any other mode stores 0 in
     * this wrapper, and the base cipher's own answer is returned.
     */
    boolean checkMode(int cipherMode, int feedbackSize) {
        if (cipherMode != 3 && cipherMode != 1) {
            this.mode = 0;
            boolean supported = baseCipher.checkMode(cipherMode, feedbackSize);
            this.feedbackSize = baseCipher.getBlockSize();
            return supported;
        }
        this.mode = cipherMode;
        // in feedback mode the base cipher runs in mode 1 as a keystream generator
        baseCipher.checkMode(1, 0);
        // Read after switching the base to mode 1, so the size comes from the mode the keystream
        // will actually use.
        blockSize = baseCipher.getBlockSize();
        if (cipherMode == 3) {
            // A requested width of -1 means a full block. For example, with an 8-byte base block
            // and a width of 1, each step consumes one byte.
            if (feedbackSize == -1) {
                this.feedbackSize = blockSize;
            } else {
                this.feedbackSize = feedbackSize;
            }
            // These buffers exist only after checkMode(3, ...), and initWithSpec in mode 3 writes
            // into register, so that order is required.
            keyBlock = new byte[blockSize];
            register = new byte[blockSize];
            return true;
        }
        this.feedbackSize = blockSize;
        return true;
    }

    void initWithSpec(int opmode, Key key,
            AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException,
            InvalidKeyException {
        if (mode == 3) {
            // Both directions only encrypt the register, so the base cipher is always keyed for
            // encryption, whatever opmode asks for.
            baseCipher.initWithSpec(Cipher.ENCRYPT_MODE, key, params, random);
            iv = deriveIv(opmode, params, random, blockSize);
            System.arraycopy(iv, 0, register, 0, blockSize);
        } else {
            baseCipher.initWithSpec(opmode, key, params, random);
            iv = null;
        }
    }

    int getKeyLength(Key key) throws InvalidKeyException {
        return baseCipher.getKeyLength(key);
    }

    byte[] getIV() {
        if (mode == 3) {
            return iv;
        }
        return baseCipher.getIV();
    }

    void encryptBlock(byte[] src, int srcOffset, int srcLen, byte[] dst, int dstOffset) throws javax.crypto.IllegalBlockSizeException {
        if (mode == 3) {
            while (srcLen > 0) {
                // Example with blockSize 8 and feedbackSize 1: encrypt the register, XOR
                // keyBlock[0] into one data byte, slide register bytes 1..7 down to 0..6, and put
                // keyBlock[0] in slot 7.
                baseCipher.encryptBlock(register, 0, blockSize, keyBlock, 0);
                ArrayOps.xorInto(src, srcOffset, keyBlock, 0, dst, dstOffset, feedbackSize);
                System.arraycopy(register, feedbackSize, register, 0, blockSize - feedbackSize);
                System.arraycopy(keyBlock, 0, register, blockSize - feedbackSize, feedbackSize);
                srcLen -= feedbackSize;
                srcOffset += feedbackSize;
                dstOffset += feedbackSize;
            }
        } else {
            baseCipher.encryptBlock(src, srcOffset, srcLen, dst, dstOffset);
        }
    }

    void decryptBlock(byte[] src, int srcOffset, int srcLen, byte[] dst, int dstOffset) throws javax.crypto.IllegalBlockSizeException {
        if (mode == 3) {
            while (srcLen > 0) {
                // The register takes keystream bytes rather than data bytes, so the keystream
                // never depends on the input. These steps are therefore identical to encryptBlock.
                baseCipher.encryptBlock(register, 0, blockSize, keyBlock, 0);
                ArrayOps.xorInto(src, srcOffset, keyBlock, 0, dst, dstOffset, feedbackSize);
                System.arraycopy(register, feedbackSize, register, 0, blockSize - feedbackSize);
                System.arraycopy(keyBlock, 0, register, blockSize - feedbackSize, feedbackSize);
                srcLen -= feedbackSize;
                srcOffset += feedbackSize;
                dstOffset += feedbackSize;
            }
        } else {
            baseCipher.decryptBlock(src, srcOffset, srcLen, dst, dstOffset);
        }
    }

    /**
     * Takes its name from the wrapped cipher and keeps that cipher as the delegate for every
     * operation.
     */
    FeedbackCipher(BlockCipherBase base) {
        super(base.getName(), -1);
        baseCipher = base;
    }
}
