/*
 * Registers one Cipher service for each name in CIPHERS and one X.509 CertificateFactory service.
 * When the JCA asks a service for an instance, newInstance builds a new factory or cipher object,
 * so no instance is shared between callers.
 */
package app.crypto;

import certificates.MultiFormatCertificateFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * The JCA provider of the ciphers and of the certificate factory. Each cipher
 * runs in ECB and CBC itself; CFB, OFB and CTR come from the mode wrappers.
 */
public class CryptoProvider extends Provider {

    /**
     * The service names; newCipher must map each of them, or getting that cipher fails with
     * NoSuchAlgorithmException.
     */
    private static final String[] CIPHERS = {
        "AES", "Rijndael256", "Serpent", "RC6", "IDEA", "GOST28147", "Blowfish", "DES", "RC2"
    };

    public CryptoProvider() {
        super("AppCrypto", "1.0", "AppCrypto block ciphers and X.509 certificate factory");
        for (int i = 0; i < CIPHERS.length; i++) {
            putService(new ProviderService(this, "Cipher", CIPHERS[i]));
        }
        putService(new ProviderService(this, "CertificateFactory", "X.509"));
    }

    /** A new instance of the named cipher, in its mode wrappers. */
    static BlockCipherBase newCipher(String name) throws NoSuchAlgorithmException {
        BlockCipherBase cipher;
        if (name.equals("AES")) {
            cipher = new AesCipher();
        } else if (name.equals("Rijndael256")) {
            cipher = new BlockCipherEngine();
        } else if (name.equals("Serpent")) {
            cipher = new RoundKeyCipher();
        } else if (name.equals("RC6")) {
            cipher = new RC5Engine();
        } else if (name.equals("IDEA")) {
            cipher = new IdeaCipher();
        } else if (name.equals("GOST28147")) {
            cipher = new CipherEngine();
        } else if (name.equals("Blowfish")) {
            cipher = new BlowfishCipher();
        } else if (name.equals("DES")) {
            cipher = new DesCipher();
        } else if (name.equals("RC2")) {
            cipher = new Rc2Cipher();
        } else {
            throw new NoSuchAlgorithmException(name);
        }
        // Each cipher object is nested in three wrappers, and the JCA receives the outermost one.
        return new FeedbackModeCipher(new FeedbackCipher(new CfbMode(cipher)));
    }

    private static final class ProviderService extends Provider.Service {

        ProviderService(Provider provider, String type, String algorithm) {
            // The class name only fills the Service constructor; newInstance below builds the
            // objects itself.
            super(provider, type, algorithm, CryptoProvider.class.getName(), null, null);
        }

        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            // The constructor parameter is ignored for both kinds of service.
            if (getType().equals("CertificateFactory")) {
                return new MultiFormatCertificateFactory();
            }
            return newCipher(getAlgorithm());
        }
    }
}
