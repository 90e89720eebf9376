package ValvaNix;

/**
 * A table of a join read through a result of type R: opened once, its rows handed out one at a time
 * (as RowBuilders) and read again from the start for each row they are joined to. A subclass says how
 * the result is opened, described, read, probed and closed.
 */
abstract class BaseCursor<R extends MetadataCursor> {
  private final TableName name;
  private final JoinType type;
  private R result;
  private ColumnMetadata[] columns;

  BaseCursor(TableName name, JoinType type) {
    this.name = name;
    this.type = type;
  }

  TableName getName() {
    return name;
  }

  JoinType getType() {
    return type;
  }

  /** Opens the table's result, all its columns (no masks); capacity is the rows wanted at once, 0 for no bound. */
  void open(SessionContext context, int capacity) throws Exception {
    // With no masks, every column is opened.
    result = openCursor(context, name, null, capacity);
    // Described once at open, and getColumns returns this until the next open.
    columns = getColumns(result, context);
    // onOpened sees the columns already known, before any row is read.
    onOpened(result);
  }

  ColumnMetadata[] getColumns() {
    return columns;
  }

  /** The values of the next row, or null when this pass over the rows is over. */
  RowBuilder next() throws Exception {
    result.seekRow(1);
    // Each call gets a new builder, so a row already handed out is not changed by the next call.
    return appendRows(result, new RowBuilder());
  }

  /** Starts a new pass over the rows: their number, or -1 when there are none to read again. */
  int rewind() throws Exception {
    // A new pass starts for each row this table is joined to; -1 tells the caller there is nothing
    // to read again.
    return probeRow(result);
  }

  void close() throws Exception {
    // On a cursor that was never opened, closeResult gets null.
    closeResult(result);
  }

  protected abstract ColumnMetadata[] getColumns(R result, SessionContext context) throws Exception;

  protected abstract void closeResult(R result) throws Exception;

  protected abstract R openCursor(SessionContext context, TableName name, ColumnMetadata[] masks, int capacity)
      throws Exception;

  /** Called once the result is open and described, before its first row is read. */
  protected abstract void onOpened(R result) throws Exception;

  /** Adds the current row's values to builder and returns it; null when there is no row to hand out. */
  protected abstract RowBuilder appendRows(R result, RowBuilder builder) throws Exception;

  /** The number of rows from the start, or -1 when it is not known. */
  protected abstract int countRowsAhead(R result) throws Exception;

  /** Puts the result back before its first row for another pass: the number of rows, or -1. */
  protected abstract int probeRow(R result) throws Exception;

  protected abstract void applyOptions(R result, ScanOptions options);
}
