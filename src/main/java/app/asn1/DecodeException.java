package app.asn1;

public class DecodeException
extends Exception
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
