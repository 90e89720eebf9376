package ValvaNix;

/** The value of a literal or parameter: a Java value (String, Long, Double, Boolean, Timestamp, ...) or null. */
public class ValueHolder {
  private final ValueType type;
  private final Object value;

  /** A value from its text; a NUMBER's text becomes a Long, or a Double when it has a fraction or exponent. */
  public ValueHolder(ValueType type, String text) {
    // Null text is always NULL, whatever type was given.
    this.type = text == null ? ValueType.NULL : type;
    if (this.type != ValueType.NUMBER) {
      this.value = text;
    }
    else if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
      this.value = Long.valueOf(text);
    }
    else {
      this.value = Double.valueOf(text);
    }
  }

  /** A value of a column of the given java.sql.Types code; the typed value carries its type, so neither the code nor the format is kept. */
  public ValueHolder(int sqlType, Object value, String format) {
    this(value);
  }

  ValueHolder(Object value) {
    // Any Number is NUMBER; every other non-null value, a Timestamp or Boolean too, is STRING.
    this.type = value == null ? ValueType.NULL : value instanceof Number ? ValueType.NUMBER : ValueType.STRING;
    this.value = value;
  }

  public static ValueHolder nullValue() {
    return new ValueHolder(null);
  }

  public ValueType getType() {
    return type;
  }

  public Object getObject() {
    return value;
  }

  /** The value's text, or the default for NULL. */
  public String asString(String defaultValue) {
    // Numbers give their toString: Long 42 gives "42", Double 1000.0 gives "1000.0".
    return value == null ? defaultValue : String.valueOf(value);
  }
}
