package ValvaNix;

/** A column, qualified or not by its table's name or alias (c.Name); the name "*" stands for all columns. */
public class PropertyReference extends QueryNode {
  private final TableName table;

  public PropertyReference(String name) {
    // No qualifier and no alias, so getTable gives null.
    this(null, name, null);
  }

  public PropertyReference(TableName table, String name, String alias) {
    super(name, alias);
    this.table = table;
  }

  /** The qualifier as written, or null. */
  public TableName getTable() {
    return table;
  }
}
