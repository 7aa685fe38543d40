/*
 * Represents an ASN.1 object identifier held as a string of arcs, and keeps two static Hashtables
 * that map that string to a name and to an alias. The static initializer creates both tables and
 * then builds a fixed set of shared instances whose constructors register their entries, so the
 * label lookups see them once the class is loaded. readFrom parses base-128 encoded content bytes
 * into the arc string, and writeTo turns the string back into those bytes in reverse order. Many
 * methods branch on Asn1EncodableVector.controlFlag; the comments below trace the path taken when
 * it is zero.
 */
package app.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ObjectIdentifier extends Asn1Object {

    /**
     * The arc string is the identity of the object: equals, hashCode and every table lookup key on
     * it, so it must be set before any of them runs.
     */
    private String oid;
    /**
     * Shared instances built in the static initializer; each is either a new registered instance
     * or a reference to another field's instance.
     */
    public static ObjectIdentifier wellKnownOid01;
    public static ObjectIdentifier wellKnownOid02;
    public static ObjectIdentifier wellKnownOid03;
    public static ObjectIdentifier wellKnownOid04;
    public static ObjectIdentifier wellKnownOid05;
    public static ObjectIdentifier wellKnownOid06;
    public static ObjectIdentifier wellKnownOid07;
    public static ObjectIdentifier wellKnownOid08;
    public static ObjectIdentifier wellKnownOid09;
    public static ObjectIdentifier wellKnownOid10;
    public static ObjectIdentifier wellKnownOid11;
    public static ObjectIdentifier wellKnownOid12;
    public static ObjectIdentifier wellKnownOid13;
    public static ObjectIdentifier wellKnownOid14;
    public static ObjectIdentifier wellKnownOid15;
    public static ObjectIdentifier wellKnownOid16;
    public static ObjectIdentifier wellKnownOid17;
    public static ObjectIdentifier wellKnownOid18;
    public static ObjectIdentifier wellKnownOid19;
    public static ObjectIdentifier wellKnownOid20;
    public static ObjectIdentifier wellKnownOid21;
    public static ObjectIdentifier wellKnownOid22;
    public static ObjectIdentifier wellKnownOid23;
    public static ObjectIdentifier wellKnownOid24;
    public static ObjectIdentifier wellKnownOid25;
    public static ObjectIdentifier wellKnownOid26;
    public static ObjectIdentifier wellKnownOid27;
    public static ObjectIdentifier wellKnownOid28;
    public static ObjectIdentifier wellKnownOid29;
    public static ObjectIdentifier wellKnownOid30;
    public static ObjectIdentifier wellKnownOid31;
    public static ObjectIdentifier wellKnownOid32;
    public static ObjectIdentifier wellKnownOid33;
    public static ObjectIdentifier wellKnownOid34;
    public static ObjectIdentifier wellKnownOid35;
    public static ObjectIdentifier wellKnownOid36;
    public static ObjectIdentifier wellKnownOid37;
    public static ObjectIdentifier wellKnownOid38;
    public static ObjectIdentifier wellKnownOid39;
    public static ObjectIdentifier wellKnownOid40;
    public static ObjectIdentifier wellKnownOid41;
    public static ObjectIdentifier wellKnownOid42;
    public static ObjectIdentifier wellKnownOid43;
    public static ObjectIdentifier wellKnownOid44;
    public static ObjectIdentifier wellKnownOid45;
    public static ObjectIdentifier wellKnownOid46;
    public static ObjectIdentifier wellKnownOid47;
    public static ObjectIdentifier wellKnownOid48;
    public static ObjectIdentifier wellKnownOid49;
    public static ObjectIdentifier wellKnownOid50;
    public static ObjectIdentifier wellKnownOid51;
    public static ObjectIdentifier wellKnownOid52;
    public static ObjectIdentifier wellKnownOid53;
    public static ObjectIdentifier wellKnownOid54;
    public static ObjectIdentifier wellKnownOid55;
    public static ObjectIdentifier wellKnownOid56;
    public static ObjectIdentifier wellKnownOid57;
    public static ObjectIdentifier wellKnownOid58;
    public static ObjectIdentifier wellKnownOid59;
    public static ObjectIdentifier wellKnownOid60;
    public static ObjectIdentifier wellKnownOid61;
    public static ObjectIdentifier wellKnownOid62;
    public static ObjectIdentifier wellKnownOid63;
    public static ObjectIdentifier wellKnownOid64;
    public static ObjectIdentifier wellKnownOid65;
    public static ObjectIdentifier wellKnownOid66;
    public static ObjectIdentifier wellKnownOid67;
    public static ObjectIdentifier wellKnownOid68;
    public static ObjectIdentifier wellKnownOid69;
    public static ObjectIdentifier wellKnownOid70;
    public static ObjectIdentifier wellKnownOid71;
    public static ObjectIdentifier wellKnownOid72;
    public static ObjectIdentifier wellKnownOid73;
    public static ObjectIdentifier wellKnownOid74;
    public static ObjectIdentifier wellKnownOid75;
    public static ObjectIdentifier wellKnownOid76;
    public static ObjectIdentifier wellKnownOid77;
    public static ObjectIdentifier wellKnownOid78;
    public static ObjectIdentifier wellKnownOid79;
    public static ObjectIdentifier wellKnownOid80;
    public static ObjectIdentifier wellKnownOid81;
    public static ObjectIdentifier wellKnownOid82;
    public static ObjectIdentifier wellKnownOid83;
    public static ObjectIdentifier wellKnownOid84;
    public static ObjectIdentifier wellKnownOid85;
    public static ObjectIdentifier wellKnownOid86;
    public static ObjectIdentifier wellKnownOid87;
    public static ObjectIdentifier wellKnownOid88;
    public static ObjectIdentifier wellKnownOid89;
    public static ObjectIdentifier wellKnownOid90;
    public static ObjectIdentifier wellKnownOid91;
    public static ObjectIdentifier wellKnownOid92;
    /**
     * Maps an oid string to its alias; the one- and two-argument constructors store an empty
     * string here, which getLabel treats the same as no alias.
     */
    private static Hashtable aliasTable;
    /**
     * Maps an oid string to its name; it is keyed by string, not by instance, so a later
     * registration of the same oid replaces the earlier name for every instance with that oid.
     */
    private static Hashtable nameTable;
    public static int instanceCount;
    /**
     * Declared before the static block, so it is initialized first; toLongString places it between
     * the name and the oid.
     */
    private static String separator = decodeChars(toCharsForDecode(""));
    static {
        // Both tables must exist before any constructor below runs, because every public
        // constructor puts into them.
        nameTable = null;
        aliasTable = null;
        nameTable = new Hashtable();
        aliasTable = new Hashtable();
        // Instances are created from the highest-numbered field down, so if two of them share an
        // oid, the lower-numbered one, registered later, decides the stored name and alias.
        ObjectIdentifier.wellKnownOid92 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid91 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid90 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), "");
        ObjectIdentifier.wellKnownOid89 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), "");
        ObjectIdentifier.wellKnownOid88 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid87 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid86 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), "");
        ObjectIdentifier.wellKnownOid85 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid84 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), "");
        ObjectIdentifier.wellKnownOid83 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid82 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid81 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid80 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid79 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid78 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid77 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid76 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid75 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid74 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid73 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid72 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid71 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid70 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid69 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid68 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid67 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid66 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid65 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid64 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid63 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid62 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid61 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid60 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid59 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid58 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid57 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid56 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid55 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid54 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid53 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid52 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid51 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid50 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid49 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid48 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid47 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid46 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid45 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid44 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid43 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid42 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid41 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid40 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid39 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid38 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid37 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid36 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid35 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid34 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid33 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid32 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid31 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid30 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid29 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid28 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid27 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid26 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid25 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid24 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid23 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid22 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid21 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid20 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid19 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid18 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid17 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid16 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid15 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid14 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid13 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid12 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid11 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        // These assignments reuse instances created above rather than registering new ones, so
        // each such pair of fields refers to one object and compares equal by identity.
        wellKnownOid10 = ObjectIdentifier.wellKnownOid61;
        wellKnownOid09 = ObjectIdentifier.wellKnownOid60;
        wellKnownOid08 = ObjectIdentifier.wellKnownOid59;
        wellKnownOid07 = ObjectIdentifier.wellKnownOid57;
        wellKnownOid06 = ObjectIdentifier.wellKnownOid56;
        ObjectIdentifier.wellKnownOid05 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid04 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid03 = ObjectIdentifier.wellKnownOid43;
        ObjectIdentifier.wellKnownOid02 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
        ObjectIdentifier.wellKnownOid01 = new ObjectIdentifier(decodeChars(toCharsForDecode("")), decodeChars(toCharsForDecode("")));
    }

    /**
     * The protected constructor sets a tag, so the inherited text is normally placed before the
     * display name; only when tag is null is the bare display name returned.
     */
    public String toString() {
        String s = this.getDisplayName();
        if (this.tag == null) {
            return s;
        }
        return new StringBuffer(String.valueOf(super.toString())).append(s).toString();
    }


    /**
     * The argument must be a String, or the cast throws ClassCastException. Unlike the
     * constructors, this adds nothing to the name or alias tables.
     */
    public void setValue(Object oid) {
	this.oid = (String)oid;
    }


    /**
     * An index past the end of the array yields 0, which lets writeTo handle an oid with a single
     * arc; a token that is not a decimal long makes Long.parseLong throw NumberFormatException.
     */
    private long parseArc(String[] arcs, int n) {
        if (n >= arcs.length) {
            return 0L;
        }
        return Long.parseLong(arcs[n]);
    }



    /**
     * Hashes only the oid string, matching equals, so two separate instances with the same oid
     * collide as hash keys.
     */
    public int hashCode() {
	return this.oid.hashCode();
    }


    
    /**
     * When controlFlag is zero, this is true only if nameTable holds a non-empty entry for the
     * oid: a missing entry gives false, and an empty one reaches the parity test with length 0,
     * which also gives false.
     */
    public static boolean hasAlias(String oid) {
        final int flag = Asn1EncodableVector.controlFlag;
        Object name = nameTable.get(oid);
        Object value = name;
        if (flag == 0) {
            if (value == null) {
                return false;
            }
            value = name;
        }
        int length = ((String)value).length();
        if (flag == 0) {
            if (length > 0) {
                return true;
            }
            length = 0;
        }
        return (length & 1) != 0;
    }

    

    public Object getValue() {
	return this.oid;
    }


    
    // Prefers the alias, then the name, then the bare oid
    public String getLabel() {
        final int flag = Asn1EncodableVector.controlFlag;
        // An empty string is skipped exactly like a missing entry, so an oid registered through
        // the two-argument constructor, whose alias is empty, falls through to its name.
        String o = (String)aliasTable.get(this.oid);
        if (flag == 0) {
            if (o == null || o.length() == 0) {
                o = (String)nameTable.get(this.oid);
            }
            if (o == null || o.length() == 0) {
                o = this.oid;
            }
        }
        return o;
    }



    /**
     * Returns null for an oid never registered and an empty string for one registered only through
     * the one-argument constructor; Hashtable.get throws NullPointerException for a null key.
     */
    public static String lookupLabel(String oid) {
	return (String)nameTable.get(oid);
    }
    


    /**
     * The instance is not registered in either table, so its labels come from whatever another
     * instance registered for the same oid, or fall back to the oid itself.
     */
    public static ObjectIdentifier fromOid(String oid) {
	ObjectIdentifier ret = new ObjectIdentifier();
	ret.oid = oid;
	return ret;
    }



    /**
     * With controlFlag zero, a missing or empty name yields just the oid; otherwise the result is
     * the name, then the separator, then the oid, for example name "n" and oid "x" give "n", the
     * separator and "x" joined together.
     */
    public String toLongString() {
        final int flag = Asn1EncodableVector.controlFlag;
        final StringBuffer sb = new StringBuffer();
        final String s = (String)nameTable.get(this.oid);
        String s2 = s;
        if (flag == 0) {
            if (s2 == null) {
                sb.append(this.oid);
                return sb.toString();
            }
            s2 = s;
        }
        if (s2.length() > 0) {
            sb.append(s);
            sb.append(new StringBuffer(ObjectIdentifier.separator).append(this.oid).append("").toString());
            if (flag != 0) {
                sb.append(this.oid);
            }
        } else {
            sb.append(this.oid);
        }
        return sb.toString();
    }



    /**
     * With controlFlag zero, this returns the registered name when it is non-empty and otherwise
     * the oid, so it never returns null unless the oid itself is null.
     */
    public String getDisplayName() {
        final int flag = Asn1EncodableVector.controlFlag;
        final String s = (String)nameTable.get(this.oid);
        String s2 = s;
        if (flag == 0) {
            if (s2 == null) {
                return this.oid;
            }
            s2 = s;
            if (flag != 0) {
                return s2;
            }
            if (s.length() == 0) {
                return this.oid;
            }
        }
        return s;
    }






    public String getOidValue() {
	return this.oid;
    }
    


    /**
     * With controlFlag zero, equality is identity first, then class and oid string; a null
     * argument fails the instanceof test and gives false, while a null oid on this instance throws
     * NullPointerException.
     */
    public boolean equals(Object obj) {
        final int flag = Asn1EncodableVector.controlFlag;
        Object o = this;
        if (flag == 0) {
            if (o == obj) {
                return true;
            }
            o = obj;
        }
        boolean result = o instanceof ObjectIdentifier;
        if (flag == 0) {
            if (!result) {
                return false;
            }
            result = this.oid.equals(((ObjectIdentifier)obj).oid);
        }
        return result;
    }


    
    // Arcs are written from the last to the first, each with its low-order 7 bits first
    protected void writeTo(OutputStream os) throws IOException {
        final int flag = Asn1EncodableVector.controlFlag;
        // The arc strings are split out with the tokenizer, and the token count sizes the array
        // before any token is read.
        final StringTokenizer stringTokenizer = new StringTokenizer(this.oid, "");
        final String[] arcs = new String[stringTokenizer.countTokens()];
        int n = 0;
        boolean checkBound = flag == 0;
        // With controlFlag zero, this loop alternates between a bounds check and storing the next
        // token, so it works as an indexed loop that fills arcs[0..length-1] before encoding
        // begins.
        while (true) {
            if (checkBound) {
                if (n < arcs.length) {
                    checkBound = false;
                    continue;
                }
                if (flag == 0) {
                    // Each arc from the last down to index 2 is written low group first, with the
                    // continuation bit on the higher groups. Example: 300 writes 300 & 0x7F = 44
                    // (0x2C), then 300 >>> 7 = 2 written as 0x82; read backward this is 0x82 0x2C,
                    // the usual big-endian base-128 form. OutputStream.write keeps only the low
                    // eight bits, which drops the high bits of rest.
                    for (int i = arcs.length - 1; i > 1; i--) {
                        final long arc = this.parseArc(arcs, i);
                        os.write((int)(arc & 0x7FL));
                        for (long rest = arc >>> 7; rest > 0L; rest >>>= 7) {
                            os.write((int)(rest | 0x80L));
                        }
                    }
                    if (arcs.length > 0) {
                        // Written last, so in reversed order it comes first. For arcs 1 and 2 the
                        // byte is 1 * 40 + 2 = 42. With a single arc, parseArc supplies 0 for the
                        // second, and since write keeps only eight bits, the combined value must
                        // stay below 256 to come out whole.
                        os.write((int)(this.parseArc(arcs, 0) * 40L + this.parseArc(arcs, 1)));
                    }
                    return;
                }
            } else {
                arcs[n] = stringTokenizer.nextToken();
            }
            ++n;
            checkBound = true;
        }
    }


    

    /**
     * length is the number of content bytes to consume from in. The arc string is built in sb and
     * stored in oid only once the bytes run out, so a failing read leaves the previous value in
     * place.
     */
    protected void readFrom(int length, InputStream in) throws IOException {
        final int flag = Asn1EncodableVector.controlFlag;
        final StringBuffer sb = new StringBuffer();
        // Counts the first byte in advance; if length was 0, n becomes -1, no byte is read, and
        // the first pass through the loop stores sb without any arcs.
        --length;
        int n = length;
        int state;
        if (flag == 0) {
            if (n >= 0) {
                // The first byte carries the first two arcs as first * 40 + second
                final int firstByte = in.read() & 0xFF;
                int first;
                // Splits the combined first byte back into two arcs. Example: 42 is below 80 but
                // not below 40, so first is 1 and second is 42 - 40 = 2; 88 gives first 2 and
                // second 8, since every value of 80 or more goes to arc 2.
                if (firstByte < 40) {
                    first = 0;
                } else {
                    first = firstByte < 80 ? 1 : 2;
                }
                final int second = firstByte - first * 40;
                sb.append(first);
                sb.append("");
                sb.append(second);
            }
            state = 1;
        } else {
            state = 2;
        }
        // State 1 reloads n from the remaining byte count, the default case stops once nothing is
        // left, and state 0 appends the separator text and then drops out of the switch to read
        // one more arc.
        while (true) {
            switch (state) {
                case 0: {
                    sb.append("");
                    break;
                }
                case 1: {
                    n = length;
                    state = 2;
                    continue;
                }
                default: {
                    // When controlFlag is zero this is the only exit, reached when the count of
                    // unread content bytes reaches zero or below.
                    if (n <= 0) {
                        this.oid = new String(sb);
                        if (flag == 0) {
                            return;
                        }
                        break;
                    }
                    state = 0;
                    continue;
                }
            }
            // Each further arc is base 128, the high bit marking a following byte
            int arc = 0;
            readArc:
            while (true) {
                final int octet = in.read();
                // Example: bytes 0x86 0x48 give arc 6 after the first byte, then 6 << 7 | 0x48 =
                // 768 + 72 = 840, so 0x2A 0x86 0x48 decodes to arcs 1, 2 and 840. The arc is an
                // int, so only its low 32 bits survive the shift.
                arc = arc << 7 | octet & 0x7F;
                --length;
                do {
                    // An arc ends at a byte without the high bit or when the content count is used
                    // up, whichever comes first, so a truncated last arc is still appended.
                    if (length > 0 && (octet & 0x80) == 0x80) {
                        continue readArc;
                    }
                } while (flag != 0);
                sb.append(arc);
                state = 1;
                break;
            }
        }
    }



    /**
     * Registers the oid with both a name and an alias; Hashtable rejects null keys and values, so
     * a null argument throws NullPointerException after the oid field has already been set.
     */
    public ObjectIdentifier(String oid, String name, String alias) {
	this();
	this.oid = oid;
	this.nameTable.put(oid, name);
	this.aliasTable.put(oid, alias);
    }

    

    /**
     * Stores an empty alias, so getLabel for this oid returns the name.
     */
    public ObjectIdentifier(String oid, String name) {
	this();
	this.oid = oid;
	this.nameTable.put(oid, name);
	this.aliasTable.put(oid, "");
    }

    

    /**
     * Stores empty name and alias, so every label method returns the oid itself, and hasAlias
     * returns false when controlFlag is zero.
     */
    public ObjectIdentifier(String oid) {
	this();
	this.oid = oid;
	this.nameTable.put(oid, "");
	this.aliasTable.put(oid, "");
    }
    

    
    /**
     * Every other constructor chains here, so all instances start with tag TAG_6, which toString
     * relies on to prefix the inherited text.
     */
    protected ObjectIdentifier() {
	this.tag = Tag.TAG_6;
    }

    /**
     * Returns the input's characters unchanged unless there is exactly one character, which is
     * first XORed with 0x2F; arrays of length 0 or at least 2 return at the first check.
     */
    private static char[] toCharsForDecode(final String sString) {
        final char[] charArray = sString.toCharArray();
        char[] charArray2 = charArray;
        int length;
        do {
            length = charArray2.length;
            if (length >= 2 || length == 0) {
                return charArray;
            }
            charArray2 = charArray;
        } while (length == 0);
        // A one-character input is changed twice in total, here and again by decodeChars with the
        // key for index 0.
        charArray2[0] ^= 0x2F;
        return charArray;
    }

    // Each character is XORed with a key that cycles through five values
    private static String decodeChars(final char[] array) {
        // The array is changed in place, one character per pass, and then interned, so equal
        // results share one String instance.
        final int length = array.length;
        int n = 0;
        boolean checkEnd = true;
        while (true) {
            if (checkEnd) {
                if (length <= n) {
                    return new String(array).intern();
                }
            }
            int n4;
            // The key depends only on the index modulo 5; for example, index 6 uses the key for
            // remainder 1, which is 17.
            switch (n % 5) {
                case 0: {
                    n4 = 95;
                    break;
                }
                case 1: {
                    n4 = 17;
                    break;
                }
                case 2: {
                    n4 = 55;
                    break;
                }
                case 3: {
                    n4 = 41;
                    break;
                }
                default: {
                    n4 = 47;
                    break;
                }
            }
            array[n] = (char)(array[n] ^ n4);
            ++n;
            checkEnd = true;
        }
    }
}
