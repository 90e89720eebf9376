package ValvaNix;

/**
 * The provider options (ProviderOption) of a connection, read one way: an option is the connection
 * property of its name, so an option no property names takes the default its reader gives.
 * HubSpotConnection answers its option getters from its own settings; current holds the settings of
 * the connection whose metadata provider was made last, for the provider's shared layouts. It also
 * holds what the connection's SQL dialect reports: the capability flags of the provider's columns and
 * the quoting of identifiers ([name], as the provider's SQL writes them).
 */
public class ConnectionSettings {
  /**
   * Static and shared: its connection is null, so every option reads as unset until another
   * instance replaces it.
   */
  public static ConnectionSettings current = new ConnectionSettings(null);

  private final HubSpotConnection connection;
  /** The connection's SQL dialect: the value of its Dialect option. */
  private final SqlDialect dialect = new HubspotSqlDialect("HubSpot", this);

  public ConnectionSettings(HubSpotConnection connection) {
    this.connection = connection;
  }

  /** The option's value as the connection holds it, or null. */
  public Object getRawValue(ProviderOption option) {
    // Dialect never comes from the connection's properties; it is always the object built here.
    if (option == ProviderOption.Dialect) return dialect;
    return connection == null ? null : connection.getProperty(option.name());
  }

  /** The option's value, or the default where it is not set or empty. */
  public Object getValue(ProviderOption option, Object defaultValue) {
    Object value = getRawValue(option);
    // An empty string counts as unset; any other value is returned unconverted.
    return value == null || "".equals(value) ? defaultValue : value;
  }

  public boolean getBoolean(ProviderOption option, boolean defaultValue) {
    // The option must be held as a String or be unset; Dialect, never a String, throws
    // ClassCastException.
    return StringUtil.toBoolean((String) getRawValue(option), defaultValue);
  }

  /** The items of a comma-separated option, or null where it is not set. */
  public String[] getStringArray(ProviderOption option) {
    Object value = getValue(option, null);
    return value == null ? null : StringUtil.splitList((String) value, true);
  }

  boolean searchable = true;
  boolean caseSensitive;
  boolean signed = true;
  boolean readOnly;
  boolean writable = true;

  public boolean isSearchable() {
    return searchable;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isSigned() {
    return signed;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isWritable() {
    return writable;
  }

  public String quoteIdentifier(String name) {
    // E.g. Contact Id gives [Contact Id].
    return "[" + name + "]";
  }
}
