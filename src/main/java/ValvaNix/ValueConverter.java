package ValvaNix;

import java.math.BigDecimal;
import java.sql.Timestamp;

/** Turns values into text and text into the value of a java.sql.Types type. */
class ValueConverter {
  /**
   * One shared converter with no state; subclasses can override toText.
   */
  static final ValueConverter DEFAULT = new ValueConverter();

  /** A value as text (a DateValue in ISO 8601, UTC); null stays null. */
  public String toText(Object value) {
    // The text is the value's own toString, so its format is set by the value's class.
    return value == null ? null : value.toString();
  }

  /**
   * Text as a value of the class ProcessContext.typeInfo gives for the type; null stays null. Text
   * that is no such value gives MetadataException, naming typeName.
   */
  public Object convert(String text, int type, String typeName) throws MetadataException {
    if (text == null) return null;
    // A type whose class matches none below comes back as the text itself.
    Class<?> target = ProcessContext.typeInfo(type);
    try {
      // Numbers are trimmed first: " 42 " gives 42.
      if (target == Integer.class) return Integer.valueOf(text.trim());
      if (target == Long.class) return Long.valueOf(text.trim());
      if (target == Double.class) return Double.valueOf(text.trim());
      if (target == BigDecimal.class) return new BigDecimal(text.trim());
      if (target == Boolean.class) return StringUtil.toBoolean(text, false);
      // Only NumberFormatException is caught; any other exception from DateValue.parse passes
      // through unwrapped.
      if (target == Timestamp.class) return new Timestamp(DateValue.parse(text).getTime());
      return text;
    } catch (NumberFormatException e) {
      // The code is empty; the message reads, e.g., "The value 'x' is not a valid INTEGER."
      throw new MetadataException("", "The value '" + text + "' is not a valid " + typeName + ".", e);
    }
  }

  /** A value as a double (Convert.toDouble is this); null or a value that is no number gives the default. */
  public static double toDouble(Object value, double defaultValue) {
    // Any Number converts directly, so a Long or BigDecimal may lose precision.
    if (value instanceof Number) return ((Number) value).doubleValue();
    try {
      return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** A value as an int (a fraction dropped); null or a value that is no number gives the default. */
  public static int toInt(Object value, int defaultValue) {
    // intValue truncates and wraps: 3.9 gives 3, and a Long past int range wraps. Text such as
    // "3.9" is no int and gives the default.
    if (value instanceof Number) return ((Number) value).intValue();
    try {
      return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
