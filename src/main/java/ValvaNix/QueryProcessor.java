package ValvaNix;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs a SELECT on a HubSpot table: HubspotSelect reads the rows from the API, page after page, and
 * what the API cannot do is done in memory. A subclass says what the API can do: isValid, whether the
 * whole WHERE is sent to it; isPageable, whether LIMIT may be; supportsColumn, whether it gives a
 * column as asked. Without SupportEnhancedSQL a query the API cannot answer whole is refused.
 */
public class QueryProcessor {
  protected HubSpotConnection connectionProperties;

  private CommandContext query;

  /** Runs a SELECT and returns its rows. */
  public ResultCursor run(HubSpotConnection connection, CommandContext query) throws MetadataException {
    // A join goes whole to QueryContext, without the rewriting below and without keeping the
    // connection here.
    if (!query.getStatement().getJoins().isEmpty()) return new QueryContext(connection).run(query.getStatement());
    connectionProperties = connection;
    this.query = query;
    // Rewriting comes before execute, so the cursor reads the rewritten select list.
    QueryRewriter.rewrite(query, connection);
    ResultCursor cursor = execute(query.getStatement());
    cursor.open();
    return cursor;
  }

  /** The cursor of a query; its rows are read when it is opened. */
  protected ResultCursor execute(MetadataCommand request) {
    return new ResultCursor(this, request);
  }

  ResultCursor read(MetadataCommand request) throws MetadataException {
    ColumnMetadata[] columns = connectionProperties.getColumns(request.getTableName());
    // The operation asks the API for the columns the select list names: * stands for all of them.
    List<QueryNode> nodes = request.getNodes();
    // Going backwards, inserting a star's columns at i leaves the items still to be seen in place.
    // Inserting the columns last to first keeps the table's order: [a, *] with columns x, y
    // becomes [a, x, y].
    for (int i = nodes.size() - 1; i >= 0; i--) {
      if (nodes.get(i) instanceof PropertyReference && "*".equals(nodes.get(i).getName())) {
        nodes.remove(i);
        for (int c = columns.length - 1; c >= 0; c--) nodes.add(i, new PropertyReference(columns[c].getName()));
      }
    }
    // The rows must also carry the columns that WHERE and ORDER BY use, for the work done in memory.
    List<QueryNode> selected = new ArrayList<QueryNode>(nodes);
    collect(request.getWhere(), nodes);
    for (int i = 0; request.getOrderBy() != null && i < request.getOrderBy().size(); i++) {
      collect(request.getOrderBy().get(i).getExpression(), nodes);
    }
    boolean pushed = isValid(request.getWhere());
    // This loop runs over the list after collect, so a WHERE or ORDER BY column the API cannot
    // give also forces the work into memory.
    for (QueryNode node : request.getNodes()) {
      if (node instanceof PropertyReference && !supportsColumn((PropertyReference) node)) pushed = false;
    }
    // LIMIT goes to the API only where it gives the same rows; OFFSET is always done here.
    boolean limitPushed = pushed && isPageable(request.getWhere()) && request.getOrderBy() == null && request.offset == 0;
    int offset = request.offset;
    // Cleared while reading, so no rows are skipped before the rows are all read; it is put back
    // before RowEvaluator applies it.
    request.offset = 0;
    // SupportEnhancedSQL counts as true when the property is unset.
    if (!pushed && !connectionProperties.getBooleanProperty("SupportEnhancedSQL", true)) {
      throw new MetadataException("", "The query cannot be answered by HubSpot alone, and SupportEnhancedSQL is false.");
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    PageProvider pages = new PageProvider();
    // A cache (AutoCache) takes the rows HubSpot gives; with Offline the rows come from it instead,
    // and the whole query is done here.
    CachingLayer cache = connectionProperties.getPipeline() instanceof CachingLayer layer ? layer : null;
    if (cache != null && cache.isOffline()) {
      rows = cache.read(request.getTableName(), columns);
      // Cached rows get no filtering from the API, so RowEvaluator applies WHERE and the rest to
      // them.
      pushed = false;
    } else {
      // An IN on a column that the table has only as the operation's input is read a value at a time.
      Comparison in = inputIn(request.getWhere(), columns);
      ConnectionContext where = request.where;
      // Without such an IN, one pass with a null value runs the query once as written.
      for (ParameterValue value : in == null ? Collections.<ParameterValue>singletonList(null) : ((ListLiteral) in.getRight()).getItems()) {
        // Each pass replaces the IN by column = value: Id IN (1, 2) reads Id = 1, then Id = 2,
        // into the same rows.
        if (in != null) request.where = replace(where, in, new Comparison(in.getLeft(), ComparisonOperator.EQUAL, value));
        String next = null;
        // Pages already read for this value, so a rows@next that repeats ends the loop.
        List<String> seen = new ArrayList<String>();
        do {
          ExecutionContext context = new ExecutionContext(connectionProperties);
          context.setAttribute("query", query);
          context.setAttribute("pageprovider", pages);
          HubSpotConnection.addInputs(request.getWhere(), context.getInputSettings(), false);
          if (!limitPushed) context.getInputSettings().setValue("ischild", "true");
          if (next != null) context.getInputSettings().setValue("rows@next", next);
          new HubspotSelect().execute(context);
          next = null;
          // The next page is the one that the page's last row names: an earlier row's rows@next is spent.
          for (MetadataRow row : context.getRows()) {
            rows.add(toValues(row, columns));
            next = StringUtil.isEmpty(row.getValue("rows@next")) ? null : row.getValue("rows@next");
          }
          // The current row's rows@next, if any, overrides that of the rows.
          if (!StringUtil.isEmpty(context.getCurrentRow().getValue("rows@next"))) next = context.getCurrentRow().getValue("rows@next");
          // The PageProvider is asked only when neither of these names a page.
          if (next == null) next = pages.nextPage();
        } while (next != null && !seen.contains(next) && seen.add(next));
      }
      // The original WHERE is put back after the per-value passes.
      request.where = where;
    }
    // Only the rows read from HubSpot are merged; offline rows came from the cache itself.
    if (cache != null && !cache.isOffline()) cache.merge(request.getTableName(), columns, nodes, rows);
    nodes.clear();
    nodes.addAll(selected);
    request.offset = offset;
    String[] names = new String[columns.length];
    for (int i = 0; i < columns.length; i++) names[i] = columns[i].getName();
    RowEvaluator.Result result = RowEvaluator.apply(request, names, rows, pushed);
    int[] types = new int[result.labels.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = Types.VARCHAR;
      // Labels are matched to columns case-insensitively; a label with no matching column stays
      // VARCHAR.
      for (ColumnMetadata column : columns) if (column.getName().equalsIgnoreCase(result.labels[i])) types[i] = column.getType();
    }
    return ResultCursor.typedByValues(result.labels, types, result.rows);
  }

  /** Adds the columns an expression names to a select list that lacks them. */
  private static void collect(ParameterValue node, List<QueryNode> nodes) {
    if (node instanceof PropertyReference) {
      // A column already present, in any case, is not added again.
      for (QueryNode n : nodes) if (n instanceof PropertyReference && n.getName().equalsIgnoreCase(((PropertyReference) node).getName())) return;
      nodes.add(new PropertyReference(((PropertyReference) node).getName()));
    } else if (node instanceof Comparison) {
      collect(((Comparison) node).getLeft(), nodes);
      collect(((Comparison) node).getRight(), nodes);
    } else if (node instanceof LogicalFilter) {
      collect(((LogicalFilter) node).getLeft(), nodes);
      collect(((LogicalFilter) node).getRight(), nodes);
    } else if (node instanceof GroupNode) {
      // Any other kind of node adds nothing.
      for (ParameterValue child : ((GroupNode) node).getChildren()) collect(child, nodes);
    }
  }

  /** The first IN of an AND chain whose column has no path in the API's reply, or null. */
  private static Comparison inputIn(ParameterValue where, ColumnMetadata[] columns) {
    if (where instanceof LogicalFilter && ((LogicalFilter) where).getOperator() == LogicalOperator.And) {
      Comparison in = inputIn(((LogicalFilter) where).getLeft(), columns);
      return in != null ? in : inputIn(((LogicalFilter) where).getRight(), columns);
    }
    // Only an IN is taken, and an OR chain is not searched.
    if (!(where instanceof Comparison) || ((Comparison) where).getOperator() != ComparisonOperator.IN) return null;
    for (ColumnMetadata column : columns) {
      // This is a column with no other:relativexpath attribute, one not read from the reply.
      if (column.getName().equalsIgnoreCase(((Comparison) where).getLeftName()) && StringUtil.isEmpty(column.getAttribute("other:relativexpath"))) return (Comparison) where;
    }
    return null;
  }

  /** An AND chain with one of its comparisons replaced. */
  private static ConnectionContext replace(ConnectionContext where, Comparison old, Comparison by) {
    // Compared by identity: this must be the very Comparison that inputIn found.
    if (where == old) return by;
    // Under anything but an AND, the tree is returned as it is.
    if (!(where instanceof LogicalFilter) || ((LogicalFilter) where).getOperator() != LogicalOperator.And) return where;
    LogicalFilter and = (LogicalFilter) where;
    return new LogicalFilter(replace((ConnectionContext) and.getLeft(), old, by), LogicalOperator.And, replace((ConnectionContext) and.getRight(), old, by));
  }

  /** The values of a row pushed by the operation, in the order of the table's columns, typed by them. */
  static Object[] toValues(MetadataRow row, ColumnMetadata[] columns) throws MetadataException {
    Object[] values = new Object[columns.length];
    for (int i = 0; i < columns.length; i++) {
      String text = row.getValue(columns[i].getName());
      // An empty value and a missing one both become null.
      values[i] = StringUtil.isEmpty(text) ? null : convert(text, columns[i].getType());
    }
    return values;
  }

  /** A text from the API as a value of a column type; epoch milliseconds for the date types. */
  static Object convert(String text, int type) throws MetadataException {
    try {
      switch (type) {
        // Numeric text is trimmed before parsing.
        case Types.BIGINT: return Long.valueOf(text.trim());
        case Types.INTEGER: return Integer.valueOf(text.trim());
        case Types.DOUBLE: case Types.DECIMAL: return Double.valueOf(text.trim());
        case Types.BOOLEAN: return Boolean.valueOf(StringUtil.toBoolean(text, false));
        case Types.TIMESTAMP: return new Timestamp(DateValue.parse(text).getTime());
        case Types.DATE: return new java.sql.Date(DateValue.parse(text, true, true).getTime());
        default: return text;
      }
    } catch (NumberFormatException e) {
      // A number that fails to parse stays as text instead of failing the query.
      return text;
    }
  }

  protected boolean isValid(ParameterValue where) {
    // By default nothing goes to the API, and all of WHERE is done in memory.
    return false;
  }

  protected boolean isPageable(ParameterValue where) {
    // By default LIMIT is never sent to the API.
    return false;
  }

  protected boolean supportsColumn(PropertyReference column) {
    // By default every column counts as one the API gives as asked.
    return true;
  }
}
