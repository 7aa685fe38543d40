/*
 * Tests CertId, which pairs an issuer name with a serial number. The tests check its DER encoding
 * byte for byte, decoding it back, equality and matching against certificates the provider reads.
 * They also check that CertIdList keeps one running SHA-256 digest per CertificateId, fed by
 * direct updates or by a wrapped stream.
 */
package security.ocsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.asn1.BigIntegerValue;
import app.asn1.ByteDecoder;
import app.asn1.ObjectIdentifier;
import app.asn1.Tag;
import app.asn1.records.Binding;
import app.asn1.records.Record;
import app.asn1.records.RecordSet;
import app.asn1.x509.CertificateId;
import app.crypto.CryptoProvider;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import org.junit.Test;

public class CertIdTest {

    @Test
    public void certIdEncodesAndReadsBack() throws Exception {
        // One Record holding one Binding of an OID and a string, placed in a RecordSet, makes a
        // one-attribute issuer name.
        Record cn = new Record();
        cn.add(new Binding(ObjectIdentifier.wellKnownOid89, "Test CA"));
        RecordSet issuer = new RecordSet();
        issuer.add(cn);
        CertId id = new CertId(issuer, BigInteger.valueOf(4711));
        byte[] der = id.encode().getEncoded();
        // HexFormat prints lowercase hex without separators, so the string is the complete
        // encoding: outer header, then the name, then the serial.
        assertEquals("3015" + "300f310d300b0600130754657374204341" + "02021267", HexFormat.of().formatHex(der));
        // the name stays untyped (BytesValue nodes); the serial needs its type
        Tag.register(Tag.TAG_2, BigIntegerValue.class);
        CertId back = new CertId(ByteDecoder.decode(der));
        // Equal ids must also hash alike; changing only the serial breaks equality.
        assertEquals(id, back);
        assertEquals(id.hashCode(), back.hashCode());
        assertFalse(id.equals(new CertId(issuer, BigInteger.valueOf(4712))));
        assertTrue(back.toString().contains("4711"));
    }

    private static X509Certificate cert(String name) throws Exception {
        try (InputStream in = CertIdTest.class.getResourceAsStream("/certs/" + name)) {
            // The provider's reader is used so that getSubjectDN returns a RecordSet, as the cast
            // below needs.
            return (X509Certificate) CertificateFactory.getInstance("X.509", new CryptoProvider()).generateCertificate(in);
        }
    }

    @Test
    public void certIdOfACertificateReadByTheProvider() throws Exception {
        X509Certificate ca = cert("ca.der");
        X509Certificate a = cert("a.der");
        CertId id = new CertId(a);
        String issuer = HexFormat.of().formatHex(a.getIssuerX500Principal().getEncoded());
        // 0x17 is 23 bytes, the issuer encoding plus the 3-byte encoding of serial 2, so the
        // fixture's issuer must encode to 20 bytes.
        assertEquals("30" + "17" + issuer + "020102", HexFormat.of().formatHex(id.encode().getEncoded()));
        assertTrue(id.matches(a));
        assertFalse(id.matches(cert("b.der")));
        // other.der has the same serial as a.der, yet does not match, so matching compares more
        // than the serial.
        assertFalse(id.matches(cert("other.der")));
        assertEquals(BigInteger.TWO, cert("other.der").getSerialNumber());
        // The CA's subject equals a's issuer, so an id built from it with serial 2 equals the one
        // built from a.
        assertEquals(new CertId((RecordSet) ca.getSubjectDN(), BigInteger.TWO), id);
    }

    @Test
    public void certIdListDigestsPerCertId() throws Exception {
        CertificateId sha = new CertificateId("SHA-256", new byte[] {1}, new byte[] {2}, BigInteger.ONE);
        CertificateId other = new CertificateId("SHA-256", new byte[] {1}, new byte[] {2}, BigInteger.TEN);
        // Only sha is listed; before any update its hash reads as null.
        CertIdList list = new CertIdList(null, new CertificateId[] {sha});
        assertNull(list.getHash(sha));
        list.update(sha, new byte[] {'a', 'b'});
        // A new but equal CertificateId feeds the same digest, so the result is SHA-256 of "abc".
        list.update(new CertificateId("SHA-256", new byte[] {1}, new byte[] {2}, BigInteger.ONE), new byte[] {'c'});
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[] {'a', 'b', 'c'}), list.getHash(sha));
        assertFalse(list.contains(other));
        // An unlisted id makes getHash throw; putEntry then stores a hash that is returned
        // unchanged.
        assertThrows(NoSuchAlgorithmException.class, () -> list.getHash(other));
        list.putEntry(other, new byte[] {9});
        assertArrayEquals(new byte[] {9}, list.getHash(other));
        // a wrapped stream digests what is read through it, each time anew
        for (String data : new String[] {"xy", "z"}) {
            // The second pass yields the digest of "z" alone, so each wrapped stream starts a
            // fresh digest.
            list.wrapStream(new ByteArrayInputStream(data.getBytes()), true).readAllBytes();
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data.getBytes()), list.getHash(sha));
        }
    }
}
