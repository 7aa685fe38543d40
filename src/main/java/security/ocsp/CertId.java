/*
 * Identifies a certificate by its issuer name and serial number. The values come from a decoded
 * ASN.1 sequence, from an X509Certificate, or are passed in directly, and encode writes them back
 * as a two-element sequence. Two identifiers are equal when their issuer names are equal and their
 * serials are numerically equal, and hashCode sums the hashes of both parts so that equal
 * identifiers hash alike.
 */
package security.ocsp;

import app.asn1.Asn1EncodableVector;
import app.asn1.Asn1Object;
import app.asn1.Asn1Sequence;
import app.asn1.BigIntegerValue;
import app.asn1.DecodeException;
import app.asn1.records.RecordSet;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

public class CertId {
	static {
		// Index 0 is the prefix for the serial line in toString and index 1 is the prefix for the
		// issuer line.
		labels = new String[] { decode(""), decode("") };
	}

	// Reverses the XOR obfuscation applied to the label strings
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 23;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The issuer DN.
	 */
	private RecordSet issuerName;

	private BigInteger serialNumber;

	public boolean matches(X509Certificate cert) {
		return issuerName.equals(cert.getIssuerDN())
				&& serialNumber.compareTo(cert.getSerialNumber()) == 0;
	}

	public CertId(Asn1Object obj) throws DecodeException {
		// Element 0 must be the issuer name and element 1 an integer whose value is a BigInteger;
		// any other value type throws ClassCastException.
		issuerName = new RecordSet(obj.elementAt(0));
		serialNumber = (BigInteger) obj.elementAt(1).getValue();
	}

	public RecordSet getIssuerName() {
		return issuerName;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public int hashCode() {
		return issuerName.hashCode() + serialNumber.hashCode();
	}

	public Asn1Object encode() {
		// Issuer first, then serial: the same order the Asn1Object constructor reads.
		Asn1EncodableVector vector = new Asn1Sequence();
		vector.add(issuerName.encode());
		vector.add(new BigIntegerValue(serialNumber));
		return vector;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(new StringBuffer(labels[0]).append(
				serialNumber).append("\n").toString());
		buffer.append(new StringBuffer(labels[1]).append(
				issuerName).append("\n").toString());
		return buffer.toString();
	}

	public CertId(X509Certificate cert) {
		// The cast requires the certificate's issuer principal to be a RecordSet, otherwise it
		// throws ClassCastException.
		issuerName = (RecordSet) cert.getIssuerDN();
		serialNumber = cert.getSerialNumber();
	}

	public CertId(RecordSet name, BigInteger serialNumber) {
		this.serialNumber = serialNumber;
		issuerName = name;
	}

	public boolean equals(Object other) {
		if (!(other instanceof CertId)) {
			return false;
		}
		return issuerName.equals(((CertId) other).issuerName)
				&& serialNumber.compareTo(((CertId) other).serialNumber) == 0;
	}

	public static boolean enabled;

	private static String[] labels;
}
