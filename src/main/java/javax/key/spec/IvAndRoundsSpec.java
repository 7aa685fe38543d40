/*
 * Carries block size, word size, round count and an optional 8-byte IV for a block cipher. getIv
 * copies or shares the IV according to SecretKeySpecImpl.mode, and the four-argument constructor
 * can raise that shared mode.
 */
package javax.key.spec;

import app.asn1.Asn1Object;

/**
 * <p>
 * Initialization vector and block size parameters for symmetric ciphers.
 * </p>
 *
 */
public class IvAndRoundsSpec implements java.security.spec.AlgorithmParameterSpec {
    public int getRounds() {
        return rounds;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getWordSize() {
        return wordSize;
    }

    /**
     * In mode 0 this returns null when no IV was given, else a copy; any other mode returns the
     * stored array itself.
     */
    public byte[] getIv() {
        byte r[] = iv;
        if (SecretKeySpecImpl.mode == 0) {
            if (iv == null) {
                return null;
            } else {
                r = iv.clone();
            }
        }
        return r;
    }

    public IvAndRoundsSpec(int blockSize,
                           int wordSize,
                           int rounds,
                           byte iv[], int offset) {
        this.blockSize = blockSize;
        this.wordSize = wordSize;
        this.rounds = rounds;
        // Always 8 bytes are taken from offset, whatever blockSize says.
        this.iv = new byte[8];
        System.arraycopy(iv, offset, this.iv, 0, 8);
    }

    public IvAndRoundsSpec(int blockSize, int wordSize, int rounds,
                           byte iv[]) {
        // Reads the shared mode first. After copying the IV it writes mode+1 back if
        // Asn1Object.counter is nonzero, which changes getIv in this class and CounterIvSpec and
        // changes DhParameterSpec.toString.
        int mode = SecretKeySpecImpl.mode;
        this.blockSize = blockSize;
        this.wordSize = wordSize;
        this.rounds = rounds;
        this.iv = new byte[8];
        System.arraycopy(iv, 0, this.iv, 0, 8);
        if (Asn1Object.counter != 0) {
            mode++;
            SecretKeySpecImpl.mode = mode;
        }
    }

    /**
     * Leaves iv null.
     */
    public IvAndRoundsSpec(int blockSize, int wordSize, int rounds) {
        this.blockSize = blockSize;
        this.wordSize = wordSize;
        this.rounds = rounds;
    }

    private byte[] iv;
    private int blockSize, wordSize, rounds;
}
