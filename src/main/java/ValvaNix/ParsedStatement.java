package ValvaNix;

/** A statement read from its text by a parser, which can also be restored from the element it was stored as. */
abstract class ParsedStatement {
  /** The argument (null at every call) is not used. */
  protected ParsedStatement(Object source) {
  }

  /**
   * Restores the statement from a stored element instead of parsing its text again.
   */
  public abstract void load(Element element) throws Exception;
}
