package ValvaNix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * What a SELECT on a system table leaves to do in memory: its WHERE, ORDER BY, OFFSET, LIMIT and
 * select list on the provider's rows, named by the table's layout.
 */
public class MetadataFilterCommand {
  private final MetadataFilter filter;

  /** The connection, where the table is and the layouts by name are not kept: the filter holds the layout. */
  public MetadataFilterCommand(HubSpotConnection connection, MetadataFilter filter, String catalog, String schema, String table, Hashtable tables) {
    this.filter = filter;
  }

  public ColumnMetadata[] getColumns() {
    return filter.getColumns();
  }

  /** Applies the query to rows of the layout's columns (MetadataRow by name), typed by the layout. */
  RowEvaluator.Result run(MetadataCommand query, List<?> rows) throws MetadataException {
    ColumnMetadata[] columns = getColumns();
    List<Object[]> values = new ArrayList<Object[]>();
    // Each row must be a MetadataRow; its values come out in layout order.
    for (Object row : rows) values.add(QueryProcessor.toValues((MetadataRow) row, columns));
    String[] names = new String[columns.length];
    // Names follow the layout, so a value is found by its column's position.
    for (int i = 0; i < columns.length; i++) names[i] = columns[i].getName();
    return RowEvaluator.apply(query, names, values, false);
  }
}
