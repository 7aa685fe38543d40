/*
 * Keeps one entry per added certificate identifier, each holding a digest made with that
 * identifier's own algorithm, and finds entries by scanning the Vector's backing array directly. A
 * digest is set in one of two ways: in one shot from a byte array through updateDigests or update,
 * or by reading through the chain of DigestInputStreams that wrapStream builds around a source
 * stream.
 */
package security.ocsp;

import app.asn1.x509.CertificateId;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

class CertIdList extends Vector {
	private final DigestProvider provider;

	static {
		noSuchAlgorithmPrefix = decode("");
	}

	// Reverses the XOR obfuscation applied to the message string
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 107;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 34;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	void updateDigests(byte[] data) throws NoSuchAlgorithmException {
		// Each call takes a fresh digest from the entry's identifier, so earlier results are
		// replaced, not extended.
		for (int i = 0; i < elementCount; i++) {
			CertIdEntry entry = (CertIdEntry) elementData[i];
			entry.digest = entry.certId.newDigest().digest(data);
		}
	}

	InputStream wrapStream(InputStream stream, boolean clear) throws
	NoSuchAlgorithmException {
		for (int i = 0; i < elementCount; i++) {
			CertIdEntry entry = (CertIdEntry) elementData[i];
			// only streams with a freshly created digest are wrapped
			if (clear || entry.messageDigest == null) {
				entry.messageDigest = entry.certId.newDigest();
				entry.digest = null;
				// Each new layer wraps the previous stream, so reading the returned stream feeds
				// every byte into all freshly made digests. With clear set, every entry restarts;
				// without it, entries that already have a digest are left alone.
				stream = new DigestInputStream(stream, entry.messageDigest);
			}
		}
		return stream;
	}

	void addCertIds(CertificateId[] certIds) {
		for (int i = 0; i < certIds.length; i++) {
			addEntry(certIds[i]);
		}
	}

	void update(CertificateId certId, byte[] update) throws NoSuchAlgorithmException {
		getEntry(certId).updateDigest(update);
	}

	CertificateId[] getCertIds() {
		CertificateId[] ids = new CertificateId[elementCount];
		for (int i = 0; i < elementCount; i++) {
			ids[i] = ((CertIdEntry) elementData[i]).certId;
		}
		return ids;
	}

	private CertIdEntry getEntry(CertificateId id) throws
	NoSuchAlgorithmException {
		for (int i = 0; i < elementCount; i++) {
			CertIdEntry entry = (CertIdEntry) elementData[i];
			// The first match wins, and addEntry does not reject duplicates, so a later duplicate
			// is never returned.
			if (entry.equals(id)) {
				return entry;
			}
		}
		// A missing identifier is reported as NoSuchAlgorithmException with the identifier's
		// description appended; contains turns this into false.
		throw new NoSuchAlgorithmException(new StringBuffer(noSuchAlgorithmPrefix)
				.append(id.describe()).toString());
	}

	byte[] getHash(CertificateId certId) throws NoSuchAlgorithmException {
		return getEntry(certId).getDigest();
	}

	boolean contains(CertificateId certId) {
		try {
			getEntry(certId);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	void putEntry(CertificateId certId, byte[] digest) {
		addElement(new CertIdEntry(provider, certId, digest));
	}

	void addEntry(CertificateId certId) {
		addElement(new CertIdEntry(provider, certId));
	}

	CertIdList(DigestProvider provider, CertificateId[] certIds) {
		this.provider = provider;
		addCertIds(certIds);
	}

	CertIdList(DigestProvider provider) {
		this.provider = provider;
	}

	private static String noSuchAlgorithmPrefix;
}
