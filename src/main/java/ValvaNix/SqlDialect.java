package ValvaNix;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

/**
 * The SQL of a database the engine writes and reads (DerbyDialect for the cache) or of the provider
 * itself (HubspotSqlDialect): type names, capabilities, the SQL of its statements, and connecting.
 * The defaults are plain ANSI SQL; a dialect overrides what its database does otherwise.
 */
public abstract class SqlDialect {

  public abstract String getSmallintType();

  public abstract String getIntegerType();

  public abstract String getBigintType();

  public abstract String getDoubleType();

  public abstract String getTimeType();

  /** The type of a character column of the given length; maxValue: the length is a ceiling, not the column's own size. */
  public abstract String getVarcharType(boolean maxValue, int length);

  public abstract String renameTable(String oldName, String newName) throws Exception;

  /** The highest precision of a DECIMAL. */
  protected abstract int getDefaultPrecision();

  /** A new dialect of the same kind. */
  protected abstract SqlDialect createInstance();

  public String getName() {
    // This name appears in the default MERGE error.
    return getClass().getSimpleName();
  }

  public String getTimestampType() {
    return "TIMESTAMP";
  }

  public String getShortType() {
    return "SMALLINT";
  }

  public String getClobType() {
    return "CLOB";
  }

  public String bitType() {
    return "BIT";
  }

  public String dateType() {
    return "DATE";
  }

  public String varcharType() {
    return "VARCHAR";
  }

  /** Maps the type names of a table definition to the database's; null: they are used as they are. */
  public TypeMapper getTypeMapper() {
    // With null, SqlGenerator writes each column's own dataType.
    return null;
  }

  public String getAutoIncrementSuffix() {
    // Empty: nothing is appended after the column type.
    return "";
  }

  /** A parameter's value as the database takes it for a column of the java.sql.Types type. */
  public Object convertParameter(Object value, int dbType) throws SQLException {
    // By default the value passes unchanged.
    return value;
  }

  /** The java.sql.Types type a parameter is bound as. */
  public int getMappedType(int dbType) {
    return dbType;
  }

  public String getDriverClassName() {
    return null;
  }

  public boolean supportsSequences() {
    return false;
  }

  public boolean supportsLimitClause() {
    return false;
  }

  public boolean supportsMerge() {
    return false;
  }

  public boolean supportsIdentity() {
    return false;
  }

  public boolean isSearchable() {
    return true;
  }

  public boolean isCaseSensitive() {
    return false;
  }

  public boolean isSigned() {
    return true;
  }

  public boolean isReadOnly() {
    return false;
  }

  public boolean isWritable() {
    return true;
  }

  public ConnectionSettings getMetadata() {
    return null;
  }

  public String getVersion() throws Exception {
    return "";
  }

  /** The opening and closing quote of identifiers. */
  public String getIdentifierQuotes() {
    // Two characters, index 0 opening and 1 closing; a shorter string makes quoteIdentifier throw.
    return "\"\"";
  }

  public String quoteIdentifier(String name) {
    // With the defaults, order becomes "order".
    return getIdentifierQuotes().charAt(0) + name + getIdentifierQuotes().charAt(1);
  }

  /** The format (String.format) a query text is put into by formatQuery. */
  public String getQueryFormat() {
    // The query is passed as an argument, so a % in it is not read as a format; a literal % in the
    // format must be %%.
    return "%s";
  }

  public String formatQuery(String query) {
    return String.format(getQueryFormat(), query);
  }

  /** The SQL text of a statement: a CREATE TABLE for a table definition, else its SELECT. */
  public String buildSelectSql(CommandContext context) throws Exception {
    SqlGenerator cg = SqlGenerator.withTypeMapper(getTypeMapper());
    // Without this the generator keeps its own double quotes, not the dialect's.
    cg.setIdentifierQuotes(getIdentifierQuotes());
    return cg.generate(context.getStatement());
  }

  /** A MERGE of the rows of sourceSql into tableName, matched on the columns at keyIndexes of retainedCols. */
  public String buildMergeSql(String tableName, String sourceSql, List<String> retainedCols, int[] keyIndexes) throws Exception {
    // Matches supportsMerge, false by default; a dialect that merges overrides both.
    throw new MetadataException("", getName() + " does not support MERGE.");
  }

  /** Connects through the dialect's JDBC driver, loaded by the given class loader. */
  public Connection connect(String connectString, ClassLoader loader) throws SQLException {
    try {
      // The class is initialized through the given loader and made directly, not through
      // DriverManager.
      Driver driver = (Driver) Class.forName(getDriverClassName(), true, loader).getDeclaredConstructor().newInstance();
      // Properties are empty, so credentials must be in connectString; under JDBC, connect returns
      // null for a URL the driver does not take.
      return driver.connect(connectString, new Properties());
    } catch (ReflectiveOperationException e) {
      // Reflection failures become an SQLException that keeps the cause.
      throw new SQLException("The driver " + getDriverClassName() + " could not be loaded.", e);
    }
  }
}
