package ValvaNix;

/**
 * The base of a provider of a connection's system tables (sys_tables, sys_tablecolumns, ...): their
 * column layouts, and the rows of a SELECT on them. The connection's settings become the current
 * ones, which the provider's layouts read.
 */
public abstract class AbstractMetadataProvider {
  /** The second argument (null at every call) is not used. */
  protected AbstractMetadataProvider(ProviderConnection connection, Object options) {
    // Only a HubSpot connection replaces the current settings; any other kind leaves them as they
    // were.
    if (connection instanceof HubSpotConnection) {
      ConnectionSettings.current = new ConnectionSettings((HubSpotConnection) connection);
    }
  }

  public abstract void setConnection(ProviderConnection connection);

  /** The result of a request's statement. */
  public abstract ResultCursor createStatement(QueryRequest request) throws Exception;

  public abstract ProviderConnection getConnection();

  public abstract java.sql.DatabaseMetaData getConnectionInfo();

  /** The column layout of a system table. */
  public abstract ColumnMetadata[] getTableData(String catalog, String schema, String table) throws Exception;

  /** The rows of a SELECT on a system table; columns are the statement's parameters, options the QueryFlags. */
  public abstract MetadataCursor executeQuery(QueryRequest request, ColumnList columns, int options) throws Exception;
}
