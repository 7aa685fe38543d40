package app.asn1.records;

import app.armor.FactoryException;
import app.asn1.Asn1Object;
import app.asn1.Asn1Sequence;
import app.asn1.ObjectIdentifier;
import app.asn1.StrictNodeList;
import app.asn1.Token;

import java.io.IOException;
import java.security.Principal;
import java.util.Arrays;
import java.util.Vector;

/**
 * A distinguished name: SEQUENCE OF SET OF SEQUENCE { OID, value }.
 */
public class RecordSet implements Principal {
    Vector records = new Vector();

    public RecordSet() {
    }

    /** Reads a name from its decoded (typed) form. */
    public RecordSet(Asn1Object name) {
        for (int i = 0; i < name.size(); i++) {
            Asn1Object set = name.elementAt(i);
            Record record = new Record();
            for (int j = 0; j < set.size(); j++) {
                Asn1Object pair = set.elementAt(j);
                record.add(new Binding((ObjectIdentifier) pair.elementAt(0), pair.elementAt(1)));
            }
            add(record);
        }
    }

    public void add(Record record) {
        records.addElement(record);
    }

    public Asn1Object encode() {
        Asn1Sequence name = new Asn1Sequence();
        for (int i = 0; i < records.size(); i++) {
            Vector bindings = ((Record) records.elementAt(i)).bindings;
            StrictNodeList set = new StrictNodeList(true);
            for (int j = 0; j < bindings.size(); j++) {
                Binding binding = (Binding) bindings.elementAt(j);
                Asn1Sequence pair = new Asn1Sequence();
                pair.add(binding.oid);
                pair.add(binding.value instanceof String
                        ? new Token((String) binding.value) : (Asn1Object) binding.value);
                set.add(pair);
            }
            name.add(set);
        }
        return name;
    }

    private byte[] getEncoded() {
        try {
            return encode().getEncoded();
        } catch (IOException e) {
            throw new FactoryException(e);
        }
    }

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
                Object value = binding.value instanceof Asn1Object
                        ? ((Asn1Object) binding.value).getValue() : binding.value;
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
