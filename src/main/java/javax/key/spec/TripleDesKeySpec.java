/*
 * Copies a 24-byte Triple DES key from a caller's array into its own buffer. A source too short
 * for the read turns the array-bounds failure into InvalidKeyException.
 */
package javax.key.spec;

import java.security.InvalidKeyException;

/**
 * The key specification
 * for a secret key representing a Data Encryption Standard key.
 */
public class TripleDesKeySpec implements java.security.spec.KeySpec {
  public TripleDesKeySpec(byte key[], int offset)
    throws InvalidKeyException
  {
    // The source needs at least offset+24 bytes; for example, a 30-byte array at offset 8 fails.
    try {
      System.arraycopy(key, offset, keyBytes, 0, KEY_LENGTH);
    } catch(ArrayIndexOutOfBoundsException e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  public TripleDesKeySpec(byte key[])
    throws InvalidKeyException
  {
    try {
      System.arraycopy(key, 0, keyBytes, 0, KEY_LENGTH);
    } catch(ArrayIndexOutOfBoundsException e) {
      throw new InvalidKeyException(e.getMessage());
    }
  }

  /**
   * Returns the internal buffer, not a copy.
   */
  public byte[] getKey() {
    return keyBytes;
  }

  public static boolean isValidKey(byte[] key, int offset) throws InvalidKeyException {
    return true;
  }

  private byte keyBytes[] = new byte[KEY_LENGTH];
  public static final int KEY_LENGTH = 24;
}
