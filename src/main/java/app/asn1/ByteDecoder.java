/*
 * Reads one BER or DER value from a stream in three steps. First comes the identifier octet, with
 * any high-tag-number continuation. Next comes the length, in short, long or indefinite form. Last
 * comes the content, which the object chosen for the tag reads itself. Constructed values recurse
 * through Asn1EncodableVector.readFrom, which calls decode on the same CountingPushbackInputStream
 * and uses atEnd to find end-of-contents octets.
 */
package app.asn1;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes BER/DER. A tag with a registered class (Tag.register) gives an
 * instance of it; any other tag gives a BytesValue.
 */
public class ByteDecoder {

    public static Asn1Object decode(byte[] data) throws IOException, DecodeException {
        return decode(new ByteArrayInputStream(data));
    }

    public static Asn1Object decode(InputStream input) throws IOException, DecodeException {
        // A counting stream passed back in is reused, so nested calls share one byte count and one
        // pushback buffer.
        CountingPushbackInputStream in = input instanceof CountingPushbackInputStream
                ? (CountingPushbackInputStream) input : new CountingPushbackInputStream(input);
        int identifier = read(in);
        int code = identifier & 0x1f;
        if (code == 0x1f) {
            code = 0;
            int b;
            do {
                b = read(in);
                // Each octet adds seven bits, and every octet but the last has its high bit set;
                // for example, 81 01 gives 129.
                code = code << 7 | b & 0x7f;
            } while ((b & 0x80) != 0);
        }
        Tag tag = new Tag(code, "", identifier & 0xc0);
        int length = read(in);
        if (length == 0x80) {
            length = -1;
        } else if (length > 0x80) {
            // In the long form, the low bits count the length octets; for example, 82 01 00 gives
            // 256. More than four octets, or a result with the sign bit set, is rejected.
            int n = length & 0x7f;
            if (n > 4)
                throw new DecodeException();
            for (length = 0; n > 0; n--)
                length = length << 8 | read(in);
            if (length < 0)
                throw new DecodeException();
        }
        Asn1Object object;
        try {
            object = Tag.create(tag);
        } catch (InstantiationException e) {
            BytesValue v = new BytesValue();
            v.type = v.tag = tag;
            object = v;
        }
        object.constructed = (identifier & 0x20) != 0;
        // Only a constructed value may use the indefinite length.
        if (length < 0 && !object.constructed)
            throw new DecodeException();
        object.readFrom(length, in);
        return object;
    }

    // reads the end-of-contents octets if they come next
    static boolean atEnd(CountingPushbackInputStream in) throws IOException, DecodeException {
        // Peeks at one byte; a non-zero byte is pushed back for decode to read, while a 00 must be
        // followed by a second 00.
        int b = read(in);
        if (b != 0) {
            in.unread(b);
            return false;
        }
        if (read(in) != 0)
            throw new DecodeException();
        return true;
    }

    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }
}
