package ValvaNix;

/**
 * A query on a catalog table (INFORMATION_SCHEMA.ROUTINES, ...): its statement, the schemas it lists
 * (all of the manager's, or the one schemaFilter names), the log file of the connection's Logfile
 * property while one is open, and the messages the result carries.
 */
abstract class MetadataQuery {
  protected final MetadataCommand command;
  protected final SchemaManager schemaManager;
  protected final QueryMessage[] messages;
  /** The schema to list, or null for all; nothing here narrows it. */
  protected String schemaFilter;
  protected LogFile logger;
  /** What the messages are logged under, or null for nothing. */
  protected String logCategory;

  protected MetadataQuery(MetadataCommand command, SchemaManager schemaManager, QueryMessage[] messages) {
    this.command = command;
    this.schemaManager = schemaManager;
    this.messages = messages;
    // Found once, at construction: a log opened later is not seen, and logger is null while none
    // is open.
    this.logger = LogFile.find(schemaManager.connection.getProperty("Logfile"));
  }

  public abstract MetadataCursor execute() throws Exception;
}
