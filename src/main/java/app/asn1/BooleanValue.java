/*
 * Holds a single boolean under tag Tag.TAG_1, written as one content byte, 0xff for true and 0 for
 * false, while any nonzero byte reads back as true.
 */
package app.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanValue
    extends Asn1Object
{
    boolean value = false;

    protected BooleanValue()
    {
        tag = Tag.TAG_1;
    }

    public BooleanValue(boolean value)
    {
        this();
        this.value = value;
    }

    public String toString()
    {
        return super.toString() + value;
    }

    public void setValue(Object value)
    {
        // Requires a Boolean; another type fails the cast and null fails when unboxed.
        this.value = ((Boolean) value).booleanValue();
    }

    public Object getValue()
    {
        return new Boolean(value);
    }

    protected void writeTo(OutputStream out)
        throws IOException
    {
        int byteValue = value ? 0xff : 0;
        out.write(byteValue);
    }

    protected void readFrom(int length, InputStream in)
        throws DecodeException,
               IOException
    {
        // Content must be exactly one byte; other lengths are rejected with the message from the
        // static block followed by the length.
        if (length != 1) {
            throw new DecodeException(message + length);
        }
        int byteValue = in.read();
        // A negative result means the stream ended before the byte.
        if (byteValue < 0) {
            throw new EOFException();
        }
        value = byteValue != 0;
    }

    private static String message;

    static {
        // Decodes the length error message.
        char[] chars = "".toCharArray();
        // Each character is XORed with a mask picked by its index modulo 5, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x5C;
                    break;
                case 1:
                    mask = 0x3E;
                    break;
                case 2:
                    mask = 0x37;
                    break;
                case 3:
                    mask = 0xE;
                    break;
                default:
                    mask = 0x48;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        message = new String(chars).intern();
    }
}
