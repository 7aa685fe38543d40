/*
 * Keeps its own copy of an initialization vector: both constructors copy the bytes in and getIv
 * hands out a clone, so callers don't share the stored array.
 */
package javax.key.spec;

/**
 * Initialization vector parameters for symmetric ciphers.
 *
 */
public class InitVectorSpec implements java.security.spec.AlgorithmParameterSpec {
    public static boolean copyOnAccess;

    public byte[] getIv() {
	return iv.clone();
    }

    /**
     * For example, offset 4 and length 8 take source bytes 4 through 11.
     */
    public InitVectorSpec(byte[] iv, int offset, int length) {
	this.iv = new byte[length];
	System.arraycopy(iv, offset, this.iv, 0, length);
    }

    public InitVectorSpec(byte[] iv) {
	this.iv = new byte[iv.length];
	System.arraycopy(iv, 0, this.iv, 0, iv.length);
    }

    private byte[] iv;
}
