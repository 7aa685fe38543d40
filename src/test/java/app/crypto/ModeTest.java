package app.crypto;

import static app.crypto.CipherTest.PROVIDER;
import static app.crypto.CipherTest.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.key.spec.InitVectorSpec;
import javax.key.spec.SecretKeySpecImpl;
import org.junit.Test;

/** The mode wrappers against SP 800-38A (AES-128). */
public class ModeTest {

    static final SecretKeySpecImpl KEY = new SecretKeySpecImpl(hex("2b7e151628aed2a6abf7158809cf4f3c"), "AES");
    static final byte[] IV = hex("000102030405060708090a0b0c0d0e0f");
    static final byte[] PLAIN = hex("6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51");

    static byte[] run(String transformation, int opmode, byte[] iv, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(transformation, PROVIDER);
        c.init(opmode, KEY, new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    static byte[] part(byte[] b, int n) {
        byte[] r = new byte[n];
        System.arraycopy(b, 0, r, 0, n);
        return r;
    }

    /** CfbMode: CFB with the full block (F.3.13) and CFB8 (F.3.7). */
    @Test
    public void cfbMode() throws Exception {
        byte[] cfb = hex("3b3fd92eb72dad20333449f8e83cfb4ac8a64537a0b3a93fcde3cdad9f1ce58b");
        assertArrayEquals(cfb, run("AES/CFB/NoPadding", Cipher.ENCRYPT_MODE, IV, PLAIN));
        assertArrayEquals(PLAIN, run("AES/CFB/NoPadding", Cipher.DECRYPT_MODE, IV, cfb));
        byte[] cfb8 = hex("3b79424c9c0dd436bace9e0ed4586a4f32b9ded50ae3ba69d4");
        assertArrayEquals(cfb8, run("AES/CFB8/NoPadding", Cipher.ENCRYPT_MODE, IV, part(PLAIN, 25)));
        assertArrayEquals(part(PLAIN, 25), run("AES/CFB8/NoPadding", Cipher.DECRYPT_MODE, IV, cfb8));
    }

    /** FeedbackCipher: OFB (F.4.1) feeds the keystream back, so its second block is not CFB's. */
    @Test
    public void feedbackCipherOfb() throws Exception {
        byte[] ofb = hex("3b3fd92eb72dad20333449f8e83cfb4a7789508d16918f03f53c52dac54ed825");
        assertArrayEquals(ofb, run("AES/OFB/NoPadding", Cipher.ENCRYPT_MODE, IV, PLAIN));
        assertArrayEquals(PLAIN, run("AES/OFB/NoPadding", Cipher.DECRYPT_MODE, IV, ofb));
    }

    /**
     * FeedbackModeCipher: CTR (F.5.1) over a block edge, fed in odd pieces; after doFinal
     * the cipher is back at its IV, so a second message gives the same bytes.
     */
    @Test
    public void feedbackModeCipherCtr() throws Exception {
        byte[] ctr = hex("874d6191b620e3261bef6864990db6ce9806f66b7970fdff8617187bb9fffdff");
        Cipher c = Cipher.getInstance("AES/CTR/NoPadding", PROVIDER);
        c.init(Cipher.ENCRYPT_MODE, KEY, new InitVectorSpec(hex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(c.update(PLAIN, 0, 3));
        out.write(c.update(PLAIN, 3, 14));
        out.write(c.doFinal(PLAIN, 17, 15));
        assertArrayEquals(ctr, out.toByteArray());
        assertArrayEquals(part(ctr, 17), c.doFinal(part(PLAIN, 17)));
        assertEquals(1, c.getBlockSize());
    }
}
