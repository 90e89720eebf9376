package ValvaNix;

/** A statement of the database layer whose calls DeferredCall runs later. */
interface DbStatement {
  /**
   * Calls reach the implementation when DeferredCall runs them, not when they are made.
   */
  void flush(int count);

  void execute(String text1, String text2, boolean asRowset, long placeholder, String text3);

  void write(int count, long placeholder, byte[] data);

  void release(int count);
}
