/*
 * A primitive value held as its raw content octets. Writing emits them unchanged. Reading collects
 * exactly length bytes from the stream in chunks of at most 8192.
 */
package app.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A string value held as its content octets.
 */
public abstract class ObjectValue extends Asn1Object {
    protected byte[] value;

    public String toString() {
        return super.toString() + getValue();
    }

    protected void writeTo(OutputStream out) throws IOException {
        out.write(value);
    }

    // grows the buffer only as data arrives
    protected void readFrom(int length, InputStream in) throws IOException {
        // Capping the first allocation at 8192 means a large declared length reserves memory only
        // as bytes actually arrive; an early end of stream throws EOFException.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        while (buffer.size() < length) {
            int n = in.read(chunk, 0, Math.min(chunk.length, length - buffer.size()));
            if (n < 0)
                throw new EOFException();
            buffer.write(chunk, 0, n);
        }
        value = buffer.toByteArray();
    }
}
