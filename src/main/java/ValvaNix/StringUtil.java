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
    // Whitespace-only text counts as blank.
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
    // Any other text, such as "no" or "2", is false rather than the default.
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

  /** The value, or the default where it is null or empty. */
  public static String defaultIfEmpty(String s, String defaultValue) {
    return isEmpty(s) ? defaultValue : s;
  }

  /** Trims a value; null stays null. */
  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  /** The number in a text, or the default where it is not one. */
  public static int toInt(String s, int defaultValue) {
    try {
      // Any RuntimeException gives the default. This covers null input and values past the int
      // range, such as "99999999999".
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  public static long toLong(String s, long defaultValue) {
    try {
      return Long.parseLong(s.trim());
    } catch (RuntimeException e) {
      return defaultValue;
    }
  }

  /** The number in a text; 0 where it is not one. */
  public static int parseInt(String s) {
    return toInt(s, 0);
  }

  /** Whether a text is an optionally signed whole or decimal number. */
  public static boolean isNumeric(String s) {
    // No exponent and no bare dot are allowed: "1.", ".5" and "1e3" are not numeric.
    return s != null && s.matches("[-+]?\\d+(\\.\\d+)?");
  }

  /** The parts of a text between separators, empty parts included. */
  public static String[] split(String s, String separator) {
    return split(s, false, separator);
  }

  public static String[] split(String s, char separator) {
    return split(s, false, String.valueOf(separator));
  }

  /** The parts of a text between separators, each trimmed when asked; no parts for null. */
  public static String[] split(String s, boolean trim, String separator) {
    if (s == null) return new String[0];
    // The separator is taken literally. The limit -1 keeps trailing empty parts: "a,,b," gives
    // "a", "", "b", "".
    String[] parts = s.split(java.util.regex.Pattern.quote(separator), -1);
    for (int i = 0; trim && i < parts.length; i++) parts[i] = parts[i].trim();
    return parts;
  }

  /** The non-empty parts of a text between any of the delimiter characters. */
  public static String[] tokenize(String s, String delimiters) {
    // StringTokenizer skips empty tokens: "a,,b" gives "a" and "b".
    java.util.StringTokenizer tokens = new java.util.StringTokenizer(s == null ? "" : s, delimiters);
    String[] parts = new String[tokens.countTokens()];
    for (int i = 0; i < parts.length; i++) parts[i] = tokens.nextToken();
    return parts;
  }

  /** The items of a comma-separated list, trimmed when asked, empty items left out. */
  public static String[] splitList(String s, boolean trim) {
    java.util.List<String> items = new java.util.ArrayList<String>();
    for (String item : split(s, trim, ",")) if (item.length() > 0) items.add(item);
    return items.toArray(new String[0]);
  }

  public static String[] toArray(java.util.List<String> list) {
    return list.toArray(new String[0]);
  }

  /** Replaces every occurrence of a text. */
  public static String replace(String s, String find, String replacement) {
    return s == null ? null : s.replace(find, replacement);
  }

  public static String replaceAll(String s, String find, String replacement) {
    return replace(s, find, replacement);
  }

  /** A name as the fields of a row hold it: lower case. */
  public static String normalizeName(String name) {
    return name == null ? null : name.toLowerCase();
  }

  /** Puts the arguments in the {0}, {1}, ... places of a pattern. */
  public static String format(String pattern, Object... args) {
    // Places are filled in order, so text an argument brings in can be filled again by a later
    // one: format("{0}", "{1}", "x") gives "x".
    for (int i = 0; i < args.length; i++) pattern = pattern.replace("{" + i + "}", args[i] == null ? "" : args[i].toString());
    return pattern;
  }

  /** A text as a JSON string literal. */
  public static String quote(String s) {
    return org.json.JSONObject.quote(s);
  }

  /** A text encoded for a URL's query or path (UTF-8, space as %20). */
  public static String urlEncode(String s) {
    // URLEncoder writes a space as "+" and a literal "+" as %2B, so only spaces become %20.
    return java.net.URLEncoder.encode(s == null ? "" : s, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
  }

  /** The text of a file (UTF-8). */
  public static String loadText(String path) throws MetadataException {
    try {
      return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
    } catch (java.io.IOException e) {
      throw new MetadataException("", "Could not read the file " + path + ": " + getMessage(e), e);
    }
  }

  /** Copies the inputs into the settings; with overwrite false a setting already made is kept. */
  public static void mergeSettings(MetadataRow inputs, MetadataRow settings, boolean overwrite) {
    for (String name : inputs.getNames()) {
      // A setting counts as already made only when its value is not null.
      if (overwrite || settings.getObject(name) == null) settings.setValue(name, inputs.getObject(name));
    }
  }

  /**
   * Tells the REST engine where a failed reply holds its message (errormessagepaths) and its error
   * type (errortypepaths), which error types mean a rate limit, and how they are compared.
   */
  public static void setErrorPaths(MetadataRow settings, String[] messagePaths, String[] typePaths, String[] altTypePaths, String[] rateLimitTypes, String comparison) {
    // Paths and types are appended to what the settings already hold. The comparison replaces any
    // earlier one.
    for (String path : messagePaths) settings.addValue("errormessagepaths", path);
    for (String path : typePaths) settings.addValue("errortypepaths", path);
    for (String path : altTypePaths) settings.addValue("errortypepaths", path);
    for (String type : rateLimitTypes) settings.addValue("ratelimiterrortypes", type);
    settings.setValue("ratelimitcomparison", comparison);
  }

  /** A name of letters, digits and '_' only: every other character becomes '_'. */
  public static String toSimpleName(String name) {
    return name == null ? null : name.replaceAll("[^A-Za-z0-9_]", "_");
  }

  /** Whether a text starts with a prefix, ignoring case when asked. */
  public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
    return s != null && prefix != null && s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  /** Whether a name matches a pattern in any case; '*' stands for any text. */
  public static boolean matches(String name, String pattern) {
    if (name == null || pattern == null) return false;
    // Each "*" closes the literal quote, adds ".*" and reopens it. "a*c" becomes \Qa\E.*\Qc\E,
    // which matches "abc".
    return name.toLowerCase().matches(java.util.regex.Pattern.quote(pattern.toLowerCase()).replace("*", "\\E.*\\Q"));
  }

  // Added for SslCommand:

  /** The number in a text; the default where it is not one. */
  public static int parseInt(String s, int defaultValue) {
    return toInt(s, defaultValue);
  }

  /** Bytes in upper-case hexadecimal; "" for null. */
  public static String bytesToString(byte[] bytes) {
    // Example: the bytes 0x0a and 0xff give "0AFF".
    return bytes == null ? "" : java.util.HexFormat.of().withUpperCase().formatHex(bytes);
  }

  /** "true" or "false". */
  public static String booleanToString(boolean b) {
    return String.valueOf(b);
  }

  /** Whether two byte arrays hold the same bytes. */
  public static boolean bytesEqual(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }

  /** A value as a JSON literal: a number or true/false as it is, other text quoted, null as null. */
  public static String toJsonValue(String s) {
    // The test is case-sensitive: "-5" and "1.5" stay bare, while "1e3", "+1" and "TRUE" are
    // quoted.
    return s == null ? "null" : s.matches("-?\\d+(\\.\\d+)?|true|false") ? s : quote(s);
  }

  /** A text with its single quotes doubled, for a SQL string literal (DerbyDialect.formatQuery). */
  public static String escape(String s) {
    // s must not be null.
    return s.replace("'", "''");
  }

  /** Whether a name for a metadata listing is no exact name (null, or a pattern with an unquoted % or _); else puts it, unquoted, in the builder. */
  public static boolean unquoteInto(String name, StringBuilder unquoted) {
    if (name == null) return true;
    // Quoted means wrapped in [ ], " " or ` `, with at least two characters. "[my_t]" is an exact
    // name and yields my_t; an unquoted "my_t" is a pattern.
    boolean quoted = name.length() > 1 && "[\"`".indexOf(name.charAt(0)) >= 0 && name.charAt(name.length() - 1) == (name.charAt(0) == '[' ? ']' : name.charAt(0));
    if (!quoted && (name.indexOf('%') >= 0 || name.indexOf('_') >= 0)) return true;
    if (unquoted != null) {
      // The builder is cleared before the name is written.
      unquoted.setLength(0);
      unquoted.append(quoted ? name.substring(1, name.length() - 1) : name);
    }
    return false;
  }

  /** The text, or "" for null. */
  public static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }
}
