/*
 * Tests CertificateStore, which keeps certificates under StoreKey entries, using DER certificates
 * loaded from test resources. One run of calls covers adding, duplicate refusal, issuer matching,
 * removing single certificates and removing whole entries.
 */
package app.cert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.security.pki.StoreKey;
import certificates.CertificateImpl;

import java.io.InputStream;

import org.junit.Test;

public class CertificateStoreTest {

    private static CertificateImpl cert(String name) throws Exception {
        // try-with-resources closes the resource stream once the certificate has been read.
        try (InputStream in = CertificateStoreTest.class.getResourceAsStream("/certs/" + name)) {
            return new CertificateImpl(in);
        }
    }

    @Test
    public void addMatchAndRemove() throws Exception {
        CertificateImpl ca = cert("ca.der");
        CertificateImpl a = cert("a.der");
        CertificateImpl b = cert("b.der");
        CertificateStore store = new CertificateStore();
        StoreKey key = new StoreKey(new byte[] {1, 2});
        assertTrue(store.addCertificate(key, b));
        // A second StoreKey built from the same bytes reaches the same entry, so keys compare by
        // content.
        assertTrue(store.addCertificate(new StoreKey(new byte[] {1, 2}), ca));
        // A fresh load of ca.der is refused, so duplicates are found by certificate content, not
        // by object identity.
        assertFalse(store.addCertificate(key, cert("ca.der")));
        // With ca as the second certificate the match holds, with b it fails, and a key with other
        // bytes finds no entry.
        assertTrue(store.hasIssuerMatch(key, a, ca));
        assertFalse(store.hasIssuerMatch(key, a, b));
        assertFalse(store.hasIssuerMatch(new StoreKey(new byte[] {1}), a, ca));
        // removing the first of two keeps the second
        assertTrue(store.removeCertificate(key, b));
        assertFalse(store.removeCertificate(key, b));
        assertTrue(store.hasIssuerMatch(key, a, ca));
        // removing the last one drops the entry
        assertTrue(store.removeCertificate(key, ca));
        // After its last certificate is removed the entry is gone, so removeEntry finds nothing.
        // An entry removed whole takes its certificate with it, so the later removeCertificate
        // fails.
        assertFalse(store.removeEntry(key));
        assertTrue(store.addCertificate(key, a));
        assertTrue(store.removeEntry(key));
        assertFalse(store.removeCertificate(key, a));
    }
}
