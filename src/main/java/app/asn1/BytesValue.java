/*
 * Holds content that is either primitive, kept as a plain byte array, or constructed, in which
 * case the Asn1EncodableVector superclass handles the nested elements. The inherited constructed
 * flag picks the path in readFrom, writeTo and getValue: a set flag hands the work to the
 * superclass, and a clear one copies the raw bytes. Two labels built once in the static block wrap
 * the inherited value in toString.
 */
package app.asn1;

import app.armor.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesValue extends Asn1EncodableVector {
    /**
     * Filled once by the static block; toString writes labels[1] before the inherited value and
     * labels[0] after it.
     */
    private static String[] labels;

    /**
     * Content of the primitive form only; getValue returns this same array, so a caller's edits
     * show up in later writes.
     */
    byte[] bytes;
    Tag type;

    static {
        // Both strings come from the same loop: each char is XORed with a key chosen by its
        // position modulo 5, cycling 14, 5, 58, 18, 50, and the result is interned.
        String[] strings = new String[2];
        // XOR-decode the obfuscated literals
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        strings[0] = new String(chars).intern();

        chars = "".toCharArray();
        index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        strings[1] = new String(chars).intern();
        labels = strings;
    }

    public String toString() {
        int flag = Asn1EncodableVector.flag;
        StringBuffer builder = new StringBuffer();
        // A constructed value prints the superclass text, the separator and the labelled inherited
        // value; a primitive one gets only the superclass text and separator, so its bytes never
        // appear.
        if (flag != 0 || constructed) {
            builder.append(new StringBuffer(String.valueOf(super.toString())).append("").append(ChunkSource.separator)
                    .append(labels[1]).append(value).append(labels[0]).toString());
            // Returning here keeps the constructed form from also getting the plain tail below.
            if (flag == 0) {
                return builder.toString();
            }
        }
        builder.append(new StringBuffer(String.valueOf(super.toString())).append("").append(ChunkSource.separator)
                .append("").toString());
        return builder.toString();
    }

    /**
     * Only replaces the primitive bytes and leaves constructed unchanged; an argument that is not
     * a byte array throws ClassCastException.
     */
    public void setValue(Object value) {
        bytes = (byte[]) value;
    }

    public Object getValue() {
        int flag = Asn1EncodableVector.flag;
        Object result = this;
        if (flag == 0) {
            // A primitive value returns its array itself, not a copy; a constructed one returns
            // whatever the superclass holds.
            if (!((Asn1Object) result).constructed) {
                result = bytes;
                return result;
            }

            result = super.getValue();
        }
        return result;
    }

    public Tag getType() {
        return type;
    }

    protected void writeTo(OutputStream out) throws IOException {
        // The constructed flag must be the same here as when reading; a primitive value whose
        // bytes were never set throws NullPointerException from out.write.
        if (constructed) {
            super.writeTo(out);
        } else {
            out.write(bytes);
        }
    }

    protected void readFrom(int length, InputStream in) throws IOException {
        BytesValue v = this;
        int flag = Asn1EncodableVector.flag;
        if (flag == 0) {
            // constructed must be set before reading, because it decides whether the next length
            // bytes are parsed as nested elements or kept raw.
            if (v.constructed) {
                try {
                    super.readFrom(length, in);
                } catch (DecodeException e) {
                    throw e;
                }
                return;
            }
            // The new array replaces any earlier bytes, so its size equals the declared length.
            bytes = readBytes(length, in);
            return;
        }
        ByteUtil.readFully(v.bytes, in);
    }

    // Reads length bytes, growing the buffer only as data arrives
    private static byte[] readBytes(int length, InputStream in) throws IOException {
        // Same bounded reader as in the other value classes: more than 8192 bytes are gathered
        // chunk by chunk, so a large declared length with too little input fails with EOFException
        // instead of reserving the whole size first.
        if (length <= 8192) {
            byte[] data = new byte[length];
            ByteUtil.readFully(data, in);
            return data;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    public BytesValue() {
        super();
        // bytes stays null until setValue or readFrom fills it.
        tag = Tag.TAG_0;
    }
}
