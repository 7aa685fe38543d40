/*
 * Certificate error that also carries an identifier for the failure detail and a validity flag,
 * both set only by the constructor and read through getters.
 */
package certificates;

import app.asn1.ObjectIdentifier;

public class CertificateValidationException extends
    CertificateGeneralException {
  boolean valid;
  ObjectIdentifier details;
  public static int code;

  public boolean getValid() {
    return this.valid;
  }

  public ObjectIdentifier getDetails() {
    return this.details;
  }

  public CertificateValidationException(final ObjectIdentifier details,
      boolean valid, final String str) {
    super(str);
    this.details = details;
    this.valid = valid;
  }
}
