package ValvaNix;

/**
 * A printer for byte[] objects.
 * 
 * @exclude
 */
class ByteArrayPrinter extends ArrayPrinterBase {
  /**
   * Create a new ByteArrayPrinter with default settings.
   */
  public ByteArrayPrinter() {
    setFormat(11, 4, false);
    sizeMode = 3;
  }

  /**
   * Get a string representation of this Printer.
   */
  @Override
  public String toString() {
    // The base call's return value is dropped; the call fills the output buffer with the prefix
    // that the bytes are added to.
    super.toString();  // Called for its effect on the output buffer.

    byte[] b = getArray();
    for (int i = 0; i < getCount(); i ++) {
      // Each byte after the first is written with a leading ", " after the base output.
      if (i > 0) output.append(", ");
      output.append(PrintUtil.formatByte(b[i]));
    }
    return output.getText();
  }
}
