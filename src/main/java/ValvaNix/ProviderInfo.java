/*
 * Holds fixed metadata for a JDBC driver. It keeps identity strings in public static fields, a
 * flat table of connection-property descriptors, a list of property names treated as secure, a
 * keyword string and an operator list, and product facts looked up by name.
 * buildConnectionProperties builds a new descriptor table on every call and passes it to
 * PropertyDescriptors as one String array. The keyword string and the operator array are built
 * once, on first request, and then cached in private static fields. getProductInfo maps a key,
 * compared without regard to case, to a value; some values are constants and some are read at call
 * time from the fields, the JVM or the license classes. No method here depends on another having
 * been called first.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is used without creating an instance. The public fields are
 * not final, so any code can reassign them, and readers such as getProductInfo see the new value.
 */
public class ProviderInfo {

  /**
   * Stored as text. The third component of the Version answer in getProductInfo has the same
   * digits, so change the two together.
   */
  public static String buildNumber = "7285";
  public static String driverPackage = "cdata.jdbc.hubspot";
  public static String productCode = "DHREV";
  /**
   * getProductInfo reads this field afresh for the Datasource key, so reassigning it changes that
   * answer straight away.
   */
  public static String providerName = "HubSpot";
  /**
   * The trailing colon is part of the prefix, so a startsWith check against a connection URL must
   * include it.
   */
  public static String urlPrefix = "jdbc:hubspot:";
  public static String vendorName = "Contoso Drivers Ltd.";
  public static String vendorUrl = "www.vendor.example";
  public static String copyrightNotice = "All rights reserved.";
  public static String jarName = "cdata.jdbc.hubspot.jar";

  /**
   * Null until getOperators first runs. After that it holds the one array that every later call
   * returns.
   */
  private static String[] operators;

  /**
   * Null until getKeywords first runs. After that it holds the single String that every later call
   * returns.
   */
  private static String keywords;

  // Flattened descriptors: eleven entries per property, the last being the property name.
  public static PropertyDescriptors buildConnectionProperties() {
    // Builds a new list on every call and caches nothing, so each PropertyDescriptors gets its own
    // array. Entries are appended in a fixed order and a reader finds property k at offset 11 * k.
    // Adding or removing a single string therefore shifts every later property out of step. The 61
    // properties here give 671 strings.
    List<String> instanceVar = new ArrayList<String>();
    // What each slot holds, going by the values: 0 the display label, 1 the description, 2 the
    // type name (String, Boolean or Integer), 3 a comma list of allowed values or empty, 4 the
    // default or empty, 5 a category label, 6 and 9 flags, 7 always empty, 8 always false. For
    // example, InitiateOAuth is property 1, so its label is at index 11 and its name at index 21.
    instanceVar.add("Callback URL");
    instanceVar.add("The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CallbackURL");
    instanceVar.add("Initiate OAuth");
    instanceVar.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
    instanceVar.add("String");
    // Slot 3 lists the allowed values, separated by commas with no spaces, and the default OFF in
    // slot 4 is one of them. Only this entry, FirewallType, GenerateSchemaFiles, ProxyAuthScheme
    // and ProxySSLType fill slot 3.
    instanceVar.add("OFF,GETANDREFRESH,REFRESH");
    instanceVar.add("OFF");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("InitiateOAuth");
    instanceVar.add("OAuth Access Token");
    instanceVar.add("The access token for connecting using OAuth.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("OAuth");
    // Slot 6 is true for this entry alone; every other property has false there.
    instanceVar.add("true");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("OAuthAccessToken");
    instanceVar.add("OAuth Client Id");
    instanceVar.add("The client ID assigned when you register your application with an OAuth authorization server.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("OAuthClientId");
    instanceVar.add("OAuth Client Secret");
    instanceVar.add("The client secret assigned when you register your application with an OAuth authorization server.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    // Slot 9 is true here and for FirewallPassword and ProxyPassword, and false for every other
    // property.
    instanceVar.add("true");
    instanceVar.add("OAuthClientSecret");
    instanceVar.add("OAuth Refresh Token");
    instanceVar.add("The OAuth refresh token for the corresponding OAuth access token.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("OAuthRefreshToken");
    instanceVar.add("OAuth Settings Location");
    instanceVar.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.");
    instanceVar.add("String");
    instanceVar.add("");
    // In Java source the doubled backslash stands for one backslash. The %APPDATA% token is stored
    // as written, and nothing in this class expands it.
    instanceVar.add("%APPDATA%\\Contoso\\HubSpot Data Provider\\OAuthSettings.txt");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("OAuthSettingsLocation");
    instanceVar.add("OAuth Verifier");
    instanceVar.add("The verifier code returned from the OAuth authorization URL.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("OAuth");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("OAuthVerifier");
    instanceVar.add("Auto Cache");
    instanceVar.add("Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .");
    instanceVar.add("Boolean");
    instanceVar.add("");
    // Boolean defaults are lowercase here, but later entries use False and True. Anything that
    // reads slot 4 must therefore compare without regard to case, or a capitalised True would not
    // match true.
    instanceVar.add("false");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("AutoCache");
    instanceVar.add("Cache Connection");
    instanceVar.add("The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CacheConnection");
    instanceVar.add("Cache Driver");
    instanceVar.add("The database driver to be used to cache data.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CacheDriver");
    instanceVar.add("Cache Location");
    instanceVar.add("Specifies the path to the cache when caching to a file.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("%APPDATA%\\Contoso\\HubSpot Data Provider");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CacheLocation");
    instanceVar.add("Cache Metadata");
    instanceVar.add("This property determines whether or not to cache the table metadata to a file store.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CacheMetadata");
    instanceVar.add("Cache Tolerance");
    instanceVar.add("The tolerance for stale data in the cache specified in seconds when using AutoCache .");
    instanceVar.add("String");
    instanceVar.add("");
    // Defaults are text even for numbers. This entry's type is String, so 600 must be parsed by
    // whatever uses it, and the description gives the unit as seconds.
    instanceVar.add("600");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CacheTolerance");
    instanceVar.add("Offline");
    instanceVar.add("Use offline mode to get the data from the cache instead of the live source.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("Caching");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Offline");
    // The five Firewall entries share one category label in slot 5. Only FirewallPassword among
    // them sets the slot 9 flag.
    instanceVar.add("Firewall Type");
    instanceVar.add("The protocol used by a proxy-based firewall.");
    instanceVar.add("String");
    instanceVar.add("NONE,TUNNEL,SOCKS4,SOCKS5");
    instanceVar.add("NONE");
    instanceVar.add("Firewall");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("FirewallType");
    instanceVar.add("Firewall Server");
    instanceVar.add("The name or IP address of a proxy-based firewall.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Firewall");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("FirewallServer");
    instanceVar.add("Firewall User");
    instanceVar.add("The user name to use to authenticate with a proxy-based firewall.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Firewall");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("FirewallUser");
    instanceVar.add("Firewall Password");
    instanceVar.add("A password used to authenticate to a proxy-based firewall.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Firewall");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("true");
    instanceVar.add("FirewallPassword");
    instanceVar.add("Firewall Port");
    instanceVar.add("The TCP port for a proxy-based firewall.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Firewall");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("FirewallPort");
    instanceVar.add("Logfile");
    instanceVar.add("A path to the log file.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Logging");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Logfile");
    instanceVar.add("Max Log File Count");
    instanceVar.add("A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Logging");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("MaxLogFileCount");
    instanceVar.add("Max Log File Size");
    instanceVar.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
    instanceVar.add("String");
    instanceVar.add("");
    // The default joins number and unit with no space and is kept as one string, so turning it
    // into a byte count is left to whatever reads it.
    instanceVar.add("100MB");
    instanceVar.add("Logging");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("MaxLogFileSize");
    instanceVar.add("Verbosity");
    instanceVar.add("The verbosity level that determines the amount of detail included in the log file.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("1");
    instanceVar.add("Logging");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Verbosity");
    instanceVar.add("Api Key");
    instanceVar.add("Your API key that gives you access to your HubSpot account.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Misc");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ApiKey");
    instanceVar.add("Column Sizes");
    instanceVar.add("A file with a name=value comma separated list of column sizes. For use with custom fields.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Misc");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ColumnSizes");
    instanceVar.add("Company Properties File");
    instanceVar.add("A file with a comma separated list of properties to select from HubSpot for the Companies table.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Misc");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("CompanyPropertiesFile");
    instanceVar.add("Contact Properties File");
    instanceVar.add("A file with a comma separated list of properties to select from HubSpot for the Contacts table.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Misc");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ContactPropertiesFile");
    instanceVar.add("Deal Properties File");
    instanceVar.add("A file with a comma separated list of properties to select from HubSpot for the Deals table.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Misc");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("DealPropertiesFile");
    instanceVar.add("Ticket Properties File");
    instanceVar.add("A file with a comma separated list of properties to select from HubSpot for the Tickets table.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Misc");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("TicketPropertiesFile");
    instanceVar.add("Batch Size");
    instanceVar.add("The maximum size of each batch operation to submit.");
    // This is the only property whose slot 2 type is Integer. Other numeric settings, such as
    // Timeout and PoolMaxSize, are typed String.
    instanceVar.add("Integer");
    instanceVar.add("");
    instanceVar.add("0");
    // The category here is Miscellaneous, while ApiKey and the properties-file entries above use
    // Misc. These are different strings, so grouping by slot 5 keeps them in separate groups.
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("BatchSize");
    instanceVar.add("Connection Life Time");
    instanceVar.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("0");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ConnectionLifeTime");
    instanceVar.add("Connect On Open");
    instanceVar.add("This property species whether to connect to the HubSpot when the connection is opened.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ConnectOnOpen");
    instanceVar.add("Generate Schema Files");
    instanceVar.add("Indicates the user preference as to when schemas should be generated and saved.");
    instanceVar.add("String");
    instanceVar.add("Never,OnUse,OnStart");
    instanceVar.add("Never");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("GenerateSchemaFiles");
    instanceVar.add("Max Rows");
    instanceVar.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
    instanceVar.add("String");
    instanceVar.add("");
    // This is the only negative default in the table. Like the rest it is text, so its sign
    // survives only if the reader parses it as a signed number.
    instanceVar.add("-1");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("MaxRows");
    instanceVar.add("Other");
    instanceVar.add("These hidden properties are used only in specific use cases.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Other");
    instanceVar.add("Pool Idle Timeout");
    instanceVar.add("The allowed idle time for a connection before it is closed.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("PoolIdleTimeout");
    instanceVar.add("Pool Max Size");
    instanceVar.add("The maximum connections in the pool.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("100");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("PoolMaxSize");
    instanceVar.add("Pool Min Size");
    instanceVar.add("The minimum number of connections in the pool.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("1");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("PoolMinSize");
    instanceVar.add("Pool Wait Time");
    instanceVar.add("The max seconds to wait for an available connection.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("PoolWaitTime");
    instanceVar.add("Pseudo Columns");
    instanceVar.add("This property indicates whether or not to include pseudo columns as columns to the table.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("PseudoColumns");
    instanceVar.add("Readonly");
    instanceVar.add("You can use this property to enforce read-only access to HubSpot from the provider.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Readonly");
    instanceVar.add("RTK");
    instanceVar.add("The runtime key used for licensing.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("RTK");
    instanceVar.add("SSL Server Cert");
    instanceVar.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("SSLServerCert");
    instanceVar.add("Support Enhanced SQL");
    instanceVar.add("This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("true");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("SupportEnhancedSQL");
    instanceVar.add("Timeout");
    instanceVar.add("The value in seconds until the timeout error is thrown, canceling the operation.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("60");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Timeout");
    instanceVar.add("Use Connection Pooling");
    instanceVar.add("This property enables connection pooling.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    // Capitalised boolean default; see the note on case at AutoCache.
    instanceVar.add("False");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("UseConnectionPooling");
    instanceVar.add("Use Display Names");
    instanceVar.add("Boolean determining if the display names for the columns should be used instead of the API names.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("True");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("UseDisplayNames");
    instanceVar.add("Use Dropdown Labels");
    instanceVar.add("Boolean determining if dropdown labels should be used instead of internal values for enums.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("True");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("UseDropdownLabels");
    instanceVar.add("Use Simple Names");
    instanceVar.add("Boolean determining if simple names should be used for tables and columns.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("False");
    instanceVar.add("Miscellaneous");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("UseSimpleNames");
    instanceVar.add("Proxy Auto Detect");
    instanceVar.add("This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.");
    instanceVar.add("Boolean");
    instanceVar.add("");
    instanceVar.add("False");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxyAutoDetect");
    instanceVar.add("Proxy Server");
    instanceVar.add("The hostname or IP address of a proxy to route HTTP traffic through.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxyServer");
    instanceVar.add("Proxy Auth Scheme");
    instanceVar.add("The authentication type to use to authenticate to the ProxyServer proxy.");
    instanceVar.add("String");
    instanceVar.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
    instanceVar.add("BASIC");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxyAuthScheme");
    instanceVar.add("Proxy User");
    instanceVar.add("A user name to be used to authenticate to the ProxyServer proxy.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxyUser");
    instanceVar.add("Proxy Password");
    instanceVar.add("A password to be used to authenticate to the ProxyServer proxy.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("true");
    instanceVar.add("ProxyPassword");
    instanceVar.add("Proxy Port");
    instanceVar.add("The TCP port the ProxyServer proxy is running on.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("80");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxyPort");
    instanceVar.add("Proxy SSL Type");
    instanceVar.add("The SSL type to use when connecting to the ProxyServer proxy.");
    instanceVar.add("String");
    instanceVar.add("AUTO,ALWAYS,NEVER,TUNNEL");
    instanceVar.add("AUTO");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxySSLType");
    instanceVar.add("Proxy Exceptions");
    instanceVar.add("A semicolon separated list of hosts or IPs that are exempt from connecting through the ProxyServer .");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Proxy");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("ProxyExceptions");
    instanceVar.add("Location");
    instanceVar.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    instanceVar.add("String");
    instanceVar.add("");
    // The same literal that getDefaultSchemaLocation returns. The two are separate copies, so an
    // edit to one has to be repeated in the other.
    instanceVar.add("%APPDATA%\\Contoso\\HubSpot Data Provider\\Schema");
    instanceVar.add("Schema");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Location");
    instanceVar.add("Tables");
    instanceVar.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Schema");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Tables");
    instanceVar.add("Views");
    instanceVar.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
    instanceVar.add("String");
    instanceVar.add("");
    instanceVar.add("");
    instanceVar.add("Schema");
    instanceVar.add("false");
    instanceVar.add("");
    instanceVar.add("false");
    instanceVar.add("false");
    instanceVar.add("Views");
    // toArray with a presized array fills that array in list order, so the array handed to
    // PropertyDescriptors keeps the 11-slot grouping.
    return new PropertyDescriptors(instanceVar.toArray(new String[instanceVar.size()]));
  }

  /**
   * Returns a new array on each call, so a caller may change it without affecting later calls.
   */
  public static String[] getSecureProperties() {
    List<String> secureProps = new ArrayList<String>();
    secureProps.add("FirewallPassword");
    secureProps.add("OAuthEncryptKey");
    secureProps.add("OdaPassword");
    secureProps.add("Password");
    secureProps.add("ProxyPassword");
    // toArray with a zero-length argument allocates an array of the right size, giving the five
    // names in the order they were added.
    return secureProps.toArray(new String[0]);
  }

  /**
   * Builds the keyword string once and stores it in keywords; every later call returns that same
   * String.
   */
  public static String getKeywords() {
	  if (keywords == null) {
          	// Lowercase words, separated by commas with no spaces, with a comma at the end.
          	// String.split on a comma drops the trailing empty piece, but a tokenizer that keeps
          	// empty tokens would produce an empty last entry.
          	keywords = "oauth,transactions,assignedid,orderby,select,insert,update,delete,replicate,limit,bulkinsert,";
	  }
	return keywords;
  }

  /**
   * Builds the operator array on first use and caches it. Every later call returns the same array
   * object, so a caller that writes into it changes what all later callers see.
   */
  public static String[] getOperators() {
    if (operators == null) {
      // The list only collects the values; the field caches the array made from it, not the list.
      List<String> operatorList = new ArrayList<String>();
      operatorList.add("=");
      operatorList.add("AND");
      operatorList.add("OR");
      operators = operatorList.toArray(new String[0]);
    }
    return operators;
  }

  /**
   * Answers a fixed set of keys compared with equalsIgnoreCase, so version and VERSION both match.
   * The tests run top to bottom and the first match returns. A null or unknown key passes every
   * test without a match and gets null.
   */
  public static String getProductInfo(String name) {
    // Calling equalsIgnoreCase on the literal makes a null name harmless, because
    // equalsIgnoreCase(null) returns false instead of throwing.
    if ("Product".equalsIgnoreCase(name)) {
      return "Contoso JDBC Driver for HubSpot 2019";
    }
    if ("Version".equalsIgnoreCase(name)) {
      // The third component is the same as buildNumber.
      return "19.0.7285.0";
    }
    if ("Datasource".equalsIgnoreCase(name)) {
      // Reads the field at call time, so if providerName has been reassigned, the new value is
      // returned.
      return providerName;
    }
    if ("NodeId".equalsIgnoreCase(name)) {
      // Returns the result of LicenseInfo.LIC_GETNODEID without changing it.
      return LicenseInfo.LIC_GETNODEID();
    }
    if ("HelpURL".equalsIgnoreCase(name)) {
      return "https://cdn.vendor.example/help/DHE/jdbc/default.htm";
    }
    if ("SKU".equalsIgnoreCase(name)) {
      return "DHE";
    }
    if ("License".equalsIgnoreCase(name)) {
      return LicenseUtil.getLicenseDesc();
    }
    if ("Location".equalsIgnoreCase(name)) {
      // Gives the location of the jar or directory this class was loaded from. URL.getPath does
      // not decode the path, so characters such as spaces come back as percent escapes.
      return ProviderInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    }
    if ("Environment".equalsIgnoreCase(name)) {
      // Returns the running JVM's java.version system property, not a driver version.
      return System.getProperty("java.version");
    }
    if ("DataSyncVersion".equalsIgnoreCase(name)) {
      return "Standard";
    }
    if ("DataSyncCategory".equalsIgnoreCase(name)) {
      return "Source";
    }
    if ("AppCfg".equalsIgnoreCase(name)) {
      return "OAUTH_WEB";
    }
    if ("DefaultLocation".equalsIgnoreCase(name)) {
      // Goes through the private helper, which repeats the Location default from the descriptor
      // table.
      return getDefaultSchemaLocation();
    }
    if ("RealDB".equalsIgnoreCase(name)) {
      // Returned as the text false, not as a boolean.
      return "false";
    }
    if ("SNO".equalsIgnoreCase(name)) {
      // The three nulls are cast to explicit array types, and those casts set the argument types
      // Java uses to choose which getSerialNumber overload is called.
      try {
        return LicenseUtil.getSerialNumber((boolean[]) null, (boolean[]) null, (int[]) null);
      } catch (Exception e) {
        // Any exception from the lookup is caught and turned into null. That is the same result as
        // an unknown key, so a caller cannot tell a failed lookup from an unsupported one.
        return null;
      }
    }
    // Reached for every key not matched above, null included.
    return null;
  }

  /**
   * Ignores id and returns null for every value, including zero and negative ones, so callers must
   * handle null.
   */
  public static String getInfoById(int id) {
    return null;
  }

  /**
   * Returns whatever LicenseUtil.getTelemetryInstance gives on each call; this class keeps no
   * reference to it.
   */
  public static Telemetry getTelemetry() {
    return LicenseUtil.getTelemetryInstance();
  }
  /**
   * Returns the unexpanded path literal that is also the Location default. getProductInfo reaches
   * it through the DefaultLocation key.
   */
  private static String getDefaultSchemaLocation() {
  	return "%APPDATA%\\Contoso\\HubSpot Data Provider\\Schema";
  }

}
