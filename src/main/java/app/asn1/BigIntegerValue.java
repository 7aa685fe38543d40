/*
 * Holds an arbitrary-precision integer and moves only its content bytes to and from a stream, in
 * the two's-complement big-endian form used by BigInteger. The caller gives readFrom the content
 * length; it reads exactly that many bytes through readBytes and parses them. writeTo emits
 * BigInteger.toByteArray, which is the shortest form, so 255 goes out as 00 FF.
 */
package app.asn1;

import app.armor.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class BigIntegerValue extends Asn1Object {
    BigInteger value;
    public static int counter;

    public String toString() {
        return new StringBuffer(String.valueOf(super.toString())).append(value).toString();
    }

    public void setValue(Object obj) {
        value = (BigInteger) obj;
    }

    public Object getValue() {
        return value;
    }

    protected void writeTo(OutputStream out) throws IOException {
        out.write(value.toByteArray());
    }

    protected void readFrom(int length, InputStream in) throws IOException {
        // A zero length yields an empty array, which the BigInteger constructor rejects with
        // NumberFormatException.
        value = new BigInteger(readBytes(length, in));
    }

    // Reads length bytes, growing the buffer only as data arrives
    private static byte[] readBytes(int length, InputStream in) throws IOException {
        // Up to 8192 bytes are read into one exact array; a length of 20000 instead takes reads of
        // at most 8192, 8192 and 3616 bytes, and a stream that ends early throws EOFException
        // rather than leaving zeros.
        if (length <= 8192) {
            byte[] data = new byte[length];
            ByteUtil.readFully(data, in);
            return data;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(8192);
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    public BigIntegerValue(BigInteger num) {
        this();
        value = num;
    }

    public BigIntegerValue(int num) {
        this();
        value = BigInteger.valueOf(num);
    }

    protected BigIntegerValue() {
        super();
        this.tag = Tag.TAG_2;
    }
}
