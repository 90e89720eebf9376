/*
 * Holds a query result in memory as column labels, their java.sql.Types codes and row arrays, and
 * answers both the java.sql.ResultSet calls and the ScrollableCursor calls of a join from that one
 * state. A cursor is made with its rows given, from a QueryRequest whose connection runs the
 * statement and whose result's arrays are copied, or on a QueryProcessor and a command, leaving
 * the arrays null until open() fetches them; QueryProcessor.run opens such a cursor before
 * returning it. Reading goes through position, which starts at -1, before the first row, and
 * getObject, which sets wasNull for each getter built on it. typedByValues refines untyped VARCHAR
 * columns from the values they hold.
 */
package ValvaNix;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

/** The rows of a query's result, held in memory, with the java.sql.ResultSet calls a SQL tool makes (through JdbcProxy). */
public class ResultCursor implements ScrollableCursor {
  /**
   * Parallel arrays: types[i] is the type code of labels[i], and each row holds one value per
   * label, in label order.
   */
  String[] labels;
  int[] types;
  List<Object[]> rows;
  /**
   * Set only by the lazy constructor; open() clears it so that a second open reads nothing again.
   */
  private QueryProcessor source;
  private MetadataCommand request;
  /**
   * Ranges from -1, before the first row, to rows.size(), past the last one.
   */
  private int position = -1;
  private boolean wasNull;
  private boolean closed;

  public ResultCursor(String[] labels, int[] types, List<Object[]> rows) {
    this.labels = labels;
    this.types = types;
    this.rows = rows;
  }

  /** The result of a request's statement, run by the request's connection. */
  public ResultCursor(QueryRequest request) throws MetadataException {
    // The copy starts at position -1 with its own wasNull and closed flags; only the three arrays
    // are taken from the executed result.
    this(request.getConnection().execute(request.getContext(), 0));
  }

  private ResultCursor(ResultCursor result) {
    this(result.labels, result.types, result.rows);
  }

  /** A cursor whose rows the processor reads when it is opened. */
  public ResultCursor(QueryProcessor source, MetadataCommand request) {
    this.source = source;
    this.request = request;
  }

  /** Reads the rows of a cursor made on a query. */
  void open() throws MetadataException {
    // A cursor built with its rows, or one already opened, has no source, so calling open on it
    // does nothing.
    if (source == null) return;
    ResultCursor read = source.read(request);
    labels = read.labels;
    types = read.types;
    rows = read.rows;
    source = null;
  }

  /** A result whose columns not typed yet (VARCHAR) take the type of their first value of another kind. */
  static ResultCursor typedByValues(String[] labels, int[] types, List<Object[]> rows) {
    // Works on the given types array in place. Example: a VARCHAR column whose rows hold null,
    // "a", 42L stays VARCHAR past the null and the string, then becomes BIGINT at 42L, which ends
    // the loop.
    for (int i = 0; i < types.length; i++) {
      for (int r = 0; types[i] == Types.VARCHAR && r < rows.size(); r++) {
        if (rows.get(r)[i] != null) types[i] = typeOf(rows.get(r)[i]);
      }
    }
    return new ResultCursor(labels, types, rows);
  }

  /** The java.sql.Types code of each value's class, for columns of no table. */
  static int typeOf(Object value) {
    if (value instanceof Long) return Types.BIGINT;
    if (value instanceof Integer) return Types.INTEGER;
    if (value instanceof Double || value instanceof Float) return Types.DOUBLE;
    if (value instanceof BigDecimal) return Types.DECIMAL;
    if (value instanceof Boolean) return Types.BOOLEAN;
    if (value instanceof Timestamp) return Types.TIMESTAMP;
    if (value instanceof Date) return Types.DATE;
    return Types.VARCHAR;
  }

  /** Keeps only the first rows. */
  void limit(int count) {
    // Copies the sublist so the cursor keeps no view into the larger list; count must not be
    // negative.
    if (rows.size() > count) rows = new java.util.ArrayList<Object[]>(rows.subList(0, count));
  }

  public boolean next() {
    // Stops at rows.size(): with 2 rows the calls give true, true, false, and every later call
    // stays false.
    if (position < rows.size()) position++;
    return position < rows.size();
  }

  public void close() {
    // Only sets the flag; the rows stay and the getters keep reading them.
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean wasNull() {
    return wasNull;
  }

  public int findColumn(String label) throws SQLException {
    // Compares without case and returns the 1-based index of the first match, so with duplicate
    // labels the later columns are never found by name.
    for (int i = 0; i < labels.length; i++) if (labels[i].equalsIgnoreCase(label)) return i + 1;
    throw new SQLException("The column " + label + " is not in the result.");
  }

  public Object getObject(int column) throws SQLException {
    if (position < 0 || position >= rows.size()) throw new SQLException("The result set is not on a row.");
    if (column < 1 || column > labels.length) throw new SQLException("There is no column " + column + ".");
    Object value = rows.get(position)[column - 1];
    wasNull = value == null;
    return value;
  }

  public Object getObject(String label) throws SQLException {
    return getObject(findColumn(label));
  }

  public String getString(int column) throws SQLException {
    Object value = getObject(column);
    return value == null ? null : value.toString();
  }

  public String getString(String label) throws SQLException {
    return getString(findColumn(label));
  }

  private Number number(int column) throws SQLException {
    Object value = getObject(column);
    // A null reads as 0 (wasNull is true), a Boolean as 1 or 0, and text is trimmed and parsed: "
    // 12.5 " gives 12.5, which getInt truncates to 12.
    if (value == null) return 0;
    if (value instanceof Number) return (Number) value;
    if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
    try {
      return new BigDecimal(value.toString().trim());
    } catch (NumberFormatException e) {
      throw new SQLException("The value '" + value + "' is not a number.");
    }
  }

  public int getInt(int column) throws SQLException {
    return number(column).intValue();
  }

  public int getInt(String label) throws SQLException {
    return getInt(findColumn(label));
  }

  public long getLong(int column) throws SQLException {
    return number(column).longValue();
  }

  public long getLong(String label) throws SQLException {
    return getLong(findColumn(label));
  }

  public double getDouble(int column) throws SQLException {
    return number(column).doubleValue();
  }

  public double getDouble(String label) throws SQLException {
    return getDouble(findColumn(label));
  }

  public boolean getBoolean(int column) throws SQLException {
    Object value = getObject(column);
    // Text goes through StringUtil.toBoolean with false as its default, so null and unrecognised
    // text both read as false.
    return value instanceof Boolean ? (Boolean) value : StringUtil.toBoolean(value == null ? null : value.toString(), false);
  }

  public boolean getBoolean(String label) throws SQLException {
    return getBoolean(findColumn(label));
  }

  public Timestamp getTimestamp(int column) throws SQLException {
    Object value = getObject(column);
    // Any other java.util.Date, java.sql.Date included, keeps its milliseconds; remaining values
    // are parsed as text, and a parse failure surfaces as SQLException.
    if (value == null || value instanceof Timestamp) return (Timestamp) value;
    if (value instanceof java.util.Date) return new Timestamp(((java.util.Date) value).getTime());
    try {
      return new Timestamp(DateValue.parse(value.toString()).getTime());
    } catch (MetadataException e) {
      throw new SQLException(e.getMessage(), e);
    }
  }

  public Timestamp getTimestamp(String label) throws SQLException {
    return getTimestamp(findColumn(label));
  }

  public ResultSetMetaData getMetaData() {
    // Columns is an inner class, so the metadata reads this cursor's labels and types each time it
    // is called.
    return JdbcProxy.of(ResultSetMetaData.class, new Columns());
  }

  public boolean rowUpdated() {
    return false;
  }

  public boolean rowInserted() {
    return false;
  }

  public boolean rowDeleted() {
    return false;
  }

  public int getType() {
    return java.sql.ResultSet.TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() {
    return java.sql.ResultSet.CONCUR_READ_ONLY;
  }

  public int getFetchSize() {
    // Reports the row count because every row is already held; setFetchSize below therefore has
    // nothing to change.
    return rows.size();
  }

  public void setFetchSize(int rows) {
  }

  public java.sql.SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  // ScrollableCursor: the rows of a table of a join (QueryContext)

  public boolean isExhausted() {
    // At position -1 the cursor is neither exhausted nor pending; with no rows it is exhausted
    // only after moving forward.
    return position >= rows.size();
  }

  public boolean isPending() {
    return position >= 0 && position < rows.size();
  }

  public boolean seekRow(int offset) {
    // Clamps the move to -1..rows.size(): with 3 rows at position 1, an offset of +5 gives 3 and
    // returns false, and -5 gives -1.
    position = Math.max(-1, Math.min(rows.size(), position + offset));
    return isPending();
  }

  public ColumnMetadata[] getColumns() {
    ColumnMetadata[] columns = new ColumnMetadata[labels.length];
    for (int i = 0; i < labels.length; i++) {
      // The label serves as both arguments, and the type name is derived from the stored type
      // code.
      columns[i] = new ColumnMetadata(labels[i], labels[i]);
      columns[i].setTypeName(ColumnMetadataFactory.getTypeName(types[i]));
    }
    return columns;
  }

  /**
   * Columns here are 0-based, unlike getObject's 1-based ones, and neither the row nor the column
   * index is range-checked.
   */
  public Object getValue(int column) {
    return rows.get(position)[column];
  }

  public Object getValueAt(int row, int column) {
    return rows.get(row)[column];
  }

  public int rowCount() {
    return rows.size();
  }

  public int position() {
    return position;
  }

  /** The rows are in memory: every scan reads them alike. */
  public void applyOptions(ScanOptions options) {
  }

  public boolean scrollTo(int row) {
    // Accepts -1 through the last row index; unlike seekRow, it refuses rows.size() and leaves the
    // position unchanged.
    if (row < -1 || row >= rows.size()) return false;
    position = row;
    return true;
  }

  public int getRowCount() {
    return rows.size();
  }

  public boolean hasMoreRows() {
    // True whenever the result has any row, whatever the current position.
    return !rows.isEmpty();
  }

  /** The java.sql.ResultSetMetaData of the result. */
  public class Columns {
    /**
     * Column numbers are 1-based, as in JDBC, and are not range-checked.
     */
    public int getColumnCount() {
      return labels.length;
    }

    public String getColumnLabel(int column) {
      return labels[column - 1];
    }

    public String getColumnName(int column) {
      return labels[column - 1];
    }

    public int getColumnType(int column) {
      return types[column - 1];
    }

    public String getColumnTypeName(int column) {
      return ColumnMetadataFactory.getTypeName(types[column - 1]);
    }

    public String getColumnClassName(int column) {
      switch (types[column - 1]) {
        case Types.BIGINT: return Long.class.getName();
        case Types.INTEGER: return Integer.class.getName();
        case Types.DOUBLE: return Double.class.getName();
        case Types.DECIMAL: return BigDecimal.class.getName();
        case Types.BOOLEAN: return Boolean.class.getName();
        case Types.TIMESTAMP: return Timestamp.class.getName();
        case Types.DATE: return Date.class.getName();
        default: return String.class.getName();
      }
    }

    public int getColumnDisplaySize(int column) {
      return 2000;
    }

    public int isNullable(int column) {
      return ResultSetMetaData.columnNullableUnknown;
    }

    public boolean isSigned(int column) {
      // Every type other than VARCHAR and BOOLEAN, DATE and TIMESTAMP included, is reported as
      // signed.
      return types[column - 1] != Types.VARCHAR && types[column - 1] != Types.BOOLEAN;
    }

    public int getPrecision(int column) {
      return 0;
    }

    public int getScale(int column) {
      return 0;
    }

    public String getTableName(int column) {
      return "";
    }

    public String getSchemaName(int column) {
      return "";
    }

    public String getCatalogName(int column) {
      return "";
    }

    public boolean isAutoIncrement(int column) {
      return false;
    }

    public boolean isCaseSensitive(int column) {
      // Only VARCHAR columns report case sensitivity; every other type reports false.
      return types[column - 1] == Types.VARCHAR;
    }

    public boolean isSearchable(int column) {
      return true;
    }

    public boolean isCurrency(int column) {
      return false;
    }

    public boolean isReadOnly(int column) {
      return true;
    }
  }
}
