package ValvaNix;

/** A comparison of WHERE or ON: left operator right (the right side of IN is a ListLiteral, of IS a NULL literal). */
public class Comparison extends ConnectionContext {
  private final ParameterValue left;
  private final ComparisonOperator operator;
  private final ParameterValue right;

  /**
   * The parts are kept as given; none is checked for null.
   */
  public Comparison(ParameterValue left, ComparisonOperator operator, ParameterValue right) {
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

  public ComparisonOperator getOperator() {
    return operator;
  }

  /** The operator as SQL writes it: "=", "LIKE", "NOT IN", ... */
  public String getOperatorText() {
    return operator.getText();
  }

  /** The name of the left side when it is a column, or null. */
  public String getLeftName() {
    // Only a PropertyReference counts as a column, so a literal or parameter on that side also
    // gives null.
    return left instanceof PropertyReference ? ((PropertyReference)left).getName() : null;
  }

  /** The name of the right side when it is a column, or null. */
  public String getRightName() {
    return right instanceof PropertyReference ? ((PropertyReference)right).getName() : null;
  }
}
