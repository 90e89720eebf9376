package ValvaNix;

/** One key of ORDER BY. */
public class SortClause {
  private final QueryNode expression;
  private final SortDirection direction;

  public SortClause(QueryNode expression, SortDirection direction) {
    this.expression = expression;
    this.direction = direction;
  }

  /** The name of the sorted column (or of the sorted call). */
  public String getColumn() {
    // RowEvaluator sorts by getExpression, not by this name.
    return expression.getName();
  }

  public QueryNode getExpression() {
    return expression;
  }

  public SortDirection getDirection() {
    return direction;
  }
}
