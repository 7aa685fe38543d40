/*
 * Drives the provider's ciphers through the standard Cipher API with wrong key lengths, missing or
 * wrong IVs, damaged ciphertext, partial blocks and unknown modes or paddings. Each test asserts
 * the JCA exception type that comes out. PROVIDER and bytes are shared with CipherTest. The last
 * two tests record how DES and RC2 fail.
 */
package app.crypto;

import static app.crypto.CipherTest.PROVIDER;
import static app.crypto.CipherTest.bytes;
import static org.junit.Assert.assertThrows;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.key.spec.SecretKeySpecImpl;
import org.junit.Test;

/** The errors a JCA caller gets, and how DES and RC2 fail on their hidden tables. */
public class CipherErrorTest {

    /**
     * The key bytes always come from bytes(length, 9), so only the length differs between calls.
     */
    static SecretKeySpecImpl key(String name, int length) {
        return new SecretKeySpecImpl(bytes(length, 9), name);
    }

    @Test
    public void wrongKeyLengthIsAnInvalidKey() throws Exception {
        // Each length pairs with the name at the same index and is one that cipher refuses here.
        // For example, AES gets 15 bytes where it takes 16, 24 or 32.
        String[] names = {"AES", "Rijndael256", "Serpent", "RC6", "IDEA", "GOST28147", "Blowfish"};
        int[] lengths = {15, 12, 20, 4, 8, 16, 4};
        for (int i = 0; i < names.length; i++) {
            final Cipher c = Cipher.getInstance(names[i] + "/ECB/NoPadding", PROVIDER);
            final SecretKeySpecImpl k = key(names[i], lengths[i]);
            // The lambda can only capture effectively final locals, hence the final c and k inside
            // the loop.
            assertThrows(names[i], InvalidKeyException.class, () -> c.init(Cipher.ENCRYPT_MODE, k));
        }
    }

    @Test
    public void decryptWithoutOrWithBadIvIsAnInvalidParameter() throws Exception {
        String[] transformations = {"AES/CBC/PKCS5Padding", "IDEA/CBC/PKCS5Padding", "Blowfish/CBC/PKCS5Padding",
            "AES/CFB/NoPadding", "AES/OFB/NoPadding", "AES/CTR/NoPadding"};
        for (int i = 0; i < transformations.length; i++) {
            final Cipher c = Cipher.getInstance(transformations[i], PROVIDER);
            // The algorithm name is the text before the first slash, e.g. "AES" from
            // "AES/CBC/PKCS5Padding". Every listed cipher gets a 16-byte key.
            final SecretKeySpecImpl k = key(transformations[i].substring(0, transformations[i].indexOf('/')), 16);
            assertThrows(transformations[i], InvalidAlgorithmParameterException.class,
                    () -> c.init(Cipher.DECRYPT_MODE, k, (AlgorithmParameterSpec) null));
        }
        final Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        assertThrows(InvalidAlgorithmParameterException.class,
                () -> c.init(Cipher.ENCRYPT_MODE, key("AES", 16), new IvParameterSpec(new byte[8])));
    }

    @Test
    public void damagedLastBlockIsBadPadding() throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        c.init(Cipher.ENCRYPT_MODE, key("AES", 16));
        // 20 bytes pad up to 32: one full block, then four data bytes and twelve pad bytes of
        // value 12. Byte 15 is the last byte of the first block.
        byte[] cipherText = c.doFinal(bytes(20, 1));
        final Cipher d = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        d.init(Cipher.DECRYPT_MODE, key("AES", 16), new IvParameterSpec(c.getIV()));
        // in CBC the byte before the last block flips the last plain byte, the pad (12)
        final byte[] padZero = cipherText.clone();
        // XOR with 12 turns the last plain byte from 12 into 0, which is no valid pad length.
        padZero[15] ^= 12;
        assertThrows(BadPaddingException.class, () -> d.doFinal(padZero));
        final byte[] padThirteen = cipherText.clone();
        // XOR with 12 ^ 13 turns 12 into 13. That claims thirteen pad bytes, but the twelve before
        // it are 12 and data, so the check fails.
        padThirteen[15] ^= 12 ^ 13;
        assertThrows(BadPaddingException.class, () -> d.doFinal(padThirteen));
    }

    @Test
    public void partialBlockWithoutPaddingIsIllegalBlockSize() throws Exception {
        final Cipher c = Cipher.getInstance("IDEA/ECB/NoPadding", PROVIDER);
        c.init(Cipher.ENCRYPT_MODE, key("IDEA", 16));
        // 15 bytes is not a multiple of IDEA's 8-byte block, and NoPadding adds nothing.
        assertThrows(IllegalBlockSizeException.class, () -> c.doFinal(new byte[15]));
        final Cipher d = Cipher.getInstance("AES/CBC/PKCS5Padding", PROVIDER);
        d.init(Cipher.DECRYPT_MODE, key("AES", 16), new IvParameterSpec(new byte[16]));
        // 31 is not a multiple of 16. Decrypting with padding still needs whole blocks, so this
        // fails before any pad check.
        assertThrows(IllegalBlockSizeException.class, () -> d.doFinal(new byte[31]));
    }

    @Test
    public void unknownModeOrPaddingIsRefused() {
        // XTS and CFB7 are modes this provider does not know. OAEP is a padding it lacks, reported
        // through the padding exception instead.
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/XTS/NoPadding", PROVIDER));
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("AES/CFB7/NoPadding", PROVIDER));
        assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("AES/ECB/OAEPPadding", PROVIDER));
    }

    @Test
    public void desFailsOnItsHiddenTables() {
        // The error comes from getInstance itself, before any key is given.
        assertThrows(LinkageError.class, () -> Cipher.getInstance("DES/ECB/NoPadding", PROVIDER));
    }

    @Test
    public void rc2FailsOnItsHiddenTable() throws Exception {
        final Cipher c = Cipher.getInstance("RC2/ECB/NoPadding", PROVIDER);
        // getInstance succeeds, and the failure only appears once init is given a key.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> c.init(Cipher.ENCRYPT_MODE, key("RC2", 16)));
    }
}
