package ValvaNix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONObject;

/**
 * A connection to HubSpot: the connection properties, read against HubSpotConnectionProperties
 * (names in any case, the table's defaults), and the java.sql.Connection calls a SQL tool makes.
 */
public class HubSpotConnection implements ProviderConnection {
  private final String url;
  private final Map<String, String> properties;
  /** The tables whose columns HubSpotTableSchema reads from the API's property lists. */
  static final String[] SCHEMA_TABLES = { "Contacts", "ContactsInList", "Companies", "Deals", "Tickets" };
  private final Map<String, ColumnMetadata[]> columns = new HashMap<String, ColumnMetadata[]>();
  private boolean closed;
  private boolean autoCommit = true;
  /** The inputs of the INSERT, UPDATE or DELETE running. */
  private MetadataRow writing;
  private ConnectionLayer pipeline;
  private final ConnectionSettings settings = new ConnectionSettings(this);

  HubSpotConnection(String url, Properties info) throws MetadataException {
    this.url = url;
    // The map is keyed by the table's spelling; getProperty maps any case to it.
    this.properties = HubSpotConnectionProperties.INSTANCE.parse(url, HubSpotDriver.URL_PREFIX, info);
    // InitiateOAuth: the token got, refreshed or saved before is the connection's access token.
    String token = OAuthSettings.accessToken(this);
    // Put after parsing, so it replaces an OAuthAccessToken given in the URL or in info.
    if (token != null) properties.put("OAuthAccessToken", token);
  }

  /** The value of a property, its name matched in any case; null for a name the table lacks. */
  public String getProperty(String name) {
    int i = HubSpotConnectionProperties.INSTANCE.indexOf(name);
    // A name the table has but that was never set also gives null.
    return i < 0 ? null : properties.get(HubSpotConnectionProperties.INSTANCE.getProperties()[i]);
  }

  /** A boolean property; the given default where the value is empty. */
  public boolean getBooleanProperty(String name, boolean defaultValue) {
    return StringUtil.toBoolean(getProperty(name), defaultValue);
  }

  /** The names of all properties, in the table's spelling and order. */
  public List<String> getPropertyNames() {
    // A copy, so callers cannot change the connection's properties through it.
    return new ArrayList<String>(properties.keySet());
  }

  /** The layers between the statements and HubSpot: the cache (CachingLayer) with AutoCache or Offline, else none (null). */
  public ConnectionLayer getPipeline() {
    // Made once and kept; without AutoCache or Offline every call returns null.
    if (pipeline == null && (getBooleanProperty("AutoCache", false) || getBooleanProperty("Offline", false))) pipeline = new CachingLayer(this);
    return pipeline;
  }

  /** A table's definition: from the folder the Location property names, else from the driver's resources; null if unknown. */
  public TableMetadataRow getTable(String table) throws MetadataException {
    // Schema tables are answered by name alone, in their own spelling, without reading a
    // definition.
    for (String name : SCHEMA_TABLES) if (name.equalsIgnoreCase(table)) return new TableMetadataRow(getCatalog(), getSchema(), name, "TABLE", null, null, false, null);
    JSONObject definition = readDefinition(table);
    if (definition == null) return null;
    TableMetadataRow row = new TableMetadataRow(getCatalog(), getSchema(), definition.optString("name", table), "TABLE", definition.optString("description", null), null, false, null);
    for (String key : definition.keySet()) {
      // Only other: keys become attributes; name and description are read above.
      if (key.startsWith("other:")) row.setAttribute(key, definition.getString(key));
    }
    return row;
  }

  /** The columns of a table, read once per connection; an unknown table is an error naming it. */
  public ColumnMetadata[] getColumns(String table) throws MetadataException {
    // Cached by lower-cased name, so "Deals" and "deals" share one entry.
    ColumnMetadata[] result = columns.get(table.toLowerCase());
    if (result != null) return result;
    for (String name : SCHEMA_TABLES) {
      if (name.equalsIgnoreCase(table)) {
        // When offline with a cache, columns come from the cache instead of the API.
        result = getPipeline() instanceof CachingLayer cache && cache.isOffline() ? cache.getColumns(name) : readSchemaColumns(name);
        columns.put(table.toLowerCase(), result);
        return result;
      }
    }
    JSONObject definition = readDefinition(table);
    if (definition == null) throw ErrorFactory.create("", "The table [{0}] does not exist.", table);
    List<ColumnMetadata> list = new ArrayList<ColumnMetadata>();
    // A definition without a columns array throws JSONException, not MetadataException.
    for (Object item : definition.getJSONArray("columns")) {
      JSONObject c = (JSONObject) item;
      ColumnMetadata column = new ColumnMetadata(c.getString("name"), c.getString("name"));
      column.setTypeName(c.optString("type", "string"));
      // optBoolean reads a missing key as false.
      column.setKey(c.optBoolean("key"));
      column.setReadOnly(c.optBoolean("readonly"));
      for (String key : c.keySet()) {
        if (key.startsWith("other:") || key.equals("description")) column.setAttribute(key, String.valueOf(c.get(key)));
      }
      list.add(column);
    }
    result = list.toArray(new ColumnMetadata[0]);
    columns.put(table.toLowerCase(), result);
    return result;
  }

  /** The columns of a table named with its catalog and schema, which HubSpot has one each of. */
  public ColumnMetadata[] getColumns(String catalog, String schema, String table) throws MetadataException {
    return getColumns(table);
  }

  /** Runs HubSpotTableSchema for a table and makes a column of each row it pushes. */
  private ColumnMetadata[] readSchemaColumns(String table) throws MetadataException {
    ExecutionContext context = new ExecutionContext(this);
    // The operation learns the table from its tablename input.
    context.getInputSettings().setValue("tablename", table);
    new HubSpotTableSchema().execute(context);
    List<ColumnMetadata> list = new ArrayList<ColumnMetadata>();
    for (MetadataRow row : context.getRows()) {
      ColumnMetadata column = new ColumnMetadata(row.getValue("ColumnName"), row.getValue("ColumnName"));
      column.setTypeName(row.getValue("DataTypeName"));
      column.setKey(StringUtil.toBoolean(row.getValue("IsKey"), false));
      column.setReadOnly(StringUtil.toBoolean(row.getValue("IsReadOnly"), false));
      for (String name : row.getNames()) {
        // columnsize is kept because the column listing reports it.
        if (name.startsWith("other:") || name.equals("description") || name.equals("columnsize")) column.setAttribute(name, row.getValue(name));
      }
      list.add(column);
    }
    return list.toArray(new ColumnMetadata[0]);
  }

  private JSONObject readDefinition(String table) throws MetadataException {
    String file = table + ".json";
    try {
      String location = getProperty("Location");
      // A Location that is not a folder is passed over, and the resources are used instead.
      if (!StringUtil.isEmpty(location) && Files.isDirectory(Paths.get(location))) {
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(location))) {
          for (Path path : (Iterable<Path>) files::iterator) {
            // File names match in any case, so deals.JSON serves Deals; the first match in listing
            // order wins.
            if (path.getFileName().toString().equalsIgnoreCase(file)) return new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
          }
        }
      }
      // The resource path uses the name as the index spells it, not as asked.
      for (String name : listTables()) {
        if (name.equalsIgnoreCase(table)) {
          try (InputStream in = HubSpotConnection.class.getResourceAsStream("tables/" + name + ".json")) {
            // A table in the index without its resource file reads as unknown.
            return in == null ? null : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
          }
        }
      }
      return null;
    } catch (IOException e) {
      // Only IOException is turned into a MetadataException; JSON parse errors pass as they are.
      throw new MetadataException("", "Could not read the definition of " + table + ": " + StringUtil.getMessage(e), e);
    }
  }

  /** The names of the tables the driver defines, from the index of its resources. */
  public List<String> listTables() throws IOException {
    List<String> names = new ArrayList<String>();
    try (InputStream in = HubSpotConnection.class.getResourceAsStream("tables/index.txt")) {
      if (in != null) {
        // Blank lines are skipped and names trimmed; \R splits on any line break.
        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) if (!line.isBlank()) names.add(line.trim());
      }
    }
    return names;
  }

  /** The names of the stored procedures (EXEC runs them). */
  public List<String> getProcedures() {
    return OperationRegistry.getProcedures();
  }

  /**
   * A stored procedure's inputs and outputs, in the order of its description: type string, attributes
   * direction (input or output), required (true or false), description, default. An unknown name is an error.
   */
  public List<ColumnMetadata> getProcedureParameters(String name) throws MetadataException {
    return OperationRegistry.getParameters(name);
  }

  /** Runs a parsed statement; the result has at most maxRows rows when that is above 0. */
  ResultCursor execute(CommandContext command, int maxRows) throws MetadataException {
    if (command.isExecute()) return OperationRegistry.call(this, command, maxRows);
    // The sys_ prefix is matched in lower case only.
    if (command.getTable() != null && command.getTable().getName().startsWith("sys_")) return queryMetadata(command, maxRows);
    // Checked after EXEC and the system tables, which may be other statement types.
    if (command.getOperationType() != OperationType.SELECT) throw new QueryParseException("Only SELECT statements are supported.");
    ResultCursor result = new ContactFilter().run(this, command);
    // A maxRows of 0 or less means no limit.
    if (maxRows > 0) result.limit(maxRows);
    return result;
  }

  /**
   * Runs INSERT (HubspotCreateOperation), UPDATE (HubspotUpdateRequest) or DELETE (HubspotDeleteCommand).
   * The operation's inputs are the statement's column values and the values WHERE gives its columns with
   * column = value or column IN (...) (several values, read as one comma-separated list), joined by AND.
   * Returns the @affectedrows the operation writes; the other rows it pushes (the created object) are
   * added to created.
   */
  int executeUpdate(CommandContext command, List<MetadataRow> created) throws MetadataException {
    // For a system table queryMetadata runs first; a statement other than SELECT makes it throw,
    // so no operation runs.
    if (command.getTable() != null && command.getTable().getName().startsWith("sys_")) queryMetadata(command, 0);
    ExecutionContext context = new ExecutionContext(this);
    context.setAttribute("query", command);
    for (int i = 0; i < command.getColumnNames().size(); i++) {
      ValueHolder value = command.getValues().get(i).getValue();
      // A column set to NULL is passed as a null input.
      context.getInputSettings().setValue(command.getColumnNames().get(i), value == null ? null : value.asString(null));
    }
    // Strict: a WHERE that is not = or IN joined by AND is rejected before the operation runs.
    addInputs(command.getWhere(), context.getInputSettings(), true);
    OperationType type = command.getOperationType();
    // Any type but INSERT and UPDATE runs the delete operation.
    Operation operation = type == OperationType.INSERT ? new HubspotCreateOperation()
        : type == OperationType.UPDATE ? new HubspotUpdateRequest() : new HubspotDeleteCommand();
    // fetchAll hands these inputs to the operation, so they must be set before execute.
    writing = context.getInputSettings();
    operation.execute(context);
    int count = 0;
    for (MetadataRow row : context.getRows()) {
      // A row with @affectedrows adds to the count, 0 if unreadable; any other row is a created
      // object.
      if (row.getValue("@affectedrows") != null) count += StringUtil.toInt(row.getValue("@affectedrows"), 0);
      else created.add(row);
    }
    return count;
  }

  /**
   * The inputs a WHERE gives an operation: column = value, joined by AND, for UPDATE and DELETE (strict)
   * column IN (...) too, and for a SELECT column LIKE pattern (SearchTerms). Anything else is an error for
   * UPDATE and DELETE; a SELECT passes it over and does it in memory (QueryProcessor).
   */
  static void addInputs(ParameterValue where, MetadataRow inputs, boolean strict) throws MetadataException {
    // AND is split recursively; any other logical operator falls to the cases below.
    if (where instanceof LogicalFilter && ((LogicalFilter) where).getOperator() == LogicalOperator.And) {
      addInputs(((LogicalFilter) where).getLeft(), inputs, strict);
      addInputs(((LogicalFilter) where).getRight(), inputs, strict);
      return;
    }
    // Only comparisons with a column on the left give inputs.
    Comparison c = where instanceof Comparison && ((Comparison) where).getLeftName() != null ? (Comparison) where : null;
    // A right side without a value falls to the error when strict and is skipped otherwise.
    if (c != null && (c.getOperator() == ComparisonOperator.EQUAL || !strict && c.getOperator() == ComparisonOperator.LIKE) && c.getRight().getValue() != null) {
      inputs.setValue(c.getLeftName(), c.getRight().getValue().asString(null));
    } else if (c != null && strict && c.getOperator() == ComparisonOperator.IN) {
      // Each item is added, so the operation sees several values for the column.
      for (ParameterValue item : ((ListLiteral) c.getRight()).getItems()) inputs.addValue(c.getLeftName(), item.getValue().asString(null));
    } else if (where != null && strict) {
      throw new QueryParseException("The WHERE of UPDATE and DELETE takes column = value and column IN (...), joined by AND.");
    }
  }

  /** The connection as the client the operations read a table's batch of rows from. */
  public HubSpotConnection getClient() {
    return this;
  }

  /** The rows written to a table in one go: the values of the statement running (one row a statement). */
  public MetadataRow[] fetchAll(String table) {
    // Always one row, whatever the table; before any write that row is null.
    return new MetadataRow[] { writing };
  }

  /** A statement on a system table (sys_*), answered by HubSpotMetadataProvider: a SELECT's rows, any other statement its error. */
  private ResultCursor queryMetadata(CommandContext command, int maxRows) throws MetadataException {
    try {
      ResultCursor result = (ResultCursor) new HubSpotMetadataProvider(this).executeQuery(new QueryRequest(this, command), null, 0);
      if (maxRows > 0) result.limit(maxRows);
      return result;
    } catch (MetadataException e) {
      throw e;
    } catch (Exception e) {
      // Any other error becomes a provider error carrying its message.
      throw new MetadataException("", StringUtil.getMessage(e), e);
    }
  }

  // What the metadata provider asks the connection: the catalog and schema (both HubSpot), the tables
  // (Tables= narrows them; no table is a view), their columns and keys, the stored procedures and
  // their parameters, the options. A name given to a listing may be a LIKE pattern; null is any.

  public DataTypeMapper getDataTypeMapper() {
    return new DataTypeMapper();
  }

  public CatalogInfo[] getCatalogs() {
    return new CatalogInfo[] { new CatalogInfo(getCatalog()) };
  }

  public SchemaInfo[] getSchemas(String catalog) {
    // Only the catalog pattern is checked; null lists the one schema.
    return matches(catalog, getCatalog()) ? new SchemaInfo[] { new SchemaInfo(getCatalog(), getSchema()) } : new SchemaInfo[0];
  }

  public TableMetaDataList listTables(String catalog, String schema, String table, String[] tableTypes, TableQueryOptions options) throws MetadataException {
    List<TableMetadataRow> rows = new ArrayList<TableMetadataRow>();
    // An empty Tables list allows every table; names compare in any case.
    String[] only = StringUtil.splitList(getProperty("Tables"), true);
    try {
      for (String name : listTables()) {
        // tableTypes must include TABLE, in any case, or nothing is listed; null allows all.
        if (matches(catalog, getCatalog()) && matches(schema, getSchema()) && matches(table, name)
            && (only.length == 0 || listed(only, name)) && (tableTypes == null || listed(tableTypes, "TABLE"))) rows.add(getTable(name));
      }
    } catch (IOException e) {
      throw new MetadataException("", "Could not read the table index: " + StringUtil.getMessage(e), e);
    }
    TableMetaDataList list = new TableMetaDataList(rows.toArray(new TableMetadataRow[0]));
    // options must not be null here.
    if (options.sortTables) list.sort();
    return list;
  }

  /** The tables of the customized table types: the driver's tables have the one type TABLE. */
  public TableMetaDataList listCustomTables(String catalog, String schema, String table, String[] tableTypes, TableQueryOptions options) throws MetadataException {
    return listTables(catalog, schema, table, tableTypes, options);
  }

  public TableMetaDataList getViews(String catalog, String schema, String view) {
    return new TableMetaDataList();
  }

  /** The tables and views; the last argument (false at every call) is not used. */
  public TableMetaDataList getTablesViews(String catalog, String schema, String table, boolean flag) throws MetadataException {
    return listTables(catalog, schema, table, null, new TableQueryOptions());
  }

  /** HubSpot's tables have no indexes. */
  public IndexMetadataCursor getIndexes(String catalog, String schema, String table) {
    return new IndexMetadataCursor(new IndexMetadataRow[0]);
  }

  /** The columns of the tables, each knowing its table and position; the options are not used, every column being shown. */
  public ColumnMetadata[] getColumns(String catalog, String schema, String table, ColumnQueryOptions options) throws MetadataException {
    List<ColumnMetadata> result = new ArrayList<ColumnMetadata>();
    TableMetaDataList tables = listTables(catalog, schema, table, null, new TableQueryOptions());
    for (int t = 0; t < tables.getCount(); t++) {
      String name = tables.getTableName(t);
      ColumnMetadata[] columns = getColumns(name);
      for (int i = 0; i < columns.length; i++) {
        // Positions start at 0 again for each table.
        ColumnMetadata column = ColumnMetadataFactory.create(getCatalog(), getSchema(), name, columns[i].getName(), columns[i].getAttribute("columnsize"),
            i, columns[i].getTypeName(), columns[i].isKey(), columns[i].isReadOnly(), null, "", "", "", false, null, false);
        column.setAttribute("description", columns[i].getDescription());
        result.add(column);
      }
    }
    return result.toArray(new ColumnMetadata[0]);
  }

  /** The columns of the tables, their key flags set. */
  public MetadataResultSet getKeyColumns(String catalog, String schema, String table) throws MetadataException {
    return new MetadataResultSet(getColumns(catalog, schema, table, new ColumnQueryOptions()));
  }

  /** HubSpot's tables declare no foreign keys, imported (1) or exported (2). */
  public ForeignKeyRow[] getForeignKeys(String catalog, String schema, String table, int kind) {
    return new ForeignKeyRow[0];
  }

  /** The registered stored procedures; the last argument (false at every call) is not used. */
  public ProcedureMetadataCursor getProcedures(String catalog, String schema, String procedure, boolean flag) throws MetadataException {
    List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
    for (String name : getProcedures()) {
      if (matches(catalog, getCatalog()) && matches(schema, getSchema()) && matches(procedure, name)) procedures.add(new ProcedureInfo(getCatalog(), getSchema(), name, OperationRegistry.getDescription(name), null));
    }
    return new ProcedureMetadataCursor(procedures.toArray(new ProcedureInfo[0]));
  }

  /** The inputs (DatabaseMetaData.procedureColumnIn) and outputs (procedureColumnOut) of the procedures, from 1 in each. */
  public ProcedureParameterCursor getProcedureParameters(String catalog, String schema, String procedure) throws MetadataException {
    List<ColumnMeta> parameters = new ArrayList<ColumnMeta>();
    for (ProcedureInfo p : getProcedures(catalog, schema, procedure, false).items) {
      int ordinal = 0;
      for (ColumnMetadata column : getProcedureParameters(p.getProcedureName())) {
        // Any direction but output, including none, is an input, and a parameter not marked
        // required is reported as nullable.
        parameters.add(new ColumnMeta(++ordinal, column.getName(), getCatalog(), getSchema(), p.getProcedureName(), column.getName(),
            "output".equalsIgnoreCase(column.getAttribute("direction")) ? DatabaseMetaData.procedureColumnOut : DatabaseMetaData.procedureColumnIn,
            column.getType(), -1, -1, column.getTypeName(), !StringUtil.toBoolean(column.getAttribute("required"), false), false, null,
            column.getAttribute("default"), column.getAttribute("description")));
      }
    }
    return new ProcedureParameterCursor(parameters.toArray(new ColumnMeta[0]));
  }

  /** The last batch of changes sent: none is kept. */
  public ProviderInfoResult getLastBatch() {
    return null;
  }

  public ResultStore getLastResultStore() {
    return null;
  }

  /** Where replication statuses are kept: nowhere, as the driver replicates nothing. */
  public String getSyncStatusSource() {
    return null;
  }

  /** Whether the provider supports a feature: one of ProviderInfo's keywords (select, insert, orderby, bulkinsert, ...). */
  public boolean supportsFeature(String feature) {
    // Each keyword is framed by commas so one is not found inside another; this needs a trailing
    // comma after the last keyword, and keywords in lower case.
    return ("," + ProviderInfo.getKeywords()).contains("," + feature.toLowerCase() + ",");
  }

  public boolean getBooleanOption(ProviderOption option, boolean defaultValue) {
    return settings.getBoolean(option, defaultValue);
  }

  public String getStringOption(ProviderOption option) {
    return getStringOption(option, null);
  }

  public String getStringOption(ProviderOption option, String defaultValue) {
    return (String) settings.getValue(option, defaultValue);
  }

  public Object getRawOption(ProviderOption option) {
    return settings.getRawValue(option);
  }

  /** Appends a message to the Logfile when its level is within Verbosity (1 when not set). */
  public void logMessage(String message, int level) {
    String logfile = getProperty("Logfile");
    // Nothing is logged without a Logfile; Verbosity defaults to 1, and a message above it is
    // dropped.
    if (StringUtil.isEmpty(logfile) || level > StringUtil.toInt(getProperty("Verbosity"), 1)) return;
    try {
      // Each message opens and closes the file, creating it if needed.
      Files.write(Paths.get(logfile), (message + System.lineSeparator()).getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      // A log that cannot be written loses the message; the query goes on.
    }
  }

  /** Whether a name matches a listing's pattern (null matches any). */
  private static boolean matches(String pattern, String name) {
    return pattern == null || RowEvaluator.like(name, pattern);
  }

  private static boolean listed(String[] names, String name) {
    for (String n : names) if (n.equalsIgnoreCase(name)) return true;
    return false;
  }

  // java.sql.Connection, through JdbcProxy

  public java.sql.Statement createStatement() {
    return JdbcProxy.of(java.sql.Statement.class, new HubSpotStatement(this, null));
  }

  public java.sql.PreparedStatement prepareStatement(String sql) {
    return JdbcProxy.of(java.sql.PreparedStatement.class, new HubSpotStatement(this, sql));
  }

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
    // The timeout is ignored; only close makes the connection invalid.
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
    // Statements run without transactions.
    return java.sql.Connection.TRANSACTION_NONE;
  }

  public java.sql.SQLWarning getWarnings() {
    return null;
  }

  public void clearWarnings() {
  }

  public String getCatalog() {
    // The catalog and the schema are fixed, one of each.
    return "HubSpot";
  }

  public String getSchema() {
    return "HubSpot";
  }
}
