package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/** A CREATE TABLE: the table and its columns, the key columns making its primary key. */
public class TableDefinition extends MetadataCommand {
  private final List<ColumnDef> columns = new ArrayList<ColumnDef>();

  public TableDefinition(String name) {
    // Only the name is set; catalog and schema stay null.
    table = new TableName(null, null, name);
  }

  public List<ColumnDef> getColumns() {
    return columns;
  }
}
