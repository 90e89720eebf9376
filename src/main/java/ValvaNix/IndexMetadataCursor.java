/*
 * Lists index rows by index name and answers column lookups for schema and table names, with every
 * other column name, known or not, returning the index name.
 */
package ValvaNix;

/** The index columns of a listing. */
public class IndexMetadataCursor extends MetaDataList<IndexMetadataRow> {
  public IndexMetadataCursor(IndexMetadataRow[] indexes) {
    super(indexes);
  }

  @Override
  protected String getName(IndexMetadataRow index) {
    return index.getIndexName();
  }

  @Override
  protected String getColumnValue(IndexMetadataRow index, String columnName) {
    if ("SchemaName".equalsIgnoreCase(columnName)) return index.getSchemaName();
    if ("TableName".equalsIgnoreCase(columnName)) return index.getTableName();
    return index.getIndexName();
  }
}
