package ValvaNix;

/** A value: a literal (no name) or a parameter with its name and value. */
public class NamedParameter extends QueryNode {
  protected ValueHolder value;

  public NamedParameter(ValueHolder value) {
    this(null, value);
  }

  public NamedParameter(String name, ValueHolder value) {
    // A null name marks a literal; NamedParameterKinds.isNamed reads it that way.
    super(name, null);
    this.value = value;
  }

  @Override
  public ValueHolder getValue() {
    return value;
  }
}
