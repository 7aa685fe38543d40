/*
 * Checked security exception with an optional message; the validation exception in this package
 * extends it.
 */
package certificates;

import java.security.GeneralSecurityException;

public class CertificateGeneralException extends GeneralSecurityException {
  public static int count;

  public CertificateGeneralException(final String s) {
    super(s);
  }

  public CertificateGeneralException() {
    super();
  }
}
