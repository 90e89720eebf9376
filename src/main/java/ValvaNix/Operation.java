package ValvaNix;

/**
 * An operation of the provider: a HubSpot request, a stored procedure, a column listing. One interface
 * for the names Operation, ScriptOperation, RequestAction, DescribedAction, ExecutionListener, Plugin,
 * ActionSpec and Executable.
 */
public interface Operation {
  /** Runs the operation: it reads its inputs from the context and pushes its output rows there. */
  void execute(ExecutionContext context) throws MetadataException;

  /** The operation's description: an <rsb:info> block naming its inputs and outputs. */
  String getDescription();

  /**
   * Declares the output of a stored procedure from its definition row (getColumns, getParameters);
   * the runner calls it once the operation has run. Most operations' output is their description's.
   */
  default void prepare(MetadataRow tableMeta) throws MetadataException {
  }
}
