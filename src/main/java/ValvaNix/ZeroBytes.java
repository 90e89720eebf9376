package ValvaNix;

/** The empty byte array. */
final class ZeroBytes {
  /**
   * Zero-length, so sharing it is harmless: no caller can change its contents.
   */
  static final byte[] EMPTY = new byte[0];
}
