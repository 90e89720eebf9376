package ValvaNix;

/** The type names the connection gives its columns: those of the table definitions (string, int, datetime, ...). */
public class DataTypeMapper {
  public String mapName(ColumnMetadata column) {
    // The definition's name passes through unchanged.
    return column.getTypeName();
  }
}
