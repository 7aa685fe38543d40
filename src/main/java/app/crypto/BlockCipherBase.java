/*
 * Turns the JCA engine calls into calls on the subclass hooks. engineSetMode and engineSetPadding
 * choose the mode and padding. Each init runs prepare and initWithSpec and remembers its key,
 * parameters and random source. update and doFinal gather input into whole units of feedbackSize
 * bytes, which crypt hands to encryptBlock or decryptBlock. doFinal adds or strips PKCS#5 padding
 * and then calls restart, so the next message runs with the same key and IV without a new init.
 */
package app.crypto;

import app.random.RandomSource;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.key.spec.InitVectorSpec;

/**
 * Base of the block ciphers and of the mode wrappers: the JCA engine around
 * the hooks checkMode, initWithSpec, encryptBlock and decryptBlock.
 * Modes: 1 = ECB, 2 = CBC, 3 = OFB, 4 = CFB, 6 = CTR; 0 = none.
 */
abstract class BlockCipherBase extends CipherSpi {

    /** The mode selected by checkMode. */
    int mode;

    /** Bytes handed to one encryptBlock or decryptBlock call; -1 until a mode is set. */
    int feedbackSize;

    /** The initialization vector in use, or null. */
    byte[] iv;

    private String name;
    /**
     * True once a mode has been accepted, either by engineSetMode or by the ECB default in
     * prepare.
     */
    private boolean modeSet;
    private boolean padding;
    /**
     * True only for Cipher.ENCRYPT_MODE; every other opmode takes the decrypt path.
     */
    private boolean encrypting;
    /**
     * Holds input bytes not yet processed, sized to feedbackSize by prepare; it is null before the
     * first init, which update uses to detect an uninitialized cipher.
     */
    private byte[] buffer;
    private int buffered;
    /**
     * The arguments of the last init, which restart replays after each doFinal.
     */
    private int initOpmode;
    private Key initKey;
    private AlgorithmParameterSpec initParams;
    private SecureRandom initRandom;

    BlockCipherBase(String name, int unit) {
        this.name = name;
        this.feedbackSize = unit;
    }

    /**
     * Returns whether the subclass supports the mode; feedback is the unit in bytes, or -1 when
     * the mode name carried no bit count.
     */
    abstract boolean checkMode(int mode, int feedback);

    abstract void initWithSpec(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException;

    abstract void encryptBlock(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff)
            throws IllegalBlockSizeException;

    abstract void decryptBlock(byte[] src, int srcOff, int srcLen, byte[] dst, int dstOff)
            throws IllegalBlockSizeException;

    /**
     * Takes the IvParameterSpec out of the parameters and reports a failure as
     * InvalidAlgorithmParameterException; null params pass on as a null spec.
     */
    void initWithParams(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidAlgorithmParameterException, InvalidKeyException {
        AlgorithmParameterSpec spec = null;
        if (params != null) {
            try {
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e.toString());
            }
        }
        initWithSpec(opmode, key, spec, random);
    }

    AlgorithmParameters getParams() {
        return null;
    }

    /**
     * Key length in bits from the encoded form, so a 16-byte key gives 128.
     */
    int getKeyLength(Key key) throws InvalidKeyException {
        return 8 * key.getEncoded().length;
    }

    byte[] getIV() {
        return iv;
    }

    int getBlockSize() {
        return feedbackSize;
    }

    String getName() {
        return name;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The IV of an InitVectorSpec or IvParameterSpec of the given length; without one
     * a random IV when encrypting (opmode 1).
     */
    static byte[] deriveIv(int opmode, AlgorithmParameterSpec params, SecureRandom random, int length)
            throws InvalidAlgorithmParameterException {
        byte[] result = null;
        if (params instanceof InitVectorSpec) {
            result = ((InitVectorSpec) params).getIv();
        } else if (params instanceof IvParameterSpec) {
            result = ((IvParameterSpec) params).getIV();
        }
        // With no IV given, only encryption may go on, using fresh random bytes from the caller's
        // SecureRandom or, if that is null, from RandomSource.
        if (result == null) {
            if (opmode != Cipher.ENCRYPT_MODE) {
                throw new InvalidAlgorithmParameterException("IV missing");
            }
            result = new byte[length];
            (random != null ? random : RandomSource.create()).nextBytes(result);
        } else if (result.length != length) {
            throw new InvalidAlgorithmParameterException("IV must be " + length + " bytes");
        }
        return result;
    }

    /**
     * Maps the mode name, in any case, to the codes listed above. An OFB or CFB bit count must be
     * a positive multiple of 8 and reaches checkMode in bytes: CFB8 gives 1, OFB64 gives 8, and
     * plain OFB gives -1.
     */
    protected void engineSetMode(String modeName) throws NoSuchAlgorithmException {
        String upper = modeName.toUpperCase();
        int m = 0;
        int bits = -1;
        if (upper.equals("ECB")) {
            m = 1;
        } else if (upper.equals("CBC")) {
            m = 2;
        } else if (upper.equals("CTR")) {
            m = 6;
        } else if (upper.startsWith("OFB") || upper.startsWith("CFB")) {
            m = upper.startsWith("OFB") ? 3 : 4;
            if (upper.length() > 3) {
                try {
                    bits = Integer.parseInt(upper.substring(3));
                } catch (NumberFormatException e) {
                    bits = 0;
                }
                if (bits <= 0 || bits % 8 != 0) {
                    throw new NoSuchAlgorithmException(modeName);
                }
            }
        }
        // Unknown names leave m at 0; both that case and a refusal by the subclass leave modeSet
        // unchanged.
        if (m == 0 || !checkMode(m, bits == -1 ? -1 : bits / 8)) {
            throw new NoSuchAlgorithmException(modeName);
        }
        modeSet = true;
    }

    /**
     * Both names are matched in any case; padding takes effect only when the unit is more than one
     * byte.
     */
    protected void engineSetPadding(String paddingName) throws NoSuchPaddingException {
        if (paddingName.equalsIgnoreCase("NoPadding")) {
            padding = false;
        } else if (paddingName.equalsIgnoreCase("PKCS5Padding")) {
            padding = true;
        } else {
            throw new NoSuchPaddingException(paddingName);
        }
    }

    protected int engineGetBlockSize() {
        return getBlockSize();
    }

    /**
     * An upper bound: held bytes plus new input, plus one whole unit when padded. For example, 5
     * held bytes, 30 new bytes and a 16-byte unit give 51.
     */
    protected int engineGetOutputSize(int inputLen) {
        return buffered + inputLen + (padded() ? feedbackSize : 0);
    }

    protected byte[] engineGetIV() {
        byte[] v = getIV();
        // Returns a copy, so the caller cannot change the IV that restart reuses.
        return v == null ? null : v.clone();
    }

    protected AlgorithmParameters engineGetParameters() {
        return getParams();
    }

    protected int engineGetKeySize(Key key) throws InvalidKeyException {
        return getKeyLength(key);
    }

    /**
     * A parameter error, such as a missing IV when decrypting, is reported as InvalidKeyException
     * with the original exception as its cause.
     */
    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        try {
            engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
        } catch (InvalidAlgorithmParameterException e) {
            InvalidKeyException ex = new InvalidKeyException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        prepare(opmode);
        initWithSpec(opmode, key, params, random);
        // Remembered for restart, which replays this init after each doFinal.
        initKey = key;
        initParams = params;
        initRandom = random;
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
            throws InvalidKeyException, InvalidAlgorithmParameterException {
        prepare(opmode);
        initWithParams(opmode, key, params, random);
        initKey = key;
        // The spec inside params is not kept; restart rebuilds the parameters from the current IV
        // instead.
        initParams = null;
        initRandom = random;
    }

    protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
        // buffered + inputLen is the most that update can emit; trim cuts the array to the bytes
        // actually written.
        byte[] out = new byte[buffered + inputLen];
        try {
            return trim(out, update(input, inputOffset, inputLen, out, 0));
        } catch (IllegalBlockSizeException e) {
            // The JCA update signature has no IllegalBlockSizeException, so a hook failure becomes
            // an IllegalStateException.
            throw new IllegalStateException(e.toString());
        }
    }

    protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException {
        // Checks for room in the worst case before any state changes, so a ShortBufferException
        // leaves the held bytes intact.
        if (output.length - outputOffset < buffered + inputLen) {
            throw new ShortBufferException();
        }
        try {
            return update(input, inputOffset, inputLen, output, outputOffset);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        byte[] out = new byte[engineGetOutputSize(inputLen)];
        return trim(out, doFinal(input, inputOffset, inputLen, out, 0));
    }

    protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        if (output.length - outputOffset < engineGetOutputSize(inputLen)) {
            throw new ShortBufferException();
        }
        return doFinal(input, inputOffset, inputLen, output, outputOffset);
    }

    private void prepare(int opmode) {
        // Without an earlier engineSetMode, ECB is chosen.
        if (!modeSet) {
            checkMode(1, -1);
            modeSet = true;
        }
        initOpmode = opmode;
        encrypting = opmode == Cipher.ENCRYPT_MODE;
        // The buffer is sized from feedbackSize as it stands at this init, and any bytes held from
        // an earlier message are dropped.
        buffer = new byte[feedbackSize];
        buffered = 0;
    }

    private boolean padded() {
        // With a one-byte unit there is nothing to pad, so the padding setting is ignored.
        return padding && feedbackSize > 1;
    }

    private static byte[] trim(byte[] out, int n) {
        if (n == out.length) {
            return out;
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private void crypt(byte[] src, int srcOff, byte[] dst, int dstOff) throws IllegalBlockSizeException {
        if (encrypting) {
            encryptBlock(src, srcOff, feedbackSize, dst, dstOff);
        } else {
            decryptBlock(src, srcOff, feedbackSize, dst, dstOff);
        }
    }

    /** Runs every whole unit; keeps the rest, and when unpadding the last whole unit, for later. */
    private int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws IllegalBlockSizeException {
        if (buffer == null) {
            throw new IllegalStateException("Cipher not initialized");
        }
        int unit = feedbackSize;
        byte[] data = new byte[buffered + inputLen];
        System.arraycopy(buffer, 0, data, 0, buffered);
        System.arraycopy(input, inputOffset, data, buffered, inputLen);
        // n is the largest multiple of the unit that fits: 5 held plus 30 new bytes with a 16-byte
        // unit give 35 bytes, so n is 32 and 3 bytes stay held.
        int n = data.length - data.length % unit;
        // When decrypting with padding, a last unit that ends exactly at the input's end is kept
        // back, because it may hold the padding that doFinal must strip; 32 bytes give n = 16 with
        // 16 held.
        if (!encrypting && padded() && n == data.length && n > 0) {
            n -= unit;
        }
        for (int i = 0; i < n; i += unit) {
            crypt(data, i, output, outputOffset + i);
        }
        // The tail past n moves to the front of buffer for the next call.
        buffered = data.length - n;
        System.arraycopy(data, n, buffer, 0, buffered);
        return n;
    }

    private int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
            throws IllegalBlockSizeException, BadPaddingException {
        int unit = feedbackSize;
        int n = update(input, inputOffset, inputLen, output, outputOffset);
        try {
            // PKCS#5 fills the rest of the unit with the count of fill bytes: 3 held bytes in a
            // 16-byte unit gain 13 bytes of value 13. With nothing held, a full unit of 16s is
            // added.
            if (encrypting && padded()) {
                for (int i = buffered; i < unit; i++) {
                    buffer[i] = (byte) (unit - buffered);
                }
                crypt(buffer, 0, output, outputOffset + n);
                n += unit;
            } else if (buffered != 0) {
                // Unpadded input, or padded input that does not end on a unit boundary, leaves
                // bytes that cannot form a unit.
                if (!padded() || buffered != unit) {
                    throw new IllegalBlockSizeException("Input length not a multiple of " + unit + " bytes");
                }
                // Decrypted into a scratch unit so the padding is checked before anything reaches
                // output.
                byte[] last = new byte[unit];
                crypt(buffer, 0, last, 0);
                // The last byte gives the pad length, which must be from 1 to the unit and must be
                // repeated in every pad byte; a unit ending in four bytes of 4 keeps its first 12
                // bytes.
                int pad = last[unit - 1] & 0xff;
                if (pad < 1 || pad > unit) {
                    throw new BadPaddingException("Given final block not properly padded");
                }
                for (int i = unit - pad; i < unit; i++) {
                    if ((last[i] & 0xff) != pad) {
                        throw new BadPaddingException("Given final block not properly padded");
                    }
                }
                System.arraycopy(last, 0, output, outputOffset + n, unit - pad);
                n += unit - pad;
            }
        } finally {
            // Runs even when doFinal throws, so a failed message leaves no held bytes for the next
            // one.
            restart();
        }
        return n;
    }

    /** Back to the state of the last init: same key, same IV. */
    private void restart() {
        buffered = 0;
        AlgorithmParameterSpec params = initParams;
        // Without kept parameters, the current IV is wrapped in an InitVectorSpec. Decryption then
        // finds an IV, and encryption reuses this IV instead of drawing a new random one.
        if (params == null && getIV() != null) {
            params = new InitVectorSpec(getIV());
        }
        try {
            initWithSpec(initOpmode, initKey, params, initRandom);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
        // Kept so that later restarts reuse the same IV.
        initParams = params;
    }
}
