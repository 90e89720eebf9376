package ValvaNix;

/** An EXPLICIT context-specific element ([n], e.g. tag 160 for [0]) wrapping one inner element. */
class ContextSpecificValue extends Asn1Element {
    Asn1Element value;

    ContextSpecificValue(int tag) {
        super(tag);
    }

    @Override
    public void encode(Asn1Writer out) throws ProviderException {
        // The inner element is encoded first because the wrapper's length header needs its length.
        Asn1Writer inner = new Asn1Writer();
        value.encode(inner);
        inner.wrap(tag);
        out.write(inner.toByteArray());
    }

    /** Decodes the element at offset with inner as the wrapped element's decoder. */
    public int decodeContent(byte[] data, int offset, Asn1Element inner) throws ProviderException {
        // Must be set before decode, as decodeContent(data, offset) reads value.
        value = inner;
        return decode(data, offset);
    }

    @Override
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        offset = value.decode(data, offset);
        // If the inner element is not decoded, this element is left unfinished too and the offset
        // is returned as is.
        return value.decoded ? finishDecode(data, offset) : offset;
    }
}
