package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** A parsed SELECT: select list, table, joins, WHERE, ORDER BY, LIMIT and OFFSET. */
public class MetadataCommand {
  final List<QueryNode> nodes = new ArrayList<QueryNode>();
  final List<JoinClause> joins = new ArrayList<JoinClause>();
  // The parser reads no GROUP BY, so this stays empty.
  final List<QueryNode> groupBy = new ArrayList<QueryNode>();
  TableName table;
  ConnectionContext where;
  SortList orderBy;
  /**
   * -1 stands for no LIMIT.
   */
  int limit = -1;
  int offset = 0;
  MetadataFilterCommand filter;

  public TableName getTable() {
    return table;
  }

  public String getTableName() {
    // Needs a parsed table: a command with none throws here.
    return table.getName();
  }

  /** The select list; "*" is a PropertyReference named "*". */
  public List<QueryNode> getNodes() {
    return nodes;
  }

  public List<JoinClause> getJoins() {
    return joins;
  }

  public List<QueryNode> getGroupBy() {
    return groupBy;
  }

  /** The WHERE condition, or null. */
  public ConnectionContext getWhere() {
    return where;
  }

  /** The ORDER BY keys, or null without ORDER BY. */
  public SortList getOrderBy() {
    return orderBy;
  }

  /** LIMIT, or -1 without it. */
  public int getLimit() {
    return limit;
  }

  /** OFFSET, or 0 without it. */
  public int getOffset() {
    return offset;
  }

  /** True when the select list holds aggregates only (SELECT COUNT(*) ...). */
  public boolean isAggregateOnly() {
    // "COUNT(*), name" is not aggregate-only, and neither is an empty list.
    for (QueryNode node : nodes) {
      if (!(node instanceof AggregateNode)) {
        return false;
      }
    }
    return !nodes.isEmpty();
  }

  /** The columns of the select list that have an alias. */
  public List<PropertyReference> getAliases() {
    List<PropertyReference> aliases = new ArrayList<PropertyReference>();
    for (QueryNode node : nodes) {
      // Only PropertyReference nodes are returned; aliased aggregates and other nodes are left
      // out.
      if (node instanceof PropertyReference && node.hasAlias()) {
        aliases.add((PropertyReference)node);
      }
    }
    return aliases;
  }

  /** What is left to do in memory of a SELECT on a system table. */
  public MetadataFilterCommand getFilter() {
    return filter;
  }

  /**
   * Must be set before a MetadataQueryResult is built from this command, which reads it.
   */
  public void setFilter(MetadataFilterCommand filter) {
    this.filter = filter;
  }
}
