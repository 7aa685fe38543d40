package app.asn1.records;

import java.util.Vector;

/**
 * One relative distinguished name: a set of bindings.
 */
public class Record {
    Vector bindings = new Vector();

    public void add(Binding binding) {
        bindings.addElement(binding);
    }
}
