package app.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * SET. When sorted, the components are written in the order of their
 * encodings, as DER asks of a SET OF.
 */
public class StrictNodeList extends Asn1EncodableVector {
    private boolean sorted;

    public StrictNodeList(boolean sorted) {
        tag = Tag.TAG_17;
        this.sorted = sorted;
    }

    protected StrictNodeList() {
        this(false);
    }

    protected void writeTo(OutputStream out) throws IOException {
        if (!sorted) {
            super.writeTo(out);
            return;
        }
        byte[][] encodings = new byte[size()][];
        for (int i = 0; i < encodings.length; i++)
            encodings[i] = elementAt(i).getEncoded();
        Arrays.sort(encodings, new Comparator() {
            public int compare(Object a, Object b) {
                return Arrays.compareUnsigned((byte[]) a, (byte[]) b);
            }
        });
        for (int i = encodings.length - 1; i >= 0; i--)
            out.write(encodings[i]);
    }
}
