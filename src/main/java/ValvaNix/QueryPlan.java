package ValvaNix;

/** A statement planned to run on a PlanExecutor, with the columns it gives back. */
class QueryPlan {
  private final CommandContext command;
  private final MetadataResultSet output;

  /** output: the columns the statement gives back as far as the planner knows them before it runs (null: none). */
  QueryPlan(CommandContext command, int statements, ColumnList parameters, ColumnMetadata[] output) {
    this.command = command;
    this.output = new MetadataResultSet(output == null ? new ColumnMetadata[0] : output);
  }

  CommandContext getCommand() {
    return command;
  }

  MetadataResultSet getOutput() {
    return output;
  }
}
