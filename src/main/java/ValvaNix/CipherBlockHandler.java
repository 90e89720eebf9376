/*
 * Configures the base block cipher with the given IV, mode and padding, loads the key, enables
 * both directions, and seeds the engine from that key in setupCipher.
 */
package ValvaNix;

class CipherBlockHandler extends BlockCipherBase {
    private CipherKey key = new CipherKey();

    CipherBlockHandler(byte[] keyBytes, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding, 8);
        this.key.setKey(keyBytes);
        this.keyLoaded = true;
        this.canEncrypt = true;
        this.canDecrypt = true;
    }

    @Override
    protected void setupCipher() throws Exception {
        BlockCipherEngine.initialize(this.cipherState, this.key);
    }
}
