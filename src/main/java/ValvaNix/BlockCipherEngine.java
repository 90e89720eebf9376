package ValvaNix;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The engine state of CipherBlockHandler: its algorithm is DES, the JDK's cipher with 8-byte blocks,
 * an 8-byte IV and an 8-byte key, the sizes CipherBlockHandler passes.
 */
class BlockCipherEngine {
    SecretKey key;

    static void initialize(BlockCipherEngine state, CipherKey key) {
        // The key bytes are used as given; Cipher.init throws on a DES key that is not 8 bytes.
        state.key = new SecretKeySpec(key.key, "DES");
    }
}
