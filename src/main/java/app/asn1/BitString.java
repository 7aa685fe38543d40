/*
 * Holds an ASN.1-style bit string as a byte array plus a count of unused low bits in the last
 * byte, with every public constructor setting tag Tag.TAG_3 through the no-argument one. The
 * string and boolean-array constructors pack bits high bit first, toBinaryString unpacks them, and
 * readFrom and writeTo move the bytes and padding count through streams.
 */
package app.asn1;

import app.armor.ByteUtil;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitString
    extends Asn1Object
{
    protected byte[] data;
    /**
     * Number of unused low bits in the last byte, 0 to 7 when built from bits; the byte-array
     * constructors store whatever they are given.
     */
    protected int padding;

    public static boolean strictMode;

    protected BitString()
    {
        tag = Tag.TAG_3;
    }

    public BitString(byte[] data)
    {
        this();
        this.data = data;
        this.padding = 0;
    }

    public BitString(byte[] data, int padding)
    {
        this();
        this.data = data;
        this.padding = padding;
    }

    public BitString(String bits)
    {
        this();
        int n = bits.length();
        // Rounds up to whole bytes: for "101", n is 3, padding is (8 - 3) % 8 = 5 and one byte is
        // allocated; a length divisible by 8 gives padding 0.
        this.padding = (8 - n % 8) % 8;
        data = new byte[(n + 7) / 8];
        for (int i = 0; i < n; i++) {
            // Shifts the byte built so far left and adds the next bit, so any character other than
            // '1' counts as 0; "101" leaves data[0] at 5.
            data[i / 8] <<= 1;
            if (bits.charAt(i) == '1') {
                data[i / 8] += 1;
            }
        }
        // Moves the partial last byte's bits to the top, so 5 << 5 gives 0xA0; skipped when
        // padding is 0 because n / 8 would then index one past the array.
        if (padding > 0) {
            data[n / 8] <<= padding;
        }
    }

    public BitString(boolean[] bits)
    {
        this();
        int n = bits.length;
        this.padding = (8 - n % 8) % 8;
        data = new byte[(n + 7) / 8];
        for (int i = 0; i < n; i++) {
            data[i / 8] <<= 1;
            if (bits[i]) {
                data[i / 8] += 1;
            }
        }
        if (padding > 0) {
            data[n / 8] <<= padding;
        }
    }

    /**
     * Needs a byte array or the cast throws, and resets padding to 0 so every bit of the new array
     * counts.
     */
    public void setValue(Object value)
    {
        data = (byte[]) value;
        padding = 0;
    }

    public Object getValue()
    {
        return data;
    }

    public int getPadding()
    {
        return padding;
    }

    public String toString()
    {
        return super.toString() + data.length + labels[1] + padding + labels[0];
    }

    /**
     * Emits 8 bits for each byte but the last and 8 - padding bits for the last, high bit first;
     * data 0xA0 with padding 5 yields "101", and an empty array yields an empty string.
     */
    public String toBinaryString()
    {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        for (; i < data.length - 1; i++) {
            for (int j = 7; j >= 0; j--) {
                if ((data[i] & (1 << j)) != 0) {
                    buffer.append('1');
                } else {
                    buffer.append('0');
                }
            }
        }
        // The last byte holds only the bits above the padding.
        for (int j = 7; i < data.length && j >= padding; j--) {
            if ((data[i] & (1 << j)) != 0) {
                buffer.append('1');
            } else {
                buffer.append('0');
            }
        }
        return buffer.toString();
    }

    protected void writeTo(OutputStream out)
        throws IOException
    {
        out.write(data);
        out.write(padding);
    }

    protected void readFrom(int length, InputStream in)
        throws IOException
    {
        if (length < 1) {
            throw new IOException("Invalid bit string length: " + length);
        }
        int pad = in.read();
        if (pad < 0) {
            throw new EOFException();
        }
        // A padding above 7 can't fit in one byte, and a length of 1 means no data bytes, which
        // can have no unused bits.
        if (pad > 7 || (length == 1 && pad != 0)) {
            throw new IOException("Invalid bit string padding: " + pad);
        }
        int remaining = length - 1;
        // Reads in pieces of at most 8192 bytes, so a large declared length isn't allocated in
        // full before the bytes arrive.
        ByteArrayOutputStream buffer =
            new ByteArrayOutputStream(Math.min(remaining, 8192));
        byte[] chunk = new byte[Math.min(remaining, 8192)];
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (n != chunk.length) {
                chunk = new byte[n];
            }
            ByteUtil.readFully(chunk, in);
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        // Fields change only after every byte has been read, so a failed read leaves the previous
        // value in place.
        padding = pad;
        data = buffer.toByteArray();
    }

    private static String[] labels;

    static {
        // Decodes the labels used by toString.
        String[] strings = { "", "" };
        for (int i = 0; i < strings.length; i++) {
            char[] chars = strings[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 0x4E;
                        break;
                    case 1:
                        mask = 0xB;
                        break;
                    case 2:
                        mask = 0x64;
                        break;
                    case 3:
                        mask = 0x57;
                        break;
                    default:
                        mask = 0x21;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            strings[i] = new String(chars).intern();
        }
        labels = strings;
    }
}
