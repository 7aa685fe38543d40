/*
 * Wraps one X.509 CRL, parsed by the JDK factory at construction, and forwards each X509CRL method
 * to it unchanged. Unlike the certificate wrapper, it passes the issuer principal through without
 * converting it. The delegate is final and set only in the constructor, so every answer comes from
 * the same parsed list.
 */
package certificates;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

/**
 * One X.509 CRL, parsed by the JDK's own factory (never the application's:
 * that one builds this class) and answered from it.
 */
public class CrlImpl extends X509CRL {
  private final X509CRL crl;

  public CrlImpl(final InputStream in) throws IOException {
    try {
      // generateCRL reads one CRL and leaves the stream open. A missing provider and unreadable
      // input both arrive as GeneralSecurityException and are rethrown as an IOException that
      // keeps the cause.
      this.crl = (X509CRL) CertificateFactory.getInstance("X.509", "SUN").generateCRL(in);
    } catch (GeneralSecurityException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  public byte[] getEncoded() throws CRLException {
    return this.crl.getEncoded();
  }

  public void verify(final PublicKey key) throws CRLException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    this.crl.verify(key);
  }

  public void verify(final PublicKey key, final String sigProvider) throws CRLException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    this.crl.verify(key, sigProvider);
  }

  public int getVersion() {
    return this.crl.getVersion();
  }

  /**
   * Returns the JDK's principal as is, so it is a different type from the RecordSet that
   * CertificateImpl.getIssuerDN returns; comparing the two needs a conversion first.
   */
  public Principal getIssuerDN() {
    return this.crl.getIssuerDN();
  }

  public Date getThisUpdate() {
    return this.crl.getThisUpdate();
  }

  /**
   * The JDK returns null when the CRL carries no nextUpdate field, so callers must allow for a
   * missing date.
   */
  public Date getNextUpdate() {
    return this.crl.getNextUpdate();
  }

  /**
   * Gives null when the serial number is not on the list, so a null result means the serial is not
   * listed rather than that an error occurred.
   */
  public X509CRLEntry getRevokedCertificate(final BigInteger serialNumber) {
    return this.crl.getRevokedCertificate(serialNumber);
  }

  /**
   * Per the X509CRL contract, this is null rather than an empty set when the CRL lists no revoked
   * certificates.
   */
  public Set getRevokedCertificates() {
    return this.crl.getRevokedCertificates();
  }

  public byte[] getTBSCertList() throws CRLException {
    return this.crl.getTBSCertList();
  }

  public byte[] getSignature() {
    return this.crl.getSignature();
  }

  public String getSigAlgName() {
    return this.crl.getSigAlgName();
  }

  public String getSigAlgOID() {
    return this.crl.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return this.crl.getSigAlgParams();
  }

  public String toString() {
    return this.crl.toString();
  }

  /**
   * The check is left entirely to the wrapped CRL, so it sees the certificate exactly as the
   * caller passed it.
   */
  public boolean isRevoked(final Certificate cert) {
    return this.crl.isRevoked(cert);
  }

  public boolean hasUnsupportedCriticalExtension() {
    return this.crl.hasUnsupportedCriticalExtension();
  }

  public Set getCriticalExtensionOIDs() {
    return this.crl.getCriticalExtensionOIDs();
  }

  public Set getNonCriticalExtensionOIDs() {
    return this.crl.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(final String oid) {
    return this.crl.getExtensionValue(oid);
  }
}
