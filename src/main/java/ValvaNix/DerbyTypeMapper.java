package ValvaNix;

/**
 * The Derby types of a table definition's columns (java.sql.Types names). A character column takes
 * Derby's longest varchar, as the definition gives no length; a boolean is a smallint, as DerbyDialect
 * binds booleans as integers, and that is how CachingLayer tells it back. Other names are Derby's own.
 */
class DerbyTypeMapper implements TypeMapper {
  public String map(ColumnDef column) {
    // A fresh dialect per column.
    DerbyDialect dialect = new DerbyDialect();
    // Matched in any case, so "varchar" maps too.
    switch (column.dataType.toUpperCase()) {
      // Text longer than 32672 characters does not fit such a column.
      case "VARCHAR": return dialect.getVarcharType(true, 32672);
      case "BOOLEAN": return dialect.getShortType();
      // Passed through as given, so it must already be a Derby type name.
      default: return column.dataType;
    }
  }
}
