package ValvaNix;

/**
 * The value of a PKCS#12 certBag: SEQUENCE { certId OID, certValue [0] EXPLICIT OCTET STRING }; for
 * an X.509 certificate the OCTET STRING holds its DER.
 */
class CertBagContent extends Asn1Element {
    ObjectIdentifier certId = new ObjectIdentifier();
    /**
     * 160 is 0xA0: context-specific, constructed, number 0, the [0] EXPLICIT wrapper.
     */
    ContextSpecificValue certValue = new ContextSpecificValue(160);

    CertBagContent() {
        // 48 is 0x30, the tag of a SEQUENCE.
        tag = 48;
    }

    @Override
    public void encode(Asn1Writer out) throws ProviderException {
        Asn1Writer content = new Asn1Writer();
        certId.encode(content);
        certValue.encode(content);
        content.wrap(tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        offset = certId.decode(data, offset);
        // The explicit wrapper must hold an OCTET STRING (tag 4).
        offset = certValue.decodeContent(data, offset, new Asn1Element(4));
        return finishDecode(data, offset);
    }
}
