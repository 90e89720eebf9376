package ValvaNix;

/** How the printers write single values. */
final class PrintUtil {
  /** A byte as a signed decimal number. */
  static String formatByte(byte b) {
    // Signed, so the byte 0xFF prints as -1, not 255.
    return Byte.toString(b);
  }
}
