package ValvaNix;

/** An arithmetic operation; a GroupNode of its two operands, so the columns it uses are found as a call's are. */
public class BinaryExpression extends GroupNode {
  private final BinaryOperator operator;

  public BinaryExpression(BinaryOperator operator, ParameterValue left, ParameterValue right) {
    // There is no name, and the children are left then right, in that order.
    super(null, new NodeList<ParameterValue>());
    this.operator = operator;
    getChildren().add(left);
    getChildren().add(right);
  }

  public BinaryOperator getOperator() {
    return operator;
  }
}
