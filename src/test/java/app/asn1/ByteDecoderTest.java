/*
 * Tests ByteDecoder on DER and BER bytes written as hex. With no tag classes registered, every
 * value comes back as a BytesValue that keeps its tag code, its class bits and its exact bytes.
 * With registerTypes, each registered tag gives its own class, which re-encodes to the same bytes
 * and value. Truncated input must throw EOFException, and other malformed input must throw
 * DecodeException. Tag.register is global, so the untyped test loads ByteDecoder through a fresh
 * class loader and calls it by reflection.
 */
package app.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.EOFException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HexFormat;
import org.junit.Test;

public class ByteDecoderTest {

    static byte[] bytes(String hex) {
        return HexFormat.of().parseHex(hex);
    }

    /**
     * Maps each tag constant to its value class. The method is public and static so
     * ExpressionParserTest can reuse it, and each typed test calls it itself because JUnit does
     * not fix the order of tests.
     */
    public static void registerTypes() {
        Tag.register(Tag.TAG_1, BooleanValue.class);
        Tag.register(Tag.TAG_2, BigIntegerValue.class);
        Tag.register(Tag.TAG_3, BitString.class);
        Tag.register(Tag.TAG_5, NullValue.class);
        Tag.register(Tag.TAG_6, ObjectIdentifier.class);
        Tag.register(Tag.TAG_10, IntegerValue.class);
        Tag.register(Tag.TAG_12, StringValue2.class);
        Tag.register(Tag.TAG_16, Asn1Sequence.class);
        Tag.register(Tag.TAG_17, StrictNodeList.class);
        Tag.register(Tag.TAG_19, Token.class);
        Tag.register(Tag.TAG_23, TextValue.class);
        Tag.register(Tag.TAG_24, StringValue.class);
        Tag.register(Tag.TAG_28, Packed.class);
    }

    // Registrations are global to the JVM: untyped decoding runs on a fresh copy of the classes.
    static Object invoke(Object target, String method, Object arg) throws Exception {
        // When the target is a Class, the call is static and Method.invoke ignores the target
        // object.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        // An Integer argument is looked up as int so that elementAt(int) is found; any other
        // argument is looked up by its exact runtime class, such as byte[] for decode.
        return arg == null ? c.getMethod(method).invoke(target)
                : c.getMethod(method, arg.getClass() == Integer.class ? int.class : arg.getClass()).invoke(target, arg);
    }

    @Test(timeout = 10000)
    public void unregisteredTagsDecodeToBytesValuesThatReencode() throws Exception {
        URL main = Asn1Object.class.getProtectionDomain().getCodeSource().getLocation();
        // Its parent is the platform loader, not the application loader, so the application
        // classes are defined again from their code location, and their statics, including the tag
        // registry, start empty.
        Class decoder = new URLClassLoader(new URL[] {main}, ClassLoader.getPlatformClassLoader())
                .loadClass(ByteDecoder.class.getName());
        String[] der = {"02020080", "0a02ff7f", "0101ff", "0500", "030204b0", "130454657374", "30050201050500",
                "3100", "a003020105", "9f2a0101", "bf812a0405000500", "0481c8" + "00".repeat(200)};
        // Expected codes come from the tag bytes: a0 is context tag 0; 9f 2a uses the high form,
        // where 0x2a gives 42; bf 81 2a continues over two bytes, giving 1×128 + 42 = 170. The
        // last case, 04 81 c8, has a one-byte long-form length of 0xc8 = 200.
        int[] codes = {2, 10, 1, 5, 3, 19, 16, 17, 0, 42, 170, 4};
        // 128 is the 0x80 class bits of a context-specific tag; the constructed bit (a0 compared
        // with 9f) does not change the kind.
        int[] kinds = {0, 0, 0, 0, 0, 0, 0, 0, 128, 128, 128, 0};
        for (int i = 0; i < der.length; i++) {
            Object v = invoke(decoder, "decode", bytes(der[i]));
            // Names are compared because the decoded BytesValue comes from the fresh loader and is
            // a different Class object from this test's BytesValue.
            assertEquals(BytesValue.class.getName(), v.getClass().getName());
            Object type = invoke(v, "getType", null);
            assertEquals(der[i], codes[i], invoke(type, "getCode", null));
            assertEquals(der[i], kinds[i], invoke(type, "getKind", null));
            assertArrayEquals(der[i], bytes(der[i]), (byte[]) invoke(v, "getEncoded", null));
        }
        Object seq = invoke(decoder, "decode", bytes("30050201050500"));
        assertEquals(2, invoke(seq, "size", null));
        // 30 05 holds 02 01 05 and 05 00, so there are two elements and the first one's content is
        // the single byte 5.
        assertArrayEquals(new byte[] {5}, (byte[]) invoke(invoke(seq, "elementAt", 0), "getValue", null));
    }

    @Test(timeout = 10000)
    public void registeredTagsDecodeToEqualTypedValues() throws Exception {
        registerTypes();
        Asn1Sequence seq = new Asn1Sequence();
        seq.add(new BigIntegerValue(5));
        seq.add(new NullValue());
        // The values sit on encoding edges: 128 needs a leading zero (02 02 00 80), -32769 needs
        // three content bytes, -129 needs two and 0 needs one.
        Asn1Object[] originals = {new BigIntegerValue(128), new BigIntegerValue(BigInteger.valueOf(-32769)),
                new IntegerValue(-129), new IntegerValue(0), new BooleanValue(true), new NullValue(),
                new Token("Test"), new TextValue("991231235959Z"), new StringValue("19991231235959Z"),
                new StringValue2("Z\u00fcrich"), new Packed("AB"), seq};
        for (int i = 0; i < originals.length; i++) {
            Asn1Object decoded = ByteDecoder.decode(originals[i].getEncoded());
            assertSame(originals[i].getClass(), decoded.getClass());
            assertArrayEquals(originals[i].getEncoded(), decoded.getEncoded());
            // A sequence's value is not compared directly; its encoding has already been checked
            // on the line above.
            if (!(decoded instanceof Asn1Sequence))
                assertEquals(originals[i].getValue(), decoded.getValue());
        }
        BitString bits = (BitString) ByteDecoder.decode(bytes("030204b0"));
        // In 03 02 04 b0 the first content byte says 4 bits are unused, so 0xb0 = 10110000 keeps
        // only 1011.
        assertEquals("1011", bits.toBinaryString());
        // UniversalString: four octets a character
        assertEquals("\u0100", ByteDecoder.decode(bytes("1c0400000100")).getValue());
        // indefinite length, re-encoded in the definite form
        Asn1Object indefinite = ByteDecoder.decode(bytes("3080020105050000000000"));
        // The input opens with 30 80 and closes its contents with the 00 00 end marker. Once
        // decoded it holds two elements and is written back in the definite form 30 05.
        assertEquals(2, indefinite.size());
        assertEquals(BigInteger.valueOf(5), indefinite.elementAt(0).getValue());
        assertArrayEquals(bytes("30050201050500"), indefinite.getEncoded());
    }

    @Test(timeout = 10000)
    public void malformedInputFails() {
        registerTypes();
        // Each input stops too early: empty; a tag with no length; length 3 with no content;
        // length 5 with only 4 bytes; a sequence claiming 5 bytes that holds 3; an indefinite
        // sequence with no end marker; a high-form tag with no tag bytes; and a long-form length
        // with its length byte missing.
        String[] truncated = {"", "02", "0203", "020501020304", "3005020105", "3080020105", "1f",
                "0281"};
        for (int i = 0; i < truncated.length; i++) {
            byte[] b = bytes(truncated[i]);
            assertThrows(truncated[i], EOFException.class, () -> ByteDecoder.decode(b));
        }
        // These inputs are complete but invalid: a five-byte length; a length of 0xffffffff; an
        // indefinite length on a primitive INTEGER; an end marker 00 followed by 01 instead of 00;
        // and an inner element longer than the two bytes its SEQUENCE or context tag declares.
        String[] malformed = {"02850100000000", "0284ffffffff", "0280", "3080020105000100", "3002020105",
                "a002020105"};
        for (int i = 0; i < malformed.length; i++) {
            byte[] b = bytes(malformed[i]);
            assertThrows(malformed[i], DecodeException.class, () -> ByteDecoder.decode(b));
        }
    }
}
