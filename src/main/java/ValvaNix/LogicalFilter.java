package ValvaNix;

/** left AND right, left OR right, or NOT left (right is then null). */
public class LogicalFilter extends ConnectionContext {
  private final ParameterValue left;
  private final LogicalOperator operator;
  private final ParameterValue right;

  /**
   * For Not pass a null right; left is then the only operand.
   */
  public LogicalFilter(ParameterValue left, LogicalOperator operator, ParameterValue right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public ParameterValue getLeft() {
    return left;
  }

  public ParameterValue getRight() {
    return right;
  }

  public LogicalOperator getOperator() {
    return operator;
  }
}
