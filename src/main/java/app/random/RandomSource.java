package app.random;

import java.security.SecureRandom;

/**
 * Source of the random generators.
 */
public final class RandomSource {

    private RandomSource() {
    }

    public static SecureRandom create() {
        return new SecureRandom();
    }
}
