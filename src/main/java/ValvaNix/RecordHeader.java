package ValvaNix;

/** The header of a record block: its bytes, as read. */
class RecordHeader {
  byte[] data = ZeroBytes.EMPTY;

  public void load(byte[] data) {
    // The array is kept as given, so later changes by the caller show here.
    this.data = data;
  }
}
