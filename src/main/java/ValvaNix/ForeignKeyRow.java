package ValvaNix;

/** A column of a foreign key: the column of the table, and the column of the table it refers to. */
public interface ForeignKeyRow {
  String getCatalog();

  String getSchema();

  String getTable();

  String getColumn();

  String getPrimaryKeyName();

  String getForeignKeyName();

  /**
   * The Referenced getters describe the other table; the plain ones describe this table's column.
   */
  String getReferencedCatalog();

  String getReferencedSchema();

  String getReferencedTable();

  String getReferencedColumn();
}
