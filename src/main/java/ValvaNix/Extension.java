package ValvaNix;

/** One X.509 extension: SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }. */
class Extension extends Asn1Element {
    ObjectIdentifier extnId = new ObjectIdentifier();
    boolean critical;
    Asn1Element extnValue = new Asn1Element(4);

    Extension() {
        // 48 is the DER tag of a constructed SEQUENCE.
        tag = 48;
    }

    @Override
    public void encode(Asn1Writer out) throws ProviderException {
        Asn1Writer content = new Asn1Writer();
        // When critical is set, a BOOLEAN with the one byte 0xFF, DER's TRUE, goes between extnId
        // and extnValue.
        extnId.encode(content);
        // DER leaves out a BOOLEAN that has its default value.
        if (critical)
            content.writeValue(new byte[] {-1}, 1);
        extnValue.encode(content);
        content.wrap(tag);
        out.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        offset = extnId.decode(data, offset);
        // Reset first, because an absent BOOLEAN means FALSE and the same object may be decoded
        // again.
        critical = false;
        // Tag 1 is BOOLEAN; any other tag here is the start of extnValue.
        if (peekTag(data, offset) == 1) {
            Asn1Element flag = new Asn1Element(1);
            offset = flag.decode(data, offset);
            // Any nonzero first byte counts as TRUE; empty content reads as FALSE.
            critical = flag.content.length > 0 && flag.content[0] != 0;
        }
        offset = extnValue.decode(data, offset);
        return finishDecode(data, offset);
    }
}
