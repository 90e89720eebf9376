package ValvaNix;

import java.util.HashMap;
import java.util.Map;

/**
 * A table of the provider: its catalog, schema, name, type (TABLE or VIEW), description, whether it
 * is hidden, and its table-level attributes (other:parent, ...).
 */
public class TableMetadataRow {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String tableType;
  private final String description;
  private final boolean hidden;
  /**
   * Keys are kept in lower case, so attribute names match without regard to case.
   */
  private final Map<String, String> attributes = new HashMap<String, String>();

  public TableMetadataRow(String name) {
    // Only the name is known; everything else is null and the table is not hidden.
    this(null, null, name, null, null, null, false, null);
  }

  /** The sixth and eighth arguments (null at every call) are not kept. */
  public TableMetadataRow(String catalog, String schema, String name, String tableType, String description, String owner,
      boolean hidden, Map<String, String> properties) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.tableType = tableType;
    this.description = description;
    this.hidden = hidden;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getTableName() {
    return name;
  }

  public String getTableType() {
    return tableType;
  }

  public String getDescription() {
    return description;
  }

  public boolean isHidden() {
    return hidden;
  }

  public String getAttribute(String attribute) {
    // Lower-cased like setAttribute's key, so "Other:Parent" and "other:parent" find the same
    // value; a null name throws NullPointerException.
    return attributes.get(attribute.toLowerCase());
  }

  public void setAttribute(String attribute, String value) {
    // Setting a name again, in any case, replaces the earlier value.
    attributes.put(attribute.toLowerCase(), value);
  }

  /** The names of the attributes set, in lower case. */
  public String[] getPropertyNames() {
    // The order is the HashMap's, not the order the attributes were set in.
    return attributes.keySet().toArray(new String[0]);
  }
}
