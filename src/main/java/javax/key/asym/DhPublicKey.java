/*
 * Adds a Diffie-Hellman public value to a standard public key and its parameters.
 */
package javax.key.asym;

import java.security.PublicKey;

public interface DhPublicKey extends PublicKey, ParamsProvider {
	public java.math.BigInteger getPublicValue();
}
