/*
 * Represents a value with no content: writeTo emits nothing, readFrom consumes nothing whatever
 * length it is given, setValue ignores its argument and getValue returns null. Only the tag set in
 * the constructor and the fixed label printed by toString distinguish it.
 */
package app.asn1;

import java.io.InputStream;
import java.io.OutputStream;

public class NullValue extends Asn1Object {
    private static String label;

    static {
        // XOR-decode the obfuscated literal
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        label = new String(chars).intern();
    }

    public String toString() {
        return new StringBuffer(String.valueOf(super.toString())).append(label).toString();
    }

    public void setValue(Object obj) {
    }

    public Object getValue() {
        return null;
    }

    protected void writeTo(OutputStream out) {
    }

    /**
     * Because the body is empty, a nonzero length leaves those bytes in the stream for whatever
     * reads next.
     */
    protected void readFrom(int length, InputStream in) {
    }

    public NullValue() {
        super();
        this.tag = Tag.TAG_5;
    }
}
