package ValvaNix;

/** The key bytes of a block cipher. */
class CipherKey {
    byte[] key;

    void setKey(byte[] key) {
        // Keeps the array itself, not a copy.
        this.key = key;
    }
}
