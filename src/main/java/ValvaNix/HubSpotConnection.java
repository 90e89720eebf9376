package ValvaNix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
public class HubSpotConnection {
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

  /** The layers between the statements and HubSpot: the cache (CachingLayer) with AutoCache or Offline, else none (null). */
  public ConnectionLayer getPipeline() {
    if (pipeline == null && (getBooleanProperty("AutoCache", false) || getBooleanProperty("Offline", false))) pipeline = new CachingLayer(this);
    return pipeline;
  }

  /** A table's definition: from the folder the Location property names, else from the driver's resources; null if unknown. */
  public TableMetadataRow getTable(String table) throws MetadataException {
    for (String name : SCHEMA_TABLES) if (name.equalsIgnoreCase(table)) return new TableMetadataRow(name);
    JSONObject definition = readDefinition(table);
    if (definition == null) return null;
    TableMetadataRow row = new TableMetadataRow(definition.optString("name", table));
    for (String key : definition.keySet()) {
      if (key.startsWith("other:")) row.setAttribute(key, definition.getString(key));
    }
    return row;
  }

  /** The columns of a table, read once per connection; an unknown table is an error naming it. */
  public ColumnMetadata[] getColumns(String table) throws MetadataException {
    ColumnMetadata[] result = columns.get(table.toLowerCase());
    if (result != null) return result;
    for (String name : SCHEMA_TABLES) {
      if (name.equalsIgnoreCase(table)) {
        result = getPipeline() instanceof CachingLayer cache && cache.isOffline() ? cache.getColumns(name) : readSchemaColumns(name);
        columns.put(table.toLowerCase(), result);
        return result;
      }
    }
    JSONObject definition = readDefinition(table);
    if (definition == null) throw ErrorFactory.create("", "The table [{0}] does not exist.", table);
    List<ColumnMetadata> list = new ArrayList<ColumnMetadata>();
    for (Object item : definition.getJSONArray("columns")) {
      JSONObject c = (JSONObject) item;
      ColumnMetadata column = new ColumnMetadata(c.getString("name"), c.getString("name"));
      column.setTypeName(c.optString("type", "string"));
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
    context.getInputSettings().setValue("tablename", table);
    new HubSpotTableSchema().execute(context);
    List<ColumnMetadata> list = new ArrayList<ColumnMetadata>();
    for (MetadataRow row : context.getRows()) {
      ColumnMetadata column = new ColumnMetadata(row.getValue("ColumnName"), row.getValue("ColumnName"));
      column.setTypeName(row.getValue("DataTypeName"));
      column.setKey(StringUtil.toBoolean(row.getValue("IsKey"), false));
      column.setReadOnly(StringUtil.toBoolean(row.getValue("IsReadOnly"), false));
      for (String name : row.getNames()) {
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
      if (!StringUtil.isEmpty(location) && Files.isDirectory(Paths.get(location))) {
        try (java.util.stream.Stream<Path> files = Files.list(Paths.get(location))) {
          for (Path path : (Iterable<Path>) files::iterator) {
            if (path.getFileName().toString().equalsIgnoreCase(file)) return new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
          }
        }
      }
      for (String name : listTables()) {
        if (name.equalsIgnoreCase(table)) {
          try (InputStream in = HubSpotConnection.class.getResourceAsStream("tables/" + name + ".json")) {
            return in == null ? null : new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
          }
        }
      }
      return null;
    } catch (IOException e) {
      throw new MetadataException("", "Could not read the definition of " + table + ": " + StringUtil.getMessage(e), e);
    }
  }

  /** The names of the tables the driver defines, from the index of its resources. */
  public List<String> listTables() throws IOException {
    List<String> names = new ArrayList<String>();
    try (InputStream in = HubSpotConnection.class.getResourceAsStream("tables/index.txt")) {
      if (in != null) {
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
    if (command.getOperationType() != OperationType.SELECT) throw new QueryParseException("Only SELECT statements are supported.");
    ResultCursor result = new ContactFilter().run(this, command);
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
    ExecutionContext context = new ExecutionContext(this);
    context.setAttribute("query", command);
    for (int i = 0; i < command.getColumnNames().size(); i++) {
      ValueHolder value = command.getValues().get(i).getValue();
      context.getInputSettings().setValue(command.getColumnNames().get(i), value == null ? null : value.asString(null));
    }
    addInputs(command.getWhere(), context.getInputSettings());
    OperationType type = command.getOperationType();
    Operation operation = type == OperationType.INSERT ? new HubspotCreateOperation()
        : type == OperationType.UPDATE ? new HubspotUpdateRequest() : new HubspotDeleteCommand();
    writing = context.getInputSettings();
    operation.execute(context);
    int count = 0;
    for (MetadataRow row : context.getRows()) {
      if (row.getValue("@affectedrows") != null) count += StringUtil.toInt(row.getValue("@affectedrows"), 0);
      else created.add(row);
    }
    return count;
  }

  private static void addInputs(ParameterValue where, MetadataRow inputs) throws MetadataException {
    if (where instanceof LogicalFilter && ((LogicalFilter) where).getOperator() == LogicalOperator.And) {
      addInputs(((LogicalFilter) where).getLeft(), inputs);
      addInputs(((LogicalFilter) where).getRight(), inputs);
      return;
    }
    Comparison c = where instanceof Comparison && ((Comparison) where).getLeftName() != null ? (Comparison) where : null;
    if (c != null && c.getOperator() == ComparisonOperator.EQUAL && c.getRight().getValue() != null) {
      inputs.setValue(c.getLeftName(), c.getRight().getValue().asString(null));
    } else if (c != null && c.getOperator() == ComparisonOperator.IN) {
      for (ParameterValue item : ((ListLiteral) c.getRight()).getItems()) inputs.addValue(c.getLeftName(), item.getValue().asString(null));
    } else if (where != null) {
      throw new QueryParseException("The WHERE of UPDATE and DELETE takes column = value and column IN (...), joined by AND.");
    }
  }

  /** The connection as the client the operations read a table's batch of rows from. */
  public HubSpotConnection getClient() {
    return this;
  }

  /** The rows written to a table in one go: the values of the statement running (one row a statement). */
  public MetadataRow[] fetchAll(String table) {
    return new MetadataRow[] { writing };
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
