package ValvaNix;

/**
 * The provider's string helpers, one class for the names StringUtil and StringUtils. Each member is
 * one that a file of the program calls.
 */
public class StringUtil {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().length() == 0;
  }

  /** Null-safe, case-sensitive equality. */
  public static boolean isEqual(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /** Null-safe equality ignoring case. */
  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** "true", "yes", "on" and "1" are true, in any case; null or empty gives the default. */
  public static boolean toBoolean(String s, boolean defaultValue) {
    if (isBlank(s)) return defaultValue;
    String v = s.trim();
    return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1");
  }

  /** The message of an error, or its class name when it has none. */
  public static String getMessage(Throwable e) {
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }

  /** The class's simple name of an object. */
  public static String getClassName(Object o) {
    return o.getClass().getSimpleName();
  }
}
