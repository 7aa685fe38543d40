/*
 * Checks the provider's X.509 CertificateFactory against the JDK's own factory: one certificate
 * must match the JDK's reading in encoding, names, serial, validity and signature checks. It also
 * reads two certificates from a PKCS#7 bundle, from bare DER bytes placed back to back and from
 * PEM text, answers revocation through CRLs and refuses malformed input. res loads fixtures from
 * the /certs classpath folder, in wraps bytes as a stream, and jdk parses with the default
 * provider as the reference.
 */
package certificates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.armor.ByteUtil;
import app.asn1.records.RecordSet;
import app.parsing.CertificateStoreReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** X.509 certificates and CRLs through the provider's CertificateFactory. */
public class CertificateFactoryTest {

    static byte[] res(String name) throws IOException {
        // getResourceAsStream gives null for a missing fixture, which then fails here as a
        // NullPointerException; try-with-resources closes the stream.
        try (InputStream in = CertificateFactoryTest.class.getResourceAsStream("/certs/" + name)) {
            return in.readAllBytes();
        }
    }

    static InputStream in(byte[] b) {
        return new ByteArrayInputStream(b);
    }

    /**
     * b follows a directly: 3 bytes and 2 bytes give 5, with b starting at index 3.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static CertificateFactory factory() throws Exception {
        // The provider instance is passed straight to getInstance, so it is used without being
        // registered.
        return CertificateFactory.getInstance("X.509", new app.crypto.CryptoProvider());
    }

    private static X509Certificate jdk(String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in(res(name)));
    }

    /** The encodings of a collection of CertificateImpl objects. */
    private static Set<String> encodings(Collection<? extends Certificate> certs) throws Exception {
        // Byte arrays lack value equality, so encodings are compared as Base64 strings in a set,
        // which also ignores order.
        Set<String> s = new HashSet<String>();
        for (Certificate c : certs) {
            assertTrue(c instanceof CertificateImpl);
            s.add(Base64.getEncoder().encodeToString(c.getEncoded()));
        }
        return s;
    }

    @Test
    public void generateCertificateMatchesTheJdkAndVerifies() throws Exception {
        X509Certificate expected = jdk("a.der");
        Certificate c = factory().generateCertificate(in(res("a.der")));
        assertTrue(c instanceof CertificateImpl);
        X509Certificate x = (X509Certificate) c;
        // The provider must re-emit exactly the bytes the JDK reads from the same file.
        assertArrayEquals(expected.getEncoded(), x.getEncoded());
        // issuer and subject are RecordSets that encode as read and show their values as text
        assertArrayEquals(expected.getSubjectX500Principal().getEncoded(), ((RecordSet) x.getSubjectDN()).encode().getEncoded());
        // Only the suffix is checked, so the text of the attribute name before "=" does not
        // matter.
        assertTrue(x.getIssuerDN().getName(), x.getIssuerDN().getName().endsWith("=Test CA"));
        assertEquals(BigInteger.valueOf(2), x.getSerialNumber());
        assertEquals(expected.getNotBefore(), x.getNotBefore());
        assertEquals(expected.getNotAfter(), x.getNotAfter());
        // Verifying with the CA's key must pass, and with another certificate's key must throw
        // SignatureException.
        x.verify(jdk("ca.der").getPublicKey());
        try {
            x.verify(jdk("b.der").getPublicKey());
            fail("verified with a key that did not sign it");
        } catch (SignatureException e) {
            // expected
        }
    }

    @Test
    public void generateCertificatesReadsEachFormat() throws Exception {
        Set<String> both = new HashSet<String>();
        // The expected set comes from the raw fixture bytes, so each format must give back the
        // very same DER.
        both.add(Base64.getEncoder().encodeToString(res("a.der")));
        both.add(Base64.getEncoder().encodeToString(res("b.der")));
        CertificateFactory f = factory();
        assertEquals(both, encodings(f.generateCertificates(in(res("bundle.p7b")))));
        assertEquals(both, encodings(f.generateCertificates(in(concat(res("a.der"), res("b.der"))))));
        assertEquals(both, encodings(f.generateCertificates(in(res("two.pem")))));
    }

    /** The factory's order means something only if each reader refuses what a later one reads. */
    @Test
    public void eachReaderRefusesTheLaterFormats() throws Exception {
        try {
            // Back-to-back DER certificates must make the bundle reader throw IOException while it
            // is being built.
            new CertificateStoreReader(in(concat(res("a.der"), res("b.der"))));
            fail("bare certificates taken for a PKCS#7 bundle");
        } catch (IOException e) {
            // expected
        }
        try {
            // PEM text must make the DER reader throw IOException.
            ByteUtil.readCertificates(in(res("two.pem")));
            fail("PEM text taken for DER");
        } catch (IOException e) {
            // expected
        }
    }

    @Test
    public void crlsAnswerIsRevoked() throws Exception {
        CertificateFactory f = factory();
        Certificate a = f.generateCertificate(in(res("a.der")));
        Certificate b = f.generateCertificate(in(res("b.der")));
        List<CRL> crls = new ArrayList<CRL>();
        // One CRL read alone, plus the lists from the DER file and from the bundle, must come to
        // three CRLs in all.
        crls.add(f.generateCRL(in(res("crl.der"))));
        crls.addAll(f.generateCRLs(in(res("crl.der"))));
        crls.addAll(f.generateCRLs(in(res("bundle.p7b"))));
        assertEquals(3, crls.size());
        // Every CRL, whatever its source, must count b as revoked and a as not.
        for (CRL crl : crls) {
            assertTrue(crl instanceof CrlImpl);
            assertTrue(crl.isRevoked(b));
            assertFalse(crl.isRevoked(a));
        }
    }

    @Test
    public void garbageIsRefused() throws Exception {
        byte[] a = res("a.der");
        // Dropping the last 10 bytes leaves a certificate whose encoding ends early.
        byte[] truncated = new byte[a.length - 10];
        System.arraycopy(a, 0, truncated, 0, truncated.length);
        CertificateFactory f = factory();
        // Each malformed input is tried against all four methods, each with a fresh stream;
        // certificate methods must throw CertificateException and CRL methods CRLException.
        for (byte[] garbage : new byte[][] {"not a certificate".getBytes("US-ASCII"), truncated}) {
            try {
                f.generateCertificate(in(garbage));
                fail();
            } catch (CertificateException e) {
                // expected
            }
            try {
                f.generateCertificates(in(garbage));
                fail();
            } catch (CertificateException e) {
                // expected
            }
            try {
                f.generateCRL(in(garbage));
                fail();
            } catch (CRLException e) {
                // expected
            }
            try {
                f.generateCRLs(in(garbage));
                fail();
            } catch (CRLException e) {
                // expected
            }
        }
    }
}
