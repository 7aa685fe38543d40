package javax.key.spec;

import java.math.BigInteger;

/** Digital Signature Algorithm parameters. */
public class DsaPublicKeySpec implements java.security.spec.KeySpec {
	/** Returns p parameter */
	public BigInteger getP() {
		return p;
	}
	
	public BigInteger getQ() {
		return q;
	}
	
	public BigInteger getG() {
		return g;
	}

	/**
	 * Construct DSA specification.
	 */
	public DsaPublicKeySpec(BigInteger p, BigInteger q, BigInteger g) {
		this.p = p;
		this.q = q;
		this.g = g;
	}
	
	protected BigInteger p, q, g;
}
