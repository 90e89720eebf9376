package ValvaNix;

/**
 * A function call, or another node made of child expressions: its name, alias and children. The
 * calls are evaluated by RowEvaluator.callFunction.
 */
public class GroupNode extends QueryNode {
  private final NodeList<ParameterValue> children;

  public GroupNode(String name, NodeList<ParameterValue> children) {
    this(name, null, children);
  }

  public GroupNode(String name, String alias, NodeList<ParameterValue> children) {
    super(name, alias);
    // The list is kept as given, so whatever is added through getChildren belongs to the node.
    this.children = children;
  }

  public NodeList<ParameterValue> getChildren() {
    return children;
  }
}
