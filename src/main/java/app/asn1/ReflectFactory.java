/*
 * BaseFactory subclass that hands bindTo and bindFlag to the base class and builds instances
 * through each class's no-arg constructor, reporting reflective failures as FactoryException.
 */
package app.asn1;

import app.armor.BaseFactory;
import app.armor.FactoryException;

final class ReflectFactory extends BaseFactory
{
	private static String message;

	static
	{
		char[] c = "".toCharArray();

		for (int i = 0; i < c.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 12; break;
				case 1: key = 31; break;
				case 2: key = 55; break;
				case 3: key = 126; break;
				default: key = 8; break;
			}
			c[i] = (char) (c[i] ^ key);
		}

		message = new String(c).intern();
	}

	protected void bindTo(Class root, Object tag, Class type)
	{
		super.bindTo(root, tag, type);
	}

	protected Object bindFlag(Class root, Object tag, boolean flag)
		throws InstantiationException
	{
		return super.bindFlag(root, tag, flag);
	}

	protected Object instantiate (Class type)
	{
		// Both reflective failures are wrapped with the same message and keep the original
		// exception as the cause.
		try {
			return type.newInstance();
		} catch(InstantiationException ie) { // no usable no-arg constructor
			throw new FactoryException(message, ie);
		} catch(IllegalAccessException iae) { // constructor not accessible
			throw new FactoryException(message, iae);
		}
	}

	protected ReflectFactory()
	{
	}
}
