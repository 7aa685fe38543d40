package app.crypto;

import javax.crypto.SecretKey;

/**
 * The key the sealed box builds from its digests: a part of a byte array and the
 * name of its algorithm, wiped by clear().
 */
public class CipherConfig implements SecretKey {

    public static int flowGuard;

    public static int flowFlag;

    private static String format = "".intern();

    private byte[] encoded;

    private String algorithm;

    public CipherConfig(byte[] encoded, int offset, int size, String algorithm) {
        this.encoded = new byte[size];
        System.arraycopy(encoded, offset, this.encoded, 0, size);
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getFormat() {
        return format;
    }

    public byte[] getEncoded() {
        return encoded.clone();
    }

    public void clear() {
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = 0;
        }
    }
}
