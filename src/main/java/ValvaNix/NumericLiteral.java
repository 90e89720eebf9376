package ValvaNix;

import java.sql.Types;

/**
 * A literal of a statement, or one of its ? parameters (named @p1, @p2, ... in order), which a
 * PreparedStatement binds with setValue before the statement runs.
 */
public class NumericLiteral extends NamedParameter {
  public NumericLiteral(ValueHolder value) {
    super(value);
  }

  public NumericLiteral(ValueType type, String text) {
    this(new ValueHolder(type, text));
  }

  NumericLiteral(String parameterName) {
    // A ? parameter holds null until setValue binds it.
    super(parameterName, ValueHolder.nullValue());
  }

  public void setValue(Object value) {
    // Each bind makes a new holder rather than changing the old one.
    this.value = new ValueHolder(value);
  }

  /** The java.sql.Types code of the value: 12 VARCHAR, 93 TIMESTAMP, 91 DATE, ... */
  public int getType() {
    Object v = value.getObject();
    if (v == null) return Types.NULL;
    // Byte, Short and Integer give INTEGER and Long gives BIGINT. Any other Number, such as Float
    // or BigDecimal, gives DOUBLE, and any unlisted type, a String among them, gives VARCHAR.
    if (v instanceof Integer || v instanceof Short || v instanceof Byte) return Types.INTEGER;
    if (v instanceof Long) return Types.BIGINT;
    if (v instanceof Number) return Types.DOUBLE;
    if (v instanceof Boolean) return Types.BOOLEAN;
    if (v instanceof java.sql.Timestamp) return Types.TIMESTAMP;
    if (v instanceof java.sql.Date) return Types.DATE;
    if (v instanceof java.sql.Time) return Types.TIME;
    return Types.VARCHAR;
  }

  /** The length of the value's text. */
  public int getLength() {
    return value.asString("").length();
  }
}
