package ValvaNix;

/** A column of a table definition; a dialect may change its type and flags before the SQL is written. */
public class ColumnDef {
  public String name;
  /** The type, a java.sql.Types name (VARCHAR, BIGINT, ...) or the database's own. */
  public String dataType;
  public boolean primaryKey;
  /** The identity clause, empty for a plain column. */
  public String autoIncrement = "";

  /**
   * The arguments are not checked; a null name or type is kept as given.
   */
  public ColumnDef(String name, String dataType, boolean primaryKey) {
    this.name = name;
    this.dataType = dataType;
    this.primaryKey = primaryKey;
  }
}
