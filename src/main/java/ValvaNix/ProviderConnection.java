package ValvaNix;

/** A connection as its metadata provider sees it: the tables' columns. */
public interface ProviderConnection {
  /**
   * Fails with MetadataException where the table's columns cannot be read.
   */
  ColumnMetadata[] getColumns(String table) throws MetadataException;
}
