/*
 * Wraps another BlockCipherBase and, in mode 4, turns it into cipher feedback: the wrapped cipher
 * only ever encrypts a shift register, and its output is XORed with the data. Callers must run
 * checkMode before initWithSpec, because checkMode sets mode, blockSize and feedbackSize and
 * allocates the register and keystream buffers that initWithSpec and the block methods use. In
 * other modes, calls are forwarded to the wrapped cipher and the IV comes from it.
 */
package app.crypto;

import app.armor.ArrayOps;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.Cipher;

class CfbMode extends BlockCipherBase {
    private BlockCipherBase cipher;
    /**
     * keystream receives the wrapped cipher's output for the current register; shiftRegister holds
     * the most recent blockSize bytes of feedback, starting from the IV.
     */
    private byte[] keystream;
    private byte[] shiftRegister;
    private int blockSize;

    // Mode 4 runs the wrapped cipher as a CFB keystream; mode 1 uses it directly;
    // any other mode is handed to the wrapped cipher.
    boolean checkMode(int mode, int feedback) {
        if (mode != 4 && mode != 1) {
            this.mode = 0;
            boolean res = cipher.checkMode(mode, feedback);
            feedbackSize = cipher.getBlockSize();
            return res;
        }
        this.mode = mode;
        // The wrapped cipher is put in plain mode 1 for both 1 and 4, because CFB needs raw
        // single-block encryption of the register.
        cipher.checkMode(1, 0);
        blockSize = cipher.getBlockSize();
        if (mode == 4) {
            // -1 selects full-block feedback; with an 8-byte block and feedback 1, each register
            // encryption yields just one byte of output (CFB8).
            feedbackSize = feedback == -1
                    ? blockSize
                    : feedback;
            keystream = new byte[blockSize];
            shiftRegister = new byte[blockSize];
            return true;
        }
        feedbackSize = blockSize;
        return true;
    }

    CfbMode(BlockCipherBase cipher) {
        super(cipher.getName(), -1);
        this.cipher = cipher;
    }

    void initWithSpec(int opmode,
              Key key,
              AlgorithmParameterSpec params,
              SecureRandom rand)
        throws InvalidAlgorithmParameterException, InvalidKeyException {

        if (mode == 4) {
            // CFB only ever runs the wrapped cipher forward
            cipher.initWithSpec(Cipher.ENCRYPT_MODE, key, params, rand);
            iv = deriveIv(opmode, params, rand, blockSize);
            // The register starts as the IV, while iv itself is kept for getIV.
            System.arraycopy(iv, 0, shiftRegister, 0, blockSize);
        } else {
            cipher.initWithSpec(opmode, key, params, rand);
            iv = null;
        }
    }

    int getKeyLength(Key key) throws InvalidKeyException {
        return cipher.getKeyLength(key);
    }

    public byte[] getIV() {
        return mode == 4
                ? iv
                : cipher.getIV();
    }

    void encryptBlock(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff)
        throws javax.crypto.IllegalBlockSizeException {
        if (mode != 4) {
            cipher.encryptBlock(src, srcOff, srcLen, dst, dstOff);
            return;
        }
        // Each pass consumes feedbackSize bytes, so srcLen must be a multiple of it; with 8-byte
        // blocks and feedbackSize 8, a 16-byte input takes two passes, and with feedbackSize 1 it
        // takes sixteen.
        while (srcLen > 0) {
            cipher.encryptBlock(shiftRegister, 0, blockSize, keystream, 0);
            ArrayOps.xorInto(src, srcOff, keystream, 0, dst, dstOff, feedbackSize);
            // Shift the register left by feedbackSize bytes and append the new ciphertext; when
            // feedbackSize equals blockSize the first copy moves zero bytes and the register
            // becomes the ciphertext block.
            System.arraycopy(shiftRegister, feedbackSize, shiftRegister, 0, blockSize - feedbackSize);
            System.arraycopy(dst, dstOff, shiftRegister, blockSize - feedbackSize, feedbackSize);
            srcLen -= feedbackSize;
            srcOff += feedbackSize;
            dstOff += feedbackSize;
        }
    }

    void decryptBlock(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff)
        throws javax.crypto.IllegalBlockSizeException {
        if (mode != 4) {
            cipher.decryptBlock(src, srcOff, srcLen, dst, dstOff);
            return;
        }
        while (srcLen > 0) {
            cipher.encryptBlock(shiftRegister, 0, blockSize, keystream, 0);
            ArrayOps.xorInto(src, srcOff, keystream, 0, dst, dstOff, feedbackSize);
            System.arraycopy(shiftRegister, feedbackSize, shiftRegister, 0, blockSize - feedbackSize);
            // Decryption feeds back the incoming ciphertext from src rather than the output, so
            // the register matches the one built while encrypting; both directions call the
            // wrapped cipher's encryptBlock.
            System.arraycopy(src, srcOff, shiftRegister, blockSize - feedbackSize, feedbackSize);
            srcLen -= feedbackSize;
            srcOff += feedbackSize;
            dstOff += feedbackSize;
        }
    }
}
