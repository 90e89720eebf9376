package ValvaNix;

/** Helpers for column definitions. */
final class ColumnUtils {
  private ColumnUtils() {
  }

  /** Copies of definitions (name, label, type, key, read-only) that may change without changing a table's own. */
  static ColumnMetadata[] copy(ColumnMetadata[] columns) {
    // Attributes, table, position and length are not copied; the copies keep their defaults (-1
    // for position and length).
    ColumnMetadata[] copies = new ColumnMetadata[columns.length];
    for (int i = 0; i < columns.length; i++) {
      copies[i] = new ColumnMetadata(columns[i].getName(), columns[i].getLabel());
      copies[i].setTypeName(columns[i].getTypeName());
      copies[i].setKey(columns[i].isKey());
      copies[i].setReadOnly(columns[i].isReadOnly());
    }
    return copies;
  }
}
