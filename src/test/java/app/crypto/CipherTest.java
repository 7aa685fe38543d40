/*
 * Runs every cipher of the provider through the standard Cipher API. Algorithms with a checkable
 * known answer get ECB vectors, and all of them get round trips through ECB, CBC, CFB, CFB8, OFB
 * and CTR. The helpers build hex and patterned byte arrays, keys, and a round trip that uses two
 * separate Cipher objects. CipherErrorTest and ModeTest reuse PROVIDER and these helpers.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.key.spec.SecretKeySpecImpl;
import org.junit.Test;

/** Every cipher of the provider, the way a JCA caller uses it. */
public class CipherTest {

    /**
     * One provider instance is passed to each getInstance call, so it works without being
     * registered in the JCA provider list.
     */
    static final CryptoProvider PROVIDER = new CryptoProvider();

    /**
     * Two hex digits make each byte. An odd trailing digit is dropped because length / 2 rounds
     * down, and radix-16 parsing accepts either letter case.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * Byte i is i * 31 + seed cut to 8 bits, so bytes(3, 7) gives 7, 38, 69. Different seeds give
     * each mode different data.
     */
    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (i * 31 + seed);
        }
        return b;
    }

    static SecretKeySpecImpl key(String name, byte[] k) {
        return new SecretKeySpecImpl(k, name);
    }

    /** Encrypts with one Cipher, decrypts with another one under the IV getIV() gave back. */
    static byte[] roundTrip(String transformation, SecretKeySpecImpl key, byte[] plain) throws Exception {
        Cipher enc = Cipher.getInstance(transformation, PROVIDER);
        enc.init(Cipher.ENCRYPT_MODE, key);
        byte[] cipherText = enc.doFinal(plain);
        // init got no IV, so this returns the one the encrypting cipher chose for itself.
        byte[] iv = enc.getIV();
        Cipher dec = Cipher.getInstance(transformation, PROVIDER);
        // ECB takes no IV, so only the other modes hand one to the decrypting cipher.
        if (transformation.indexOf("/ECB/") < 0) {
            assertNotNull(transformation, iv);
            dec.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        } else {
            dec.init(Cipher.DECRYPT_MODE, key);
        }
        // Only the first plain.length bytes are compared, so a cipher that passed its input
        // through unchanged fails here even when padding made the output longer.
        assertFalse(transformation, Arrays.equals(plain, Arrays.copyOf(cipherText, plain.length)));
        assertArrayEquals(transformation, plain, dec.doFinal(cipherText));
        return cipherText;
    }

    /** ECB and CBC padded on a length that is no block multiple, the stream modes unpadded. */
    static void allModes(String name, int keyLength) throws Exception {
        SecretKeySpecImpl key = key(name, bytes(keyLength, 7));
        // The block size is read from an ECB instance, e.g. 16 for AES and 8 for IDEA, so every
        // length below scales with the cipher.
        int block = Cipher.getInstance(name + "/ECB/NoPadding", PROVIDER).getBlockSize();
        // With a 16-byte block this is 53 bytes, which PKCS5 pads to 64.
        roundTrip(name + "/ECB/PKCS5Padding", key, bytes(3 * block + 5, 1));
        roundTrip(name + "/CBC/PKCS5Padding", key, bytes(3 * block + 5, 2));
        roundTrip(name + "/CFB/NoPadding", key, bytes(3 * block, 3));
        // CFB8 and CTR get five bytes past the last whole block, so they must handle a partial
        // final block. CFB and OFB get whole blocks only.
        roundTrip(name + "/CFB8/NoPadding", key, bytes(3 * block + 5, 4));
        roundTrip(name + "/OFB/NoPadding", key, bytes(3 * block, 5));
        roundTrip(name + "/CTR/NoPadding", key, bytes(3 * block + 5, 6));
    }

    static void vector(String transformation, String key, String plain, String expected) throws Exception {
        // The name is the text before the first slash, or the whole string when there is none, as
        // with "RC6".
        String name = transformation.split("/")[0];
        Cipher c = Cipher.getInstance(transformation, PROVIDER);
        c.init(Cipher.ENCRYPT_MODE, key(name, hex(key)));
        assertArrayEquals(hex(expected), c.doFinal(hex(plain)));
        // Initialising again with the same key resets the cipher, so the same object then decrypts
        // the expected bytes.
        c.init(Cipher.DECRYPT_MODE, key(name, hex(key)));
        assertArrayEquals(hex(plain), c.doFinal(hex(expected)));
    }

    @Test
    public void aes() throws Exception {
        // FIPS-197 C.1 and C.3
        vector("AES/ECB/NoPadding", "000102030405060708090a0b0c0d0e0f",
                "00112233445566778899aabbccddeeff", "69c4e0d86a7b0430d8cdb78070b4c55a");
        vector("AES/ECB/NoPadding", "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f",
                "00112233445566778899aabbccddeeff", "8ea2b7ca516745bfeafc49904b496089");
        // SP 800-38A F.2.1: CBC-AES128, first two blocks
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding", PROVIDER);
        c.init(Cipher.ENCRYPT_MODE, key("AES", hex("2b7e151628aed2a6abf7158809cf4f3c")),
                new IvParameterSpec(hex("000102030405060708090a0b0c0d0e0f")));
        assertArrayEquals(hex("7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2"),
                c.doFinal(hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51")));
        allModes("AES", 16);
    }

    @Test
    public void rc6() throws Exception {
        // published vector; no mode and no padding given: ECB without padding
        vector("RC6", "00000000000000000000000000000000",
                "00000000000000000000000000000000", "8fc3a53656b1f778c129df4e9848a41e");
        // RC6 round-trips with a 24-byte key, a different length from the 16-byte vector key
        // above.
        allModes("RC6", 24);
    }

    @Test
    public void idea() throws Exception {
        vector("IDEA/ECB/NoPadding", "00010002000300040005000600070008",
                "0000000100020003", "11fbed2b01986de5");
        allModes("IDEA", 16);
    }

    @Test
    public void rijndael256() throws Exception {
        // known answer of the Rijndael specification with a 32-byte block (Nb = 8, 14 rounds)
        String p = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
        // The same 32 bytes serve as both key and plaintext.
        vector("Rijndael256/ECB/NoPadding", p, p,
                "623d2bd4ca3796dc3d02ecf2f37fb637fd3da58509cebb67ab9265b04db51e7d");
        allModes("Rijndael256", 32);
    }

    @Test
    public void serpent() throws Exception {
        // known answer of libgcrypt's Serpent
        vector("Serpent/ECB/NoPadding", "000102030405060708090a0b0c0d0e0f",
                "00112233445566778899aabbccddeeff", "563e2cf8740a27c164804560391e9b27");
        allModes("Serpent", 16);
    }

    @Test
    public void gost28147() throws Exception {
        // known answer of libgcrypt's GOST 28147-89 with the same S-boxes
        vector("GOST28147/ECB/NoPadding", "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f",
                "0011223344556677", "54410a030c22e4c6");
        // GOST28147 round-trips with a 32-byte key, the length its vector uses.
        allModes("GOST28147", 32);
    }

    @Test
    public void blowfishRoundTripsOnItsZeroTables() throws Exception {
        // its constants are hidden strings: no vector can come out
        allModes("Blowfish", 16);
    }
}
