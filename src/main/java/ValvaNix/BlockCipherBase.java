package ValvaNix;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * The base of the block ciphers with IV, chaining mode and padding, run by the JDK's Cipher: a subclass
 * loads its key and, in setupCipher, has its engine fill cipherState with the key for its algorithm.
 */
abstract class BlockCipherBase {
    /** The chaining modes by number. */
    static final String[] MODES = {"CBC", "ECB", "CFB", "OFB"};
    /** The paddings by number. */
    static final String[] PADDINGS = {"PKCS5Padding", "NoPadding"};

    private final byte[] iv;
    private final int mode;
    private final int padding;
    protected boolean keyLoaded;
    protected boolean canEncrypt;
    protected boolean canDecrypt;
    protected BlockCipherEngine cipherState = new BlockCipherEngine();

    /** The IV has ivSize bytes and the key keySize bytes; the JDK checks both against the algorithm. */
    BlockCipherBase(byte[] iv, int blockSize, int ivSize, int mode, int padding, int keySize) {
        // The IV is kept as given; blockSize, ivSize and keySize are not stored.
        this.iv = iv;
        this.mode = mode;
        this.padding = padding;
    }

    protected abstract void setupCipher() throws Exception;

    byte[] encrypt(byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, canEncrypt, data);
    }

    byte[] decrypt(byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, canDecrypt, data);
    }

    private byte[] run(int op, boolean allowed, byte[] data) throws Exception {
        // Both the key and the direction's flag must be set, so a key allowed for only one
        // direction cannot run the other.
        if (!keyLoaded || !allowed)
            throw new IllegalStateException("No key loaded for this direction.");
        // Runs before every call, so cipherState holds the key before the transformation is named.
        setupCipher();
        // For example, DES with mode 0 and padding 0 gives "DES/CBC/PKCS5Padding".
        Cipher cipher = Cipher.getInstance(cipherState.key.getAlgorithm() + "/" + MODES[mode] + "/" + PADDINGS[padding]);
        // ECB takes no IV, and the JDK rejects one that is passed to it.
        if (MODES[mode].equals("ECB"))
            cipher.init(op, cipherState.key);
        else
            cipher.init(op, cipherState.key, new IvParameterSpec(iv));
        // A new Cipher is made per call, so no state carries over from one call to the next.
        return cipher.doFinal(data);
    }
}
