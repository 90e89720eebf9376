package ValvaNix;

/**
 * An HTTP/2 frame (RFC 7540 section 4.1): a 9-byte header (24-bit payload length, type, flags, a reserved bit and
 * the 31-bit stream identifier) followed by the payload.
 */
class Http2Frame {
    private int type = 0;

    private int flags = 0;

    int streamId = 0;

    private byte[] payload = new byte[0];

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /** The payload length, as the frame header gives it. */
    public int getDataLength() {
        return this.payload.length;
    }

    public byte[] toBytes() {
        Http2Buffer buffer = new Http2Buffer();
        // Length and type share one int: a 100-byte payload of type 1 gives the bytes 00 00 64 01.
        buffer.writeInt(this.payload.length << 8 | this.type);
        buffer.writeUnsignedByte(this.flags);
        // The top bit of streamId goes out as the reserved bit, which parse clears.
        buffer.writeInt(this.streamId);
        buffer.write(this.payload);
        return buffer.toByteArray();
    }

    public void parse(byte[] data) {
        Http2Buffer buffer = new Http2Buffer(data);
        int i = buffer.readInt();
        this.type = i & 0xFF;
        this.flags = buffer.readByte() & 0xFF;
        // The reserved bit is masked off, so the stream identifier is never negative.
        this.streamId = buffer.readInt() & 0x7FFFFFFF;
        // The length is the top 24 bits; >>> keeps it unsigned.
        this.payload = buffer.readBytes(i >>> 8);
    }
}
