package ValvaNix;

/** The kind of a statement. */
public enum OperationType {
  /**
   * Reordering these constants changes their ordinal() and compareTo results.
   */
  SELECT, INSERT, UPDATE, DELETE, UPSERT, EXECUTE
}
