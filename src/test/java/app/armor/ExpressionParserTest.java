/*
 * Tests ExpressionParser on name text and tests RecordSet on encoding and decoding. It checks that
 * the empty name gives an empty set and that a keyword name fails. It checks that parsing a name
 * with nothing left after a trailing separator is an error. It also checks that a built two-part
 * name encodes to fixed DER bytes and decodes back equal, with the same hash code.
 */
package app.armor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.asn1.ByteDecoder;
import app.asn1.ByteDecoderTest;
import app.asn1.ObjectIdentifier;
import app.asn1.StringValue2;
import app.asn1.records.Binding;
import app.asn1.records.Record;
import app.asn1.records.RecordSet;
import java.util.HexFormat;
import org.junit.Test;

public class ExpressionParserTest {

    @Test
    public void emptyNameParsesToEmptyRecordSet() throws Exception {
        RecordSet name = new ExpressionParser("").parse();
        assertEquals(new RecordSet(), name);
        // "3000" is an empty DER SEQUENCE: tag 0x30 and length 0.
        assertEquals("3000", HexFormat.of().formatHex(name.encode().getEncoded()));
    }

    @Test
    public void keywordNameFailsOnHiddenCharacterClasses() {
        assertThrows(MessageException.class, () -> new ExpressionParser("CN=Test").parse());
    }

    @Test
    public void nameAfterATrailingSeparatorIsAParseError() {
        ExpressionParser parser = new ExpressionParser("CN=Test, ");
        // position and input are fields visible to the package, so the test can move the parser to
        // the end of its input. parseName then starts after ", " with nothing left to read.
        parser.position = parser.input.length();
        assertThrows(MessageException.class, parser::parseName);
    }

    /**
     * Builds a name of two parts: one binding first, then two bindings sharing one part. The
     * caller chooses the first value, so names that differ only in that value can be compared.
     */
    static RecordSet name(String first) {
        Record cn = new Record();
        cn.add(new Binding(ObjectIdentifier.wellKnownOid89, first));
        Record two = new Record();
        two.add(new Binding(ObjectIdentifier.wellKnownOid85, new StringValue2("Z\u00fcrich")));
        two.add(new Binding(ObjectIdentifier.wellKnownOid84, "Unit"));
        RecordSet name = new RecordSet();
        name.add(cn);
        name.add(two);
        return name;
    }

    @Test
    public void recordSetEncodesAndReadsBack() throws Exception {
        RecordSet name = name("Test");
        // In the expected hex, the outer 30 25 holds 37 bytes. The first SET (31 0a) holds one
        // 8-byte SEQUENCE: an empty OID 06 00 and a PrintableString 13 04 with "Test". The second
        // SET (31 17, 23 bytes) puts "Unit" first although it was added second, because DER sorts
        // the member encodings and 3008 comes before 300b. 0c 07 is a 7-byte UTF8String, in which
        // the ü takes two bytes.
        byte[] der = name.encode().getEncoded();
        // SEQUENCE OF SET OF SEQUENCE { OID, value }, each SET in DER order; the OIDs' arcs are hidden: empty
        assertEquals("3025" + "310a" + "3008" + "0600" + "130454657374"
                + "3117" + "3008" + "0600" + "1304556e6974" + "300b" + "0600" + "0c075ac3bc72696368",
                HexFormat.of().formatHex(der));
        // Without registered value classes the decoder returns untyped values, as ByteDecoderTest
        // shows, and these would not equal the typed original.
        ByteDecoderTest.registerTypes();
        RecordSet back = new RecordSet(ByteDecoder.decode(der));
        assertEquals(name, back);
        // Equal names must also hash the same so they can be used as keys.
        assertEquals(name.hashCode(), back.hashCode());
        assertFalse(name.equals(name("Other")));
        // Both values must appear in the printed name; their order is not checked.
        assertTrue(back.getName(), back.getName().contains("Z\u00fcrich") && back.getName().contains("Test"));
        // a String value outside PrintableString is written as a UTF8String
        RecordSet lodz = new RecordSet(ByteDecoder.decode(name("\u0141\u00f3d\u017a").encode().getEncoded()));
        // Non-Latin-1 characters must survive the round trip, which here takes the UTF8String
        // path.
        assertTrue(lodz.getName(), lodz.getName().contains("\u0141\u00f3d\u017a"));
    }
}
