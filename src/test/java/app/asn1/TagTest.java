/*
 * Exercises Tag's registry, which maps tags to classes, and its helpers. The helpers build a value
 * from a tag, wrap ValueHolder arrays in a sequence or set, and read a decoded sequence back into
 * holders. Registrations are static state. helpersBuildAndReadRegisteredTypes calls
 * ByteDecoderTest.registerTypes before using them, and the context test registers its own tags
 * before decoding.
 */
package app.asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.util.HexFormat;
import org.junit.Test;

public class TagTest {

    /**
     * Holder.class is handed to toValueHolders, which returns an array of this component type. The
     * class and its no-argument constructor are public so it can be created from the class alone.
     */
    public static class Holder implements ValueHolder {
        Asn1Object value;

        public Holder() {
        }

        Holder(Asn1Object value) {
            this.value = value;
        }

        public Asn1Object getValue() {
            return value;
        }

        public void setValue(Asn1Object value) {
            this.value = value;
        }
    }

    @Test
    public void helpersBuildAndReadRegisteredTypes() throws Exception {
        ByteDecoderTest.registerTypes();
        Asn1Object seven = Tag.createWith(Tag.TAG_2, BigInteger.valueOf(7));
        assertEquals("020107", HexFormat.of().formatHex(seven.getEncoded()));

        ValueHolder[] holders = {new Holder(seven), new Holder(new NullValue())};
        // openFrom wraps the holders' values in a SEQUENCE (30) and openStream in a SET (31). Both
        // keep 020107 before 0500 here.
        assertEquals("30050201070500", HexFormat.of().formatHex(Tag.openFrom(holders).getEncoded()));
        assertEquals("31050201070500", HexFormat.of().formatHex(Tag.openStream(holders).getEncoded()));
        // A null holder array gives an empty set, 3100, and no exception.
        assertEquals("3100", HexFormat.of().formatHex(Tag.openStream(null).getEncoded()));

        // The encoded sequence is decoded again, and its two children come back in order as Holder
        // instances holding 7 and a NullValue.
        Asn1Object decoded = ByteDecoder.decode(Tag.openFrom(holders).getEncoded());
        ValueHolder[] read = Tag.toValueHolders(decoded, Holder.class);
        assertSame(Holder.class, read.getClass().getComponentType());
        assertEquals(2, read.length);
        assertEquals(BigInteger.valueOf(7), read[0].getValue().getValue());
        assertSame(NullValue.class, read[1].getValue().getClass());
    }

    @Test
    public void unregisteredTagsCannotBeCreated() {
        // Tag's own registrations name hidden classes: they load as null and are skipped
        assertThrows(InstantiationException.class, () -> Tag.create(Tag.TAG_30));
    }

    @Test
    public void contextTagIsTheTagReadAndChangesNoOther() throws Exception {
        // Tag number 3 with class 128 (context-specific) has no registration yet, so create fails.
        assertThrows(InstantiationException.class, () -> Tag.create(new Tag(3, "", 128)));
        Tag.register(new Tag(0, "", 128), Asn1Sequence.class);
        Tag.register(Tag.TAG_2, BigIntegerValue.class);
        // a3 is a constructed context tag 3 wrapping 020105. Re-encoding gives the same bytes, and
        // a new Asn1Sequence still encodes as 30, so the context registration left the universal
        // sequence tag alone.
        Asn1Object decoded = ByteDecoder.decode(HexFormat.of().parseHex("a303020105"));
        assertEquals("a303020105", HexFormat.of().formatHex(decoded.getEncoded()));
        assertEquals("3000", HexFormat.of().formatHex(new Asn1Sequence().getEncoded()));
    }
}
