package ValvaNix;

import java.util.HashMap;
import java.util.Map;

/** A table of the provider: its name and its table-level attributes (other:parent, ...). */
public class TableMetadataRow {
  private final String name;
  private final Map<String, String> attributes = new HashMap<String, String>();

  public TableMetadataRow(String name) {
    this.name = name;
  }

  public String getTableName() {
    return name;
  }

  public String getAttribute(String attribute) {
    return attributes.get(attribute.toLowerCase());
  }

  public void setAttribute(String attribute, String value) {
    attributes.put(attribute.toLowerCase(), value);
  }
}
