package ValvaNix;

/**
 * The base of the printers of arrays (ByteArrayPrinter): the array and how many of its items to print,
 * the format a printer sets, and output, the text that toString starts with the item count, "[n] ",
 * for a subclass to add the items to.
 */
abstract class ArrayPrinterBase {
  /** How a printer shows sizes; kept as the printer sets it. */
  protected int sizeMode;
  protected final Output output = new Output();
  /**
   * Starts empty, so toString works before setArray is called.
   */
  private byte[] array = ZeroBytes.EMPTY;
  private int count;
  private int itemsPerLine;
  private int itemWidth;
  private boolean hex;

  /** The array to print and how many of its items. */
  public void setArray(byte[] array, int count) {
    this.array = array;
    // count is kept as given and is not checked against the array's length.
    this.count = count;
  }

  public byte[] getArray() {
    return array;
  }

  public int getCount() {
    return count;
  }

  /** The layout a printer asks for, kept as given. */
  protected void setFormat(int itemsPerLine, int itemWidth, boolean hex) {
    this.itemsPerLine = itemsPerLine;
    this.itemWidth = itemWidth;
    this.hex = hex;
  }

  /** Starts output afresh with the item count and returns it. */
  @Override
  public String toString() {
    // Cleared on every call so repeated calls do not pile up; a subclass appends its items after
    // this. For example, count 3 gives "[3] ".
    output.text.setLength(0);
    output.append("[" + count + "] ");
    return output.getText();
  }

  /** Text built by appending. */
  static final class Output {
    private final StringBuilder text = new StringBuilder();

    public void append(String s) {
      text.append(s);
    }

    public String getText() {
      return text.toString();
    }
  }
}
