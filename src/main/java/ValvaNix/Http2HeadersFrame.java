/*
 * Builds and parses an HTTP/2 HEADERS frame (type 1) together with its HPACK header block. toBytes
 * lays out the optional pad length, the optional priority fields, the encoded headers and the zero
 * padding, then sets the flags and hands the payload to the base frame. parse reads the same
 * fields in the same order. Both directions share the dynamic table in the HeaderBlockContext and
 * add entries as they go, so the frames of one connection must be encoded, or decoded, in the
 * order they are sent.
 */
package ValvaNix;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

class Http2HeadersFrame extends Http2Frame {
    public static final int FLAG_END_STREAM = 1;
    public static final int FLAG_END_HEADERS = 4;
    public static final int FLAG_PADDED = 8;
    public static final int FLAG_PRIORITY = 32;
    /**
     * HPACK_INDEXED and HPACK_HUFFMAN share the value 128 because they test the top bit of
     * different bytes: the first byte of a field versus the length byte of a string.
     */
    public static final int HPACK_INDEXED = 128;
    public static final int HPACK_HUFFMAN = 128;
    public static final int HPACK_INCREMENTAL = 64;
    public static final int HPACK_NEVER_INDEXED = 16;
    /**
     * LITERAL_NO_INDEX is compared after masking with LITERAL_MASK, so it matches any first byte
     * whose top four bits are zero.
     */
    public static final int LITERAL_NO_INDEX = 0x0;
    public static final int LITERAL_MASK = 240;
    private static final String[] CONNECTION_HEADERS = { "connection", "keep-alive", "proxy-connection", "te", "transfer-encoding", "upgrade" };

    /**
     * END_STREAM: toBytes sets the flag from it and parse reads it from the flag.
     */
    private boolean endStream = true;

    private int padLength = 0;

    private int weight = 0;

    private int streamDependency = 0;

    /**
     * Holds HeaderField items in order; parse replaces it with the decoded list.
     */
    private Vector headers = new Vector();

    /**
     * Supplies the Huffman choice and the header table, and both toBytes and parse change that
     * table.
     */
    private HeaderBlockContext settings = null;

    public void setEndStream(boolean endStream) {
        this.endStream = endStream;
    }

    public void setPadLength(int padLength) {
        this.padLength = padLength;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setStreamDependency(int streamDependency) {
        this.streamDependency = streamDependency;
    }

    public boolean isEndStream() {
        return this.endStream;
    }

    public int getPadLength() {
        return this.padLength;
    }

    public int getWeight() {
        return this.weight;
    }

    public int getStreamDependency() {
        return this.streamDependency;
    }

    public Vector getHeaders() {
        return this.headers;
    }

    public boolean hasEndStreamFlag() {
        return ((getFlags() & FLAG_END_STREAM) == FLAG_END_STREAM);
    }

    public boolean hasEndHeadersFlag() {
        return ((getFlags() & FLAG_END_HEADERS) == FLAG_END_HEADERS);
    }

    public boolean hasPriorityFlag() {
        return ((getFlags() & FLAG_PRIORITY) == FLAG_PRIORITY);
    }

    public void markEndStream() {
        setFlags(getFlags() | FLAG_END_STREAM);
    }

    public void markEndHeaders() {
        setFlags(getFlags() | FLAG_END_HEADERS);
    }

    public void markPriority() {
        setFlags(getFlags() | FLAG_PRIORITY);
    }

    public Http2HeadersFrame(HeaderBlockContext settings) {
        this.settings = settings;
    }

    public static boolean isConnectionSpecific(String name) {
        for (int i = 0; i < CONNECTION_HEADERS.length; i++) {
            // Matching ignores case, so "Connection" and "TE" both count.
            if (name.equalsIgnoreCase(CONNECTION_HEADERS[i]))
                return true;
        }
        return false;
    }

    @Override
    public byte[] toBytes() {
        Http2Buffer buffer = new Http2Buffer();
        if (this.padLength > 0) {
            buffer.writeUnsignedByte(this.padLength);
            setFlags(getFlags() | FLAG_PADDED);
        }
        // Priority fields are written only when the PRIORITY flag was already set, for example by
        // markPriority.
        if (hasPriorityFlag()) {
            buffer.writeInt(this.streamDependency);
            buffer.writeUnsignedByte(this.weight);
        }
        buffer.write(encodeHeaders(this.settings.huffman, this.headers, this.settings.headerTable));
        if (this.padLength > 0)
            buffer.write(new byte[this.padLength]);
        // END_STREAM follows the endStream field, which defaults to true, so a frame stays
        // stream-ending unless setEndStream(false) is called.
        setFlags(this.endStream ? getFlags() | FLAG_END_STREAM : getFlags() & ~FLAG_END_STREAM);
        setType(1);
        setPayload(buffer.toByteArray());
        return super.toBytes();
    }

    @Override
    public void parse(byte[] data) {
        super.parse(data);
        this.endStream = hasEndStreamFlag();
        Http2Buffer buffer = new Http2Buffer(getPayload());
        // Pad length and priority fields come before the header block, so they are read first, in
        // the same order that toBytes wrote them.
        if ((getFlags() & FLAG_PADDED) == FLAG_PADDED) {
            this.padLength = buffer.readByte() & 0xFF;
            if (this.padLength >= getDataLength())
                throw new Http2Exception(1, "PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
        }
        if (hasPriorityFlag()) {
            this.streamDependency = buffer.readInt();
            this.weight = buffer.readByte() & 0xFF;
        }
        data = buffer.readRemaining();
        // Trailing padding is excluded by ending the decode padLength bytes before the end of the
        // remaining payload.
        this.headers = decodeHeaders(data, 0, data.length - this.padLength, this.settings.headerTable);
    }

    /**
     * Writes value with an N-bit prefix. Below 2^N-1 the value fits in the first byte; otherwise
     * that byte is all ones and the rest follows in 7-bit groups, low group first, with 128 added
     * to mark that more follow. For 1337 with 5 bits the bytes are 31, then 154 (26+128) from the
     * remaining 1306, then 10.
     */
    public static byte[] encodeInteger(int value, int prefixBits) {
        int i = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int prefixMax = (1 << prefixBits) - 1;
        if (value < prefixMax) {
            out.write((byte)(value & 0xFF));
        } else {
            out.write((byte)(prefixMax & 0xFF));
            for (i = value - prefixMax; i >= 128; i /= 128)
                out.write((byte)(i % 128 + 128 & 0xFF));
            out.write((byte)(i & 0xFF));
        }
        return out.toByteArray();
    }

    public static int decodeInteger(Http2Buffer buffer, int prefixBits) {
        int i = 0;
        int j = 0;
        int prefixMax = (1 << prefixBits) - 1;
        // Only the low prefixBits of the first byte hold the value; the higher bits carry the
        // representation type and are masked off.
        i = buffer.readByte() & 0xFF & prefixMax;
        if (i < prefixMax)
            return i;
        int shift = 0;
        do {
            j = buffer.readByte() & 0xFF;
            int part = j & 0x7F;
            // Each 7-bit group is checked before it is added, so the sum cannot pass
            // Integer.MAX_VALUE, and more than five continuation groups are refused. Decoding 31,
            // 154, 10 with 5 bits gives 31 + 26 + 10*128 = 1337.
            if (shift > 28 || part > ((Integer.MAX_VALUE - i) >> shift))
                throw new Http2Exception(9, "COMPRESSION_ERROR: Received header block contains an integer that exceeds the supported range");
            i += part << shift;
            shift += 7;
        } while ((j & 0x80) == 128);
        return i;
    }

    public static byte[] encodeHeaders(boolean huffman, Vector headerList, HeaderTable table) {
        Http2Buffer buffer = new Http2Buffer();
        for (int i = 0; i < headerList.size(); i++) {
            String name = ((HeaderField)headerList.get(i)).getName().toLowerCase();
            String value = ((HeaderField)headerList.get(i)).getValue();
            // A full name-and-value match is sent as a single indexed field, with the index OR'd
            // with the 0x80 pattern.
            int j = table.indexOf(new HeaderField(name, value));
            if (j != -1) {
                byte[] bytes = encodeInteger(j, 7);
                bytes[0] = (byte)(bytes[0] | HPACK_INDEXED);
                buffer.write(bytes);
            } else {
                // A name-only match sends the name index with the incremental-indexing pattern and
                // a 6-bit prefix; with no match at all, the single byte 0x40 is followed by the
                // literal name.
                j = table.indexOfName(name);
                if (j != -1) {
                    byte[] bytes = encodeInteger(j, 6);
                    bytes[0] = (byte)(bytes[0] | HPACK_INCREMENTAL);
                    buffer.write(bytes);
                } else {
                    buffer.writeByte((byte)HPACK_INCREMENTAL);
                    if (huffman) {
                        byte[] encoded = HuffmanCodec.encode(name);
                        j = encoded.length;
                        byte[] lengthBytes = encodeInteger(j, 7);
                        lengthBytes[0] = (byte)(lengthBytes[0] | HPACK_HUFFMAN);
                        buffer.write(lengthBytes);
                        buffer.writeRange(encoded, 0, j);
                    } else {
                        buffer.write(encodeInteger(name.length(), 7));
                        buffer.write(TextUtil.toBytes(name));
                    }
                }
                if (huffman) {
                    byte[] encoded = HuffmanCodec.encode(value);
                    j = encoded.length;
                    byte[] lengthBytes = encodeInteger(j, 7);
                    lengthBytes[0] = (byte)(lengthBytes[0] | HPACK_HUFFMAN);
                    buffer.write(lengthBytes);
                    buffer.writeRange(encoded, 0, j);
                } else {
                    buffer.write(encodeInteger(value.length(), 7));
                    buffer.write(TextUtil.toBytes(value));
                }
                // Every literal field, whether its name was indexed or literal, is added to the
                // table so that later fields and frames can reference it.
                table.add(name, value);
            }
        }
        return buffer.toByteArray();
    }

    private static String decodeString(Http2Buffer buffer) {
        // The Huffman bit must be peeked before decodeInteger consumes the length byte.
        int huffman = ((buffer.peekByte(buffer.getPosition()) & HPACK_HUFFMAN) == HPACK_HUFFMAN) ? 1 : 0;
        int length = decodeInteger(buffer, 7);
        if (huffman != 0)
            return HuffmanCodec.decode(buffer.readBytes(length));
        return TextUtil.fromBytes(buffer.readBytes(length));
    }

    public static Vector decodeHeaders(byte[] data, int offset, int end, HeaderTable table) {
        int i = 0;
        Vector vector = new Vector();
        Http2Buffer buffer = new Http2Buffer(data);
        // The loop runs until end, which parse sets so that the padding bytes are never decoded.
        while (buffer.getPosition() + offset < end) {
            i = 0;
            String name = "";
            String value = "";
            byte b = buffer.peekByte(buffer.getPosition());
            if ((b & HPACK_INDEXED) == HPACK_INDEXED) {
                i = decodeInteger(buffer, 7);
                name = table.get(i).getName();
                value = table.get(i).getValue();
            } else if ((b & HPACK_INCREMENTAL) == HPACK_INCREMENTAL) {
                // A first byte of exactly 0x40 carries a zero name index, which means the name
                // follows as a literal string.
                if (b != HPACK_INCREMENTAL) {
                    i = decodeInteger(buffer, 6);
                    name = table.get(i).getName();
                } else {
                    buffer.readByte();
                    name = decodeString(buffer);
                }
                value = decodeString(buffer);
                table.add(name, value);
            } else if ((b & 0x20) == 32) {
                // A dynamic table size update: no header.
                table.setMaxSize(decodeInteger(buffer, 5));
                continue;
            } else if ((b & HPACK_NEVER_INDEXED) == HPACK_NEVER_INDEXED) {
                if (b != HPACK_NEVER_INDEXED) {
                    i = decodeInteger(buffer, 4);
                    name = table.get(i).getName();
                } else {
                    buffer.readByte();
                    name = decodeString(buffer);
                }
                value = decodeString(buffer);
            } else if ((b & LITERAL_MASK) == LITERAL_NO_INDEX) {
                if (b != LITERAL_NO_INDEX) {
                    i = decodeInteger(buffer, 4);
                    name = table.get(i).getName();
                } else {
                    buffer.readByte();
                    name = decodeString(buffer);
                }
                value = decodeString(buffer);
            }
            vector.add(new HeaderField(name, value));
        }
        return vector;
    }
}
