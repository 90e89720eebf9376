package ValvaNix;

/** A column of an index of a table. */
public interface IndexMetadataRow {
  String getCatalogName();

  String getSchemaName();

  String getTableName();

  String getIndexName();

  /**
   * One row per column: an index on two columns gives two rows, at positions 1 and 2.
   */
  String getColumnName();

  boolean isUnique();

  boolean isPrimary();

  /** The java.sql.DatabaseMetaData index type (tableIndexOther, ...). */
  short getType();

  /** A (ascending), D (descending) or null. */
  String getSortOrder();

  /** The column's position in the index, from 1. */
  short getOrdinalPosition();
}
