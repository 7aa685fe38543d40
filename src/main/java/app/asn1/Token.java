/*
 * Holds a string under tag Tag.TAG_19 as bytes from ByteUtil.decodeBytes and compares tokens in
 * one of two ways chosen by a static flag shared by every instance. With the flag clear, equals
 * compares the bytes exactly; after setFlag(true), it treats runs of spaces as one, ignores
 * leading and trailing spaces, and matches ASCII letters regardless of case. isValidName
 * separately checks a string against a fixed set of allowed characters.
 */
package app.asn1;

import app.armor.ArrayOps;
import app.armor.ByteUtil;
import app.armor.FactoryException;

public class Token
    extends ObjectValue
{
    private static final byte spaceByte = 0x20;
    /**
     * Indexed by byte value 0 to 122 ('z'); letters of either case map to lower case and every
     * other entry stays 0, which marks a non-letter.
     */
    private static final byte[] lookupTable = new byte[123];

    /*
     * When set, equals ignores spaces and letter case.
     */
    private static boolean ignoreSpacesAndCase;

    static {
        // Setting bit 0x20 turns 'A'..'Z' into 'a'..'z'.
        for (int i = 'A'; i <= 'Z'; i++) {
            lookupTable[i] = (byte) (i | 0x20);
        }
        for (int i = 'a'; i <= 'z'; i++) {
            lookupTable[i] = (byte) i;
        }
    }

    protected Token()
    {
        tag = Tag.TAG_19;
    }

    /**
     * Returns the first index at or after off that isn't a space, or len if none remains.
     */
    private static int skipSpaces(byte[] b, int off, int len)
    {
        for (; off < len; off++) {
            byte x = b[off];
            if (x != spaceByte) {
                break;
            }
        }
        return off;
    }

    /**
     * Maps an ASCII letter to lower case. Every other byte, including bytes
     * outside the range 0..122, maps to zero.
     */
    private static byte toLowerAscii(byte x)
    {
        if (x > 122 || x < 0) {
            return 0;
        } else {
            return lookupTable[x];
        }
    }

    public Token(String value)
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

    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Token)) {
            return false;
        }
        Token t = (Token) obj;
        if (!ignoreSpacesAndCase) {
            return ArrayOps.contentEquals(value, t.value);
        } else {
            return equalsIgnoreSpaces(value, t.value);
        }
    }

    /**
     * Compares token values while ignoring leading, trailing and repeated
     * spaces and the case of letters.
     */
    private static boolean equalsIgnoreSpaces(byte[] x, byte[] y)
    {
        int n = x.length;
        int m = y.length;
        int i = skipSpaces(x, 0, n);
        int j = skipSpaces(y, 0, m);
        try {
            while (i < n && j < m) {
                byte b = x[i];
                byte c = y[j];
                if (b == c) {
                    if (b == spaceByte) {
                        // Both sides have a space here, so each skips its whole run; the -1
                        // offsets the increments below so both land on the next non-space byte.
                        // With x "  Ab  c " and y "ab c", this moves x past its double space and y
                        // past its single space, both to 'c'.
                        i = skipSpaces(x, i, n) - 1;
                        j = skipSpaces(y, j, m) - 1;
                    }
                } else {
                    // Differing bytes still match if both are letters with the same lower-case
                    // form; a mismatch in digits or punctuation, or a space against a non-space,
                    // returns false.
                    b = toLowerAscii(b);
                    if (b == 0) {
                        return false;
                    }
                    c = toLowerAscii(c);
                    if (c == 0) {
                        return false;
                    }
                    if (b != c) {
                        return false;
                    }
                }
                i++;
                j++;
            }
            // Trailing spaces are ignored; the result is true only if both arrays are used up, so
            // "ab" against "abc" is false.
            i = skipSpaces(x, i, n);
            j = skipSpaces(y, j, m);
            return i == n && j == m;
        } catch (Exception ex) {
            throw new FactoryException(errorPrefix + ex.toString());
        }
    }

    /**
     * Accepts letters, space, the characters from ' to : except *, and = and ?; an empty name is
     * valid.
     */
    public static boolean isValidName(String name)
    {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (!isNameChar(chars[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNameChar(int ch)
    {
        return (ch >= 'A' && ch <= 'Z')
                || (ch >= 'a' && ch <= 'z')
                || ch == ' '
                || (ch >= '\'' && ch <= ':' && ch != '*')
                || ch == '='
                || ch == '?';
    }

    /**
     * Changes how equals behaves for all Token instances, including ones already created.
     */
    public static void setFlag(boolean ignoreSpacesAndCase)
    {
        Token.ignoreSpacesAndCase = ignoreSpacesAndCase;
    }

    private static String errorPrefix;

    static {
        // Decodes the error message prefix.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x45;
                    break;
                case 1:
                    mask = 0x6;
                    break;
                case 2:
                    mask = 0x41;
                    break;
                case 3:
                    mask = 0x9;
                    break;
                default:
                    mask = 0x6;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        errorPrefix = new String(chars).intern();
    }
}
