package ValvaNix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The columns of a table, in order, found by name in any case. */
public class MetadataResultSet implements Iterable<ColumnMetadata> {
  private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

  public MetadataResultSet(ColumnMetadata[] columns) {
    for (ColumnMetadata column : columns) this.columns.add(column);
  }

  public List<ColumnMetadata> getColumns() {
    return columns;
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
    for (ColumnMetadata column : columns) if (column.getName().equalsIgnoreCase(name)) return column;
    return null;
  }

  /** An attribute of the named column, or null when there is no such column. */
  public String getColumnAttribute(String column, String attribute) {
    ColumnMetadata c = getColumn(column);
    return c == null ? null : c.getAttribute(attribute);
  }

  /** An empty set, filled by add. */
  public MetadataResultSet() {
  }

  public void add(ColumnMetadata column) {
    columns.add(column);
  }

  public ColumnMetadata[] toArray() {
    return columns.toArray(new ColumnMetadata[0]);
  }
}
