package ValvaNix;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column of a table: its name, its java.sql.Types code and type name, whether it is the key or
 * read-only, and its attributes (description, the other:* attributes the operations read). Attribute
 * names match in any case.
 */
public class ColumnMetadata {
  private final String name;
  private final String label;
  private int type = Types.VARCHAR;
  private String typeName = "string";
  private boolean key;
  private boolean readOnly;
  private final Map<String, String> attributes = new LinkedHashMap<String, String>();

  public ColumnMetadata(String name, String label) {
    this.name = name;
    this.label = label;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  /** The value of an attribute, or null. */
  public String getAttribute(String attribute) {
    return attributes.get(attribute.toLowerCase());
  }

  public void setAttribute(String attribute, String value) {
    attributes.put(attribute.toLowerCase(), value);
  }

  /** The java.sql.Types code. */
  public int getType() {
    return type;
  }

  public String getTypeName() {
    return typeName;
  }

  /** Sets the type from its name (string, int, long, double, boolean, datetime, date, ...). */
  public void setTypeName(String typeName) {
    this.typeName = typeName.toLowerCase();
    this.type = ColumnMetadataFactory.getTypeCode(this.typeName);
  }

  public boolean isKey() {
    return key;
  }

  public void setKey(boolean key) {
    this.key = key;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  /** Whether HubSpot returns the column when asked for it by its other:selectname. */
  public boolean isSelectable() {
    return !StringUtil.isEmpty(getAttribute("other:selectname"));
  }

  /** Whether HubSpot filters on the column: its other:filters names the operators it takes. */
  public boolean isSearchable() {
    return !StringUtil.isEmpty(getAttribute("other:filters"));
  }
}
