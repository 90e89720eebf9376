/*
 * Encodes and decodes an EncryptedPrivateKeyInfo as a SEQUENCE of its two children, always in the
 * same order.
 */
package ValvaNix;

/**
 * The value of a PKCS#12 pkcs8ShroudedKeyBag, an EncryptedPrivateKeyInfo:
 * SEQUENCE { encryptionAlgorithm AlgorithmIdentifier, encryptedData OCTET STRING }.
 */
class KeyBagContent extends Asn1Element {
    /**
     * 48 is the SEQUENCE tag, and 4 below is the OCTET STRING tag.
     */
    Asn1Element algorithm = new Asn1Element(48);
    Asn1Element encryptedData = new Asn1Element(4);

    KeyBagContent() {
        tag = 48;
    }

    @Override
    public void encode(Asn1Writer out) throws ProviderException {
        // The children are written to their own writer so the whole content can be wrapped in the
        // SEQUENCE tag.
        Asn1Writer content = new Asn1Writer();
        algorithm.encode(content);
        encryptedData.encode(content);
        content.wrap(tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        // Each decode returns the offset just past its element, which is where the next one
        // starts.
        offset = algorithm.decode(data, offset);
        offset = encryptedData.decode(data, offset);
        return finishDecode(data, offset);
    }
}
