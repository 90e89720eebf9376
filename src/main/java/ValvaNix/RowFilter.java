/*
 * Builds an equality query from a row of values. The constructor maps each target column by
 * case-insensitive name to its position in the providers array. buildFilter then ANDs one "column
 * = @name" comparison for each matched column, reading each value from that provider position.
 * Static helpers select searchable columns and flatten a built filter tree back into name/value
 * items.
 */
package ValvaNix;

final class RowFilter {

  private final ColumnMetadata [] columns;

  private final ColumnMetadata [] providers;

  /**
   * indexes[i] is the provider position of columns[i], or -1 when no provider has that name.
   */
  private final int [] indexes;

  public RowFilter(ColumnMetadata [] targets,
                   ColumnMetadata [] providers) {
    super();
    this.columns = targets;
    this.providers = providers;
    this.indexes = new int[targets.length];
    for (int index = 0; index < columns.length; index++) {
      ColumnMetadata field = columns[index];
      int slot = indexOfColumn(providers, field.getName());
      indexes[index] = slot;
    }
  }

  public Filter buildFilter(Object [] values) throws Exception {
    ConnectionContext enclosingFilter = null;
    // Unmatched columns are skipped, and with no match at all the Query wraps null. Example:
    // targets (id, name) and providers (name, id) give indexes (1, 0), so id is compared with
    // values[1].
    for (int index = 0; index < this.indexes.length; index++) {
      ColumnMetadata col = this.columns[index];
      int slot = this.indexes[index];
      if (slot != -1) {
        // values is indexed by provider position, so it must follow the providers array order.
        ValueHolder val = new ValueHolder(col.getType(), values[slot],
          "yyyy-MM-dd'T'HH:mm:ss.fffzzz");
        NamedParameter param = new NamedParameter("@" + col.getName(), val);
        Comparison subFilter = new Comparison(
          new PropertyReference(col.getName()),
          ComparisonOperator.EQUAL, param);
        // Builds a left-nested chain: three matches a, b, c yield (a AND b) AND c.
        if (enclosingFilter != null) {
          enclosingFilter = new LogicalFilter(enclosingFilter,
            LogicalOperator.And, subFilter);
        }
        else {
          enclosingFilter = subFilter;
        }
      }
    }
    return new Query(enclosingFilter);
  }

  private static int indexOfColumn(ColumnMetadata [] columns, String target) {
    for (int index = 0; index < columns.length; index++) {
      // The first match wins, so duplicate provider names map to the earliest position.
      if (StringUtil.equalsIgnoreCase(columns[index].getName(), target)) {
        return index;
      }
    }
    return -1;
  }

  public static ColumnMetadata [] filterSearchable(ColumnMetadata [] columns) {
    MetadataResultSet results = new MetadataResultSet();
    for (ColumnMetadata col : columns) {
      if (col.isSearchable()) {
        results.add(col);
      }
    }
    return results.toArray();
  }

  public static ColumnList flattenCriteria(ParameterValue crit) {
    ColumnList columns = new ColumnList();
    collectComparisons(columns, crit);
    return columns;
  }

  private static void collectComparisons(ColumnList items,
                                         ParameterValue criterion) {
    // Walks the tree depth first, left before right, so items come out in the order buildFilter
    // ANDed them. Each comparison's right side is cast to NamedParameter, and node types other
    // than Comparison and LogicalFilter add nothing.
    if (criterion instanceof Comparison) {
      NamedParameter param = (NamedParameter)((Comparison)criterion).getRight();
      items.add(new ParameterItem(param.getName(),
        param.getValue()));
    }
    else if (criterion instanceof LogicalFilter) {
      collectComparisons(items, ((LogicalFilter)criterion).getLeft());
      collectComparisons(items, ((LogicalFilter)criterion).getRight());
    }
  }
}
