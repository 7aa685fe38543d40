/*
 * Stores a string under tag Tag.TAG_26 as the bytes ByteUtil.decodeBytes gives and returns it
 * through ByteUtil.encode.
 */
package app.asn1;

import app.armor.ByteUtil;

public class Label
    extends ObjectValue
{
    protected Label()
    {
        tag = Tag.TAG_26;
    }

    public Label(String value)
    {
        this();
        setValue(value);
    }

    public void setValue(Object value)
    {
        this.value = ByteUtil.decodeBytes((String) value);
    }

    public Object getValue()
    {
        return ByteUtil.encode(value);
    }
}
