package security.ocsp;

/**
 * What gives a CertIdList its digests; it has no members of its own.
 */
interface DigestProvider {
}
