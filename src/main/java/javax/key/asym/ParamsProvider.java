/*
 * Gives both Diffie-Hellman key interfaces one accessor for their DhParameterSpec.
 */
package javax.key.asym;

import javax.key.spec.DhParameterSpec;

public interface ParamsProvider {
	public DhParameterSpec getParams();
}
