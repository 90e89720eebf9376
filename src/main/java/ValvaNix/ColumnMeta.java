package ValvaNix;

/**
 * A parameter of a procedure call as a column of its results: its position in the statement, its
 * name and its direction. The constructor takes the full description (catalog, schema, table, column
 * name, type, sizes, type name, flags, type info, default, description); the rest is not kept, since
 * no caller reads it.
 */
class ColumnMeta {
  private final int ordinal;
  private final String name;
  private final int direction;

  ColumnMeta(int ordinal, String name, String catalog, String schema, String table, String columnName,
      int direction, int dataType, int precision, int length, String typeName, boolean nullable,
      boolean readOnly, Object typeInfo, String defaultValue, String description) {
    this.ordinal = ordinal;
    this.name = name;
    this.direction = direction;
  }

  /** The position in the statement, from 1. */
  public int getOrdinal() {
    return ordinal;
  }

  public String getName() {
    return name;
  }

  public int getDirection() {
    return direction;
  }
}
