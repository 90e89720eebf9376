package ValvaNix;

/**
 * The SELECT whose tables a join opens: the query that reads each table, and whether rows are wanted
 * at all (LIMIT 0 asks for the columns only).
 */
class SessionContext {
  private final MetadataCommand statement;

  SessionContext(MetadataCommand statement) {
    this.statement = statement;
  }

  /** The query that reads a table of the join: all its columns, as ON, WHERE and the select list are done on the joined rows. */
  Query prepare(boolean leftSemi, TableName name, boolean pushable, HubSpotConnection connection) {
    Query query = new Query();
    query.table = name;
    // Every column is read, so the join can evaluate any column in ON, WHERE and the select list.
    query.nodes.add(new PropertyReference("*"));
    return query;
  }

  boolean isMetadataOnly(TableName name) {
    // The table is not consulted: LIMIT 0 makes every table of the join metadata only.
    return statement.getLimit() == 0;
  }

  /** The ? parameters of the query that reads a table: that query has no condition, so none. */
  ColumnList resolveColumns(TableName name) {
    // A new empty list each call.
    return new ColumnList();
  }

  /** The transaction the queries run in: HubSpot has none. */
  Object getTransaction() {
    return null;
  }
}
