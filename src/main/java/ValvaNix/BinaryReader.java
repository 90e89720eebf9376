package ValvaNix;

import java.nio.ByteBuffer;

/**
 * Reads numbers (big-endian) and byte runs from a byte array, from the start on. Reading past the end
 * throws BufferUnderflowException.
 */
class BinaryReader {
  private final ByteBuffer data;

  BinaryReader(byte[] data) {
    // wrap works over the caller's array, not a copy, big-endian from position 0.
    this.data = ByteBuffer.wrap(data);
  }

  public int readInt() {
    return data.getInt();
  }

  public short readShort() {
    return data.getShort();
  }

  public byte readByte() {
    return data.get();
  }

  public byte[] readBytes(int length) {
    byte[] bytes = new byte[length];
    // Asking for more than remains throws BufferUnderflowException and leaves the position where
    // it was.
    data.get(bytes);
    return bytes;
  }

  public int getPosition() {
    return data.position();
  }
}
