package ValvaNix;

/** COUNT(*) (no argument) or COUNT(expression) in a select list. */
public class AggregateNode extends QueryNode {
  private final ParameterValue argument;

  public AggregateNode(String name, ParameterValue argument) {
    super(name, null);
    // This is null for COUNT(*), which has no argument.
    this.argument = argument;
  }

  public ParameterValue getArgument() {
    return argument;
  }
}
