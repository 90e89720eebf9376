/*
 * Holds one record block read from a BinaryReader. read fills the fields in the fixed order of the
 * stream, and the flags field is present only when version is not 1.
 */
package ValvaNix;

class RecordBlock {
  public int totalSize;
  public int entryCount;
  public int flags;
  public int offset;
  public int kind;
  public int extra;
  public int index;
  public RecordHeader header;
  public RecordItems items;
  public RecordPayload payload;

  public RecordBlock() {
    header = new RecordHeader();
    items = new RecordItems();
    payload = new RecordPayload();
    totalSize = 0;
    entryCount = 0;
    flags = 0;
    offset = 0;
    kind = 0;
    extra = 0;
    index = 0;
  }

  public void read(int version, BinaryReader reader) {
    this.totalSize = reader.readInt();
    // This is the position just after the size field. The trailing check measures the bytes
    // consumed from here.
    int basePosition = reader.getPosition();
    this.entryCount = reader.readShort();
    this.header.load((reader.readBytes(reader.readShort())));
    for (int i = 0; i < this.entryCount; i++) {
      this.items.add(ItemDecoder.decode(reader.readBytes(reader.readShort())));
    }
    if (version != 1) {
      this.flags = reader.readInt();
    }
    this.offset = reader.readInt();
    this.kind = reader.readByte();
    this.index = reader.readShort();
    short payloadLength = reader.readShort();
    this.payload.load(reader.readBytes(payloadLength), payloadLength);
    // The trailing field is only present when at least 4 bytes of the block remain.
    if (this.totalSize - reader.getPosition() + basePosition >= 4) {
      // With totalSize 40 and 36 bytes consumed, 4 bytes remain and extra is read. With fewer
      // bytes left, extra keeps its earlier value.
      this.extra = reader.readInt();
    }
  }
}
