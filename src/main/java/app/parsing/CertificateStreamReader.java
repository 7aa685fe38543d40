/*
 * Wraps the stream once in ArmorInputStream at construction, and readCertificates hands that
 * wrapped stream to ByteUtil to build the certificate array.
 */
package app.parsing;

import app.armor.ArmorInputStream;
import app.armor.ByteUtil;
import certificates.CertificateImpl;

import java.io.IOException;
import java.io.InputStream;

/** PEM text: one certificate for each armoured block. */
public class CertificateStreamReader {
  private final InputStream in;

  public CertificateStreamReader(final InputStream in) throws IOException {
    this.in = new ArmorInputStream(in);
  }

  public CertificateImpl[] readCertificates() throws IOException {
    return ByteUtil.readCertificates(this.in);
  }
}
