package app.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A constructed value: its components in order.
 */
public abstract class Asn1EncodableVector extends Asn1Object {
    public static int mode;
    public static int flag;
    public static int controlFlag;

    protected Vector value = new Vector();

    protected Asn1EncodableVector() {
        constructed = true;
    }

    public void add(Asn1Object component) {
        value.addElement(component);
    }

    public int size() {
        return value.size();
    }

    public Asn1Object elementAt(int i) {
        return (Asn1Object) value.elementAt(i);
    }

    /** The components, a Vector of Asn1Object. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = (Vector) value;
    }

    // the last component first, as the stream is written backwards
    protected void writeTo(OutputStream out) throws IOException {
        for (int i = size() - 1; i >= 0; i--)
            elementAt(i).encodeTo((ReversingOutputStream) out);
    }

    // decodes components until length bytes are used, or up to the end-of-contents octets
    protected void readFrom(int length, InputStream in) throws IOException, DecodeException {
        CountingPushbackInputStream cin = (CountingPushbackInputStream) in;
        int end = cin.getCount() + length;
        while (length < 0 ? !ByteDecoder.atEnd(cin) : cin.getCount() < end)
            add(ByteDecoder.decode(cin));
        if (length >= 0 && cin.getCount() != end)
            throw new DecodeException();
    }
}
