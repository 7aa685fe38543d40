/*
 * Stores an int content value, read as a big-endian two's-complement number of at most five bytes
 * and written one byte at a time starting from the least significant. getValue and setValue box
 * and unbox it as Integer. Content that is too long is refused with a DecodeException whose text
 * is the static message followed by the length.
 */
package app.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntegerValue extends Asn1Object {
    /**
     * -1 until set, so a new instance writes the single byte FF.
     */
    int value = -1;

    /**
     * Prefix of the DecodeException text for content that is too long.
     */
    private static String message;

    static {
        // XOR-decode the obfuscated literal
        char[] chars = ""
                .toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        message = new String(chars).intern();
    }

    public String toString() {
        return new StringBuffer(String.valueOf(super.toString())).append(value).toString();
    }

    public void setValue(Object obj) {
        value = ((Integer) obj).intValue();
    }

    public Object getValue() {
        return new Integer(value);
    }

    protected void writeTo(OutputStream out) throws IOException {
        int i = value;
        byte last;
        // Low byte first, until only sign bits remain
        do {
            out.write(i);
            last = (byte) i;
            i >>= 8;
        } while (i != 0 && i != -1);
        // Extra sign byte when the last written byte carries the wrong sign bit
        if (i == 0 ? last < 0 : last >= 0) {
            out.write(i);
        }
    }

    protected void readFrom(int length, InputStream in) throws DecodeException, IOException {
        // Content longer than five bytes throws before any byte is read.
        if (length <= 5) {
            // The first byte is cast to byte so its sign fills the upper bits, and later bytes are
            // masked to 0..255: FF 7F gives -1, then -256 | 0x7F = -129. A zero length leaves 0.
            value = --length >= 0 ? (byte) in.read() : 0;
            int flag = Asn1EncodableVector.flag;
            if (flag != 0) {
                value = value << 8 | in.read() & 0xff;
            }
            while (--length >= 0) {
                value = value << 8 | in.read() & 0xff;
            }

        } else {
            throw new DecodeException(new StringBuffer(message).append(length).toString());
        }
    }

    public IntegerValue(int integer) {
        this();
        value = integer;
    }

    protected IntegerValue() {
        super();
        this.tag = Tag.TAG_10;
    }
}
