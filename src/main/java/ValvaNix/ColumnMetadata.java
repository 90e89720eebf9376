package ValvaNix;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column of a table: its name, its java.sql.Types code and type name, whether it is the key or
 * read-only, and its attributes (description, the other:* attributes the operations read). Attribute
 * names match in any case. A column made by ColumnMetadataFactory.create also knows its table (catalog,
 * schema, name), its position there (from 0) and its length (-1 when not known).
 */
public class ColumnMetadata {
  private final String name;
  private final String label;
  /**
   * An unset column is a string, matching the factory's fallback for unknown names.
   */
  private int type = Types.VARCHAR;
  private String typeName = "string";
  private boolean key;
  private boolean readOnly;
  /**
   * Keys are stored lower-cased; the order in which attributes were first set is kept.
   */
  private final Map<String, String> attributes = new LinkedHashMap<String, String>();
  String catalogName;
  String schemaName;
  String tableName;
  int ordinal = -1;
  /**
   * -1 means not known, and stays so for a column not made by the factory.
   */
  int length = -1;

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
    // Get and set both lower-case the name, so "Description" and "description" reach one entry.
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
    // An unknown name is kept but its code falls back to VARCHAR: "Money" gives type name "money"
    // and Types.VARCHAR. A null name throws.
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
    // A missing or empty attribute means not selectable.
    return !StringUtil.isEmpty(getAttribute("other:selectname"));
  }

  /** Whether HubSpot filters on the column: its other:filters names the operators it takes. */
  public boolean isSearchable() {
    return !StringUtil.isEmpty(getAttribute("other:filters"));
  }

  public String getCatalogName() {
    return catalogName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public int getOrdinal() {
    return ordinal;
  }

  public int getLength() {
    return length;
  }

  public String getDescription() {
    return getAttribute("description");
  }

  /** Only a key column is never empty. */
  public boolean isNullable() {
    return !key;
  }

  // What HubSpot's columns are not: numbers with a known scale or precision (-1), generated or
  // counted by the source, owned by a database, hidden.

  public int getNumericScale() {
    return -1;
  }

  public int getNumericPrecision() {
    return -1;
  }

  public boolean isAutoIncrement() {
    return false;
  }

  public boolean isGenerated() {
    return false;
  }

  public boolean isOwnedByDb() {
    return false;
  }

  public boolean isHidden() {
    return false;
  }
}
