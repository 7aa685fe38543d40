package javax.key.spec;

/**
 * RC5 parameters.
 *
 */
public class RC5ParameterSpec implements java.security.spec.AlgorithmParameterSpec {
    public int getRounds() {
        return rounds;
    }

    public int getWordSize() {
        return wordSize;
    }

    /**
     *
     * @param rounds RC5 rounds
     * @param wordSize RC5 wordsize.
     */
    public RC5ParameterSpec(int rounds, int wordSize) {
        this.rounds = rounds;
        this.wordSize = wordSize;
    }

    private int rounds, wordSize;
}
