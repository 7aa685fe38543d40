/*
 * Runs the library end to end through its JCA provider. It encrypts a message with AES in CBC mode
 * under a fixed key, then decrypts it with the IV that the encryption produced. It prints the DER
 * encoding of a two-element SEQUENCE. When a file path is given as the first argument, it reads an
 * X.509 certificate from that file and prints the certificate's subject and serial number. Byte
 * output is shown as lowercase hex.
 */
import app.asn1.Asn1Sequence;
import app.asn1.BigIntegerValue;
import app.asn1.Token;
import app.crypto.CryptoProvider;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import javax.crypto.Cipher;
import javax.key.spec.SecretKeySpecImpl;

/**
 * Uses the library: AES through its JCA provider, a DER encoding, and a PEM certificate.
 * Run: java -cp target/classes examples/Example.java [certificate.pem] [message]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Provider provider = new CryptoProvider();
        // The second argument, if present, is the message; the first argument is kept for the
        // certificate path.
        String message = args.length > 1 ? args[1] : "Hello, Security";

        // The fixed 16-byte key holds 0, 1, ..., 15; a 16-byte key means AES-128.
        byte[] keyBytes = new byte[16];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) i;
        }
        SecretKeySpecImpl key = new SecretKeySpecImpl(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
        // No IV is passed here, so the provider chooses one; getIV reads it back below, and
        // decryption needs that same IV.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
        byte[] iv = cipher.getIV();
        System.out.println("AES/CBC ciphertext: " + hex(encrypted));

        // A fresh instance is set up for decryption with the saved IV.
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", provider);
        cipher.init(Cipher.DECRYPT_MODE, key, new javax.crypto.spec.IvParameterSpec(iv));
        System.out.println("decrypted:          " + new String(cipher.doFinal(encrypted), "UTF-8"));

        Asn1Sequence sequence = new Asn1Sequence();
        sequence.add(new BigIntegerValue(42));
        sequence.add(new Token("Security"));
        System.out.println("DER SEQUENCE:       " + hex(sequence.getEncoded()));

        if (args.length > 0) {
            CertificateFactory factory = CertificateFactory.getInstance("X.509", provider);
            try (InputStream in = new FileInputStream(args[0])) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(in);
                System.out.println("certificate subject: " + cert.getSubjectX500Principal().getName());
                System.out.println("certificate serial:  " + cert.getSerialNumber().toString(16));
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes at two digits; for example, -1 prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
