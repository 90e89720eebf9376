package ValvaNix;

/** A cursor that can be put on any of its rows again. */
public interface ScrollableCursor extends MetadataCursor {
  /** Puts the cursor on a row, -1 before the first; false when there is no such row. */
  boolean scrollTo(int row);

  /**
   * The number of rows scrollTo can reach.
   */
  int getRowCount();

  /** True when the cursor holds rows to scroll over. */
  boolean hasMoreRows();
}
