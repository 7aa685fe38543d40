package app.crypto;

import java.security.InvalidKeyException;

/**
 * The same as CipherBase for a 32-byte block of eight words, with the key hook expandKey.
 */
abstract class BlockCipherBase2 extends CipherBase {

    BlockCipherBase2(String name, int flags) {
        super(name, flags, 8);
    }

    protected abstract void expandKey(int opmode, byte[] key) throws InvalidKeyException;

    void setKey(int opmode, byte[] key) throws InvalidKeyException {
        expandKey(opmode, key);
    }
}
