/*
 * Supplies the Derby-specific SQL for the shared dialect layer: column type names, identity
 * columns, paging, MERGE and table renames. Booleans are bound and typed as integers. Table
 * definitions are checked and rewritten in place before DDL is generated. Statements with a limit
 * or offset get OFFSET/FETCH clauses appended to the generated text. Connecting first registers a
 * JVM shutdown hook and then defers to the base dialect.
 */
package ValvaNix;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

class DerbyDialect extends SqlDialect {

  /**
   * One shared, static type mapper serves every instance, including those made by createInstance.
   */
  private static final TypeMapper TYPE_MAPPER = new DerbyTypeMapper();
  public static final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
  public static final String CLIENT_DRIVER = "org.apache.derby.jdbc.ClientDriver";

  public DerbyDialect() {}

  @Override
  public TypeMapper getTypeMapper() {
    return TYPE_MAPPER;
  }

  @Override
  public String getAutoIncrementSuffix() {
    // Declares an INTEGER identity column whose values start at 1 and step by 1.
    return " INTEGER GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
  }

  @Override
  public Object convertParameter(Object value, int dbType) throws SQLException {
    if (dbType == java.sql.Types.BOOLEAN && value instanceof Boolean) {
      value = Boolean.TRUE.equals(value) ? 1 : 0; // Booleans are stored as integers
    }
    return value;
  }

  @Override
  public int getMappedType(int dbType) {
    switch (dbType) {
      case java.sql.Types.BOOLEAN:
        return java.sql.Types.INTEGER; // Booleans are stored as integers
      default:
        return dbType;
    }
  }

  @Override
  public String getTimestampType() {
    return "timestamp";
  }

  @Override
  public String getDoubleType() {
    return "double";
  }

  @Override
  public String getTimeType() {
    return "time";
  }

  @Override
  protected int getDefaultPrecision() {
    // Used when a numeric column has no precision of its own.
    return 31;
  }

  @Override
  public String getIntegerType() {
    return "integer";
  }

  @Override
  public String getBigintType() {
    return "bigint";
  }

  @Override
  public String getSmallintType() {
    return "smallint";
  }

  @Override
  public String getShortType() {
    // Short and smallint columns both map to Derby's smallint.
    return "smallint";
  }

  @Override
  public String getClobType() {
    return "CLOB";
  }

  @Override
  public String getVarcharType(boolean maxValue, int length) {
    // Above 32672 characters, the longest varchar Derby takes, the column becomes CLOB instead.
    if (length > 32672) {
      // For example, length 32672 gives varchar(32672), while 32673 gives CLOB.
      return "CLOB";
    }
    return "varchar(" + length + ")";
  }

  @Override
  public String getDriverClassName() {
    // The embedded driver is the default; CLIENT_DRIVER is declared but not returned here.
    return DerbyDialect.EMBEDDED_DRIVER;
  }

  @Override
  public boolean supportsSequences() {
    return false;
  }

  @Override
  public boolean supportsLimitClause() {
    // No LIMIT clause, so buildSelectSql expresses paging with OFFSET and FETCH FIRST instead.
    return false;
  }

  @Override
  public boolean supportsMerge() {
    return true;
  }

  @Override
  public boolean supportsIdentity() {
    return true;
  }

  @Override
  protected SqlDialect createInstance() {
    return new DerbyDialect();
  }

  @Override
  public String renameTable(String oldName, String newName) throws Exception {
    // Both names are inserted exactly as given, with no quoting or escaping.
    StringBuilder sql = new StringBuilder();
    sql.append("RENAME TABLE ");
    sql.append(oldName);
    sql.append(" TO ");
    sql.append(newName);

    return sql.toString();
  }

  @Override
  public String buildSelectSql(CommandContext context) throws Exception {
    if (context.getTableDefinition() != null) {
      // Check for auto-incremented columns and convert them if needed.
      // There can be only one in Derby.
      ColumnDef autoIncrementCol = null;
      int primaryKeyCount = 0;
      for (ColumnDef col : context.getTableDefinition().getColumns()) {
        if (col.autoIncrement != null && col.autoIncrement.length() > 0) {
          if (!col.primaryKey) {
            throw SqlErrors.create(406);
          }
          if (autoIncrementCol != null) {
            throw SqlErrors.create(407);
          }
          if (!col.dataType.equalsIgnoreCase("INTEGER")) {
            throw SqlErrors.create(408);
          }
          autoIncrementCol = col;
        } else {
          // Map DATETIME and TEXT to Derby types
          if (col.dataType.equalsIgnoreCase("DATETIME")) {
            col.dataType = getTimestampType();
          } else if (col.dataType.equalsIgnoreCase("TEXT")) {
            col.dataType = "CLOB";
          }
        }
        if (col.primaryKey) {
          primaryKeyCount++;
        }
      }
      // The 409 check runs only after the loop, because the primary key count needs every column.
      // An identity column cannot share a composite key.
      if (autoIncrementCol != null) {
        if (primaryKeyCount > 1) {
          throw SqlErrors.create(409);
        }
        // The identity clause is set here, so the column is emitted as a Derby identity column that
        // stays the primary key.
        autoIncrementCol.autoIncrement = "GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1)";
      }
    } else if (context.getStatement() != null) {
      MetadataCommand query = context.getStatement();

      if (query.getLimit() > 0 || query.getOffset() > 0) {
        // Apply OFFSET and FETCH FIRST to the generated query.

        StringBuilder sb = new StringBuilder();
        SqlGenerator cg = SqlGenerator.create();
        cg.setIdentifierQuotes(getIdentifierQuotes());
        // This paging path builds its generator without the type mapper that the final path at the
        // end of the method uses.
        sb.append(cg.generate(context.getStatement()));

        if (query.getOffset() > 0) {
          sb.append(" OFFSET " + query.getOffset() + " ROWS ");
        }

        if (query.getLimit() > 0) {
          // With offset 20 and limit 10 the result is "... OFFSET 20 ROWS  FETCH FIRST 10 ROWS
          // ONLY". Either clause is left out when its value is 0.
          sb.append(" FETCH FIRST " + query.getLimit() + " ROWS ONLY");
        }

        return sb.toString();
      }
    }

    // Reached by the table-definition path and by statements with no paging.
    SqlGenerator cg = SqlGenerator.withTypeMapper(getTypeMapper());
    cg.setIdentifierQuotes(getIdentifierQuotes());
    return cg.generate(context.getStatement());
  }

  @Override
  public Connection connect(String connectString, ClassLoader loader) throws SQLException {
    // Register the embedded database shutdown hook before connecting.
    registerShutdownHook();
    return super.connect(connectString, loader);
  }

  private void registerShutdownHook() {
    try {
      // Adding the same hook object twice throws IllegalArgumentException, which is caught. This
      // lets every connect call come here without tracking whether the hook is already in place.
      Runtime.getRuntime().addShutdownHook(DerbyShutdown.HOOK);
    } catch (IllegalArgumentException e) {
      // Hook is already registered
    }
  }

  @Override
  public String formatQuery(String query) {
    // Only non-empty text is escaped; null or empty input goes into the format unchanged.
    if (!StringUtil.isNullOrEmpty(query)) {
      query = StringUtil.escape(query);
    }
    return String.format(getQueryFormat(), query);
  }

  @Override
  public String buildMergeSql(
      String tableName,
      String sourceSql,
      List<String> retainedCols,
      int[] keyIndexes
  ) throws Exception {
    StringBuilder updateCols = new StringBuilder();
    StringBuilder matchCols = new StringBuilder();
    StringBuilder insertCols = new StringBuilder();
    StringBuilder valCols = new StringBuilder();

    // Every retained column goes into the INSERT list and the VALUES list. A column whose index
    // appears in keyIndexes joins the ON condition; any other column goes into UPDATE SET.
    for (int i = 0; i < retainedCols.size(); i++) {
      String col = retainedCols.get(i);
      if (insertCols.length() > 0) {
        insertCols.append(",");
      }
      insertCols.append(quoteIdentifier(col));
      boolean isMatchCol = false;

      for (int j = 0; j < keyIndexes.length; j++) {
        if (keyIndexes[j] == i) {
          isMatchCol = true;
          if (matchCols.length() > 0) {
            matchCols.append(" AND ");
          }
          matchCols.append("A.").append(quoteIdentifier(col)).append("=").append("B.").append(quoteIdentifier(col));
        }
      }

      if (!isMatchCol) {
        if (updateCols.length() > 0) {
          updateCols.append(",");
        }
        updateCols.append("A.").append(quoteIdentifier(col)).append("=").append("B.").append(quoteIdentifier(col));
      }

      if (valCols.length() > 0) {
        valCols.append(",");
      }
      valCols.append("B.").append(quoteIdentifier(col));
    }

    // For columns [id, name] with keyIndexes {0}, the result is MERGE INTO t AS A USING src AS B
    // ON (A.id=B.id) WHEN MATCHED THEN UPDATE SET A.name=B.name WHEN NOT MATCHED THEN INSERT
    // (id,name) VALUES (B.id,B.name), with each column quoted.
    String sql =
        "MERGE INTO "
        + tableName
        + " AS A USING "
        + sourceSql
        + " AS B ON ("
        + matchCols.toString()
        + ")";

    // When every column is a key, the UPDATE branch is omitted, because its SET list would be
    // empty.
    if (updateCols.length() > 0) {
      sql += " WHEN MATCHED THEN UPDATE SET " + updateCols.toString();
    }
    sql +=
        " WHEN NOT MATCHED THEN INSERT ("
        + insertCols.toString()
        + ") VALUES ("
        + valCols.toString()
        + ")";
    return sql;
  }

  /**
   * Returns the version number of the database.
   */
  @Override
  public String getVersion() throws Exception {
    // A constant; the connection is not queried.
    return "10.11";
  }
}
