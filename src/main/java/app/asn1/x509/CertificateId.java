package app.asn1.x509;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An OCSP CertID: the digest algorithm, the digests of the issuer's name and
 * key, and the serial number of the certificate.
 */
public class CertificateId {
    private String algorithm;
    private byte[] issuerNameHash;
    private byte[] issuerKeyHash;
    private BigInteger serialNumber;

    public CertificateId(String algorithm, byte[] issuerNameHash, byte[] issuerKeyHash, BigInteger serialNumber) {
        this.algorithm = algorithm;
        this.issuerNameHash = issuerNameHash;
        this.issuerKeyHash = issuerKeyHash;
        this.serialNumber = serialNumber;
    }

    /** A new digest of the algorithm this CertID names. */
    public MessageDigest newDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }

    public String describe() {
        return algorithm + ' ' + serialNumber;
    }

    public boolean equals(Object other) {
        if (!(other instanceof CertificateId))
            return false;
        CertificateId id = (CertificateId) other;
        return algorithm.equals(id.algorithm)
                && Arrays.equals(issuerNameHash, id.issuerNameHash)
                && Arrays.equals(issuerKeyHash, id.issuerKeyHash)
                && serialNumber.equals(id.serialNumber);
    }

    public int hashCode() {
        return serialNumber.hashCode() ^ Arrays.hashCode(issuerNameHash) ^ Arrays.hashCode(issuerKeyHash);
    }
}
