package javax.key;

/**
 * A secret, or symmetric, key.
 */
public interface SymmetricKey extends javax.crypto.SecretKey {
}
