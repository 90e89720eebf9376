package ValvaNix;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The cache of a connection (AutoCache, Offline): an embedded Derby database, HubSpot, in the folder
 * CacheLocation names, written through DerbyDialect's SQL. The rows of a SELECT are merged into the
 * table of the same name by its key, so a changed object updates its row; the table is made from the
 * table's columns the first time, with a staging table beside it that each merge reads from (Derby
 * merges from a base table only). With Offline the SELECT is answered from the cache instead of HubSpot.
 */
public class CachingLayer extends ConnectionLayer {
  private final SqlDialect dialect = new DerbyDialect();
  private final String url;
  private final boolean offline;

  CachingLayer(HubSpotConnection connection) {
    // create=true makes Derby create the database in CacheLocation's HubSpot folder on the first
    // connection.
    url = "jdbc:derby:" + Paths.get(connection.getProperty("CacheLocation"), "HubSpot") + ";create=true";
    offline = connection.getBooleanProperty("Offline", false);
  }

  public boolean isOffline() {
    return offline;
  }

  /** The columns of a cached table, for Offline; a smallint column is a boolean (DerbyTypeMapper). */
  ColumnMetadata[] getColumns(String table) throws MetadataException {
    try (Connection db = connect(); Statement s = db.createStatement(); ResultSet rs = s.executeQuery(select(table))) {
      ResultSetMetaData meta = rs.getMetaData();
      ColumnMetadata[] columns = new ColumnMetadata[meta.getColumnCount()];
      for (int i = 0; i < columns.length; i++) {
        // The column name serves as the label too.
        columns[i] = new ColumnMetadata(meta.getColumnName(i + 1), meta.getColumnName(i + 1));
        int type = meta.getColumnType(i + 1);
        columns[i].setTypeName(ColumnMetadataFactory.getTypeName(type == Types.SMALLINT ? Types.BOOLEAN : type));
      }
      return columns;
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** The cached rows of a table, their values in the order of the columns. */
  List<Object[]> read(String table, ColumnMetadata[] columns) throws MetadataException {
    List<Object[]> rows = new ArrayList<Object[]>();
    try (Connection db = connect(); Statement s = db.createStatement(); ResultSet rs = s.executeQuery(select(table))) {
      while (rs.next()) {
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
          // Values are fetched by column name, so their order follows the columns given, not the
          // table.
          values[i] = rs.getObject(columns[i].getName());
          // Booleans are stored as smallint; getInt turns 0 into false and any other number into
          // true. The null check comes first because getInt reads a null as 0.
          if (values[i] != null && columns[i].getType() == Types.BOOLEAN) values[i] = rs.getInt(columns[i].getName()) != 0;
        }
        rows.add(values);
      }
      return rows;
    } catch (Exception e) {
      throw error(e);
    }
  }

  /**
   * Merges the rows HubSpot gave (values in the order of the columns) into the table's cache. Only the
   * columns the query asked for (nodes) are written, the others keep their cached values; without a key
   * column among them the rows cannot be matched, and nothing is cached.
   */
  void merge(String table, ColumnMetadata[] columns, List<QueryNode> nodes, List<Object[]> rows) throws MetadataException {
    List<String> retained = new ArrayList<String>();
    List<Integer> indexes = new ArrayList<Integer>();
    List<Integer> keys = new ArrayList<Integer>();
    for (int i = 0; i < columns.length; i++) {
      for (QueryNode node : nodes) {
        // The contains check takes a column only once when the query names it twice. keys holds
        // positions in retained, not in columns: with columns (Id key, Name, Email) and nodes
        // Email, Id, retained is [Id, Email] and keys is [0].
        if (node instanceof PropertyReference && node.getName().equalsIgnoreCase(columns[i].getName()) && !indexes.contains(i)) {
          if (columns[i].isKey()) keys.add(retained.size());
          retained.add(columns[i].getName());
          indexes.add(i);
        }
      }
    }
    if (keys.isEmpty()) return;
    String stage = dialect.quoteIdentifier(table + "_staging");
    try (Connection db = connect(); Statement s = db.createStatement()) {
      if (!db.getMetaData().getTables(null, null, table, null).next()) {
        CommandContext create = new CommandContext();
        create.statement = new TableDefinition(table);
        for (ColumnMetadata column : columns) {
          create.getTableDefinition().getColumns().add(new ColumnDef(column.getName(), TypeNames.getTypeName(column.getType()), column.isKey()));
        }
        s.execute(dialect.buildSelectSql(create));
        // WITH NO DATA copies the table's columns and no rows.
        s.execute("CREATE TABLE " + stage + " AS SELECT * FROM " + dialect.quoteIdentifier(table) + " WITH NO DATA");
      }
      // Clears the rows left by the last merge so they are not merged again.
      s.execute("DELETE FROM " + stage);
      StringBuilder names = new StringBuilder();
      StringBuilder marks = new StringBuilder();
      for (String name : retained) {
        names.append(names.length() > 0 ? "," : "").append(dialect.quoteIdentifier(name));
        marks.append(marks.length() > 0 ? "," : "").append('?');
      }
      // Only the retained columns are inserted; parameter i + 1 takes retained column i.
      try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + stage + " (" + names + ") VALUES (" + marks + ")")) {
        for (Object[] row : rows) {
          for (int i = 0; i < indexes.size(); i++) {
            int type = columns[indexes.get(i)].getType();
            // Each value is converted for Derby and bound with the mapped SQL type.
            insert.setObject(i + 1, dialect.convertParameter(row[indexes.get(i)], type), dialect.getMappedType(type));
          }
          insert.addBatch();
        }
        insert.executeBatch();
      }
      // The merge matches on the key positions and writes only the retained columns.
      s.execute(dialect.buildMergeSql(dialect.quoteIdentifier(table), stage, retained, keys.stream().mapToInt(Integer::intValue).toArray()));
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** SELECT * from a cached table, as DerbyDialect writes it. */
  private String select(String table) throws Exception {
    CommandContext select = new CommandContext();
    select.statement = new MetadataCommand();
    select.statement.table = new TableName(null, null, table);
    select.statement.nodes.add(new PropertyReference("*"));
    return dialect.buildSelectSql(select);
  }

  private Connection connect() throws java.sql.SQLException {
    return dialect.connect(url, CachingLayer.class.getClassLoader());
  }

  private static MetadataException error(Exception e) {
    // A MetadataException passes through unchanged; any other failure is wrapped with its message.
    return e instanceof MetadataException ? (MetadataException) e : new MetadataException("", "The cache failed: " + StringUtil.getMessage(e), e);
  }

  /** Drops a table of the cache of the context's connection (the cache keeps its tables under their names alone). */
  static void dropTable(ExecutionContext context, TableName table) throws MetadataException {
    if (!(context.getRequestOptions().getPipeline() instanceof CachingLayer cache)) throw new MetadataException("", "The connection has no cache (AutoCache or Offline).");
    try (Connection db = cache.connect(); Statement s = db.createStatement()) {
      s.execute("DROP TABLE " + cache.dialect.quoteIdentifier(table.getName()));
    } catch (Exception e) {
      throw error(e);
    }
  }
}
