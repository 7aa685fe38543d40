package app.asn1;

import java.io.IOException;

/**
 * A source of data in chunks, read through BlockInputStream.
 */
public abstract class ChunkSource {
    public static String separator = System.lineSeparator();

    /** The next chunk, or null at the end. */
    protected abstract byte[] nextChunk() throws IOException;

    public abstract void close() throws IOException;
}
