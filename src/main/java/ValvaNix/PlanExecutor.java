package ValvaNix;

/** Runs the plans of a join's tables on HubSpot: each plan's SELECT goes through the runner of a plain SELECT. */
class PlanExecutor {
  private final HubSpotConnection connection;

  PlanExecutor(HubSpotConnection connection) {
    this.connection = connection;
  }

  /** The columns of a table (HubSpot has one schema and catalog). */
  ColumnMetadata[] describeColumns(String schema, String catalog, String table) throws MetadataException {
    // Schema and catalog play no part; the table name alone picks the columns.
    return connection.getColumns(table);
  }

  /** The rows of a plan, read whole; its ? parameters hold their values in its statement already. */
  ResultCursor execute(QueryPlan plan, ColumnList parameters, int capacity) throws MetadataException {
    // A new ContactFilter is made for each call, so no state carries over between plans.
    return new ContactFilter().run(connection, plan.getCommand());
  }
}
