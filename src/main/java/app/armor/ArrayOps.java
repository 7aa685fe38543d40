/*
 * Static helpers over primitive arrays: zeroing, filling, XOR, copying, comparing, reversing,
 * big-endian increment, and packing bytes to and from 16- and 32-bit words in either byte order.
 * Most methods write into arrays the caller owns. Offsets and lengths are not checked up front,
 * apart from copyOf's negative length. A bad offset or length therefore ends in
 * ArrayIndexOutOfBoundsException after the earlier elements have already been written. Random
 * numbers and filled int arrays are handed on to NumberUtils.
 */
package app.armor;

import java.math.BigInteger;
import java.util.Random;

public final class ArrayOps {

    /**
     * Message prefix for the NegativeArraySizeException that copyOf throws, set once in the static
     * initializer.
     */
    private static String sizeErrorPrefix;

    static {
        // XOR-decode the message prefix used by copyOf
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 95
                    : ((i % 5) == 1 ? 67 : ((i % 5) == 2 ? 15
                            : ((i % 5) == 3 ? 113 : 64)))));
        }
        sizeErrorPrefix = new String(chars).intern();
    }
    
    public static boolean enabled;
    
    /**
     * Zeroes len elements starting at offset; a len of 0 writes nothing.
     */
    public static void clear(int[] bytes, int offset, int len) {
        for (int i = offset; i < offset + len; i++)
            bytes[i] = 0;
    }
    
    public static void clear(int[] bytes) {
        clear(bytes, 0, bytes.length);
    }
    
    public static void clear(byte[] bytes, int offset, int len) {
        for (int i = offset; i < offset + len; i++)
            bytes[i] = 0;
    }
    
    public static void clear(byte[] bytes) {
        clear(bytes, 0, bytes.length);
    }
    
    /**
     * XORs the first arr1.length bytes of both inputs into dst, so arr2 and dst must be at least
     * as long as arr1.
     */
    public static void xorInto(byte[] arr1, byte[] arr2, byte[] dst) {
        xorInto(arr1, 0, arr2, 0, dst, 0, arr1.length);
    }
    
    /**
     * With matching offsets, dst may be one of the inputs, because each index is read before it is
     * written.
     */
    public static void xorInto(byte[] a1, int offset1, byte[] a2, int offset2, byte[] dst, int off, int len) {
        for (int i = 0; i < len; i++)
            dst[off + i] = (byte) (a1[offset1 + i] ^ a2[offset2 + i]);
    }
    
    /**
     * Element i takes byte off+2i as its low half and off+2i+1 as its high half, so bytes 34 12
     * give 0x1234; results lie in 0 to 65535.
     */
    public static void readShortsLE(byte[] arr, int off, int[] words, int pos, int len) {
        for (int i = 0; i < len; i++)
            words[pos + i] = ((arr[off + (i << 1) + 1] & 0xff) << 8) | (arr[off + (i << 1)] & 0xff);
    }
    
    /**
     * The high byte comes first, so bytes 12 34 give 0x1234.
     */
    public static void readShortsBE(byte[] arr, int off, int[] words, int pos, int len) {
        for (int i = 0; i < len; i++)
            words[pos + i] = ((arr[off + (i << 1)] & 0xff) << 8) | (arr[off + (i << 1) + 1] & 0xff);
    }
    
    /**
     * Reads len bytes as big-endian ints; a tail of 1 to 3 bytes fills the high end of one more
     * word, with zeros below. For example, 7 bytes give one whole word, then bytes 5 to 7 shifted
     * into the top three byte positions.
     */
    public static void readIntsBEWithTail(byte[] arr, int off, int[] words, int pos, int len) {
        // split into whole words and leftover bytes
        int nWords = len >> 2;
        int rest = len & 3;
        int i = 0;
        // read full words
        if (nWords != 0) {
            readIntsBE(arr, off, words, pos, nWords);
        }
        if (rest == 0)
            return;
        
        // read remaining bytes
        off += len - rest;
        i = pos + nWords;
        switch (rest) {
        case 3:
            words[i++] = ((arr[off++] & 0xff) << 24) | ((arr[off++] & 0xff) << 16)
                    | ((arr[off++] & 0xff) << 8);
            break;
        case 2:
            words[i++] = ((arr[off++] & 0xff) << 24) | ((arr[off++] & 0xff) << 16);
            break;
        case 1:
            words[i++] = ((arr[off++] & 0xff) << 24);
            break;
        }
    }
    
    /**
     * Reads whole words little-endian through readIntsLE, then packs a 1 to 3 byte tail into one
     * more word, low byte first, with zero high bytes. It returns the count of words written; for
     * example, 6 bytes give 2 and 0 bytes give 0.
     */
    public static int readIntsBEPartial(byte[] arr, int off, int[] words, int pos, int len) {
        // split into whole words and leftover bytes
        int nWords = len >> 2;
        int rest = len & 3;
        int i = 0;
        // read full words
        if (nWords != 0) {
            readIntsLE(arr, off, words, pos, nWords);
        }
        if (rest == 0)
            return nWords;
        
        // read remaining bytes
        off += len - rest;
        i = pos + nWords;
        switch (rest) {
        case 3:
            words[i] = (arr[off++] & 0xff) | ((arr[off++] & 0xff) << 8) | ((arr[off++] & 0xff) << 16);
            break;
        case 2:
            words[i] = (arr[off++] & 0xff) | ((arr[off++] & 0xff) << 8);
            break;
        case 1:
            words[i] = (arr[off++] & 0xff);
            break;
        }
        
        // The partial tail counts as one more word.
        return nWords + 1;
    }
    
    /**
     * The top byte needs no mask, because shifting it left by 24 drops any sign-extended bits.
     */
    public static void readIntsLE(byte[] arr, int off, int[] words, int pos, int len) {
        for (int i = 0; i < len; i++)
            words[pos + i] = (arr[off + (i << 2)] & 0xff) | ((arr[off + (i << 2) + 1] & 0xff) << 8)
                    | ((arr[off + (i << 2) + 2] & 0xff) << 16)
                    | (arr[off + (i << 2) + 3] << 24);
    }
    
    public static void readIntsBE(byte[] arr, int off, int[] words, int pos, int len) {
        for (int i = 0; i < len; i++)
            words[pos + i] = ((arr[off + (i << 2)] & 0xff) << 24) | ((arr[off + (i << 2) + 1] & 0xff) << 16)
                    | ((arr[off + (i << 2) + 2] & 0xff) << 8) | (arr[off + (i << 2) + 3] & 0xff);
    }
    
    /**
     * Writes the low 16 bits of each word, low byte first; any higher bits are dropped.
     */
    public static void writeShortsLE(int[] words, int pos, byte[] arr, int off, int len) {
        for (int i = 0; i < len; i++) {
            arr[off + (i << 1) + 1] = (byte) (words[pos + i] >>> 8);
            arr[off + (i << 1)] = (byte) (words[pos + i]);
        }
    }
    
    public static void writeShortsBE(int[] words, int pos, byte[] arr, int off, int len) {
        for (int i = 0; i < len; i++) {
            arr[off + (i << 1)] = (byte) (words[pos + i] >>> 8);
            arr[off + (i << 1) + 1] = (byte) (words[pos + i]);
        }
    }
    
    /**
     * Each int becomes four bytes, low byte first; for example, 0x11223344 becomes 44 33 22 11.
     */
    public static void writeIntsLE(int[] words, int pos, byte[] arr, int off, int len) {
        for (int i = 0; i < len; i++) {
            arr[off + (i << 2)] = (byte) (words[pos + i]);
            arr[off + (i << 2) + 1] = (byte) (words[pos + i] >>> 8);
            arr[off + (i << 2) + 2] = (byte) (words[pos + i] >>> 16);
            arr[off + (i << 2) + 3] = (byte) (words[pos + i] >>> 24);
        }
    }
    
    /**
     * Each int becomes four bytes, high byte first; for example, 0x11223344 becomes 11 22 33 44.
     */
    public static void writeIntsBE(int[] words, int pos, byte[] arr, int off, int len) {
        for (int i = 0; i < len; i++) {
            arr[off + (i << 2)] = (byte) (words[pos + i] >>> 24);
            arr[off + (i << 2) + 1] = (byte) (words[pos + i] >>> 16);
            arr[off + (i << 2) + 2] = (byte) (words[pos + i] >>> 8);
            arr[off + (i << 2) + 3] = (byte) (words[pos + i]);
        }
    }
    
    /**
     * Reverses length bytes from offset in place, leaving an odd middle byte where it is. Only a
     * null or empty array returns early; offset and length are not checked.
     */
    public static void reverse(byte[] arr, int offset, int length) {
        if (arr == null || arr.length <= 0)
            return;
        
        int front = offset;
        int back = offset + length - 1;
        
        // The loop runs length/2 swaps; i only counts, while front and back move toward each
        // other.
        for (int i = offset; i < offset + length / 2; i++) {
            byte temp = arr[front];
            arr[front] = arr[back];
            arr[back] = temp;
            
            front++;
            back--;
        }
    }
    
    /**
     * Returns a new array of newLength, truncated or padded with zeros; for example, 3 bytes
     * copied to length 5 give those 3 bytes followed by two zeros.
     */
    public static byte[] copyOf(byte[] original, int newLength) {
        if (newLength < 0)
            throw new NegativeArraySizeException(sizeErrorPrefix.concat(Integer.toString(newLength)));
        byte[] copy = new byte[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(newLength, original.length));
        return copy;
    }
    
    /**
     * Each byte gets Math.random() scaled to a value from 0 to 255, then cast to byte.
     */
    public static void randomize(byte[] arr, int offset, int length) {
        for (int i = offset; i < offset + length; i++)
            arr[i] = (byte) (Math.random() * 256);
    }
    
    public static void randomize(byte[] arr) {
        randomize(arr, 0, arr.length);
    }
    
    /**
     * Adds one to v in place as a big-endian unsigned number and returns v. A byte that wraps to 0
     * carries into the byte before it, so 00 ff becomes 01 00, and all-ff input wraps to all
     * zeros.
     */
    public static byte[] increment(byte[] v) {
        for (int i = v.length - 1; i >= 0; i--) {
            if (++v[i] != 0)
                break;
        }
        return v;
    }
    
    public static BigInteger randomBigInteger(int bitLength, Random rnd) {
        return NumberUtils.randomBigInteger(bitLength, rnd);
    }
    
    public static int nextBounded(int bound, int outOf) {
        return NumberUtils.nextBounded(bound, outOf);
    }
    
    public static void fillByte(byte[] arr, int offset, byte value, int length) {
        for (int i = offset; i < offset + length; i++)
            arr[i] = value;
    }
    
    public static void fillByte(byte[] arr, byte value) {
        fillByte(arr, 0, value, arr.length);
    }
    
    public static int[] newIntArray(int length, int defaultValue) {
        return NumberUtils.newIntArray(length, defaultValue);
    }
    
    /**
     * Arrays of different lengths are unequal at once; otherwise the byte comparison stops at the
     * first difference.
     */
    public static boolean contentEquals(byte[] a1, byte[] a2) {
        if (a1.length != a2.length)
            return false;
        
        return rangeEquals(a1, 0, a2, 0, a1.length);
    }
    
    public static boolean rangeEquals(byte[] a1, int offset1, byte[] a2, int offset2, int length) {
        for (int i = 0; i < length; i++)
            if (a1[offset1 + i] != a2[offset2 + i])
                return false;
        
        return true;
    }
    
    /**
     * Copies src.length elements to the front of dst, which must be at least that long.
     */
    public static void copyLongs(long[] src, long[] dst) {
        for (int i = 0, len = src.length; i < len; i++) {
            dst[i] = src[i];
        }
    }
    
    public static void copyLongs(long[] src, int sOff, long[] dst, int dOff, int len) {
        for (int i = 0; i < len; i++) {
            dst[dOff + i] = src[sOff + i];
        }
    }
    
    public static void copyInts(int[] src, int[] dst) {
        for (int i = 0, len = src.length; i < len; i++) {
            dst[i] = src[i];
        }
    }
    
    public static void copyInts(int[] src, int sOff, int[] dst, int dOff, int len) {
        for (int i = 0; i < len; i++) {
            dst[dOff + i] = src[sOff + i];
        }
    }
    
    public static void copyBytes(byte[] src, byte[] dst) {
        for (int i = 0, len = src.length; i < len; i++) {
            dst[i] = src[i];
        }
    }
    
    public static void copyBytes(byte[] src, int sOff, byte[] dst, int dOff, int len) {
        for (int i = 0; i < len; i++) {
            dst[dOff + i] = src[sOff + i];
        }
    }
    
    /**
     * Returns the first index where the arrays differ, or the shorter length when one array is a
     * prefix of the other, or -1 when the arrays are equal. For example, 01 02 against 01 02 03
     * gives 2.
     */
    public static int mismatchIndex(byte[] a1, byte[] a2) {
        int minArrayLength = (a1.length < a2.length) ? a1.length : a2.length;
        int index = mismatchIndexRange(a1, 0, a2, 0, minArrayLength);
        if (index == -1)
            return (a1.length == a2.length) ? -1 : minArrayLength;
        
        return index;
    }
    
    /**
     * The index returned is relative to the start of the range, not an index into either array.
     */
    public static int mismatchIndexRange(byte[] a1, int off1, byte[] a2, int off2, int len) {
        for (int i = 0; i < len; i++)
            if (a1[off1 + i] != a2[off2 + i])
                return i;
        
        return -1;
    }
    
    private ArrayOps() {
        
    }
}
