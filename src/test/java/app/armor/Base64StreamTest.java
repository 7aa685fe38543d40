/*
 * Tests Base64InputStream and ArmorInputStream. Inputs are built from strings through
 * ByteUtil.decodeBytes, and DER and PEM files come from /certs on the test classpath. The cases
 * cover padding and line breaks, strict and lenient handling of bad characters, and PEM text
 * holding two certificates with different line endings, alongside raw DER input.
 */
package app.armor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import app.asn1.DecodeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import org.junit.Test;

public class Base64StreamTest {

    private static InputStream in(String s) {
        // The string is turned into bytes by ByteUtil.decodeBytes, and the streams under test read
        // from that byte source.
        return new ByteArrayInputStream(ByteUtil.decodeBytes(s));
    }

    private static byte[] res(String name) throws IOException {
        // A missing resource makes getResourceAsStream return null, so the test fails with a
        // NullPointerException and not an IOException.
        try (InputStream in = Base64StreamTest.class.getResourceAsStream("/certs/" + name)) {
            return in.readAllBytes();
        }
    }

    @Test(timeout = 5000)
    public void decodesPaddingAndLineBreaks() throws IOException {
        // Lengths 0 to 7 hit every remainder modulo 3 more than once, so the cases include the
        // empty input and last groups that need no, one or two '=' characters.
        for (int n = 0; n < 8; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                // The cast wraps the value into a byte: for n = 1 and i = 0 the sum is 231, which
                // becomes -25. The bytes differ from case to case so the encoded characters vary.
                data[i] = (byte) (i * 97 + n * 31 + 200);
            }
            // A line length of 4 puts CRLF after every four characters, so each four-character
            // group sits on its own line.
            String text = new String(Base64.getMimeEncoder(4, new byte[] {'\r', '\n'}).encode(data), "US-ASCII");
            assertArrayEquals(data, ByteUtil.readAll(new Base64InputStream(in(text))));
        }
        assertArrayEquals(ByteUtil.decodeBytes("ABC"), ByteUtil.readAll(new Base64InputStream(in("QU\nJD\n"))));
    }

    @Test(timeout = 5000)
    public void invalidCharacterIsSkippedOrFailsInStrictMode() throws IOException {
        for (Base64InputStream failing : new Base64InputStream[] {new Base64InputStream(in("QU*JD"), true),
                // a short last group and padding inside a group fail in either mode
                new Base64InputStream(in("QUJ"), false), new Base64InputStream(in("QQ=A"), false)}) {
            try {
                ByteUtil.readAll(failing);
                fail();
            } catch (DecodeException e) {
                // expected
            }
        }
        // In the default mode a space between groups is skipped, so "QU JD" decodes like "QUJD".
        assertArrayEquals(ByteUtil.decodeBytes("ABC"), ByteUtil.readAll(new Base64InputStream(in("QU JD"))));
        assertArrayEquals(ByteUtil.decodeBytes("ABC"), ByteUtil.readAll(new Base64InputStream(in("QU*JD"), false)));
    }

    @Test(timeout = 5000)
    public void armorTurnsPemIntoDerAndPassesRawInput() throws IOException {
        byte[] a = res("a.der");
        byte[] b = res("b.der");
        // The two DER certificates back to back, in order; this is the output expected from the
        // two-certificate PEM file.
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        String pem = ByteUtil.encode(res("two.pem"));
        assertArrayEquals(both, ByteUtil.readAll(new ArmorInputStream(in(pem))));
        // CRLF line endings and trailing spaces before each newline must give the same bytes as
        // plain newlines.
        assertArrayEquals(both, ByteUtil.readAll(new ArmorInputStream(in(pem.replace("\n", "\r\n")))));
        assertArrayEquals(both, ByteUtil.readAll(new ArmorInputStream(in(pem.replace("\n", " \n")))));
        // Input without PEM text passes through unchanged, so raw DER comes out as it went in.
        assertArrayEquals(a, ByteUtil.readAll(new ArmorInputStream(new ByteArrayInputStream(a))));
        // a body without its header lines, whatever letter it starts with
        assertArrayEquals(ByteUtil.decodeBytes("abc"), ByteUtil.readAll(new ArmorInputStream(in("YWJj\n"))));
    }
}
