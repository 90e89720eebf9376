package ValvaNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context of one run of an operation: its attributes ("connection", "query", "pageprovider"), its
 * inputs, its settings (the request it describes), and the rows it pushes. One class for the names
 * ExecutionContext, RequestContext, OperationContext, ScriptContext, ActionContext and PluginContext.
 */
public class ExecutionContext {
  /**
   * "connection" is set by the constructor; getRequestOptions casts it back.
   */
  private final Map<String, Object> attributes = new HashMap<String, Object>();
  private final MetadataRow inputs = new MetadataRow();
  private final MetadataRow settings = new MetadataRow();
  /**
   * Not final: pushRow replaces it, so a row taken from getCurrentRow is stale after a push.
   */
  private MetadataRow currentRow = new MetadataRow();
  private final List<MetadataRow> rows = new ArrayList<MetadataRow>();

  public ExecutionContext(HubSpotConnection connection) {
    attributes.put("connection", connection);
  }

  public Object getAttribute(String name) {
    return attributes.get(name);
  }

  public void setAttribute(String name, Object value) {
    attributes.put(name, value);
  }

  /** The value of an input, or null. */
  public String getInput(String name) {
    return inputs.getValue(name);
  }

  public MetadataRow getInputSettings() {
    return inputs;
  }

  public MetadataRow getSettings() {
    return settings;
  }

  /** Sets a field of the row being built. */
  public void setOutput(String name, String value) {
    currentRow.setValue(name, value);
  }

  public MetadataRow getCurrentRow() {
    return currentRow;
  }

  /** Adds the row being built to the output and starts a new one. */
  public void pushRow() {
    // Added as it is, even when empty; flushOutput skips empty rows.
    rows.add(currentRow);
    currentRow = new MetadataRow();
  }

  /** The rows pushed so far. */
  public List<MetadataRow> getRows() {
    return rows;
  }

  /** The options the REST engine sends a request with: the connection's properties. */
  public HubSpotConnection getRequestOptions() {
    // Throws ClassCastException if "connection" was replaced by another type.
    return (HubSpotConnection) attributes.get("connection");
  }

  /** Sends the request the settings describe and hands each row of the reply to the processor. */
  public void processRequest(ResponseParser parser, MetadataRow settings, RowProcessor processor, HubSpotConnection options) throws MetadataException {
    // Rows are handed on in reply order; an exception from the processor stops the rest.
    for (MetadataRow row : parser.request(settings, options)) processor.processRow(row);
  }

  /** Sends the request the settings describe and returns the rows of the reply. */
  public MetadataRow[] fetchRows(ResponseParser parser, MetadataRow settings, HubSpotConnection options) throws MetadataException {
    return parser.request(settings, options).toArray(new MetadataRow[0]);
  }

  /**
   * Runs an operation in a context of its own, with this context's attributes and inputs and the given
   * settings, and hands each row it pushes to the processor.
   */
  public void run(Operation operation, MetadataRow settings, RowProcessor processor) throws MetadataException {
    // The attributes are copied after, so a replaced "connection" here replaces the one given; the
    // copy shares its values.
    ExecutionContext inner = new ExecutionContext(getRequestOptions());
    inner.attributes.putAll(attributes);
    StringUtil.mergeSettings(inputs, inner.getInputSettings(), true);
    // The given settings are used, not this context's own.
    StringUtil.mergeSettings(settings, inner.settings, true);
    operation.execute(inner);
    // Rows are handed on only after the operation ends; a row it built but never pushed is not.
    for (MetadataRow row : inner.rows) processor.processRow(row);
  }

  // The members the stored procedures (OperationRegistry) and their operations call.

  private final OutputInfo outputInfo = new OutputInfo();

  public MetadataRow createRow() {
    return new MetadataRow();
  }

  /** Runs the operation registered under a name with the given inputs and returns the rows it pushes. */
  public MetadataRow[] invoke(String operation, MetadataRow inputs) throws MetadataException {
    // Unlike run, no attributes are copied; only the connection goes along.
    ProcessContext inner = new ProcessContext(getRequestOptions());
    StringUtil.mergeSettings(inputs, inner.getInputSettings(), true);
    OperationRegistry.run(operation, inner);
    // A row the operation did not push is not returned.
    return inner.getRows().toArray(new MetadataRow[0]);
  }

  public OperationRegistry getRegistry() {
    // A new registry on each call.
    return new OperationRegistry();
  }

  /** The descriptor source of a script open for editing: the driver opens none. */
  public RowDescriptorSource getSource(String name) {
    return null;
  }

  /** The ResultWriter that last wrote a reply in this context. */
  public ResultWriter getResults() {
    // null until a "results" attribute is set; another type throws ClassCastException.
    return (ResultWriter) attributes.get("results");
  }

  /** The output columns an operation declares itself (OutputInfo.isDynamic), else its description's. */
  public OutputInfo getOutputInfo() {
    return outputInfo;
  }

  /** Pushes the row being built, if anything was set in it. */
  public void flushOutput() {
    // A row with no names set is not pushed.
    if (!currentRow.getNames().isEmpty()) pushRow();
  }
}
