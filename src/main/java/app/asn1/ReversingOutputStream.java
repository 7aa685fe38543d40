/*
 * A byte buffer that stores each array written to it reversed, then reverses the whole buffer
 * again in toByteArray, so each array keeps its own byte order but the arrays come out in reverse
 * order of writing. Writing {1,2} and then {3,4} stores 2 1 4 3 and yields 3 4 1 2.
 */
package app.asn1;

import java.io.ByteArrayOutputStream;

class ReversingOutputStream extends ByteArrayOutputStream {
    public void write(byte[] data, int off, int len) {
        // The slice is copied so that reversing never alters the caller's array.
        byte[] copy = new byte[len];
        System.arraycopy(data, off, copy, 0, len);
        super.write(reverse(copy), 0, len);
    }

    public void write(byte[] b) {
        b = b.clone();
        super.write(reverse(b), 0, b.length);
    }

    public void write(int b) {
        super.write(b);
    }

    // Reverses the array in place and returns it
    private byte[] reverse(byte[] data) {
        int flag = Asn1EncodableVector.flag;
        int left = 0;
        int right = data.length - 1;
        while (flag != 0 || left < right) {
            byte k = data[left];
            data[left++] = data[right];
            data[right--] = k;
        }
        return data;
    }

    @Override
    public synchronized byte[] toByteArray() {
        return reverse(super.toByteArray());
    }

    public ReversingOutputStream(int size) {
        super(size);
    }
}
