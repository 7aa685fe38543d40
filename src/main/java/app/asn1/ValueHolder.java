/*
 * Contract for reading and replacing one Asn1Object, where either call may fail with
 * DecodeException.
 */
package app.asn1;

public interface ValueHolder {
    Asn1Object getValue() throws DecodeException;

    void setValue(Asn1Object object) throws DecodeException;
}
