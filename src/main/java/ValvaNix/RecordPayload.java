package ValvaNix;

/** The payload of a record block: its bytes and the length its block gave for them. */
class RecordPayload {
  byte[] data = ZeroBytes.EMPTY;
  int length;

  public void load(byte[] data, short length) {
    this.data = data;
    // The short widens to int, so a negative length stays negative.
    this.length = length;
  }
}
