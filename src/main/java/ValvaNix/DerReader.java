package ValvaNix;

import java.util.Arrays;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/**
 * Reads DER elements one after another from a byte range: the reader of the ASN.1 runtime, whose
 * header parser Asn1Element shares.
 */
class DerReader {
    /**
     * Shared by every reader nextElement makes; each works within its own [pos, end) and nothing
     * is copied until bytes are returned.
     */
    private final byte[] data;
    private int pos;
    /**
     * Not final: parse narrows it to the entered element, leaving anything after that out of
     * reach.
     */
    private int end;

    DerReader(byte[] data) {
        this(data, 0, data.length);
    }

    private DerReader(byte[] data, int pos, int end) {
        this.data = data;
        this.pos = pos;
        this.end = end;
    }

    /** A reader over the elements of the given bytes. */
    static DerReader decode(byte[] data) {
        return new DerReader(data);
    }

    static ProviderException error() {
        return new ProviderException(446, "Error decoding.");
    }

    /**
     * The header of the element at offset: {content offset, content length}, or null when the data
     * ends before the element does. Lengths take up to three bytes; the indefinite form is not DER.
     */
    static int[] header(byte[] data, int offset, int end) throws ProviderException {
        // Tag and first length byte are the least a header takes; the tag is one byte.
        if (offset + 2 > end)
            return null;
        int length = data[offset + 1] & 0xFF;
        int start = offset + 2;
        // Long form: the low seven bits count the length bytes; e.g. 0x82 0x01 0x00 gives 256.
        if (length >= 0x80) {
            int n = length - 0x80;
            // n 0 is the indefinite form; at most three bytes keep the length below 2^24, so the
            // shifts cannot overflow int.
            if (n < 1 || n > 3)
                throw error();
            if (start + n > end)
                return null;
            length = 0;
            for (int i = 0; i < n; i++)
                length = (length << 8) | (data[start++] & 0xFF);
        }
        // null means the data is short, not malformed, so callers can tell the two apart.
        return start + length > end ? null : new int[] {start, length};
    }

    private int[] next() throws ProviderException {
        int[] h = header(data, pos, end);
        // Inside a reader all the data is present, so a short element is an error.
        if (h == null)
            throw error();
        return h;
    }

    /** Enters the element at the position: the position moves to its content. */
    void parse() throws ProviderException {
        int[] h = next();
        pos = h[0];
        // Bytes after this element can no longer be read by this reader.
        end = h[0] + h[1];
    }

    /** A reader inside the element at the position; the position moves past it. */
    DerReader nextElement() throws ProviderException {
        int[] h = next();
        pos = h[0] + h[1];
        return new DerReader(data, h[0], pos);
    }

    /** The tag of the element at the position, -1 at the end. */
    int getTag() {
        // Masking gives 0 to 255, so -1 only marks the end.
        return pos < end ? data[pos] & 0xFF : -1;
    }

    /** The content of the element at the position. */
    byte[] getContent() throws ProviderException {
        int[] h = next();
        return Arrays.copyOfRange(data, h[0], h[0] + h[1]);
    }

    /** Reads the OBJECT IDENTIFIER at the position as its dotted text. */
    String readOid() throws ProviderException {
        int start = pos;
        // 6 is the OBJECT IDENTIFIER tag; Oid gets the whole element, tag and length included.
        read(6);
        try {
            return new Oid(Arrays.copyOfRange(data, start, pos)).toString();
        } catch (GSSException e) {
            throw error();
        }
    }

    /** Reads the BIT STRING at the position: its bytes after the unused-bits count. */
    byte[] readBitString() throws ProviderException {
        // 3 is the BIT STRING tag; its first content byte counts unused bits and is dropped
        // unchecked.
        byte[] content = read(3);
        if (content.length == 0)
            throw error();
        return Arrays.copyOfRange(content, 1, content.length);
    }

    private byte[] read(int tag) throws ProviderException {
        if (getTag() != tag)
            throw error();
        DerReader element = nextElement();
        // Copies the content only, without tag and length.
        return Arrays.copyOfRange(data, element.pos, element.end);
    }
}
