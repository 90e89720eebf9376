package ValvaNix;

/**
 * A computed item of a select list with its alias (AliasedExpression is this class): its one child
 * is the expression, whose value it has. It bears the name of a call it holds, so the column keeps
 * that label.
 */
public class ExpressionColumn extends GroupNode {
  public ExpressionColumn(String alias, ParameterValue expression) {
    // A named parameter, or an expression that is not a query node, gives the column no name; any
    // other node lends its own name.
    super(expression instanceof NamedParameter || !(expression instanceof QueryNode) ? null : ((QueryNode)expression).getName(),
        alias, new NodeList<ParameterValue>());
    getChildren().add(expression);
  }
}
