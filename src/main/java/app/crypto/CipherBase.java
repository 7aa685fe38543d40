/*
 * Splits each unit of feedbackSize bytes into int words in block, lets the subclass encrypt or
 * decrypt block in place, then writes the words back. In CBC the words in chain are XORed in and
 * updated around each call. initWithSpec hands the key bytes to setKey, wipes its own copy, and in
 * CBC loads the IV into chain.
 */
package app.crypto;

import app.armor.ArrayOps;
import app.armor.SealedBox;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Base of the ciphers that work on a block of int words: ECB (mode 1) and CBC (mode 2)
 * around the hooks setKey, encryptBlock and decryptBlock, which work on {@code block}.
 * Flag 1: the words are read big-endian, else little-endian.
 */
abstract class CipherBase extends BlockCipherBase {

    /**
     * Shared with the subclass hooks, which read and overwrite it in place.
     */
    int[] block;

    /**
     * The CBC state: the IV after init, then the previous ciphertext unit.
     */
    private int[] chain;
    private boolean bigEndian;

    CipherBase(String name, int flags) {
        this(name, flags, 2);
    }

    /**
     * The unit is four bytes for each word, so the default of two words gives 8-byte units.
     */
    CipherBase(String name, int flags, int words) {
        super(name, words * 4);
        block = new int[words];
        chain = new int[words];
        bigEndian = (flags & 1) != 0;
    }

    abstract void setKey(int opmode, byte[] key) throws InvalidKeyException;

    abstract void encryptBlock();

    abstract void decryptBlock();

    public void clear() {
        SealedBox.clearInts(block);
        SealedBox.clearInts(chain);
    }

    boolean checkMode(int mode, int feedback) {
        // Only ECB and CBC are accepted; the feedback argument is not used, and a refusal also
        // clears mode.
        if (mode != 1 && mode != 2) {
            this.mode = 0;
            return false;
        }
        this.mode = mode;
        return true;
    }

    void initWithSpec(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        byte[] keyBytes = key.getEncoded();
        setKey(opmode, keyBytes);
        SealedBox.clearBytes(keyBytes);
        if (mode == 2) {
            iv = deriveIv(opmode, params, random, feedbackSize);
            read(iv, 0, chain);
        } else {
            iv = null;
        }
    }

    void encryptBlock(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff) {
        read(src, srcOff, block);
        if (mode == 2) {
            for (int i = 0; i < block.length; i++) {
                block[i] ^= chain[i];
            }
            encryptBlock();
            // The new ciphertext becomes the chain value for the next unit.
            System.arraycopy(block, 0, chain, 0, block.length);
        } else {
            encryptBlock();
        }
        write(dst, dstOff);
    }

    void decryptBlock(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff) {
        read(src, srcOff, block);
        if (mode == 2) {
            // chain must take this ciphertext before decryptBlock overwrites block, so the old
            // value is saved first for the XOR.
            int[] previous = chain.clone();
            System.arraycopy(block, 0, chain, 0, block.length);
            decryptBlock();
            for (int i = 0; i < block.length; i++) {
                block[i] ^= previous[i];
            }
        } else {
            decryptBlock();
        }
        write(dst, dstOff);
    }

    private void read(byte[] src, int off, int[] words) {
        if (bigEndian) {
            ArrayOps.readIntsBE(src, off, words, 0, words.length);
        } else {
            ArrayOps.readIntsLE(src, off, words, 0, words.length);
        }
    }

    private void write(byte[] dst, int off) {
        if (bigEndian) {
            ArrayOps.writeIntsBE(block, 0, dst, off, block.length);
        } else {
            ArrayOps.writeIntsLE(block, 0, dst, off, block.length);
        }
    }
}
