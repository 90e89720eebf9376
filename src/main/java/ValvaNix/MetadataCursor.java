package ValvaNix;

/**
 * The rows of a query as the engine reads them: a current row, moved by seekRow, whose values are
 * read by column, and the definitions of the columns.
 */
public interface MetadataCursor {
  /** True once the cursor has gone past its last row. */
  boolean isExhausted() throws Exception;

  /** True while the cursor is on a row. */
  boolean isPending() throws Exception;

  /** Moves the cursor offset rows on; true when it is then on a row. */
  boolean seekRow(int offset) throws Exception;

  void close() throws Exception;

  ColumnMetadata[] getColumns() throws Exception;

  /** A value of the current row, by column index from 0. */
  Object getValue(int column) throws Exception;

  /**
   * Reads by row as well as by column, unlike getValue.
   */
  Object getValueAt(int row, int column) throws Exception;

  /** The number of rows the cursor holds. */
  int rowCount();

  /** The index of the current row. */
  int position() throws Exception;

  void applyOptions(ScanOptions options);

  /** Moves to the next row; true when the cursor is then on a row. */
  default boolean next() throws Exception {
    return seekRow(1);
  }

  /** A value of the current row, by column index from 0, as the java.sql.Types type given. */
  default Object getValue(int column, int type) throws Exception {
    // The type is not used here; an implementation may override to convert.
    return getValue(column);
  }
}
