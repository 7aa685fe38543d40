/*
 * Stores a string under tag Tag.TAG_28 as four bytes per decoded byte, and rebuilds one character
 * from each four-byte group on read.
 */
package app.asn1;

import app.armor.ByteUtil;

public class Packed
    extends ObjectValue
{
    public Packed(String value)
    {
        this();
        setValue(value);
    }

    protected Packed()
    {
        tag = Tag.TAG_28;
    }

    public void setValue(Object value)
    {
        byte[] b = ByteUtil.decodeBytes((String) value);
        // Each byte goes into the last byte of a four-byte group.
        this.value = new byte[b.length*4];
        for (int i = 0; i < b.length; i++) {
            this.value[4*i + 3] = b[i];
        }
    }

    public Object getValue()
    {
        return unpack(value);
    }

    static String unpack(byte[] data)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length; i += 4) {
            int ch = 0;
            for (int k = 0; k < 4; k++) {
                // Builds a big-endian int from the group, masking each byte so negatives don't
                // sign-extend; {0, 0, 0, 0x41} gives 0x41, 'A'. The array length must be a
                // multiple of 4 or indexing runs past the end.
                ch = ch << 8 | data[i + k] & 0xFF;
            }
            buffer.append((char) ch);
        }
        return buffer.toString();
    }
}
