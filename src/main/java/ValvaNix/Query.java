package ValvaNix;

/** A query given by its condition alone, such as the key filter RowFilter builds. */
public class Query implements Filter {
  private final ConnectionContext where;

  public Query(ConnectionContext where) {
    this.where = where;
  }

  /** The condition, or null for every row. */
  public ConnectionContext getWhere() {
    return where;
  }
}
