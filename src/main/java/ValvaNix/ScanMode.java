package ValvaNix;

/** The scan modes of a cursor: DEFAULT reads the rows in order. */
public enum ScanMode implements ScanOptions {
  /**
   * The only mode; cursors take it as ScanOptions.
   */
  DEFAULT
}
