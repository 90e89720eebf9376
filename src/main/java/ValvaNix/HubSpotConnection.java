package ValvaNix;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A connection to HubSpot: the connection properties, read against HubSpotConnectionProperties
 * (names in any case, the table's defaults), and the java.sql.Connection calls a SQL tool makes.
 */
public class HubSpotConnection {
  private final String url;
  private final Map<String, String> properties;
  private boolean closed;
  private boolean autoCommit = true;

  HubSpotConnection(String url, Properties info) throws MetadataException {
    this.url = url;
    this.properties = HubSpotConnectionProperties.INSTANCE.parse(url, HubSpotDriver.URL_PREFIX, info);
  }

  /** The value of a property, its name matched in any case; null for a name the table lacks. */
  public String getProperty(String name) {
    int i = HubSpotConnectionProperties.INSTANCE.indexOf(name);
    return i < 0 ? null : properties.get(HubSpotConnectionProperties.INSTANCE.getProperties()[i]);
  }

  /** A boolean property; the given default where the value is empty. */
  public boolean getBooleanProperty(String name, boolean defaultValue) {
    return StringUtil.toBoolean(getProperty(name), defaultValue);
  }

  /** The names of all properties, in the table's spelling and order. */
  public List<String> getPropertyNames() {
    return new ArrayList<String>(properties.keySet());
  }

  // java.sql.Connection, through JdbcProxy

  public DatabaseMetaData getMetaData() {
    return JdbcProxy.of(DatabaseMetaData.class, new HubSpotDatabaseMetaData(this, url));
  }

  public void close() {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean isValid(int timeout) {
    return !closed;
  }

  public boolean getAutoCommit() {
    return autoCommit;
  }

  public void setAutoCommit(boolean autoCommit) {
    this.autoCommit = autoCommit;
  }

  public boolean isReadOnly() {
    return getBooleanProperty("Readonly", false);
  }

  /** The connection's read-only state is its Readonly property; a tool's request leaves it as it is. */
  public void setReadOnly(boolean readOnly) {
  }

  public int getTransactionIsolation() {
    return java.sql.Connection.TRANSACTION_NONE;
  }

  public java.sql.SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public String getCatalog() {
    return "HubSpot";
  }

  public String getSchema() {
    return "HubSpot";
  }
}
