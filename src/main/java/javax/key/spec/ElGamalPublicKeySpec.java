/*
 * Holds an ElGamal public key as modulus, exponent and subgroup prime order, set by the
 * constructor and returned as stored by the getters.
 */
package javax.key.spec;

import java.math.BigInteger;

public class ElGamalPublicKeySpec implements java.security.spec.KeySpec {
	public BigInteger getModulus() {
		return modulus;
	}
	
	public BigInteger getExponent() {
		return exponent;
	}
	
	public BigInteger getPrimeOrder() {
		return primeOrder;
	}
	
	/**
	 * Initialize modulus, exponent, and prime order of the subgroup.
	 */
	public ElGamalPublicKeySpec(BigInteger modulus, BigInteger exponent, BigInteger primeOrder) {
		this.modulus = modulus;
		this.exponent = exponent;
		this.primeOrder = primeOrder;
	}
	
	protected BigInteger modulus, exponent, primeOrder;
}
