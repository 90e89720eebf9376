package ValvaNix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows made by name (MetadataRow, each with the same fields) as the result of a query: the columns
 * are the fields (lower case) in the order set, and the query's WHERE, ORDER BY, OFFSET, LIMIT and
 * select list are applied to them (without rows there are no columns to name, and no query is
 * applied). The messages are not kept: nothing reads them.
 */
class RowListCursor extends ResultCursor {
  RowListCursor(MetadataCommand command, List rows, QueryMessage[] messages) throws MetadataException {
    // Names come from the first row only, so every row must list the same fields in the same
    // order; an empty list leaves the command unchecked.
    this(rows.isEmpty() ? new RowEvaluator.Result(new String[0], new ArrayList<Object[]>()) : RowEvaluator.apply(command, names(rows), values(rows), false));
  }

  private RowListCursor(RowEvaluator.Result result) {
    // Every column is reported as VARCHAR, whatever its values hold.
    super(result.labels, types(result.labels.length), result.rows);
  }

  private static String[] names(List rows) {
    return ((MetadataRow) rows.get(0)).getNames().toArray(new String[0]);
  }

  private static List<Object[]> values(List rows) {
    List<Object[]> values = new ArrayList<Object[]>();
    // Values are taken in getValues order, which must match getNames.
    for (Object row : rows) values.add(((MetadataRow) row).getValues().toArray());
    return values;
  }

  private static int[] types(int count) {
    int[] types = new int[count];
    Arrays.fill(types, Types.VARCHAR);
    return types;
  }
}
