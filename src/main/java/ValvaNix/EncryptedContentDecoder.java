/*
 * Encodes and decodes a DER SEQUENCE (tag 48) holding an object identifier, a context-specific [0]
 * value (tag 160) and an optional SET of attributes (tag 49). The identifier decides whether the
 * [0] value's content is parsed as KeyBagContent or CertBagContent, and any other identifier is
 * rejected.
 */
package ValvaNix;

class EncryptedContentDecoder extends Asn1Element {
    ObjectIdentifier bagId = new ObjectIdentifier();
    ContextSpecificValue bagValue;
    Asn1Set attributes;
    private boolean headerParsed;

    public EncryptedContentDecoder() {
        this.bagValue = new ContextSpecificValue(160);
        this.attributes = new Asn1Set();
        this.headerParsed = false;
        this.tag = 48;
    }

    @Override
    public void encode(Asn1Writer writer) throws ProviderException {
        // Content is built in its own writer first so that the outer tag can be wrapped around it
        // with the finished length.
        Asn1Writer content = new Asn1Writer();
        this.bagId.encode(content);
        this.bagValue.encode(content);
        if (this.attributes.isPresent()) {
            this.attributes.setTag(49);
            this.attributes.encode(content);
        }
        content.wrap(this.tag);
        writer.write(content.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        int position = this.bagId.decode(data, offset);
        // A partial decode returns the position reached without touching the remaining fields.
        if (!this.bagId.decoded)
            return position;
        if (this.bagId.oid.equals("1.2.840.113549.1.12.10.1.2")) {
            position = this.bagValue.decodeContent(data, position, new KeyBagContent());
            if (!this.bagValue.decoded)
                return position;
        } else if (this.bagId.oid.equals("1.2.840.113549.1.12.10.1.3")) {
            position = this.bagValue.decodeContent(data, position, new CertBagContent());
            if (!this.bagValue.decoded)
                return position;
        } else {
            throw new ProviderException(224, "Unrecognized Content-Type object identifier " + this.bagId.oid);
        }
        // Attributes are looked for only when bytes remain after the bag value.
        if (position < data.length) {
            // Presence is detected only once; later decodes reuse the first answer because
            // headerParsed stays true.
            if (!this.headerParsed) {
                detectAttributes(data, position);
            }
            if (this.attributes.isPresent())
                position = this.attributes.decode(data, position);
        }
        return finishDecode(data, position);
    }

    // A SET tag (49) after the bag value means attributes follow
    private void detectAttributes(byte[] data, int offset) {
        int i = peekTag(data, offset);
        if (i == 49) {
            this.attributes.setPresent(true);
        } else {
            this.attributes.setPresent(false);
        }
        this.headerParsed = true;
    }
}
