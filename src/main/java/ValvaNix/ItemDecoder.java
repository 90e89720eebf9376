package ValvaNix;

/** Decodes one item of a record block. The items' format is not known here: an item is its bytes. */
class ItemDecoder {
  /**
   * The array given comes back as is, not a copy.
   */
  static byte[] decode(byte[] data) {
    return data;
  }
}
