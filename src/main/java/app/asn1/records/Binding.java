package app.asn1.records;

import app.asn1.Asn1Object;
import app.asn1.ObjectIdentifier;

/**
 * One attribute of a name: its type and its value (a String or an Asn1Object).
 */
public class Binding {
    ObjectIdentifier oid;
    Object value;
    // the SEQUENCE { type, value } this was read from, if any: it encodes as read
    Asn1Object pair;

    public Binding(ObjectIdentifier oid, Object value) {
        this.oid = oid;
        this.value = value;
    }
}
