/*
 * Stores a string under tag Tag.TAG_20 as the bytes ByteUtil.decodeBytes gives and returns it
 * through ByteUtil.encode.
 */
package app.asn1;

import app.armor.ByteUtil;

public class Text
    extends ObjectValue
{
    public Text(String value)
    {
        this();
        setValue(value);
    }

    protected Text()
    {
        tag = Tag.TAG_20;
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
