/*
 * Implements a certificate factory provider that turns encoded input into certificates and CRLs.
 * Single-item methods pass the stream straight to CertificateImpl or CrlImpl and wrap an
 * IOException in a prefixed message. Collection methods buffer the whole input, try several
 * readers in a fixed order, rewind between attempts, and return the first non-null result as a
 * set. Error texts come from a two-entry table built once in the static initializer.
 */
package certificates;

import app.armor.ByteUtil;
import app.parsing.CertificateStoreReader;
import app.parsing.CertificateStreamReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Collection;
import java.util.HashSet;

public class MultiFormatCertificateFactory extends CertificateFactorySpi {
  /**
   * Index 0 prefixes single-item failure messages with the cause text; index 1 is the whole
   * message for collection failures.
   */
  private static final String[] messages;

  @SuppressWarnings("unchecked")
  private static Collection toHashSet(final Object[] array) {
    final Collection h = new HashSet();
    for (int i = 0; i < array.length; i++) {
      h.add(array[i]);
    }
    return h;
  }

  @SuppressWarnings("unchecked")
  public Collection engineGenerateCertificates(InputStream is)
      throws CertificateException {
    InputStream bais = null;
    try {
      // Buffering the entire stream lets each reader start from the first byte, even when the
      // caller's stream cannot be reset.
      byte[] buf = ByteUtil.readAll(is);
      bais = new ByteArrayInputStream(buf);
      // The mark sits at position 0 and reset returns there; ByteArrayInputStream ignores the
      // read-limit argument.
      bais.mark(bais.available());
      CertificateImpl[] certs = null;
      // Any failure of the store reader is swallowed and leaves certs null, which sends control on
      // to the next reader.
      try {
        final CertificateStoreReader storeReader = new CertificateStoreReader(bais);
        certs = storeReader.readCertificates();
      } catch (Exception e) {

      }
      if (certs == null) {
        bais.reset();
        bais.mark(bais.available());
        try {
          certs = ByteUtil.readCertificates(bais);
        } catch (Exception e) {

        }
      }
      // This last attempt is not wrapped, so its exceptions, or a null result failing inside
      // toHashSet, reach the outer catch.
      if (certs == null) {
        bais.reset();
        bais.mark(bais.available());
        final CertificateStreamReader streamReader = new CertificateStreamReader(bais);
        certs = streamReader.readCertificates();
      }
      return toHashSet(certs);
    } catch (Exception e) {
      // Every failure becomes the same fixed message; the original exception is not attached as a
      // cause.
      throw new CertificateException(messages[1]);
    } finally {
      if (bais != null) {
        try {
          bais.close();
        } catch (IOException e) {
          // ignored
        }
      }
    }
  }

  @Override
  public Certificate engineGenerateCertificate(final InputStream in)
      throws CertificateException {
    try {
      return new CertificateImpl(in);
    } catch (IOException e) {
      throw new CertificateException(
          new StringBuffer(messages[0]).append(e.getMessage()).toString());
    }
  }

  @SuppressWarnings("unchecked")
  public Collection engineGenerateCRLs(InputStream is) throws CRLException {
    InputStream bais = null;
    try {
      byte[] buf = ByteUtil.readAll(is);
      bais = new ByteArrayInputStream(buf);
      bais.mark(bais.available());
      CrlImpl[] crls = null;
      try {
        final CertificateStoreReader storeReader = new CertificateStoreReader(bais);
        crls = storeReader.readCrls();
      } catch (Exception e) {

      }
      if (crls == null) {
        bais.reset();
        bais.mark(bais.available());
        // Unlike the certificate path there is no third attempt, and only IOException is
        // converted; unchecked exceptions from this reader propagate unchanged.
        crls = ByteUtil.readCrls(bais);
      }
      return toHashSet(crls);
    } catch (IOException e) {
      throw new CRLException(messages[1]);
    } finally {
      try {
        if (bais != null) {
          bais.close();
        }
      } catch (IOException e) {
        // ignored
      }
    }
  }

  @Override
  public CRL engineGenerateCRL(InputStream in) throws CRLException {
    try {
      return new CrlImpl(in);
    } catch (IOException e) {
      throw new CRLException(
          new StringBuffer(messages[0]).append(e.getMessage()).toString());
    }
  }

  // Decodes the XOR-masked message table.
  static {
    final String[] strings = new String[2];
    char[] toDeobfuscate =
        ""
            .toCharArray();
    int key;
    // The key repeats with period five: index 7 uses key 23 because 7 % 5 is 2.
    for (int i = 0, length = toDeobfuscate.length; i < length; i++) {
      switch (i % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 3;
          break;
        default:
          key = 90;
          break;
      }
      toDeobfuscate[i] = (char) (toDeobfuscate[i] ^ key);
    }
    // The same loop then fills slot 1 before the table is assigned to messages.
    strings[0] = new String(toDeobfuscate).intern();
    toDeobfuscate =
        ""
            .toCharArray();
    for (int i = 0, length = toDeobfuscate.length; i < length; i++) {
      switch (i % 5) {
        case 0:
          key = 57;
          break;
        case 1:
          key = 123;
          break;
        case 2:
          key = 23;
          break;
        case 3:
          key = 3;
          break;
        default:
          key = 90;
          break;
      }
      toDeobfuscate[i] = (char) (toDeobfuscate[i] ^ key);
    }
    strings[1] = new String(toDeobfuscate).intern();
    messages = strings;
  }
}
