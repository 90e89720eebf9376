/*
 * Pairs a connection with a parsed statement so the ResultCursor constructor can run the statement
 * on that connection and copy its rows.
 */
package ValvaNix;

/** A parsed statement sent to a connection. */
public class QueryRequest {
  private final HubSpotConnection connection;
  private final CommandContext context;

  public QueryRequest(HubSpotConnection connection, CommandContext context) {
    this.connection = connection;
    this.context = context;
  }

  public HubSpotConnection getConnection() {
    return connection;
  }

  public CommandContext getContext() {
    return context;
  }
}
