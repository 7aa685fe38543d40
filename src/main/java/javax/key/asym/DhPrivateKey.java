/*
 * Pairs a Java private key with a BigInteger private value and Diffie-Hellman parameters.
 */
package javax.key.asym;

import java.security.PrivateKey;

public interface DhPrivateKey extends PrivateKey, ParamsProvider {
	public java.math.BigInteger getPrivateValue();
}
