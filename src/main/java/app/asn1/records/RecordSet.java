/*
 * Models a distinguished name as a list of records, each record holding type-value bindings. A
 * name is built either through add or from a decoded ASN.1 name. encode rebuilds the ASN.1 form:
 * it wraps each record in a sorted SET and reuses any pair kept from decoding instead of building
 * a new one. equals and hashCode compare those encodings, and getName prints the records as text
 * in reverse order.
 */
package app.asn1.records;

import app.armor.FactoryException;
import app.asn1.Asn1Object;
import app.asn1.Asn1Sequence;
import app.asn1.BytesValue;
import app.asn1.ObjectIdentifier;
import app.asn1.StrictNodeList;
import app.asn1.StringValue2;
import app.asn1.Token;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Arrays;
import java.util.Vector;

/**
 * A distinguished name: SEQUENCE OF SET OF SEQUENCE { OID, value }.
 */
public class RecordSet implements Principal {
    /**
     * Records are held in encoding order; getName walks them from the last record back.
     */
    Vector records = new Vector();

    public RecordSet() {
    }

    /**
     * Reads a name from its decoded form, typed or left as BytesValue nodes.
     * Each pair is kept as decoded, so that the name encodes as it was read.
     */
    public RecordSet(Asn1Object name) {
        // Expects name to be a sequence of sets of two-element pairs; a shorter pair fails in
        // elementAt with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < name.size(); i++) {
            Asn1Object set = name.elementAt(i);
            Record record = new Record();
            for (int j = 0; j < set.size(); j++) {
                Asn1Object pair = set.elementAt(j);
                Binding binding = new Binding(toOid(pair.elementAt(0)), toText(pair.elementAt(1)));
                binding.pair = pair;
                record.add(binding);
            }
            add(record);
        }
    }

    // an attribute type left as a BytesValue is read by ObjectIdentifier itself
    private static ObjectIdentifier toOid(Asn1Object type) {
        if (type instanceof ObjectIdentifier)
            return (ObjectIdentifier) type;
        // The cast assumes this node's value is its content octets; any other value throws
        // ClassCastException.
        final byte[] content = (byte[]) type.getValue();
        try {
            // An anonymous subclass lets its initializer run readFrom on itself, so the content is
            // decoded as an OID; an IOException surfaces as FactoryException.
            return new ObjectIdentifier() {
                {
                    readFrom(content.length, new ByteArrayInputStream(content));
                }
            };
        } catch (IOException e) {
            throw new FactoryException(e);
        }
    }

    // the text of a string value left as a BytesValue; any other value as it is
    private static Object toText(Asn1Object value) {
        Object content = value.getValue();
        if (!(value instanceof BytesValue) || !(content instanceof byte[]))
            return value;
        // Tag 30 (BMPString) decodes as UTF-16BE, tag 28 (UniversalString) as UTF-32BE, and every
        // other tag as UTF-8. For example, content 00 41 under tag 30 gives "A".
        int code = ((BytesValue) value).getType().getCode();
        return new String((byte[]) content, code == 30 ? StandardCharsets.UTF_16BE
                : code == 28 ? Charset.forName("UTF-32BE") : StandardCharsets.UTF_8);
    }

    public void add(Record record) {
        records.addElement(record);
    }

    public Asn1Object encode() {
        Asn1Sequence name = new Asn1Sequence();
        for (int i = 0; i < records.size(); i++) {
            Vector bindings = ((Record) records.elementAt(i)).bindings;
            // Sorting writes a record's bindings in the order of their encodings, whatever order
            // they were added in, so equals does not depend on that order.
            StrictNodeList set = new StrictNodeList(true);
            for (int j = 0; j < bindings.size(); j++) {
                Binding binding = (Binding) bindings.elementAt(j);
                // A pair kept from decoding is reused as it is, so its decoded type and string tag
                // survive.
                if (binding.pair != null) {
                    set.add(binding.pair);
                    continue;
                }
                Asn1Sequence pair = new Asn1Sequence();
                pair.add(binding.oid);
                // New text becomes a Token when Token.isValidName accepts it, and a UTF8String
                // otherwise; a value that is not a String must already be an Asn1Object, or the
                // cast fails.
                String text = binding.value instanceof String ? (String) binding.value : null;
                pair.add(text == null ? (Asn1Object) binding.value
                        : Token.isValidName(text) ? new Token(text) : new StringValue2(text));
                set.add(pair);
            }
            name.add(set);
        }
        return name;
    }

    /**
     * An IOException from encoding is wrapped in the unchecked FactoryException, which then
     * escapes equals and hashCode.
     */
    private byte[] getEncoded() {
        try {
            return encode().getEncoded();
        } catch (IOException e) {
            throw new FactoryException(e);
        }
    }

    /**
     * Two names are equal exactly when their encodings match byte for byte; each call encodes both
     * names afresh.
     */
    public boolean equals(Object other) {
        return other instanceof RecordSet
                && Arrays.equals(getEncoded(), ((RecordSet) other).getEncoded());
    }

    public int hashCode() {
        return Arrays.hashCode(getEncoded());
    }

    /** The name as text, the last record first: type=value, joined by ',' and '+'. */
    public String getName() {
        StringBuffer buffer = new StringBuffer();
        for (int i = records.size() - 1; i >= 0; i--) {
            Vector bindings = ((Record) records.elementAt(i)).bindings;
            for (int j = 0; j < bindings.size(); j++) {
                Binding binding = (Binding) bindings.elementAt(j);
                // An Asn1Object value prints through its getValue, and a String prints as itself.
                Object value = binding.value instanceof Asn1Object
                        ? ((Asn1Object) binding.value).getValue() : binding.value;
                // Bindings within one record are joined by '+'. A ',' comes before the first
                // binding of every record after the first one printed. For example, records a=1
                // then b=2 print as b=2,a=1.
                buffer.append(j > 0 ? "+" : i < records.size() - 1 ? "," : "");
                buffer.append(binding.oid.getLabel()).append('=').append(value);
            }
        }
        return buffer.toString();
    }

    public String toString() {
        return getName();
    }
}
