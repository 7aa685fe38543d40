/*
 * A UTF8String value. setValue stores a String as UTF-8 octets and getValue decodes them back; a
 * non-String argument fails with ClassCastException.
 */
package app.asn1;

import java.nio.charset.StandardCharsets;

/**
 * UTF8String.
 */
public class StringValue2 extends ObjectValue {
    protected StringValue2() {
        tag = Tag.TAG_12;
    }

    public StringValue2(String value) {
        this();
        setValue(value);
    }

    public void setValue(Object value) {
        this.value = ((String) value).getBytes(StandardCharsets.UTF_8);
    }

    public Object getValue() {
        return new String(value, StandardCharsets.UTF_8);
    }
}
