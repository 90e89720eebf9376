/*
 * Holds one parsed join of a SELECT; its parts are set once by the constructor and only read back.
 */
package ValvaNix;

/** [INNER | LEFT [OUTER]] JOIN table [alias] ON condition. */
public class JoinClause {
  private final JoinType type;
  private final TableName table;
  /**
   * The ON condition, of the same node type a statement's WHERE uses.
   */
  private final ConnectionContext on;

  public JoinClause(JoinType type, TableName table, ConnectionContext on) {
    this.type = type;
    this.table = table;
    this.on = on;
  }

  public JoinType getType() {
    return type;
  }

  public TableName getTable() {
    return table;
  }

  public ConnectionContext getOn() {
    return on;
  }
}
