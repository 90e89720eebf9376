package ValvaNix;

/**
 * A parameter of a procedure as a column of its results: its position, its name, where it is
 * (catalog, schema, procedure), its direction, type, sizes, whether it may be empty, and its
 * description. The constructor takes the full description; the column name (the same as the name
 * at every call), the read-only flag, the type info and the default are not kept, since no caller
 * reads them.
 */
class ColumnMeta {
  private final int ordinal;
  private final String name;
  private final String catalog;
  private final String schema;
  private final String procedure;
  private final int direction;
  private final int dataType;
  private final int precision;
  private final int length;
  private final String typeName;
  /**
   * isNullable and isRequired both read this flag, always as opposites.
   */
  private final boolean nullable;
  private final String description;

  ColumnMeta(int ordinal, String name, String catalog, String schema, String table, String columnName,
      int direction, int dataType, int precision, int length, String typeName, boolean nullable,
      boolean readOnly, Object typeInfo, String defaultValue, String description) {
    // No argument is checked: nulls and negative sizes are kept as given.
    this.ordinal = ordinal;
    this.name = name;
    this.catalog = catalog;
    this.schema = schema;
    // The table argument is kept as the procedure name.
    this.procedure = table;
    this.direction = direction;
    this.dataType = dataType;
    this.precision = precision;
    this.length = length;
    this.typeName = typeName;
    this.nullable = nullable;
    this.description = description;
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

  public String getCatalogName() {
    return catalog;
  }

  public String getSchemaName() {
    return schema;
  }

  public String getProcedureName() {
    return procedure;
  }

  /** The java.sql.Types code. */
  public int getDataType() {
    return dataType;
  }

  public String getTypeName() {
    return typeName;
  }

  public int getPrecision() {
    return precision;
  }

  public int getLength() {
    return length;
  }

  /** No parameter has digits after the point. */
  public int getScale() {
    return 0;
  }

  public boolean isNullable() {
    return nullable;
  }

  /** A parameter that may not be empty must be given. */
  public boolean isRequired() {
    return !nullable;
  }

  /** A parameter has no attributes besides its description. */
  public String getAttribute(String name) {
    return null;
  }

  public String getDescription() {
    return description;
  }
}
