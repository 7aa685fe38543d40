package app.armor;

import certificates.CertificateImpl;
import certificates.CrlImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Byte helpers shared by the codec, the ciphers and the certificate readers.
 */
public final class ByteUtil {

    /** When set, enumerations and the sealed box skip their checks. */
    public static boolean skipChecks = false;

    private ByteUtil() {
    }

    /** Fills the whole buffer from the stream. */
    public static void readFully(byte[] buf, InputStream in) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) {
                throw new EOFException();
            }
            off += n;
        }
    }

    /** Reads the stream to its end. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A copy of the array with n elements, of the same component type. */
    public static Object[] resize(Object[] array, int n) {
        Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), n);
        System.arraycopy(array, 0, result, 0, Math.min(n, array.length));
        return result;
    }

    /** One byte per char: the low eight bits of each. */
    public static byte[] decodeBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }

    /** One char per byte, 0 to 255. */
    public static String encode(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (b[i] & 0xff);
        }
        return new String(c);
    }

    /** Two chars per int, the high half first. */
    public static int[] decodeInts(String s) {
        int[] v = new int[s.length() / 2];
        for (int i = 0; i < v.length; i++) {
            v[i] = (s.charAt(2 * i) << 16) | (s.charAt(2 * i + 1) & 0xffff);
        }
        return v;
    }

    /** The certificates of DER items one after another, to the end of the stream. */
    public static CertificateImpl[] readCertificates(InputStream in) throws IOException {
        Vector v = new Vector();
        byte[] item;
        while ((item = readItem(in)) != null) {
            v.addElement(new CertificateImpl(new ByteArrayInputStream(item)));
        }
        CertificateImpl[] certs = new CertificateImpl[v.size()];
        v.copyInto(certs);
        return certs;
    }

    /** The CRLs of DER items one after another, to the end of the stream. */
    public static CrlImpl[] readCrls(InputStream in) throws IOException {
        Vector v = new Vector();
        byte[] item;
        while ((item = readItem(in)) != null) {
            v.addElement(new CrlImpl(new ByteArrayInputStream(item)));
        }
        CrlImpl[] crls = new CrlImpl[v.size()];
        v.copyInto(crls);
        return crls;
    }

    /** One DER SEQUENCE with its header; null at the end of the stream. */
    private static byte[] readItem(InputStream in) throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        int first = in.read();
        if (tag != 0x30 || first < 0 || first == 0x80 || first > 0x83) {
            throw new IOException("not a DER sequence");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        out.write(first);
        int length = first;
        if (first > 0x80) {
            length = 0;
            for (int i = first & 0x7f; i > 0; i--) {
                int b = in.read();
                if (b < 0) {
                    throw new EOFException();
                }
                out.write(b);
                length = (length << 8) | b;
            }
        }
        byte[] content = new byte[length];
        readFully(content, in);
        out.write(content);
        return out.toByteArray();
    }
}
