package app.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ASN.1 value: its tag, whether it is constructed, and its content, which
 * each subclass writes and reads itself.
 */
public abstract class Asn1Object {
    public static int instanceCount;
    public static int mode;
    public static int guard;
    public static int counter;
    public static int flowCounter;

    protected Tag tag;
    protected boolean constructed;

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /** Writes the content octets, last octet first (see ReversingOutputStream). */
    protected abstract void writeTo(OutputStream out) throws IOException;

    /** Reads the content octets; length is -1 for the indefinite form. */
    protected abstract void readFrom(int length, InputStream in) throws IOException, DecodeException;

    /** The number of components: 0 for a primitive value. */
    public int size() {
        return 0;
    }

    public Asn1Object elementAt(int i) {
        throw new ArrayIndexOutOfBoundsException(i);
    }

    /** The DER encoding of this value. */
    public byte[] getEncoded() throws IOException {
        ReversingOutputStream out = new ReversingOutputStream(64);
        encodeTo(out);
        return out.toByteArray();
    }

    // content, then length, then tag: each written backwards
    void encodeTo(ReversingOutputStream out) throws IOException {
        int start = out.size();
        writeTo(out);
        int length = out.size() - start;
        if (length < 128) {
            out.write(length);
        } else {
            int n = 0;
            for (; length != 0; length >>>= 8, n++)
                out.write(length);
            out.write(0x80 | n);
        }
        int identifier = tag.kind | (constructed ? 0x20 : 0);
        if (tag.code < 31) {
            out.write(identifier | tag.code);
        } else {
            out.write(tag.code & 0x7f);
            for (int c = tag.code >>> 7; c != 0; c >>>= 7)
                out.write(c & 0x7f | 0x80);
            out.write(identifier | 0x1f);
        }
    }

    public String toString() {
        return tag + ": ";
    }
}
