/*
 * Groups certificates under a StoreKey in a Hashtable of Certificate arrays and keeps each
 * certificate in its key's array at most once, judged by equals. Each add or remove puts the
 * resulting array back under the key, and removing a key's only certificate drops the key through
 * removeEntry. hasIssuerMatch checks whether the given issuer is stored under the key and its
 * subject name equals the certificate's issuer name.
 */
package app.cert;

import app.armor.ByteUtil;
import app.security.Certificate;
import app.security.pki.StoreKey;

import java.util.Hashtable;

public class CertificateStore {
    public static boolean enabled;
    /**
     * Maps each StoreKey to an array of distinct certificates in the order they were added.
     */
    private Hashtable entries = new Hashtable();

    public boolean removeCertificate(StoreKey hash, Certificate cert) {
        Certificate[] certs = (Certificate[]) this.entries.get(hash);
        boolean flag = enabled;
        if (!flag && certs == null) {
            return false;
        }
        if (flag) {
            return (certs.length & 1) != 0;
        }
        if (certs.length > 0) {
            int count = certs.length;
            // A lone matching certificate removes the whole key, so no empty array is kept.
            if (count == 1) {
                if (certs[0].equals(cert)) {
                    return this.removeEntry(hash);
                }
                return false;
            }
            // Only the first equal certificate is removed: for [A, B, C] and B, i is 1 and the
            // copy gives [A, C].
            for (int i = 0; i < count; i++) {
                if (certs[i].equals(cert)) {
                    certs[i] = null;
                    Certificate[] newCerts = new Certificate[count - 1];
                    // Copy everything except the removed slot
                    for (int j = 0; j < count - 1; j++) {
                        newCerts[j] = j < i ? certs[j] : certs[j + 1];
                    }
                    // The shorter array replaces the old one in the table before true is returned.
                    this.entries.put(hash, newCerts);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean removeEntry(StoreKey hash) {
        if (this.entries.remove(hash) != null) {
            return true;
        }
        return false;
    }

    public boolean hasIssuerMatch(StoreKey hash, Certificate cert, Certificate issuer) {
        boolean flag = enabled;
        Certificate[] certs = (Certificate[]) this.entries.get(hash);
        if (!flag && certs == null) {
            return false;
        }
        if (flag) {
            return (certs.length & 1) != 0;
        }
        if (certs.length > 0) {
            for (int i = 0; i < certs.length; i++) {
                // Both an equal stored certificate and a match between cert's issuer name and
                // issuer's subject name are needed; an unknown key gives false.
                if (certs[i].equals(issuer) && cert.getIssuerDN().equals(issuer.getSubjectDN())) {
                    return true;
                }
            }
        }

        return false;
    }

    public void clear() {
        this.entries.clear();
    }

    /**
     * With enabled false, returns false only when an equal certificate is already stored under the
     * key; otherwise it appends the certificate, or starts a one-element array, and returns true.
     */
    public boolean addCertificate(StoreKey hash, Certificate cert) {
        boolean changed = false;
        boolean flag = enabled;
        Certificate[] certs = (Certificate[]) this.entries.get(hash);
        if (!flag) {
            if (certs != null) {
                if (certs.length > 0) {
                    for (int i = 0; i < certs.length; i++) {
                        if (certs[i].equals(cert)) {
                            return false;
                        }
                    }
                    // ByteUtil.resize supplies an array one slot longer, and the new certificate
                    // goes into that last slot.
                    certs = (Certificate[]) ByteUtil.resize(certs, certs.length + 1);
                    certs[certs.length - 1] = cert;
                } else {
                    certs = new Certificate[]{cert};
                }
            } else {
                certs = new Certificate[]{cert};
            }
        }
        // A non-null result from put means the key already existed; a new key shows up below as a
        // one-element array, so both paths report true.
        if (this.entries.put(hash, certs) != null) {
            changed = true;
        }
        if (!flag) {
            if (!changed && certs.length != 1) {
                return false;
            }
            changed = true;
        }
        return changed;
    }
}
