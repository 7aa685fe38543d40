package app.crypto;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec carrying a single count value.
 */
public class CounterSpec implements AlgorithmParameterSpec {
    private int count;

    /**
     * Retrieve counter value.
     * @return count value
     */
    public int getCount() {
        return count;
    }

    /**
     * Construct counter spec object with count.
     * @param count counter value
     */
    public CounterSpec(int count) {
        this.count = count;
    }
}
