package ValvaNix;

import java.util.List;

/**
 * Runs the rewriters over a parsed SELECT before it is evaluated: ExtractFunction (EXTRACT into
 * DATEPART) and CoalesceRewriter (COALESCE into CASE) on the expressions of the select list, WHERE and
 * ORDER BY, children first; then ColumnListProcessor on the select list, whose computed items are
 * made ExpressionColumns: the connection allows them unless SupportEnhancedSQL is false.
 */
final class QueryRewriter {
  private static final ExpressionRewriter[] REWRITERS = { new ExtractFunction(), new CoalesceRewriter() };

  private QueryRewriter() {
  }

  static void rewrite(CommandContext command, HubSpotConnection connection) throws MetadataException {
    MetadataCommand query = command.getStatement();
    NodeList<QueryNode> items = new NodeList<QueryNode>();
    for (QueryNode node : query.nodes) {
      QueryNode item = (QueryNode)walk(node);
      // Plain columns, aggregates and existing ExpressionColumns stay as they are; anything else
      // is wrapped under its own alias.
      boolean computed = !(item instanceof PropertyReference || item instanceof AggregateNode || item instanceof ExpressionColumn);
      items.add(computed ? new ExpressionColumn(item.getAlias(), item) : item);
    }
    query.where = (ConnectionContext)walk(query.where);
    for (int k = 0; query.orderBy != null && k < query.orderBy.size(); k++) {
      SortClause key = query.orderBy.get(k);
      // A new SortClause keeps the key's direction.
      query.orderBy.set(k, new SortClause((QueryNode)walk(key.getExpression()), key.getDirection()));
    }
    // Read each time it is asked, counting as true when the property is unset.
    ColumnOptions options = () -> connection.getBooleanProperty("SupportEnhancedSQL", true);
    try {
      items = new ColumnListProcessor(command, options, connection).rewrite(ListRewriter.ListKind.COLUMNS, items);
    }
    catch (MetadataException e) {
      throw e;
    }
    catch (Exception e) {
      throw new MetadataException("", StringUtil.getMessage(e), e);
    }
    // The list is filled in place, not replaced by a new one.
    query.nodes.clear();
    query.nodes.addAll(items);
  }

  /** The expression with its parts rewritten, then itself where a rewriter matches it. */
  static ParameterValue walk(ParameterValue node) throws MetadataException {
    if (node instanceof Comparison) {
      Comparison comparison = (Comparison)node;
      // Comparisons and logical filters are rebuilt, while list and group nodes are changed in
      // place.
      return new Comparison(walk(comparison.getLeft()), comparison.getOperator(), walk(comparison.getRight()));
    }
    if (node instanceof LogicalFilter) {
      LogicalFilter filter = (LogicalFilter)node;
      return new LogicalFilter(walk(filter.getLeft()), filter.getOperator(), walk(filter.getRight()));
    }
    if (node instanceof ListLiteral) {
      List<ParameterValue> items = ((ListLiteral)node).getItems();
      for (int i = 0; i < items.size(); i++) {
        items.set(i, walk(items.get(i)));
      }
    }
    if (node instanceof GroupNode) {
      NodeList<ParameterValue> children = ((GroupNode)node).getChildren();
      for (int i = 0; i < children.size(); i++) {
        children.set(i, walk(children.get(i)));
      }
      // Only a GroupNode is offered to the rewriters, after its children are rewritten, and the
      // first rewriter that matches wins.
      for (ExpressionRewriter rewriter : REWRITERS) {
        if (rewriter.matches((QueryNode)node)) {
          try {
            return rewriter.rewrite((QueryNode)node);
          }
          catch (MetadataException e) {
            throw e;
          }
          catch (Exception e) {
            throw new MetadataException("", StringUtil.getMessage(e), e);
          }
        }
      }
    }
    return node;
  }
}
