package app.parsing;

import app.armor.ByteUtil;
import certificates.CertificateImpl;
import certificates.CrlImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A PKCS#7 bundle of certificates and CRLs, read with the JDK's own factory.
 * Anything that is not a PKCS#7 bundle is refused when the reader is made.
 */
public class CertificateStoreReader {
  private final byte[] data;
  private final CertificateFactory factory;
  private final List certificates;

  public CertificateStoreReader(final InputStream in) throws IOException {
    this.data = ByteUtil.readAll(in);
    try {
      this.factory = CertificateFactory.getInstance("X.509", "SUN");
      // the JDK reads bare certificates too: only a PKCS#7 bundle makes a PKCS7 path, which holds its certificates
      this.certificates = this.factory.generateCertPath(new ByteArrayInputStream(this.data), "PKCS7").getCertificates();
    } catch (GeneralSecurityException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public CertificateImpl[] readCertificates() throws IOException {
    try {
      final CertificateImpl[] certs = new CertificateImpl[this.certificates.size()];
      for (int i = 0; i < certs.length; i++) {
        certs[i] = new CertificateImpl(new ByteArrayInputStream(((Certificate) this.certificates.get(i)).getEncoded()));
      }
      return certs;
    } catch (GeneralSecurityException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public CrlImpl[] readCrls() throws IOException {
    try {
      final Collection c = this.factory.generateCRLs(new ByteArrayInputStream(this.data));
      final CrlImpl[] crls = new CrlImpl[c.size()];
      final Iterator it = c.iterator();
      for (int i = 0; i < crls.length; i++) {
        crls[i] = new CrlImpl(new ByteArrayInputStream(((X509CRL) it.next()).getEncoded()));
      }
      return crls;
    } catch (GeneralSecurityException e) {
      throw new IOException(e.getMessage(), e);
    }
  }
}
