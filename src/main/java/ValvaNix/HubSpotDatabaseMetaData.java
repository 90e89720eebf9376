package ValvaNix;

import java.sql.Connection;

/** The java.sql.DatabaseMetaData calls a SQL tool makes, through JdbcProxy. */
public class HubSpotDatabaseMetaData {
  private final HubSpotConnection connection;
  private final String url;

  HubSpotDatabaseMetaData(HubSpotConnection connection, String url) {
    this.connection = connection;
    this.url = url;
  }

  public String getURL() {
    return url;
  }

  public String getUserName() {
    return connection.getProperty("User");
  }

  public String getDatabaseProductName() {
    return "HubSpot";
  }

  public String getDatabaseProductVersion() {
    return "1.0";
  }

  public String getDriverName() {
    return "HubSpot JDBC Driver";
  }

  public String getDriverVersion() {
    return "1.0";
  }

  public int getDriverMajorVersion() {
    return 1;
  }

  public int getDriverMinorVersion() {
    return 0;
  }

  public String getIdentifierQuoteString() {
    return "\"";
  }

  public String getExtraNameCharacters() {
    return "";
  }

  public String getCatalogSeparator() {
    return ".";
  }

  public boolean isReadOnly() {
    return connection.isReadOnly();
  }

  public int getDefaultTransactionIsolation() {
    return Connection.TRANSACTION_NONE;
  }

  public boolean supportsTransactions() {
    return false;
  }
}
