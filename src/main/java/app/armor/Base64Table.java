package app.armor;

/** The Base64 alphabet; the pad character '=' follows at index 64. */
public final class Base64Table {
  public static final byte[] ALPHABET = ByteUtil.decodeBytes(
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=");

  private Base64Table() {
  }
}
