/*
 * Implements a 64-bit Feistel block cipher with a key-dependent schedule. setKey resets the subkey
 * array and four 256-entry lookup tables from static tables, mixes the key into the subkeys, then
 * repeatedly runs encryptBlock to overwrite every subkey and table entry. encryptBlock and
 * decryptBlock work in place on the inherited two-int block, so setKey must run before either.
 * clear wipes the per-instance key material.
 */
package app.crypto;

import java.security.InvalidKeyException;

import app.armor.ByteUtil;
import app.armor.SealedBox;

class BlowfishCipher extends CipherBase {

  private int[] subkeys;
  private int[] sBox0;
  private int[] sBox1;
  private int[] sBox2;
  private int[] sBox3;

  private static final int[] initialP;
  private static final int[] initialS0;
  private static final int[] initialS1;
  private static final int[] initialS2;
  private static final int[] initialS3;

  private static String[] strings = {
    decodeString(toXoredChars("")),
    decodeString(toXoredChars(""))
  };

  static {
    String pEnc = decodeString(toXoredChars(""));
    String s0Enc = decodeString(toXoredChars(""));
    String s1Enc = decodeString(toXoredChars(""));
    String s2Enc = decodeString(toXoredChars(""));
    String s3Enc = decodeString(toXoredChars(""));

    initialP = ByteUtil.decodeInts(pEnc);
    initialS0 = ByteUtil.decodeInts(s0Enc);
    initialS1 = ByteUtil.decodeInts(s1Enc);
    initialS2 = ByteUtil.decodeInts(s2Enc);
    initialS3 = ByteUtil.decodeInts(s3Enc);
  }

  BlowfishCipher() {
    super(strings[0], 1);
    sBox0 = new int[256];
    sBox1 = new int[256];
    sBox2 = new int[256];
    sBox3 = new int[256];
    subkeys = new int[18];
  }

  void setKey(int opmode, byte[] key) throws InvalidKeyException {
    // keys of 5 to 56 bytes are accepted
    if (key.length < 5 || key.length > 56) {
      throw new InvalidKeyException(strings[1]);
    }

    System.arraycopy(initialS0, 0, sBox0, 0, initialS0.length);
    System.arraycopy(initialS1, 0, sBox1, 0, initialS1.length);
    System.arraycopy(initialS2, 0, sBox2, 0, initialS2.length);
    System.arraycopy(initialS3, 0, sBox3, 0, initialS3.length);
    System.arraycopy(initialP, 0, subkeys, 0, initialP.length);

    int keyLen = key.length;
    int keyOffset = 0;
    for (int n = 0; n < subkeys.length; n++) {
      int partial = 0;
      for (int j = 0; j < 4; j++) {
        // Key bytes are read cyclically, four per subkey, most significant byte first; with a
        // 5-byte key k0..k4, subkeys[0] gets k0k1k2k3 and subkeys[1] gets k4k0k1k2.
        partial = partial << 8 | key[keyOffset] & 0xFF;
        keyOffset++;
        if (keyOffset >= keyLen) {
          keyOffset = 0;
        }
      }
      subkeys[n] = subkeys[n] ^ partial;
    }

    // The schedule starts from an all-zero block and chains each encryptBlock output into the next
    // call, 9 calls for the subkeys and 128 per table, so every later entry depends on entries
    // already replaced.
    block[0] = 0;
    block[1] = 0;
    for (int i = 0; i < 18; i += 2) {
      encryptBlock();
      subkeys[i] = block[0];
      subkeys[i + 1] = block[1];
    }
    for (int i = 0; i < 256; i += 2) {
      encryptBlock();
      sBox0[i] = block[0];
      sBox0[i + 1] = block[1];
    }
    for (int i = 0; i < 256; i += 2) {
      encryptBlock();
      sBox1[i] = block[0];
      sBox1[i + 1] = block[1];
    }
    for (int i = 0; i < 256; i += 2) {
      encryptBlock();
      sBox2[i] = block[0];
      sBox2[i + 1] = block[1];
    }
    for (int i = 0; i < 256; i += 2) {
      encryptBlock();
      sBox3[i] = block[0];
      sBox3[i + 1] = block[1];
    }
  }

  void encryptBlock() {
    int left = block[0];
    int right = block[1];
    left ^= subkeys[0];
    for (int i = 1; i < 16; i += 2) {
      // Round function: the four bytes of one half index the four tables, combined as ((t0 + t1) ^
      // t2) + t3 with int overflow wrapping modulo 2^32, since + binds tighter than ^.
      right ^= ((sBox0[left >>> 24] + sBox1[left >> 16 & 255] ^ sBox2[left >> 8 & 255]) + sBox3[left & 255]) ^ subkeys[i];
      left ^= ((sBox0[right >>> 24] + sBox1[right >> 16 & 255] ^ sBox2[right >> 8 & 255]) + sBox3[right & 255]) ^ subkeys[i + 1];
    }
    right ^= subkeys[17];
    // Halves are written back swapped, undoing the swap left by the last round.
    block[0] = right;
    block[1] = left;
  }

  public void clear() {
    super.clear();
    SealedBox.clearInts(subkeys);
    SealedBox.clearInts(sBox0);
    SealedBox.clearInts(sBox1);
    SealedBox.clearInts(sBox2);
    SealedBox.clearInts(sBox3);
  }

  void decryptBlock() {
    int left = block[1];
    // Runs the rounds backwards, using subkeys 17 down to 0, so it exactly inverts encryptBlock
    // under the same key.
    int right = block[0] ^ subkeys[17];
    for (int i = 16; i > 0; i -= 2) {
      left ^= ((sBox0[right >>> 24] + sBox1[right >> 16 & 255] ^ sBox2[right >> 8 & 255]) + sBox3[right & 255]) ^ subkeys[i];
      right ^= ((sBox0[left >>> 24] + sBox1[left >> 16 & 255] ^ sBox2[left >> 8 & 255]) + sBox3[left & 255]) ^ subkeys[i - 1];
    }
    left ^= subkeys[0];
    block[0] = left;
    block[1] = right;
  }

  private static char[] toXoredChars(String s) {
    char[] buf = s.toCharArray();
    if (buf.length >= 2) {
      return buf;
    }
    // an empty string has nothing to mask
    if (buf.length == 0) {
      return buf;
    }
    // Only a one-character string is masked here; longer ones pass through unchanged before
    // decodeString.
    buf[0] = (char) (buf[0] ^ '_');
    return buf;
  }

  private static String decodeString(char[] arr) {
    int idx = 0;
    while (idx < arr.length) {
      // The mask cycles through five values by position, so index 5 reuses the mask of index 0;
      // intern returns one shared instance per decoded text.
      int m = switch (idx % 5) {
        case 0 -> 54;
        case 1 -> 101;
        case 2 -> 9;
        case 3 -> 63;
        default -> 95;
      };
      arr[idx] = (char) (arr[idx] ^ m);
      idx++;
    }
    return new String(arr).intern();
  }
}
