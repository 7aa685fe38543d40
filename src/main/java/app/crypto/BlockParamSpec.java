package app.crypto;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec carrying a count and an optional
 * 8-byte initialization vector.
 */
public class BlockParamSpec implements AlgorithmParameterSpec {
    private int count;
    private byte[] iv;

    /**
     * Retrieve count.
     * @return parameter count
     */
    public int getCount() {
        return count;
    }

    /**
     * Retrieve initialization vector.
     * @return copy of the initialization vector, or 8 zero bytes if none was given
     */
    public byte [] getIv() {
        return (iv == null) ? new byte [8] : iv.clone();
    }

    /**
     * Constructor with specified values.
     * If iv is not null, 8 bytes starting at ofs are copied.
     * @param count counter to use
     * @param iv initialization vector to use
     * @param ofs offset of iv
     */
    public BlockParamSpec(int count, byte [] iv, int ofs) {
        this.count = count;
        if (iv != null) {
            this.iv = new byte [8];
            System.arraycopy(iv, ofs, this.iv, 0, 8);
        }
    }

    /**
     * Short constructor with specified values.
     * If iv is not null, its first 8 bytes are copied.
     * @param count counter to use
     * @param iv initialization vector to use
     */
    public BlockParamSpec(int count, byte [] iv) {
        this.count = count;
        if (iv != null) {
            this.iv = new byte [8];
            System.arraycopy(iv, 0, this.iv, 0, 8);
        }
    }

    /**
     * Short constructor with specified counter.
     * @param count counter to use.
     */
    public BlockParamSpec(int count) {
        this.count = count;
    }
}
