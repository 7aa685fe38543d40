package app.security;

import java.security.Principal;

/** A certificate as the certificate store sees it: its issuer and subject. */
public interface Certificate {
  Principal getIssuerDN();

  Principal getSubjectDN();
}
