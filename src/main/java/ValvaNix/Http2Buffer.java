package ValvaNix;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Objects;

/**
 * The byte buffer of HTTP/2 frames (Http2HeadersFrame called it FrameBuffer, a name FrameBuffer.java holds):
 * bytes are written at the end and read from a position, numbers big-endian. Reading past the end throws
 * IndexOutOfBoundsException.
 */
class Http2Buffer extends ByteArrayOutputStream {
    /**
     * Read position; writes never move it, because they append at count.
     */
    private int position = 0;

    public Http2Buffer() {
    }

    public Http2Buffer(byte[] data) {
        // writeBytes does not declare IOException, which lets the constructor and write(byte[])
        // drop it.
        writeBytes(data);
    }

    @Override
    public void write(byte[] data) {
        writeBytes(data);
    }

    public void writeByte(byte b) {
        write(b);
    }

    public void writeUnsignedByte(int b) {
        write(b);
    }

    public void writeInt(int i) {
        writeBytes(new byte[] { (byte)(i >> 24), (byte)(i >> 16), (byte)(i >> 8), (byte)i });
    }

    public void writeRange(byte[] data, int offset, int length) {
        write(data, offset, length);
    }

    public int getPosition() {
        return this.position;
    }

    public byte peekByte(int index) {
        // Checked against count rather than buf.length, so spare capacity past the written bytes
        // is never read.
        return this.buf[Objects.checkIndex(index, this.count)];
    }

    public byte readByte() {
        // The position advances even when peekByte throws.
        return peekByte(this.position++);
    }

    public int readInt() {
        // The first byte is left unmasked because its sign bits shift out past bit 31.
        return readByte() << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public byte[] readBytes(int length) {
        Objects.checkFromIndexSize(this.position, length, this.count);
        return Arrays.copyOfRange(this.buf, this.position, this.position += length);
    }

    public byte[] readRemaining() {
        return readBytes(this.count - this.position);
    }
}
