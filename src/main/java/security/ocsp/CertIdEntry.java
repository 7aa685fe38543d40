package security.ocsp;

import app.asn1.x509.CertificateId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A CertID of a CertIdList with its digest, given or computed.
 */
class CertIdEntry {
	private final DigestProvider provider;
	CertificateId certId;
	byte[] digest;
	MessageDigest messageDigest;

	CertIdEntry(DigestProvider provider, CertificateId certId) {
		this.provider = provider;
		this.certId = certId;
	}

	CertIdEntry(DigestProvider provider, CertificateId certId, byte[] digest) {
		this(provider, certId);
		this.digest = digest;
	}

	void updateDigest(byte[] update) throws NoSuchAlgorithmException {
		if (messageDigest == null) {
			messageDigest = certId.newDigest();
		}
		messageDigest.update(update);
	}

	// the digest given or set, else the one of the data fed in so far
	byte[] getDigest() {
		if (digest == null && messageDigest != null) {
			digest = messageDigest.digest();
		}
		return digest;
	}

	// equal to an entry or a CertificateId with the same CertID
	public boolean equals(Object other) {
		return certId.equals(other instanceof CertIdEntry ? ((CertIdEntry) other).certId : other);
	}

	public int hashCode() {
		return certId.hashCode();
	}
}
