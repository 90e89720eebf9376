package ValvaNix;

/** An expression that can stand in a select list (column, value, call, aggregate), with its alias. */
public abstract class QueryNode extends ParameterValue {
  private final String name;
  private String alias;

  protected QueryNode(String name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public boolean hasAlias() {
    return alias != null;
  }

  void setAlias(String alias) {
    this.alias = alias;
  }
}
