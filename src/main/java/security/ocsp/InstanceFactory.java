/*
 * Package-level factory over BaseFactory that creates objects through a class's no-argument
 * constructor. It re-declares the binding methods so that code in this package can call them.
 */
package security.ocsp;

import app.armor.BaseFactory;
import app.armor.FactoryException;

final class InstanceFactory extends BaseFactory {
	static {
		errorMessage = decode("");
	}

	// Reverses the XOR obfuscation applied to the message string
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	protected void bindTo(Class type, Object key, Class implementation) {
		super.bindTo(type, key, implementation);
	}

	@Override
	protected Object bindFlag(Class type, Object key, boolean create) throws
	InstantiationException {
		return super.bindFlag(type, key, create);
	}

	protected Object instantiate(Class type) {
		try {
			// Class.newInstance needs an accessible no-argument constructor. Both checked failures
			// become a FactoryException with the same message, keeping the cause.
			return type.newInstance();
		} catch (InstantiationException e) {
			throw new FactoryException(errorMessage, e);
		} catch (IllegalAccessException e) {
			throw new FactoryException(errorMessage, e);
		}
	}

	protected InstanceFactory() {
	}

	private static String errorMessage;
}
