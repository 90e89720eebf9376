/*
 * Registers an instance with DriverManager when the class loads, so loading it is enough to make
 * jdbc:hubspot: URLs resolvable. connect builds a HubSpotConnection from the URL and properties
 * and exposes it as a java.sql.Connection through JdbcProxy. A MetadataException becomes a
 * SQLException that keeps its message and code. getPropertyInfo turns the shared flat property
 * table into DriverPropertyInfo entries.
 */
package ValvaNix;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/** The JDBC driver: accepts jdbc:hubspot:Name=Value;... URLs and opens a HubSpotConnection. */
public class HubSpotDriver implements Driver {
  static final String URL_PREFIX = "jdbc:hubspot:";

  static {
    try {
      DriverManager.registerDriver(new HubSpotDriver());
    } catch (SQLException e) {
      // A failed registration makes class initialization fail, so the driver class cannot be used.
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String url, Properties info) throws SQLException {
    // Returning null for a foreign URL lets DriverManager try other drivers.
    if (!acceptsURL(url)) return null;
    try {
      return JdbcProxy.of(Connection.class, new HubSpotConnection(url, info));
    } catch (MetadataException e) {
      throw new SQLException(e.getMessage(), e.getCode(), e);
    }
  }

  public boolean acceptsURL(String url) {
    // The prefix is matched ignoring case, so "JDBC:HubSpot:..." is accepted too.
    return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    String[] table = HubSpotConnectionProperties.INSTANCE.getProperties();
    // The table holds ENTRY_SIZE strings per property. Slot 0 is the name, 4 the comma-separated
    // choices, 5 the description and 6 the required flag.
    DriverPropertyInfo[] result = new DriverPropertyInfo[table.length / ConnectionPropertiesBase.ENTRY_SIZE];
    for (int i = 0; i < result.length; i++) {
      int at = i * ConnectionPropertiesBase.ENTRY_SIZE;
      result[i] = new DriverPropertyInfo(table[at], info == null ? null : info.getProperty(table[at]));
      result[i].description = table[at + 5];
      result[i].required = Boolean.parseBoolean(table[at + 6]);
      // An empty choices string leaves choices null.
      if (table[at + 4].length() > 0) result[i].choices = table[at + 4].split(",");
    }
    return result;
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("getParentLogger is not supported.");
  }
}
