/*
 * Stores the Diffie-Hellman modulus p, generator g and an optional length, and renders them as hex
 * text. The form of that text depends on the shared static SecretKeySpecImpl.mode, and toString
 * also bumps Asn1Object.counter when that mode is nonzero.
 */
package javax.key.spec;

import app.asn1.Asn1Object;
import java.math.BigInteger;

/**
 * Diffie-Hellman algorithm parameters.
 */
public class DhParameterSpec implements java.security.spec.AlgorithmParameterSpec {
    public static boolean verbose;

    public BigInteger getG() {
        return g;
    }

    public int getLength() {
        return length;
    }

    public BigInteger getP() {
        return p;
    }

    public DhParameterSpec(BigInteger p, BigInteger g, int length) {
        this.p = p;
        this.g = g;
        this.length = length;
    }

    /**
     * Creates parameters without a length.
     */
    public DhParameterSpec(BigInteger p, BigInteger g) {
        this.p = p;
        this.g = g;
    }

    protected BigInteger p, g;
    private int length;

    /**
     * Builds labels[2] plus p in hex, then labels[0] plus g in hex, then, only in mode 0 with a
     * positive length, labels[1] plus the decimal length; for example, p=23, g=5, length=160 gives
     * 17, 5 and 160 in that order. Both p and g must be non-null.
     */
    public String toString() {
        int mode = SecretKeySpecImpl.mode;
        StringBuffer buf = new StringBuffer();
        buf.append(new StringBuffer(labels[2]).append(p.toString(16)).toString());
        buf.append(new StringBuffer(labels[0]).append(g.toString(16)).toString());
        if (mode == 0) {
            if (length > 0) {
                buf.append(new StringBuffer(labels[1]).append(length).toString());
            }
        }
        String value = buf.toString();
        if (mode != 0) {
            Asn1Object.counter++;
        }
        return value;
    }

    private static String labels[] = new String[]{
            "".intern(),
            "".intern(),
            "".intern()
    };
}
