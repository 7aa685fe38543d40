/*
 * IOException subtype for decode failures, with a shared static verbose flag.
 */
package app.asn1;

import java.io.IOException;

public class DecodeException
extends IOException
{
	public static boolean verbose;

	public DecodeException(String msg)
	{
		super(msg);
	}

	public DecodeException ()
	{
		super();
	}
}
