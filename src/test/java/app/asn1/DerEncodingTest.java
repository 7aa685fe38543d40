/*
 * Checks that the ASN.1 value classes write DER bytes by comparing each getEncoded result, as
 * lowercase hex, against a fixed tag, length and content string. Values are encoded alone, nested
 * in sequences and sets, and with long contents to check the length octets. The last test loads
 * the static OID table and shows what a dotted OID string leads to.
 */
package app.asn1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.math.BigInteger;
import java.util.HexFormat;
import org.junit.Test;

public class DerEncodingTest {

    /**
     * HexFormat.of() writes lowercase hex with no separators, so every expected string is a run of
     * lowercase pairs such as "020107".
     */
    static String hex(Asn1Object o) throws Exception {
        return HexFormat.of().formatHex(o.getEncoded());
    }

    @Test
    public void valuesEncodeToDer() throws Exception {
        // 128 needs a leading zero byte to stay positive in two's complement, giving tag 02,
        // length 02 and content 00 80. -32769 takes three bytes, ff 7f ff.
        assertEquals("02020080", hex(new BigIntegerValue(128)));
        assertEquals("0203ff7fff", hex(new BigIntegerValue(BigInteger.valueOf(-32769))));
        // IntegerValue writes tag 0a (ENUMERATED) with the same minimal two's-complement content,
        // so -129 becomes ff 7f and 128 becomes 00 80.
        assertEquals("0a02ff7f", hex(new IntegerValue(-129)));
        assertEquals("0a020080", hex(new IntegerValue(128)));
        assertEquals("0a0100", hex(new IntegerValue(0)));
        assertEquals("0101ff", hex(new BooleanValue(true)));
        assertEquals("010100", hex(new BooleanValue(false)));
        assertEquals("0500", hex(new NullValue()));
        // The first content byte counts the unused bits. "1011" fills four of eight bits, so 04
        // comes before b0.
        assertEquals("030204b0", hex(new BitString("1011")));
        assertEquals("130454657374", hex(new Token("Test")));
        assertEquals("170d3939313233313233353935395a", hex(new TextValue("991231235959Z")));
        assertEquals("180f31393939313233313233353935395a", hex(new StringValue("19991231235959Z")));
        // é is two UTF-8 bytes, c3 a9, so the length is 02 even though the string holds one char.
        assertEquals("0c02c3a9", hex(new StringValue2("\u00e9")));

        Asn1Sequence seq = new Asn1Sequence();
        seq.add(new BigIntegerValue(5));
        seq.add(new NullValue());
        // Sequence content is the child encodings joined: 020105 plus 0500 is five bytes, so the
        // length is 05.
        assertEquals("30050201050500", hex(seq));
        Asn1Sequence outer = new Asn1Sequence();
        outer.add(seq);
        outer.add(new BooleanValue(true));
        // The inner sequence's seven bytes plus the boolean's three give an outer length of 0a.
        assertEquals("300a300502010505000101ff", hex(outer));

        // a strict SET is sorted by encoding (DER SET OF), a plain one keeps its order
        StrictNodeList strict = new StrictNodeList(true);
        StrictNodeList plain = new StrictNodeList(false);
        strict.add(new NullValue());
        strict.add(new BigIntegerValue(5));
        plain.add(new NullValue());
        plain.add(new BigIntegerValue(5));
        assertEquals("31050201050500", hex(strict));
        assertEquals("31050500020105", hex(plain));
        assertEquals("3100", hex(new StrictNodeList(true)));
    }

    @Test
    public void longContentUsesLongLengthForm() throws Exception {
        // 200 is over 127, so the length takes the long form: 81 flags one length byte, then c8.
        // 300 needs two length bytes, 82 01 2c.
        assertEquals("1381c8" + "61".repeat(200), hex(new Token("a".repeat(200))));
        assertEquals("1382012c" + "61".repeat(300), hex(new Token("a".repeat(300))));
        // 127 is the largest short-form length (7f). 128 switches to 81 80.
        assertEquals("0c7f" + "62".repeat(127), hex(new StringValue2("b".repeat(127))));
        assertEquals("0c8180" + "62".repeat(128), hex(new StringValue2("b".repeat(128))));
    }

    @Test
    public void oidTableLoadsButDottedOidsCannotBeEncoded() throws Exception {
        // Reading these fields forces the static table to load. assertSame shows that two of its
        // entries hold one shared instance.
        assertNotNull(ObjectIdentifier.wellKnownOid01);
        assertNotNull(ObjectIdentifier.wellKnownOid92);
        assertSame(ObjectIdentifier.wellKnownOid61, ObjectIdentifier.wellKnownOid10);
        // the arc separator is a hidden string: a dotted OID is one unparsable arc
        assertThrows(NumberFormatException.class, () -> ObjectIdentifier.fromOid("2.5.4.3").getEncoded());
    }
}
