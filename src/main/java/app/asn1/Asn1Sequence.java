/*
 * A constructed value whose components encode in order under Tag.TAG_16.
 */
package app.asn1;

/**
 * SEQUENCE.
 */
public class Asn1Sequence extends Asn1EncodableVector {
    public Asn1Sequence() {
        tag = Tag.TAG_16;
    }
}
