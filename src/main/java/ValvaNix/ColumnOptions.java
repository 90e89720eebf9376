package ValvaNix;

/** What a select list may hold where it is answered. */
interface ColumnOptions {
  /** False where only columns may be selected, not computed values. */
  boolean allowsExpressions();
}
