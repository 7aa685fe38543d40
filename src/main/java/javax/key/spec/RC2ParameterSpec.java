package javax.key.spec;

/**
 * RC2 parameters.
 */
public class RC2ParameterSpec implements java.security.spec.AlgorithmParameterSpec {
    public byte[] getIv() {
        return iv;
    }

    public int getEffectiveKeyBits() {
        return effectiveKeyBits;
    }

    public static boolean strictMode;

    /**
     * Creates RC2 parameters with an initialization vector.
     *
     * @param iv                The initialization vector.
     * @param effectiveKeyBits  Number of effective key bits.
     */
    public RC2ParameterSpec(byte[] iv, int effectiveKeyBits) {
        this.iv = iv;
        this.effectiveKeyBits = effectiveKeyBits;
    }

    private byte[] iv;
    private int effectiveKeyBits;
}
