/*
 * Holds an int counter and an optional 8-byte initialization vector. Whether getIv copies the
 * vector depends on the static SecretKeySpecImpl.mode flag.
 */
package javax.key.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * <p>
 * Initialization vector parameters for symmetric ciphers.
 * </p>
 *
 */
public class CounterIvSpec implements AlgorithmParameterSpec {
    /**
     * With mode 0 the caller gets a fresh copy, or null if no vector was given; any other mode
     * returns the stored array itself.
     */
    public byte[] getIv() {
        byte ivClone[] = iv;
        if (SecretKeySpecImpl.mode == 0) {
            if (iv == null)
                return null;
            ivClone = iv.clone();
        }
        return ivClone;
    }

    public int getCounter() {
        return counter;
    }

    public CounterIvSpec(int counter, byte[] value, int offset) {
        this.counter = counter;
        // Exactly 8 bytes from offset are copied, so the source needs at least offset+8 bytes or
        // arraycopy throws.
        iv = new byte[8];
        System.arraycopy(value, offset, iv, 0, 8);
    }

    public CounterIvSpec(int counter, byte value[]) {
        this.counter = counter;
        iv = new byte[8];
        System.arraycopy(value, 0, iv, 0, 8);
    }

    /**
     * The iv field stays null here.
     */
    public CounterIvSpec(int counter) {
        this.counter = counter;
    }

    private byte[] iv;
    private int counter;
}
