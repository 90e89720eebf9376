/*
 * Runs SQL on a HubSpotConnection and keeps the outcome of the last run for the getters. execute
 * parses the SQL and copies the bound parameters into its placeholders. It then sends an INSERT,
 * UPDATE or DELETE to connection.executeUpdate, recording a count and the created rows, and
 * anything else to connection.execute, capped by maxRows, recording a cursor. The no-argument
 * forms rerun the SQL given at construction. The setters only fill the parameter map, which lasts
 * across runs until clearParameters.
 */
package ValvaNix;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * A statement of a HubSpotConnection, with the java.sql.Statement and PreparedStatement calls a SQL tool
 * makes (through JdbcProxy). A prepared statement's ? parameters are bound before it runs.
 */
public class HubSpotStatement {
  private final HubSpotConnection connection;
  private final String preparedSql;
  /**
   * Keyed by 1-based parameter index. A null value still counts as bound, because execute checks
   * containsKey.
   */
  private final java.util.Map<Integer, Object> parameters = new java.util.HashMap<Integer, Object>();
  private ResultCursor result;
  private ResultCursor generatedKeys;
  /**
   * -1 means the last run produced no count, as after a query.
   */
  private int updateCount = -1;
  private int maxRows;
  private boolean closed;

  HubSpotStatement(HubSpotConnection connection, String preparedSql) {
    this.connection = connection;
    this.preparedSql = preparedSql;
  }

  public boolean execute(String sql) throws MetadataException {
    CommandContext command = CommandContext.parse(sql);
    List<NumericLiteral> marks = command.getParameters();
    // Placeholder i takes parameter i+1, and map entries beyond the placeholder count are ignored.
    // A missing one throws before the old result is cleared.
    for (int i = 0; i < marks.size(); i++) {
      if (!parameters.containsKey(i + 1)) throw new QueryParseException("No value was given for parameter " + (i + 1) + ".");
      marks.get(i).setValue(parameters.get(i + 1));
    }
    // Cleared before running, so if the connection throws, the getters report no result and a
    // count of -1.
    result = null;
    updateCount = -1;
    generatedKeys = null;
    OperationType type = command.getOperationType();
    if (type == OperationType.INSERT || type == OperationType.UPDATE || type == OperationType.DELETE) {
      List<MetadataRow> created = new java.util.ArrayList<MetadataRow>();
      updateCount = connection.executeUpdate(command, created);
      // The created rows are labeled by the target table's columns.
      generatedKeys = keys(command.getTable().getName(), created);
      return false;
    }
    result = connection.execute(command, maxRows);
    return true;
  }

  /** The rows an INSERT, UPDATE or DELETE pushed besides its count (the created object), by the table's columns. */
  private ResultCursor keys(String table, List<MetadataRow> created) throws MetadataException {
    // Labels and types come from the table's column metadata, and each created row is converted
    // into values in that same column order.
    ColumnMetadata[] columns = connection.getColumns(table);
    String[] labels = new String[columns.length];
    int[] types = new int[columns.length];
    for (int i = 0; i < columns.length; i++) {
      labels[i] = columns[i].getName();
      types[i] = columns[i].getType();
    }
    List<Object[]> rows = new java.util.ArrayList<Object[]>();
    for (MetadataRow row : created) rows.add(QueryProcessor.toValues(row, columns));
    return new ResultCursor(labels, types, rows);
  }

  public int executeUpdate(String sql) throws MetadataException {
    execute(sql);
    // Returns -1 when the SQL was a query.
    return updateCount;
  }

  public int executeUpdate() throws MetadataException {
    return executeUpdate(preparedSql);
  }

  public ResultSet getGeneratedKeys() {
    // Without a modifying run, an empty cursor with no columns is returned.
    return JdbcProxy.of(ResultSet.class, generatedKeys == null ? new ResultCursor(new String[0], new int[0], List.of()) : generatedKeys);
  }

  public ResultSet executeQuery(String sql) throws MetadataException {
    execute(sql);
    // Returns null when the SQL modified rows, because result was cleared.
    return getResultSet();
  }

  public boolean execute() throws MetadataException {
    return execute(preparedSql);
  }

  public ResultSet executeQuery() throws MetadataException {
    return executeQuery(preparedSql);
  }

  public ResultSet getResultSet() {
    // Each call wraps the same cursor in a new proxy.
    return result == null ? null : JdbcProxy.of(ResultSet.class, result);
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public boolean getMoreResults() {
    // Drops both outcomes and reports no further result, since a run yields only one.
    result = null;
    updateCount = -1;
    return false;
  }

  public ResultSetMetaData getMetaData() {
    // Null until a query has run, so a prepared query reports no metadata before execution.
    return result == null ? null : result.getMetaData();
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public int getMaxRows() {
    return maxRows;
  }

  /**
   * Fetch size, timeout and escape processing are accepted and ignored.
   */
  public void setFetchSize(int rows) {
  }

  public void setQueryTimeout(int seconds) {
  }

  public void setEscapeProcessing(boolean enable) {
  }

  public java.sql.SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public void close() {
    // Only sets the flag that isClosed reports.
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  public void clearParameters() {
    parameters.clear();
  }

  public void setObject(int index, Object value) {
    parameters.put(index, value);
  }

  public void setNull(int index, int type) {
    // The SQL type is ignored and null is stored as a bound value.
    parameters.put(index, null);
  }

  public void setString(int index, String value) {
    parameters.put(index, value);
  }

  public void setInt(int index, int value) {
    parameters.put(index, value);
  }

  public void setLong(int index, long value) {
    parameters.put(index, value);
  }

  public void setDouble(int index, double value) {
    parameters.put(index, value);
  }

  public void setBigDecimal(int index, BigDecimal value) {
    parameters.put(index, value);
  }

  public void setBoolean(int index, boolean value) {
    parameters.put(index, value);
  }

  public void setTimestamp(int index, Timestamp value) {
    parameters.put(index, value);
  }
}
