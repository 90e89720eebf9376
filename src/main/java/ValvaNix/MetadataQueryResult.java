package ValvaNix;

import java.sql.SQLException;
import java.util.List;

/**
 * The result of a SELECT on a system table: the provider's rows with the query's filter (the
 * statement's MetadataFilterCommand) applied, as a cursor.
 */
public class MetadataQueryResult extends ResultCursor implements MetadataCursor {
  private final ColumnMetadata[] columns;

  /** The last argument (null at every call) is not used. */
  public MetadataQueryResult(List rows, MetadataCommand command, HubSpotConnection connection, Object options) throws MetadataException {
    // The command's filter must be set by setFilter before this. run goes first so the labels
    // exist to pick the columns.
    this(command.getFilter().run(command, rows), command.getFilter().getColumns());
  }

  private MetadataQueryResult(RowEvaluator.Result result, ColumnMetadata[] layout) {
    this(columnsOf(layout, result.labels), result);
  }

  private MetadataQueryResult(ColumnMetadata[] columns, RowEvaluator.Result result) {
    super(result.labels, typesOf(columns), result.rows);
    this.columns = columns;
  }

  /** The layout's column of each label (a column of its own for an expression). */
  private static ColumnMetadata[] columnsOf(ColumnMetadata[] layout, String[] labels) {
    ColumnMetadata[] columns = new ColumnMetadata[labels.length];
    for (int i = 0; i < labels.length; i++) {
      columns[i] = new ColumnMetadata(labels[i], labels[i]);
      // Labels match the layout in any case, the last match winning; "cnt" of COUNT(*) AS cnt
      // keeps a column of its own, named by the label.
      for (ColumnMetadata column : layout) if (column.getName().equalsIgnoreCase(labels[i])) columns[i] = column;
    }
    return columns;
  }

  private static int[] typesOf(ColumnMetadata[] columns) {
    int[] types = new int[columns.length];
    for (int i = 0; i < columns.length; i++) types[i] = columns[i].getType();
    return types;
  }

  /** The result's columns: those of the layout that the select list names. */
  public ColumnMetadata[] getColumns() {
    return columns;
  }

  /** The value of a column (from 0) of the current row; the type is the column's own. */
  public Object getValue(int column, int type) throws SQLException {
    // Columns here count from 0, getObject's from 1; the type is not read.
    return getObject(column + 1);
  }
}
