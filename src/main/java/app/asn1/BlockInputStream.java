/*
 * Joins the chunks returned by source.nextChunk() into one stream: buffer, pos and count hold the
 * current chunk, its next unread index and its remaining bytes, and both reads drain these before
 * fill fetches more.
 */
package app.asn1;

import java.io.IOException;
import java.io.InputStream;

class BlockInputStream extends InputStream
{
	@SuppressWarnings("unused")
	private final ChunkSource owner;
	boolean eof;
	ChunkSource source;
	byte[] buffer;
	int pos;
	int count;

	/**
	 * Copies whole chunk tails until one chunk covers what is left. For example, with count 3 and
	 * len 5 it copies 3, refills with a 10-byte chunk, copies 2, leaves pos 2 and count 8, and
	 * returns 5. At end of input it returns the bytes already copied, or -1 if there were none.
	 */
	public int read(byte[] b, int offs, int len)
		throws java.io.IOException
	{
		int result = 0;

		while (count < len)
		{
			int delta = count;

			if (delta > 0)
			{
				System.arraycopy(buffer, pos, b, offs + result, delta);
				len -= delta;
				result += delta;
				count = 0;
			}

			if (fill() == -1)
			{
				if (result == 0)
					result = -1;
				return result;
			}
		}

		System.arraycopy(buffer, pos, b, offs + result, len);
		pos += len;
		count -= len;
		result += len;
		return result;
	}

	public int read() throws IOException
	{
		for (;;)
		{
			if (count > 0)
			{
				count--;
				// Masking keeps a 0xFF byte as 255, so it is not mistaken for the -1 end marker.
				return (buffer[pos++] & 255);
			}

			if (fill() == -1)
				return -1;
		}
	}

	private int fill() throws java.io.IOException
	{
		// With mode 0, the eof latch stops nextChunk from being called again after it has returned
		// null.
		if (Asn1EncodableVector.mode == 0)
		{
			if (eof)
				return -1;
			buffer = source.nextChunk();
		}
		if (Asn1EncodableVector.mode == 0)
		{
			if (buffer == null)
			{
				eof = true;
				return -1;
			}
			count = buffer.length;
			pos = 0;
		}
		return count;
	}

	public void close() throws java.io.IOException
	{
		source.close();
	}

	public BlockInputStream(ChunkSource owner, ChunkSource source)
	{
		this.owner = owner;
		eof = false;
		this.source = source;
	}
}
