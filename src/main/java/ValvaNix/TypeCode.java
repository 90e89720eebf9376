package ValvaNix;

/** A type code: the tag byte that marks a kind of value (DefaultTypeCode's is 120). */
abstract class TypeCode {
  /**
   * Final, so a type code's tag never changes after construction.
   */
  final byte tag;

  protected TypeCode(byte tag) {
    this.tag = tag;
  }
}
