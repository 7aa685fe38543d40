/*
 * Holds an S-box and a permutation table for a cipher init.
 */
package app.crypto;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameter spec carrying an S-box and a permutation table.
 */
public class SBoxParameterSpec implements AlgorithmParameterSpec {
    private byte[] sBox;
    private byte[] permutation;

    /**
     * Keeps the arrays as given, so later changes by the caller show through the getters.
     */
    public SBoxParameterSpec(byte[] sBox, byte[] permutation) {
        this.sBox = sBox;
        this.permutation = permutation;
    }

    public byte[] getSBox() {
        return sBox;
    }

    public byte[] getPermutation() {
        return permutation;
    }
}
