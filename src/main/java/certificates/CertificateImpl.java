/*
 * Wraps one JDK X.509 certificate, parsed at construction, and forwards each X509Certificate
 * method to it unchanged, so the object can stand wherever an X509Certificate is expected and also
 * meets the store's Certificate interface. The two name getters are the only methods that do more.
 * They take the wrapped certificate's X500Principal encodings, decode them with ByteDecoder and
 * wrap the result in a RecordSet, so issuers and subjects come back as the application's own name
 * type. The delegate is final and set only in the constructor, so every getter answers from the
 * same parsed certificate.
 */
package certificates;

import app.armor.FactoryException;
import app.asn1.ByteDecoder;
import app.asn1.records.RecordSet;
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
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;
import javax.security.auth.x500.X500Principal;

/**
 * One X.509 certificate, parsed by the JDK's own factory (never the
 * application's: that one builds this class) and answered from it. Its
 * issuer and subject are RecordSets read from their encodings.
 */
public class CertificateImpl extends X509Certificate implements app.security.Certificate {
  /**
   * The parsed certificate that every method delegates to; it never changes after construction.
   */
  private final X509Certificate cert;

  public CertificateImpl(final InputStream in) throws IOException {
    try {
      // generateCertificate reads one certificate from the stream and does not close it; closing
      // the stream is left to the caller.
      this.cert = (X509Certificate) CertificateFactory.getInstance("X.509", "SUN").generateCertificate(in);
    } catch (GeneralSecurityException e) {
      // A missing provider (NoSuchProviderException) and unreadable input (CertificateException)
      // both extend GeneralSecurityException, so this one catch covers both and the caller sees a
      // single IOException that keeps the message and the cause.
      throw new IOException(e.getMessage(), e);
    }
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    this.cert.checkValidity();
  }

  public void checkValidity(final Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    this.cert.checkValidity(date);
  }

  public int getVersion() {
    return this.cert.getVersion();
  }

  public BigInteger getSerialNumber() {
    return this.cert.getSerialNumber();
  }

  /**
   * Returns a RecordSet built afresh on each call, not the JDK's own principal, so equality and
   * printing follow RecordSet rather than X500Principal.
   */
  public Principal getIssuerDN() {
    return toRecordSet(this.cert.getIssuerX500Principal());
  }

  public Principal getSubjectDN() {
    return toRecordSet(this.cert.getSubjectX500Principal());
  }

  /**
   * Turns the DER bytes of a name into a decoded ASN.1 value and wraps it. A decoding IOException
   * becomes the unchecked FactoryException because getIssuerDN and getSubjectDN declare no checked
   * exceptions. Nothing is cached, so each call decodes again.
   */
  private static RecordSet toRecordSet(final X500Principal name) {
    try {
      return new RecordSet(ByteDecoder.decode(name.getEncoded()));
    } catch (IOException e) {
      throw new FactoryException(e);
    }
  }

  public Date getNotBefore() {
    return this.cert.getNotBefore();
  }

  public Date getNotAfter() {
    return this.cert.getNotAfter();
  }

  /**
   * The to-be-signed part of the encoding, which is the part the signature in getSignature covers.
   */
  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return this.cert.getTBSCertificate();
  }

  public byte[] getSignature() {
    return this.cert.getSignature();
  }

  public String getSigAlgName() {
    return this.cert.getSigAlgName();
  }

  public String getSigAlgOID() {
    return this.cert.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return this.cert.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return this.cert.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return this.cert.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return this.cert.getKeyUsage();
  }

  public int getBasicConstraints() {
    return this.cert.getBasicConstraints();
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return this.cert.getEncoded();
  }

  public void verify(final PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    // Checks the signature against the given key and returns normally on success; any failure
    // surfaces as one of the declared exceptions from the wrapped certificate.
    this.cert.verify(key);
  }

  public void verify(final PublicKey key, final String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    this.cert.verify(key, sigProvider);
  }

  public String toString() {
    return this.cert.toString();
  }

  public PublicKey getPublicKey() {
    return this.cert.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return this.cert.hasUnsupportedCriticalExtension();
  }

  public Set getCriticalExtensionOIDs() {
    return this.cert.getCriticalExtensionOIDs();
  }

  public Set getNonCriticalExtensionOIDs() {
    return this.cert.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(final String oid) {
    return this.cert.getExtensionValue(oid);
  }
}
