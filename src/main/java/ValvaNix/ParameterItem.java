package ValvaNix;

/**
 * A parameter of a statement: its name, java.sql.Types type, length and direction. Direction 0 is a
 * parameter that only goes in; any other gives a value back.
 */
class ParameterItem {
  private final String name;
  private final int type;
  private final int length;
  /**
   * Both constructors leave this at 0, so a new item only goes in until setDirection is called.
   */
  private int direction;
  private ValueHolder value;

  ParameterItem(String name, int type, int length) {
    this.name = name;
    this.type = type;
    this.length = length;
  }

  /** A parameter with its value (its type and length taken from the value), as RowFilter.flattenCriteria collects them. */
  ParameterItem(String name, ValueHolder value) {
    // The type comes from a NumericLiteral that wraps the value. The length is the character count
    // of its text, so "abc" gives 3.
    this(name, new NumericLiteral(value).getType(), value.asString("").length());
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  /** The value's text, or null. */
  public String getValue() {
    // asString(null) may itself give null, so callers must check either way.
    return value == null ? null : value.asString(null);
  }
}
