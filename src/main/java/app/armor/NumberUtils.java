package app.armor;

import java.math.BigInteger;
import java.util.Random;

/**
 * Number helpers behind ArrayOps.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** A random non-negative number of at most bitLength bits. */
    public static BigInteger randomBigInteger(int bitLength, Random rnd) {
        return new BigInteger(bitLength, rnd);
    }

    /** A random int from bound up to, not including, outOf. */
    public static int nextBounded(int bound, int outOf) {
        return bound + (int) (Math.random() * (outOf - bound));
    }

    /** An array of the given length with every element set to defaultValue. */
    public static int[] newIntArray(int length, int defaultValue) {
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = defaultValue;
        }
        return result;
    }
}
