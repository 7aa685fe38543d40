/*
 * Models a tag by its number (code), its class bits (kind) and a display label, and keeps a static
 * registry that links each predefined tag to an implementation class through a shared
 * ReflectFactory. The static initializer builds the label table, loads the classes by name and
 * registers them, after which create and createWith can return a new Asn1Object for a tag. The
 * open* helpers build a StrictNodeList or Asn1Sequence from the values of ValueHolder arrays or
 * Vectors, and toValueHolders turns an object's elements into holders. Several methods read the
 * shared static Asn1EncodableVector.mode and take their usual path when it is 0.
 */
package app.asn1;

import app.armor.FactoryException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Vector;

public class Tag implements Cloneable {
    protected String label;
    /**
     * The two-argument constructor leaves kind at 0; toString distinguishes 192, 64 and 128, and
     * create treats 128 specially.
     */
    protected int kind;
    protected int code;
    /**
     * While mode is 0, create uses this as the lookup key for every tag whose kind is 128.
     */
    private final static Tag TAG_0_CONTEXT;
    public final static Tag TAG_128_CONTEXT;
    public final static Tag TAG_30;
    public final static Tag TAG_28;
    public final static Tag TAG_27;
    public final static Tag TAG_26;
    public final static Tag TAG_24;
    public final static Tag TAG_23;
    public final static Tag TAG_22;
    public final static Tag TAG_20;
    public final static Tag TAG_19;
    public final static Tag TAG_18;
    public final static Tag TAG_17;
    public final static Tag TAG_16;
    public final static Tag TAG_12;
    public final static Tag TAG_10;
    public final static Tag TAG_8;
    public final static Tag TAG_7;
    public final static Tag TAG_6;
    public final static Tag TAG_5;
    public final static Tag TAG_4;
    public final static Tag TAG_3;
    public final static Tag TAG_2;
    public final static Tag TAG_1;
    public final static Tag TAG_0;
    public final static int CLASS_MASK_UNIVERSAL = 192;
    public final static int CLASS_MASK_APPLICATION = 128;
    public final static int CLASS_MASK_CONTEXT = 64;
    public final static int CLASS_MASK_UNIVERSAL_PRIMITIVE = 0;
    /**
     * Passed as the first argument of every bindTo and bindFlag call made here, and loaded by name
     * in the static initializer.
     */
    private final static Class rootClass;
    final static ReflectFactory factory;
    public static int tagCounter = 0;
    /**
     * Each cachedClassN is filled the first time its class is loaded by name in the static
     * initializer, and is reused if it is already set.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class cachedClass20;
    static Class cachedClass21;
    static Class cachedClass22;
    static Class cachedClass23;

    /**
     * Turns ClassNotFoundException into a null result rather than letting it escape from the
     * static initializer.
     */
    static Class classForName(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates an array of the given component type sized to object.size() and fills slot i with a
     * fresh instance whose value is object.elementAt(i). type must be a ValueHolder class with an
     * accessible no-arg constructor, otherwise the reflective failure is wrapped in
     * FactoryException or the array cast fails. A size of 0 yields an empty array.
     */
    public static ValueHolder[] toValueHolders(Asn1Object object, Class type) throws DecodeException {
        int size = object.size();
        try {
            ValueHolder[] holders = (ValueHolder[]) Array.newInstance(type, size);
            for (int i = 0; i < size; i++) {
                holders[i] = (ValueHolder) type.newInstance();
                holders[i].setValue(object.elementAt(i));
            }
            return holders;
        } catch (InstantiationException e) {
            throw new FactoryException(e);
        } catch (IllegalAccessException e) {
            throw new FactoryException(e);
        }
    }

    public int hashCode() {
        // Combines the same fields that equals compares, with kind in the top byte. For kind 128,
        // 128 << 24 is Integer.MIN_VALUE, so TAG_128_CONTEXT hashes to -2147483520.
        return code | kind << 24;
    }

    public int getKind() {
        return kind;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public boolean equals(Object object) {
        // With mode 0, a null or non-Tag argument gives false, and two tags match when code and
        // kind are equal; the label is ignored.
        int mode = Asn1EncodableVector.mode;
        if (mode == 0 && !(object instanceof Tag))
            return false;
        Tag tag = (Tag) object;
        if (mode != 0)
            return (code & 1) != 0;
        return code == tag.code && kind == tag.kind;
    }

    /**
     * Adds the value of each holder, in order, to a StrictNodeList built with the sorted flag; a
     * null array yields an empty list.
     */
    public static Asn1Object openStreamChecked(ValueHolder holders[], boolean sorted) throws DecodeException {
        Asn1EncodableVector v = new StrictNodeList(sorted);
        if (holders == null)
            return v;
        for (int i = 0; Asn1EncodableVector.mode != 0 || i < holders.length; i++)
            v.add(holders[i].getValue());

        return v;
    }

    /**
     * Same as openStreamChecked with sorting turned off.
     */
    public static Asn1Object openStream(ValueHolder holders[]) throws DecodeException {
        return openStreamChecked(holders, false);
    }

    /**
     * Copies the Vector's elements into an array and hands it to openStream; each element must be
     * a ValueHolder, or the cast fails.
     */
    public static Asn1Object openVector(Vector vector) throws DecodeException {
        ValueHolder[] v = new ValueHolder[vector.size()];
        int i = 0;
        for (Enumeration it = vector.elements(); Asn1EncodableVector.mode != 0 || it.hasMoreElements(); )
            v[i++] = (ValueHolder) it.nextElement();

        return openStream(v);
    }

    public static Asn1Object openFrom(ValueHolder holders[]) throws DecodeException {
        Asn1EncodableVector asn1object = new Asn1Sequence();
        // With mode 0, a null or empty array returns the new Asn1Sequence empty, before the loop
        // runs.
        if (Asn1EncodableVector.mode == 0) {
            if (holders == null)
                return asn1object;
            if (holders.length == 0)
                return asn1object;
        }
        for (int i = 0; Asn1EncodableVector.mode != 0 || i < holders.length; i++)
            asn1object.add(holders[i].getValue());

        return asn1object;
    }

    /**
     * Same conversion as openVector, but the result comes from openFrom, so it is an Asn1Sequence.
     */
    public static Asn1Object openVectorFrom(Vector vector) throws DecodeException {
        ValueHolder[] v = new ValueHolder[vector.size()];
        int i = 0;
        for (Enumeration en = vector.elements(); Asn1EncodableVector.mode != 0 || en.hasMoreElements(); )
            v[i++] = (ValueHolder) en.nextElement();

        return openFrom(v);
    }

    /**
     * Failures from create propagate before setValue runs.
     */
    public static Asn1Object createWith(Tag tag, Object obj) throws InstantiationException {
        Asn1Object asn1object = create(tag);
        asn1object.setValue(obj);
        return asn1object;
    }

    public static Asn1Object create(Tag tag) throws InstantiationException {
        // With mode 0, a null tag falls back to TAG_5, and any tag of kind 128 is looked up under
        // TAG_0_CONTEXT, so all such tags share one registered class. The result then receives a
        // clone of the requested tag, so later changes to it do not reach the caller's Tag.
        if (Asn1EncodableVector.mode == 0) {
            if (tag == null)
                tag = TAG_5;
            if (tag.kind == 128) {
                Asn1Object result = (Asn1Object) factory.bindFlag(rootClass, TAG_0_CONTEXT, false);
                result.tag = (Tag) tag.clone();
                return result;
            }
        }
        // Other tags are looked up directly; bindFlag is passed false, and its
        // InstantiationException propagates.
        return (Asn1Object) factory.bindFlag(rootClass, tag, false);
    }

    public Object clone() {
        // Builds a new Tag from the three fields instead of calling Object.clone.
        return new Tag(code, label, kind);
    }

    public Tag(int code, String label, int kind) {
        this.code = code;
        this.label = label;
        this.kind = kind;
    }

    /**
     * kind defaults to 0, the value of CLASS_MASK_UNIVERSAL_PRIMITIVE.
     */
    public Tag(int code, String label) {
        this.code = code;
        this.label = label;
        kind = 0;
    }

    /**
     * Binds tag to type in the shared factory under rootClass; the static initializer calls this
     * for each predefined tag it registers.
     */
    public static void register(Tag tag, Class type) {
        factory.bindTo(rootClass, tag, type);
    }

    /**
     * Arrays of length 0, or of length 2 and more, are returned unchanged; a single char is XOR-ed
     * with one constant first, and decodeString applies its own pass after that.
     */
    private static char[] encodeChars(String s) {
        char[] c = s.toCharArray();
        int length = c.length;
        if (length >= 2)
            return c;
        if (length == 0)
            return c;
        // a single character is masked before the main decoding pass
        c[0] ^= 0x5d;
        return c;
    }

    /**
     * Decodes the characters of the input array in place
     * and returns them as an interned string.
     */
    private static String decodeString(char[] array) {
        // The key depends only on the index modulo 5, so index 7 uses the same key as index 2.
        for (int i = 0; i < array.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 93;
                    break;
            }
            array[i] = (char) (array[i] ^ key);
        }

        return new String(array).intern();
    }

    /**
     * stringTable is declared before the static block, so its initializer runs first and the
     * labels already exist when the TAG constants are built.
     */
    private static String[] stringTable = {decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    static {
        // factory must be assigned before the first register call, which uses it.
        factory = new ReflectFactory();
        // rootClass is set before any register call, since register passes it to bindTo.
        rootClass = cachedClass23 != null ? cachedClass23 : (cachedClass23 = classForName(decodeString(encodeChars(""))));
        // Each label comes from a fixed stringTable slot, and the slot order does not follow the
        // tag numbers.
        TAG_0 = new Tag(0, stringTable[7]);
        TAG_1 = new Tag(1, stringTable[12]);
        TAG_2 = new Tag(2, stringTable[6]);
        TAG_3 = new Tag(3, stringTable[26]);
        TAG_4 = new Tag(4, stringTable[10]);
        TAG_5 = new Tag(5, stringTable[11]);
        TAG_6 = new Tag(6, stringTable[16]);
        TAG_7 = new Tag(7, stringTable[13]);
        TAG_8 = new Tag(8, stringTable[9]);
        TAG_10 = new Tag(10, stringTable[18]);
        TAG_12 = new Tag(12, stringTable[25]);
        TAG_16 = new Tag(16, stringTable[8]);
        TAG_17 = new Tag(17, stringTable[5]);
        TAG_18 = new Tag(18, stringTable[15]);
        TAG_19 = new Tag(19, stringTable[20]);
        TAG_20 = new Tag(20, stringTable[17]);
        TAG_22 = new Tag(22, stringTable[27]);
        TAG_23 = new Tag(23, stringTable[22]);
        TAG_24 = new Tag(24, stringTable[21]);
        TAG_26 = new Tag(26, stringTable[24]);
        TAG_27 = new Tag(27, stringTable[28]);
        TAG_28 = new Tag(28, stringTable[14]);
        TAG_30 = new Tag(30, stringTable[19]);
        // Both context tags have kind 128 and share one label; TAG_0_CONTEXT also serves as the
        // lookup key in create.
        TAG_128_CONTEXT = new Tag(128, stringTable[23], 128);
        TAG_0_CONTEXT = new Tag(0, stringTable[23], 128);
        // Each register call pairs a predefined tag with a class loaded by name and cached in its
        // own cachedClassN field.
        Tag.register(TAG_3, cachedClass22 != null ? cachedClass22 : (cachedClass22 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_1, cachedClass21 != null ? cachedClass21 : (cachedClass21 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_6, cachedClass20 != null ? cachedClass20 : (cachedClass20 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_10, cachedClass19 != null ? cachedClass19 : (cachedClass19 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_12, cachedClass18 != null ? cachedClass18 : (cachedClass18 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_22, cachedClass17 != null ? cachedClass17 : (cachedClass17 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_2, cachedClass16 != null ? cachedClass16 : (cachedClass16 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_5, cachedClass15 != null ? cachedClass15 : (cachedClass15 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_4, cachedClass14 != null ? cachedClass14 : (cachedClass14 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_18, cachedClass13 != null ? cachedClass13 : (cachedClass13 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_19, cachedClass12 != null ? cachedClass12 : (cachedClass12 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_20, cachedClass11 != null ? cachedClass11 : (cachedClass11 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_27, cachedClass10 != null ? cachedClass10 : (cachedClass10 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_30, cachedClass9 != null ? cachedClass9 : (cachedClass9 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_28, cachedClass8 != null ? cachedClass8 : (cachedClass8 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_23, cachedClass7 != null ? cachedClass7 : (cachedClass7 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_24, cachedClass6 != null ? cachedClass6 : (cachedClass6 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_26, cachedClass5 != null ? cachedClass5 : (cachedClass5 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_16, cachedClass4 != null ? cachedClass4 : (cachedClass4 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_17, cachedClass3 != null ? cachedClass3 : (cachedClass3 = classForName(decodeString(encodeChars("")))));
        // Registering TAG_0_CONTEXT supplies the class that create uses for every tag of kind 128.
        Tag.register(TAG_0_CONTEXT, cachedClass2 != null ? cachedClass2 : (cachedClass2 = classForName(decodeString(encodeChars("")))));
        Tag.register(TAG_0, cachedClass1 != null ? cachedClass1 : (cachedClass1 = classForName(decodeString(encodeChars("")))));
    }

    /**
     * Constructs a string representation of this object.
     * <p/>
     * The code, label, and kind flags are appended.
     */

    public String toString() {
        // mode is read once on entry, so both branches below see the same value.
        int mode = Asn1EncodableVector.mode;
        StringBuffer buffer = new StringBuffer();
        // Builds a prefix from stringTable, then the code, the label and a suffix chosen by kind.
        buffer.append(stringTable[4]);
        buffer.append(code);
        buffer.append("");
        buffer.append(label);
        buffer.append("");
        // With mode 0, kinds 192, 64 and 128 each select their own stringTable suffix, and any
        // other kind, 0 included, selects stringTable[1].
        if (mode == 0) {
            if (kind == 192)
                buffer.append(stringTable[0]);
            else
            if (kind == 64)
                buffer.append(stringTable[2]);
            else
            if (kind == 128)
                buffer.append(stringTable[3]);
            else
                buffer.append(stringTable[1]);
        } else
        if (kind == 192) {
            buffer.append(stringTable[3]);
            buffer.append(stringTable[1]);
        } else
            buffer.append(stringTable[1]);
        buffer.append("");
        String s1 = buffer.toString();
        if (Asn1Object.guard != 0) Asn1EncodableVector.mode = mode + 1;
        return s1;
    }
}
