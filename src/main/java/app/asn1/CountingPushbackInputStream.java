/*
 * A PushbackInputStream whose count tracks the bytes consumed, net of the bytes pushed back
 * through unread(int).
 */
package app.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

class CountingPushbackInputStream extends PushbackInputStream
{
	int count = 0;

	/**
	 * Pushing a byte back lowers count so that byte is not counted twice; reading 4 bytes and then
	 * unreading 1 leaves count at 3.
	 */
	public void unread(int b) throws IOException
	{
		super.unread(b);
		count --;
	}

	public int read(byte b[], int off, int len) throws IOException
	{
		int result = super.read(b, off, len);
		// Only positive results are added, so -1 at end of stream leaves count unchanged.
		if (Asn1EncodableVector.mode == 0)
		{
			if (result > 0)
				count += result;
		}
		return result;
	}

	public int read(byte b[]) throws IOException
	{
		return read(b, 0, b.length);
	}

	public int read() throws IOException
	{
		int ch = super.read();
		if (Asn1EncodableVector.mode == 0)
		{
			if (ch != -1)
				count ++;
		}
		return ch;
	}

	public int getCount()
	{
		return count;
	}

	public CountingPushbackInputStream(InputStream in)
	{
		super(in);
	}
}
