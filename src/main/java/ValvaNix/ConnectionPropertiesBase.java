package ValvaNix;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a connection-property table: twelve strings per property (0 name, 1 label, 2 type, 3 default,
 * 4 allowed values, 5 description, 6 required, 7 category, 8 documented, 9 sensitive, 10 password,
 * 11 flag words), and the connection strings written against it.
 */
abstract class ConnectionPropertiesBase {
  /**
   * Every offset steps by this; a table whose length is not a multiple of 12 makes table[i + 3]
   * read past its end.
   */
  static final int ENTRY_SIZE = 12;

  protected abstract String[] getProperties();

  /** Whether a URL's scheme (the text before its first colon) belongs to this table's connections. */
  protected boolean matchesScheme(String scheme) {
    // The base accepts no scheme, so parse throws until a subclass accepts its own.
    return false;
  }

  /** The offset of a property's entry in the table, its name matched in any case; -1 when unknown. */
  int indexOf(String name) {
    String[] table = getProperties();
    for (int i = 0; i < table.length; i += ENTRY_SIZE) {
      // Only entry starts are compared, so a label or default equal to the name never matches.
      if (table[i].equalsIgnoreCase(name)) return i;
    }
    return -1;
  }

  /**
   * The properties of a connection: every property of the table with its default, then the
   * Name=Value pairs of the text after the URL's prefix (separated by ';', a value may be quoted
   * with '"' or '\''), then the given info. Names are given in the table's spelling.
   */
  Map<String, String> parse(String url, String prefix, Properties info) throws MetadataException {
    // A URL without a colon gives index -1, clamped to 0, so the scheme is empty.
    if (!matchesScheme(url.substring(0, Math.max(url.indexOf(':'), 0)))) {
      throw new MetadataException("", "The connection string " + url + " is not valid for this provider.");
    }
    String[] table = getProperties();
    Map<String, String> values = new LinkedHashMap<String, String>();
    // Defaults go in first, so an omitted property keeps its default, and each key keeps its table
    // position in the LinkedHashMap.
    for (int i = 0; i < table.length; i += ENTRY_SIZE) values.put(table[i], table[i + 3]);
    // The URL must start with prefix; a shorter one throws StringIndexOutOfBoundsException.
    String text = url.substring(prefix.length());
    int pos = 0;
    while (pos < text.length()) {
      int eq = text.indexOf('=', pos);
      int semi = text.indexOf(';', pos);
      // A piece with no '=' before the next ';' is a bare name set to ""; e.g. "A=1;Flag;B=2" sets
      // Flag to "".
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? text.substring(pos) : text.substring(pos, semi)).trim();
        if (rest.length() > 0) set(values, rest, "");
        if (semi < 0) break;
        pos = semi + 1;
        continue;
      }
      String name = text.substring(pos, eq).trim();
      int start = eq + 1;
      while (start < text.length() && text.charAt(start) == ' ') start++;
      String value;
      if (start < text.length() && (text.charAt(start) == '"' || text.charAt(start) == '\'')) {
        // The value ends at the same quote character it opened with, so the other kind may appear
        // inside; an unclosed quote runs to the end.
        int close = text.indexOf(text.charAt(start), start + 1);
        if (close < 0) close = text.length();
        value = text.substring(start + 1, close);
        // The ';' is searched from the closing quote, so a ';' inside quotes stays in the value
        // and text after the quote is dropped.
        semi = text.indexOf(';', close);
      } else {
        semi = text.indexOf(';', start);
        // Unquoted values are trimmed; quoted ones keep their spaces.
        value = (semi < 0 ? text.substring(start) : text.substring(start, semi)).trim();
      }
      set(values, name, value);
      pos = semi < 0 ? text.length() : semi + 1;
    }
    if (info != null) {
      // info is applied last, so it overrides both the defaults and the URL.
      for (String name : info.stringPropertyNames()) set(values, name, info.getProperty(name));
    }
    return values;
  }

  private void set(Map<String, String> values, String name, String value) throws MetadataException {
    int i = indexOf(name);
    // An unknown name throws rather than being skipped.
    if (i < 0) throw new MetadataException("", "The connection property " + name + " is not recognized.");
    // Stored under the table's spelling, so "user=x;User=y" sets one entry, the later winning.
    values.put(getProperties()[i], value);
  }
}
