package ValvaNix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The columns of a table, in order, found by name in any case. */
public class MetadataResultSet implements Iterable<ColumnMetadata> {
  /**
   * Columns keep the order they were added in. Names are not checked for duplicates, so lookups by
   * name return the first match.
   */
  private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

  public MetadataResultSet() {
  }

  public MetadataResultSet(ColumnMetadata[] columns) {
    // The array's elements are added in order. The set keeps its own list, so it does not follow
    // later changes to the array.
    for (ColumnMetadata column : columns) this.columns.add(column);
  }

  public ColumnMetadata[] getColumns() {
    // Returns a new array on each call, so changing the array leaves the set as it was.
    return columns.toArray(new ColumnMetadata[0]);
  }

  public void add(ColumnMetadata column) {
    columns.add(column);
  }

  public Iterator<ColumnMetadata> iterator() {
    return columns.iterator();
  }

  public int size() {
    return columns.size();
  }

  public ColumnMetadata get(int index) {
    return columns.get(index);
  }

  /** The named column, or null. */
  public ColumnMetadata getColumn(String name) {
    // Two columns whose names differ only in case cannot both be found here: the earlier one
    // always wins.
    for (ColumnMetadata column : columns) if (column.getName().equalsIgnoreCase(name)) return column;
    return null;
  }

  /** An attribute of the named column, or null when there is no such column. */
  public String getColumnAttribute(String column, String attribute) {
    ColumnMetadata c = getColumn(column);
    return c == null ? null : c.getAttribute(attribute);
  }

  public ColumnMetadata[] toArray() {
    return columns.toArray(new ColumnMetadata[0]);
  }

  /** The position of the named column, or -1; the second argument (null at every call) is not used. */
  public int getColumnIndex(String name, String qualifier) {
    // Matches names the same way as getColumn, so this gives the position of the column getColumn
    // returns.
    for (int i = 0; i < columns.size(); i++) if (columns.get(i).getName().equalsIgnoreCase(name)) return i;
    return -1;
  }

  /** The value a column-name filter compares: the name of the column at a position. */
  public String getColumnValue(int index) {
    return columns.get(index).getName();
  }

  public boolean isKeyAt(int index) {
    return columns.get(index).isKey();
  }

  /** Keeps the columns whose SchemaName, TableName or ColumnName matches a LIKE pattern (filter kind 5). */
  public void addFilter(int kind, String pattern, String columnName) {
    // Any columnName other than SchemaName or TableName filters on the column's own name, and kind
    // is not read. A null schema or table name is matched as the text "null".
    columns.removeIf(c -> !RowEvaluator.like(String.valueOf("SchemaName".equals(columnName) ? c.getSchemaName()
        : "TableName".equals(columnName) ? c.getTableName() : c.getName()), pattern));
  }
}
