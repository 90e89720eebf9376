/*
 * Answers the metadata calls a SQL tool makes by querying the system tables through the
 * connection's own prepareStatement. Each listing method calls select with optional LIKE patterns
 * and copies every returned row into an array in the column order its JDBC method documents. It
 * then hands those arrays to result, which wraps them as a ResultSet through JdbcProxy. The
 * remaining methods return fixed product and driver facts or read them from the connection. The
 * only state is the connection and URL fixed at construction.
 */
package ValvaNix;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The java.sql.DatabaseMetaData calls a SQL tool makes, through JdbcProxy. The tables, columns, keys
 * and procedures come from the system tables (sys_tables, ...), given in the layout the
 * java.sql.DatabaseMetaData method documents.
 */
public class HubSpotDatabaseMetaData {
  private final HubSpotConnection connection;
  private final String url;

  HubSpotDatabaseMetaData(HubSpotConnection connection, String url) {
    this.connection = connection;
    this.url = url;
  }

  public String getURL() {
    return url;
  }

  public String getUserName() {
    // Reads the value given for the "User" connection property.
    return connection.getProperty("User");
  }

  public String getDatabaseProductName() {
    return "HubSpot";
  }

  public String getDatabaseProductVersion() {
    return "1.0";
  }

  public String getDriverName() {
    return "HubSpot JDBC Driver";
  }

  public String getDriverVersion() {
    return "1.0";
  }

  public int getDriverMajorVersion() {
    return 1;
  }

  public int getDriverMinorVersion() {
    return 0;
  }

  public String getIdentifierQuoteString() {
    return "\"";
  }

  public String getExtraNameCharacters() {
    return "";
  }

  public String getCatalogSeparator() {
    return ".";
  }

  public boolean isReadOnly() {
    return connection.isReadOnly();
  }

  public int getDefaultTransactionIsolation() {
    // No isolation level is reported, in line with supportsTransactions returning false.
    return Connection.TRANSACTION_NONE;
  }

  public boolean supportsTransactions() {
    return false;
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
    ResultSet rs = select("sys_tables", "CatalogName", catalog, "SchemaName", schemaPattern, "TableName", tableNamePattern);
    List<Object[]> rows = new ArrayList<Object[]>();
    while (rs.next()) {
      // The table type filter runs in Java after the query, so a null array keeps every row and an
      // empty array keeps none, since contains never matches.
      if (types != null && !Arrays.asList(types).contains(rs.getString("TableType"))) continue;
      // The last five values are null, filling TYPE_CAT through REF_GENERATION.
      rows.add(new Object[] { rs.getString("CatalogName"), rs.getString("SchemaName"), rs.getString("TableName"), rs.getString("TableType"),
          rs.getString("Description"), null, null, null, null, null });
    }
    return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME",
        "SELF_REFERENCING_COL_NAME", "REF_GENERATION");
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    ResultSet rs = select("sys_tablecolumns", "CatalogName", catalog, "SchemaName", schemaPattern, "TableName", tableNamePattern,
        "ColumnName", columnNamePattern);
    List<Object[]> rows = new ArrayList<Object[]>();
    while (rs.next()) {
      // Read once because it feeds both NULLABLE, as a DatabaseMetaData constant, and IS_NULLABLE,
      // as "YES" or "NO".
      boolean nullable = rs.getBoolean("IsNullable");
      // The 24 values line up with the 24 labels below, with a fixed radix of 10 and a null
      // BUFFER_LENGTH. ORDINAL_POSITION is Ordinal plus one, so an Ordinal of 0 is reported as
      // position 1.
      rows.add(new Object[] { rs.getString("CatalogName"), rs.getString("SchemaName"), rs.getString("TableName"), rs.getString("ColumnName"),
          rs.getInt("DataType"), rs.getString("DataTypeName"), rs.getObject("Length"), null, rs.getObject("NumericScale"), 10,
          nullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls, rs.getString("Description"), null, null, null, null,
          rs.getInt("Ordinal") + 1, nullable ? "YES" : "NO", null, null, null, null, rs.getBoolean("IsAutoIncrement") ? "YES" : "NO",
          rs.getBoolean("IsGeneratedColumn") ? "YES" : "NO" });
    }
    return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
        "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH",
        "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE", "IS_AUTOINCREMENT",
        "IS_GENERATEDCOLUMN");
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    ResultSet rs = select("sys_keycolumns", "CatalogName", catalog, "SchemaName", schema, "TableName", table);
    List<Object[]> rows = new ArrayList<Object[]>();
    while (rs.next()) {
      // Only rows flagged IsKey count as primary key columns.
      if (!rs.getBoolean("IsKey")) continue;
      // KEY_SEQ is the number of key rows kept so far plus one, so it follows the order the system
      // table returns them. For example, key columns A then B get 1 and 2.
      rows.add(new Object[] { rs.getString("CatalogName"), rs.getString("SchemaName"), rs.getString("TableName"), rs.getString("ColumnName"),
          rows.size() + 1, rs.getString("PrimaryKeyName") });
    }
    return result(rows, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME");
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
    ResultSet rs = select("sys_procedures", "CatalogName", catalog, "SchemaName", schemaPattern, "ProcedureName", procedureNamePattern);
    List<Object[]> rows = new ArrayList<Object[]>();
    while (rs.next()) {
      // The three reserved columns are null, the type is always procedureResultUnknown, and
      // SPECIFIC_NAME repeats the procedure name.
      rows.add(new Object[] { rs.getString("CatalogName"), rs.getString("SchemaName"), rs.getString("ProcedureName"), null, null, null,
          rs.getString("Description"), DatabaseMetaData.procedureResultUnknown, rs.getString("ProcedureName") });
    }
    return result(rows, "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3", "REMARKS",
        "PROCEDURE_TYPE", "SPECIFIC_NAME");
  }

  public ResultSet getCatalogs() throws SQLException {
    // With no patterns, select builds a plain SELECT of the whole table.
    ResultSet rs = select("sys_catalogs");
    List<Object[]> rows = new ArrayList<Object[]>();
    while (rs.next()) rows.add(new Object[] { rs.getString("CatalogName") });
    return result(rows, "TABLE_CAT");
  }

  public ResultSet getSchemas() throws SQLException {
    ResultSet rs = select("sys_schemas");
    List<Object[]> rows = new ArrayList<Object[]>();
    while (rs.next()) rows.add(new Object[] { rs.getString("SchemaName"), rs.getString("CatalogName") });
    // Schema first, then catalog, as getSchemas lays out its columns.
    return result(rows, "TABLE_SCHEM", "TABLE_CATALOG");
  }

  /**
   * The rows of a system table whose columns match LIKE patterns, given as column name then pattern
   * (a null pattern leaves the column out).
   */
  private ResultSet select(String table, String... columnsAndPatterns) throws SQLException {
    // The table and column names go into the SQL text, while the patterns are bound as parameters
    // below.
    StringBuilder sql = new StringBuilder("SELECT * FROM " + table);
    List<String> patterns = new ArrayList<String>();
    // Arguments are read as name/pattern pairs stepping by two, so the count must be even.
    for (int i = 0; i < columnsAndPatterns.length; i += 2) {
      if (columnsAndPatterns[i + 1] == null) continue;
      // The first kept pair opens WHERE and later ones join with AND. For example, ("sys_tables",
      // "CatalogName", null, "SchemaName", "dbo", "TableName", "%") gives SELECT * FROM sys_tables
      // WHERE SchemaName LIKE ? AND TableName LIKE ?, bound to "dbo" and "%".
      sql.append(patterns.isEmpty() ? " WHERE " : " AND ").append(columnsAndPatterns[i]).append(" LIKE ?");
      patterns.add(columnsAndPatterns[i + 1]);
    }
    PreparedStatement statement = connection.prepareStatement(sql.toString());
    // JDBC parameter indexes start at 1, and patterns were collected in the same order their ?
    // marks were appended.
    for (int i = 0; i < patterns.size(); i++) statement.setString(i + 1, patterns.get(i));
    return statement.executeQuery();
  }

  /** Rows under JDBC's labels, each column typed by its first value that is not text. */
  private static ResultSet result(List<Object[]> rows, String... labels) {
    // Every column starts as VARCHAR before typedByValues sees the rows.
    int[] types = new int[labels.length];
    java.util.Arrays.fill(types, Types.VARCHAR);
    return JdbcProxy.of(ResultSet.class, ResultCursor.typedByValues(labels, types, rows));
  }
}
