package ValvaNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The run of a SELECT that joins tables. The FROM table and each joined table are opened through a
 * RemoteQueryCursor on the connection's PlanExecutor and joined in memory, the joined table read again
 * for each row so far: ON is evaluated on the combined row, whose columns are named alias.column, and
 * a LEFT join keeps a row that matches none with NULLs. RowEvaluator then does WHERE, ORDER BY,
 * OFFSET, LIMIT and the select list on the joined rows.
 */
class QueryContext {
  private final HubSpotConnection connection;
  private final PlanExecutor executor;

  QueryContext(HubSpotConnection connection) {
    this.connection = connection;
    this.executor = new PlanExecutor(connection);
  }

  HubSpotConnection getConnection() {
    return connection;
  }

  PlanExecutor getExecutor() {
    return executor;
  }

  /** Binds the columns a plan gives back to the query's parameters; the plans of a join's tables give none. */
  void bind(ColumnMetadata[] columns) {
  }

  /** Opens a prepared query: its plan runs on the executor. */
  ResultCursor open(Query query, ColumnList parameters, int capacity, Object transaction, Object options)
      throws MetadataException {
    return executor.execute(new QueryPlan(new CommandContext(query), 1, null, null), parameters, capacity);
  }

  ResultCursor run(MetadataCommand statement) throws MetadataException {
    try {
      SessionContext session = new SessionContext(statement);
      List<String> names = new ArrayList<String>();
      List<Integer> columnTypes = new ArrayList<Integer>();
      List<Object[]> rows = new ArrayList<Object[]>();
      // One empty row to start: joining the FROM table to it gives that table's rows unchanged,
      // each prefixed by nothing.
      rows.add(new Object[0]);
      // The FROM table goes in as an INNER join with a null ON condition.
      rows = join(rows, names, columnTypes, new RemoteQueryCursor(executor, this, statement.getTable(), JoinType.INNER), null, session);
      for (JoinClause clause : statement.getJoins()) {
        rows = join(rows, names, columnTypes, new RemoteQueryCursor(executor, this, clause.getTable(), clause.getType()), clause.getOn(), session);
      }
      RowEvaluator.Result result = RowEvaluator.apply(statement, names.toArray(new String[0]), rows, false);
      // A label takes the type of the first column of that name, else that of its first value.
      int[] types = new int[result.labels.length];
      for (int i = 0; i < types.length; i++) {
        types[i] = Types.VARCHAR;
        // This loop runs backwards, so the lowest index is assigned last and the first column of
        // the name wins. For example, with c.Id then d.Id, the label Id takes the type of c.Id.
        for (int c = names.size() - 1; c >= 0; c--) {
          // The alias prefix is cut off before comparing: for "c.Name" only "Name", the part after
          // the last dot, is compared.
          if (names.get(c).substring(names.get(c).lastIndexOf('.') + 1).equalsIgnoreCase(result.labels[i])) types[i] = columnTypes.get(c);
        }
      }
      return ResultCursor.typedByValues(result.labels, types, result.rows);
    } catch (MetadataException | RuntimeException e) {
      // Rethrown as they are, so a MetadataException keeps its code and unchecked errors are not
      // wrapped.
      throw e;
    } catch (Exception e) {
      throw new MetadataException("", StringUtil.getMessage(e), e);
    }
  }

  /** The rows so far joined to the rows of one more table, whose columns are added to names and types. */
  private static List<Object[]> join(List<Object[]> rows, List<String> names, List<Integer> types,
      BaseCursor<MetadataCursor> table, ConnectionContext on, SessionContext session) throws Exception {
    table.open(session, 0);
    try {
      // Columns are named by the alias, or by the table's name where there is none; two unaliased
      // uses of one table give the same names.
      String alias = table.getName().getAlias() != null ? table.getName().getAlias() : table.getName().getName();
      for (ColumnMetadata column : table.getColumns()) {
        names.add(alias + "." + column.getName());
        types.add(column.getType());
      }
      // Built after this table's names are added, so ON can name both its columns and those of
      // earlier tables.
      RowEvaluator evaluator = new RowEvaluator(names.toArray(new String[0]));
      List<Object[]> joined = new ArrayList<Object[]>();
      for (Object[] row : rows) {
        boolean matched = false;
        // The joined table is read again from its start for every row so far.
        table.rewind();
        for (RowBuilder next = table.next(); next != null; next = table.next()) {
          Object[] values = next.toArray();
          // The combined row is the row so far followed by this table's values, in the order names
          // were added.
          Object[] both = Arrays.copyOf(row, row.length + values.length);
          System.arraycopy(values, 0, both, row.length, values.length);
          if (evaluator.matches(on, both)) {
            joined.add(both);
            matched = true;
          }
        }
        // copyOf pads with nulls up to names.size(). For example, 3 columns so far plus 2 new ones
        // gives 5 values, the last 2 null.
        if (!matched && table.getType() == JoinType.LEFT) joined.add(Arrays.copyOf(row, names.size()));
      }
      return joined;
    } finally {
      // Closed even when reading or matching fails.
      table.close();
    }
  }
}
