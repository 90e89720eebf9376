package ValvaNix;

import java.util.Hashtable;

/** The WHERE of a SELECT on a system table, resolved against the column layout of the table it reads. */
public class MetadataFilter {
  private final HubSpotConnection connection;
  private ColumnMetadata[] columns = new ColumnMetadata[0];

  public MetadataFilter(HubSpotConnection connection) {
    this.connection = connection;
  }

  /** Finds the layout of the statement's table among the layouts given by lower-case table name. */
  public void apply(CommandContext context, Hashtable tables) {
    // Table keys must be lower case. A table not found keeps the layout found before, empty at
    // first; each value must be a MetadataResultSet.
    MetadataResultSet layout = (MetadataResultSet) tables.get(context.getStatement().getTableName().toLowerCase());
    if (layout != null) columns = layout.getColumns();
  }

  public ColumnMetadata[] getColumns() {
    return columns;
  }
}
