package ValvaNix;

/**
 * A parameter of a statement: its name, java.sql.Types type, length and direction. Direction 0 is a
 * parameter that only goes in; any other gives a value back.
 */
class ParameterItem {
  private final String name;
  private final int type;
  private final int length;
  private int direction;
  private ValueHolder value;

  ParameterItem(String name, int type, int length) {
    this.name = name;
    this.type = type;
    this.length = length;
  }

  /** A parameter with its value, as RowFilter.flattenCriteria collects them; its type is not known (0). */
  ParameterItem(String name, ValueHolder value) {
    this(name, 0, 0);
    this.value = value;
  }

  public ValueHolder getValue() {
    return value;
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
}
