package ValvaNix;

import java.util.Arrays;

/**
 * The base element of the ASN.1 runtime: one DER element (tag, length, content). Subclasses write
 * themselves in encode and read their content in decodeContent (constructed) or parseContent
 * (primitive); as it is, an element keeps its content bytes and writes them back under its tag.
 */
class Asn1Element {
    /** The element's tag; 0 takes whatever tag the data has. */
    int tag;
    int length;
    byte[] content;
    /** Set when the element has been decoded whole. */
    boolean decoded;

    Asn1Element() {
    }

    Asn1Element(int tag) {
        this.tag = tag;
    }

    public void encode(Asn1Writer out) throws ProviderException {
        out.writeValue(content, tag);
    }

    /**
     * Decodes the element at offset and returns the position after it. When the data ends before the
     * element does, decoded stays false and offset is returned.
     */
    public int decode(byte[] data, int offset) throws ProviderException {
        decoded = false;
        // h[0] is where the content starts and h[1] is its length; null means the header does not
        // fit in the data.
        int[] h = DerReader.header(data, offset, data.length);
        if (h == null)
            return offset;
        // The tag is the first byte only.
        int t = data[offset] & 0xFF;
        // An expected tag that differs is an error, not a skip.
        if (tag != 0 && t != tag)
            throw DerReader.error();
        tag = t;
        length = h[1];
        // Copied, so the content does not share the caller's array.
        content = Arrays.copyOfRange(data, h[0], h[0] + length);
        // The position moves to the content start, and decodeContent steps past length bytes from
        // there.
        return decodeContent(data, h[0]);
    }

    /** Decodes the content starting at offset and returns the position after it. */
    protected int decodeContent(byte[] data, int offset) throws ProviderException {
        parseContent();
        // For example, content at 2 with length 5 returns 7.
        return finishDecode(data, offset + length);
    }

    /** Reads the value from content and length. */
    protected void parseContent() throws ProviderException {
    }

    /** Marks the element decoded; returns the position. */
    protected int finishDecode(byte[] data, int offset) {
        decoded = true;
        return offset;
    }

    /** The tag at offset, -1 past the data. */
    protected int peekTag(byte[] data, int offset) {
        return offset < data.length ? data[offset] & 0xFF : -1;
    }
}
