package ValvaNix;

/**
 * Connection property definitions of the driver. Each property takes twelve
 * consecutive entries in the array returned by getProperties().
 */
class HubspotConnectionProperties extends ConnectionPropertiesBase {
	/**
	 * Single shared instance, created when the class loads.
	 */
	protected static ConnectionPropertiesBase instance = new HubspotConnectionProperties();
    private static String[] properties = null;

    @Override
    protected boolean acceptsScheme(String scheme) {
        // Case-insensitive, so "JDBC" also matches; a null scheme gives false.
        return "jdbc".equalsIgnoreCase(scheme); 
    }    

    @Override
    protected String[] getProperties() {
        // Built on the first call. Later calls return the same array, so a change made by any
        // caller is seen by all.
        if (properties == null) {
            properties = new String[] {"ApiKey", "Api Key", "String", "", "", "Your API key that gives you access to your HubSpot account.", "false", 
                "Misc", "true", "false", "false", "", "AutoCache", "Auto Cache", "boolean", "false", "", "Automatically caches the results of SELECT queries into a cache database specified by either CacheLocation or both of CacheConnection and CacheProvider .", 
                "false", "Caching", "true", "false", "false", "", "BatchSize", "Batch Size", "int", "0", "", "The maximum size of each batch operation to submit.", 
                "false", "", "true", "false", "false", "VARIANT", "CacheConnection", "Cache Connection", "String", "", "", "The connection string for the cache database. This property is always used in conjunction with CacheProvider . Setting both properties will override the value set for CacheLocation for caching data.", 
                "false", "Caching", "true", "false", "false", "", "CacheDriver", "Cache Driver", "String", "", "", "The database driver to be used to cache data.", 
                "false", "Caching", "true", "false", "false", "", "CacheLocation", "Cache Location", "String", "%APPDATA%\\ExampleSoft\\HubSpot Data Provider", "", "Specifies the path to the cache when caching to a file.", 
                "false", "Caching", "true", "false", "false", "", "CacheMetadata", "Cache Metadata", "boolean", "false", "", "This property determines whether or not to cache the table metadata to a file store.", 
                "false", "Caching", "true", "false", "false", "", "CacheTolerance", "Cache Tolerance", "String", "600", "", "The tolerance for stale data in the cache specified in seconds when using AutoCache .", 
                "false", "Caching", "true", "false", "false", "", "CallbackURL", "Callback URL", "String", "", "", "The OAuth callback URL to return to when authenticating. This value must match the callback URL you specify in your app settings.", 
                "false", "OAuth", "true", "false", "false", "CATORDINAL=1", "ColumnSizes", "Column Sizes", "String", "", "", "A file with a name=value comma separated list of column sizes. For use with custom fields.", 
                "false", "Misc", "true", "false", "false", "", "CompanyPropertiesFile", "Company Properties File", "String", "", "", "A file with a comma separated list of properties to select from HubSpot for the Companies table.", 
                "false", "Misc", "true", "false", "false", "", "ConnectionLifeTime", "Connection Life Time", "String", "0", "", "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.", 
                "false", "", "true", "false", "false", "", "ConnectOnOpen", "Connect On Open", "boolean", "false", "", "This property species whether to connect to the HubSpot when the connection is opened.", 
                "false", "", "true", "false", "false", "", "ContactPropertiesFile", "Contact Properties File", "String", "", "", "A file with a comma separated list of properties to select from HubSpot for the Contacts table.", 
                "false", "Misc", "true", "false", "false", "", "DealPropertiesFile", "Deal Properties File", "String", "", "", "A file with a comma separated list of properties to select from HubSpot for the Deals table.", 
                "false", "Misc", "true", "false", "false", "", "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", 
                "false", "Firewall", "true", "false", "true", "VARIANT PASSWORD ORDINAL=4", "FirewallPort", "Firewall Port", "String", "", "", "The TCP port for a proxy-based firewall.", 
                "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=5", "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", 
                "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=2", "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", 
                "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=1", "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", 
                "false", "Firewall", "true", "false", "false", "ORDINAL=3", "GenerateSchemaFiles", "Generate Schema Files", "String", "Never", "Never,OnUse,OnStart", "Indicates the user preference as to when schemas should be generated and saved.", 
                "false", "", "true", "false", "false", "", "InitiateOAuth", "Initiate OAuth", "String", "OFF", "OFF,GETANDREFRESH,REFRESH", "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.", 
                "false", "OAuth", "true", "false", "false", "CATORDINAL=1", "Location", "Location", "String", "%APPDATA%\\ExampleSoft\\HubSpot Data Provider\\Schema", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", 
                "false", "Schema", "true", "false", "false", "DEFAULT FOLDERSELECTOR", "Logfile", "Logfile", "String", "", "", "A path to the log file.", 
                "false", "Logging", "true", "false", "false", "VARIANT FILESELECTOR", "MaxLogFileCount", "Max Log File Count", "String", "", "", "A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.", 
                "false", "Logging", "true", "false", "false", "", "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.", 
                "false", "Logging", "true", "false", "false", "", "MaxRows", "Max Rows", "String", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", 
                "false", "", "true", "false", "false", "", "OAuthAccessToken", "OAuth Access Token", "String", "", "", "The access token for connecting using OAuth.", 
                "true", "OAuth", "true", "false", "false", "OAUTHREQ CATORDINAL=1", "OAuthClientId", "OAuth Client Id", "String", "", "", "The client ID assigned when you register your application with an OAuth authorization server.", 
                "false", "OAuth", "true", "false", "false", "OAUTHFIELD CATORDINAL=1", "OAuthClientSecret", "OAuth Client Secret", "String", "", "", "The client secret assigned when you register your application with an OAuth authorization server.", 
                "false", "OAuth", "true", "false", "true", "OAUTHFIELD CATORDINAL=1 PASSWORD", "OAuthRefreshToken", "OAuth Refresh Token", "String", "", "", "The OAuth refresh token for the corresponding OAuth access token.", 
                "false", "OAuth", "true", "false", "false", "CATORDINAL=1", "OAuthSettingsLocation", "OAuth Settings Location", "String", "%APPDATA%\\ExampleSoft\\HubSpot Data Provider\\OAuthSettings.txt", "", "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH. Alternatively, this can be held in memory by specifying a value starting with memory://.", 
                "false", "OAuth", "true", "false", "false", "CATORDINAL=1", "OAuthVerifier", "OAuth Verifier", "String", "", "", "The verifier code returned from the OAuth authorization URL.", 
                "false", "OAuth", "true", "false", "false", "CATORDINAL=1", "Offline", "Offline", "boolean", "false", "", "Use offline mode to get the data from the cache instead of the live source.", 
                "false", "Caching", "true", "false", "false", "", "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", 
                "false", "", "true", "false", "false", "", "PoolIdleTimeout", "Pool Idle Timeout", "String", "", "", "The allowed idle time for a connection before it is closed.", 
                "false", "", "true", "false", "false", "", "PoolMaxSize", "Pool Max Size", "String", "100", "", "The maximum connections in the pool.", 
                "false", "", "true", "false", "false", "", "PoolMinSize", "Pool Min Size", "String", "1", "", "The minimum number of connections in the pool.", 
                "false", "", "true", "false", "false", "", "PoolWaitTime", "Pool Wait Time", "String", "", "", "The max seconds to wait for an available connection.", 
                "false", "", "true", "false", "false", "", "ProxyAuthScheme", "Proxy Auth Scheme", "String", "BASIC", "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY", "The authentication type to use to authenticate to the ProxyServer proxy.", 
                "false", "Proxy", "true", "false", "false", "ORDINAL=3", "ProxyAutoDetect", "Proxy Auto Detect", "boolean", "False", "", "This indicates whether to use the system proxy settings or not. This takes precedence over other proxy settings, so you'll need to set ProxyAutoDetect to FALSE in order use custom proxy settings.", 
                "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=1", "ProxyExceptions", "Proxy Exceptions", "String", "", "", "A semicolon separated list of hosts or IPs that are exempt from connecting through the ProxyServer .", 
                "false", "Proxy", "true", "false", "false", "", "ProxyPassword", "Proxy Password", "String", "", "", "A password to be used to authenticate to the ProxyServer proxy.", 
                "false", "Proxy", "true", "false", "true", "VARIANT PASSWORD ORDINAL=5", "ProxyPort", "Proxy Port", "String", "80", "", "The TCP port the ProxyServer proxy is running on.", 
                "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=6", "ProxyServer", "Proxy Server", "String", "", "", "The hostname or IP address of a proxy to route HTTP traffic through.", 
                "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=2", "ProxySSLType", "Proxy SSL Type", "String", "AUTO", "AUTO,ALWAYS,NEVER,TUNNEL", "The SSL type to use when connecting to the ProxyServer proxy.", 
                "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=7", "ProxyUser", "Proxy User", "String", "", "", "A user name to be used to authenticate to the ProxyServer proxy.", 
                "false", "Proxy", "true", "false", "false", "VARIANT ORDINAL=4", "PseudoColumns", "Pseudo Columns", "String", "", "", "This property indicates whether or not to include pseudo columns as columns to the table.", 
                "false", "", "true", "false", "false", "", "Readonly", "Readonly", "boolean", "false", "", "You can use this property to enforce read-only access to HubSpot from the provider.", 
                "false", "", "true", "false", "false", "", "RTK", "RTK", "String", "", "", "The runtime key used for licensing.", 
                "false", "", "true", "false", "false", "VARIANT", "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", 
                "false", "", "true", "false", "false", "MULTILINE", "SupportEnhancedSQL", "Support Enhanced SQL", "boolean", "true", "", "This property enhances SQL functionality beyond what can be supported through the API directly, by enabling in-memory client-side processing.", 
                "false", "", "true", "false", "false", "", "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", 
                "false", "Schema", "true", "false", "false", "VARIANT", "TicketPropertiesFile", "Ticket Properties File", "String", "", "", "A file with a comma separated list of properties to select from HubSpot for the Tickets table.", 
                "false", "Misc", "true", "false", "false", "", "Timeout", "Timeout", "String", "60", "", "The value in seconds until the timeout error is thrown, canceling the operation.", 
                "false", "", "true", "false", "false", "VARIANT", "UseConnectionPooling", "Use Connection Pooling", "boolean", "False", "", "This property enables connection pooling.", 
                "false", "", "true", "false", "false", "", "UseDisplayNames", "Use Display Names", "boolean", "True", "", "Boolean determining if the display names for the columns should be used instead of the API names.", 
                "false", "", "true", "false", "false", "", "UseDropdownLabels", "Use Dropdown Labels", "boolean", "True", "", "Boolean determining if dropdown labels should be used instead of internal values for enums.", 
                "false", "", "true", "false", "false", "", "UseSimpleNames", "Use Simple Names", "boolean", "False", "", "Boolean determining if simple names should be used for tables and columns.", 
                "false", "", "true", "false", "false", "", "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", 
                "false", "Logging", "true", "false", "false", "VARIANT", "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", 
                "false", "Schema", "true", "false", "false", "VARIANT"};
        }        
        // The length is always a multiple of twelve; the 61 properties give 732 entries.
        return properties;
    }
}
