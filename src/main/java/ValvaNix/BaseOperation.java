package ValvaNix;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The base of an operation on the rows of a table (AbstractDelete). initialize takes the context, its
 * connection (database, whose client holds the rows written to a table), the statement it runs for
 * (session: its node's current item is the table the statement names, none for an operation run by
 * name) and the settings (options). The subclass fills the scope with the rows to work on and the
 * records with the rows the request affected; apply sends the scope to the hooks.
 */
public abstract class BaseOperation {
  protected ExecutionContext context;
  protected Session session;
  protected HubSpotConnection database;
  protected MetadataRow options;
  protected Vector<MetadataRow> scope = new Vector<MetadataRow>();
  protected ArrayList<MetadataRow> records = new ArrayList<MetadataRow>();
  protected Request request = new Request();
  protected String name;
  protected String path;
  protected String method;

  protected void initialize(ExecutionContext context) {
    this.context = context;
    // The request options are the HubSpotConnection the operation works through.
    this.database = context.getRequestOptions();
    CommandContext query = (CommandContext) context.getAttribute("query");
    // With no "query" attribute (an operation run by name), the node has no current table.
    this.session = new Session(query == null ? null : query.getTable());
    this.options = context.getSettings();
    // This is the runtime class's name, so a subclass gives its own.
    this.name = getClass().getSimpleName();
  }

  /**
   * Applies the request to the rows of the scope: the options (the settings the operation's calls go
   * with) take its name, path and method (as the REST engine's requesttype), and each row is handed to
   * the delete hook.
   */
  protected void apply(MetadataRow options, Vector<MetadataRow> scope, Describable hooks, Request request) throws MetadataException {
    // The options passed in are changed in place, and the request's fields go in as they are,
    // nulls included.
    options.setValue("name", request.name);
    options.setValue("path", request.path);
    // The method is stored under requesttype, the name the REST engine reads.
    options.setValue("requesttype", request.method);
    for (MetadataRow row : scope) {
      // Rows go to the hook in scope order; a failure stops at that row, and the rows before it
      // have already been handed on.
      hooks.deleteItem(row);
    }
  }

  /** The statement an operation runs for, as a session: the node it stands at. */
  protected static class Session {
    private final Node node;

    Session(TableName table) {
      this.node = new Node(table);
    }

    public Node getNode() {
      return node;
    }
  }

  /** A session's node: its current item is the table the statement names, or null. */
  protected static class Node {
    private final TableName current;

    Node(TableName current) {
      this.current = current;
    }

    public TableName getCurrent() {
      return current;
    }
  }

  /** The request an operation sends: its name, path and method. */
  protected static class Request {
    String name;
    String path;
    String method;

    public void setName(String name) {
      this.name = name;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public void setMethod(String method) {
      this.method = method;
    }
  }
}
