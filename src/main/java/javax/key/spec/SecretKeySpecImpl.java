package javax.key.spec;

import javax.crypto.SecretKey;

/**
 * <p>
 * A key specification for a secret, or symmetric key.
 * </p>
 *
 */
public class SecretKeySpecImpl extends Object implements
        SecretKey, java.security.spec.KeySpec {
    public String getFormat() {
        return format;
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * <p>
     * Compares two byte arrays for equality.
     * </p>
     *
     * @param a A byte array to compare.
     * @param b Another byte array to compare.
     * @return Whether the byte arrays represent the same sequence of bytes.
     */
    private static boolean bytesEqual(byte[] a, byte[] b) {
        int flag = mode;
        int s = a.length;
        if (flag == 0) {
            if (s != b.length)
                return false;
            s = 0;
        }
        boolean check = flag == 0;
        byte x;
        while (true) {
            if (check) {
                if (s < a.length) {
                    check = false;
                    continue;
                }
                x = 1;
                if (flag == 0)
                    return (x & 1) != 0;
            } else {
                x = a[s];
            }
            if (flag != 0)
                return (x & 1) != 0;
            if (x != b[s])
                break;
            ++s;
            check = true;
        }
        return false;
    }

    /**
     * <p>
     * Computes the hash code for this key.
     * </p>
     *
     * @return The hash code for this key.
     */
    public int hashCode() {
        int flag = mode;
        int y = 0;
        int s = 0;
        boolean check = flag == 0;
        while (true) {
            int x;
            if (check) {
                if (s < encoded.length) {
                    check = false;
                    continue;
                }
                x = y ^ algorithm.hashCode();
                if (flag == 0)
                    return x;
            } else {
                x = y + encoded[s] * s;
            }
            y = x;
            ++s;
            check = true;
        }
    }

    /**
     * <p>
     * Compares this key to another object.
     * </p>
     *
     * @param o An object to compare.
     * @return true If the other object represents the same key, false otherwise.
     */
    public boolean equals(Object o) {
        int flag = mode;
        Object other = this;
        if (flag == 0) {
            if (other == o)
                return true;
            other = o;
        }
        boolean u = other instanceof SecretKey;
        if (flag == 0) {
            if (!u)
                return false;
            u = ((SecretKey) o).getAlgorithm().equals(algorithm);
        }
        if (flag == 0) {
            if (!u)
                return false;
            u = bytesEqual(((SecretKey) o).getEncoded(), encoded);
        }
        return u;
    }

    /**
     * <p>
     * A key specification for a secret, or symmetric key.
     * </p>
     *
     * @param encoded   Encoded for of key.
     * @param algorithm The name of the algorithm.
     */
    public SecretKeySpecImpl(byte encoded[], String algorithm) {
        this.encoded = encoded.clone();
        this.algorithm = algorithm;
    }

    /**
     * <p>
     * A key specification for a secret, or symmetric key.
     * </p>
     *
     * @param encoded   Encoded for of key.
     * @param offset    Number of bytes to skip in encoding.
     * @param size      Length of encoded key.
     * @param algorithm The name of the algorithm.
     */
    public SecretKeySpecImpl(byte encoded[], int offset, int size, String algorithm) {
        this.encoded = new byte[size];
        System.arraycopy(encoded, offset, this.encoded, 0, size);
        this.algorithm = algorithm;
    }

    private String algorithm;
    private byte[] encoded;

    public static int mode;
    private static String format =
            "".intern();

}
