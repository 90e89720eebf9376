package ValvaNix;

/**
 * The settings of a connection that its SQL dialect reports: the capability flags of the provider's
 * columns and the quoting of identifiers ([name], as the provider's SQL writes them).
 */
public class ConnectionSettings {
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
    return "[" + name + "]";
  }
}
