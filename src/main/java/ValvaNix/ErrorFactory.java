package ValvaNix;

import java.text.MessageFormat;

/** Builds the provider's error from a code and a message pattern with {0}-style arguments. */
public class ErrorFactory {
  public static MetadataException create(String code, String pattern, Object... args) {
    // Quotes are doubled because MessageFormat reads one as the start of literal text, which would
    // print '{0}' unreplaced; with no arguments the pattern is returned as it is.
    String message = args.length == 0 ? pattern : MessageFormat.format(pattern.replace("'", "''"), args);
    // A null code becomes "".
    return new MetadataException(code == null ? "" : code, message);
  }

  /** A message in the user's language: messages are not translated, so the text as it is (FunctionErrors.localize). */
  public static String localize(String message) {
    return message;
  }
}
