package ValvaNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A row of named values: an operation's settings, the inputs of a call, a row parsed from a reply or
 * a row pushed as output. Names match in any case. A field holds a String, or a Vector of values: a
 * JSON array, or a setting written under a name ending in '#', which appends (paramnames#).
 */
public class MetadataRow {
  /**
   * Maps lower-case names to positions in values. Rows of one reply may share this map, so a
   * position can lie past this row's values.
   */
  private HashMap<String, Integer> fieldIndexes = new HashMap<String, Integer>();
  private Vector<Object> values = new Vector<Object>();
  private boolean active;

  /** The value of a field; the values of a list joined with ','; null when there is none. */
  public String getValue(String name) {
    Object value = getObject(name);
    if (value instanceof List) {
      StringBuilder text = new StringBuilder();
      // Items are joined with no spaces, and a null item shows as "null": [a, null, b] gives
      // "a,null,b".
      for (Object item : (List<?>) value) text.append(text.length() > 0 ? "," : "").append(item);
      return text.toString();
    }
    return value == null ? null : value.toString();
  }

  /** The field's value as it is held: a String, a Vector, or null. */
  public Object getObject(String name) {
    Integer i = fieldIndexes.get(name.toLowerCase());
    // A name the shared map knows but this row never set reads as unset rather than failing.
    return i == null || i >= values.size() ? null : values.get(i);
  }

  /** Sets a field; a name ending in '#' appends the value to the field's list instead. */
  public void setValue(String name, Object value) {
    if (name.endsWith("#")) {
      // Setting "paramnames#" to "a" and then to "b" leaves paramnames as the list [a, b]. A null
      // is appended as null.
      addValue(name.substring(0, name.length() - 1), value == null ? null : value.toString());
      return;
    }
    Integer i = fieldIndexes.get(name.toLowerCase());
    if (i == null) {
      // A new name takes the next free position: with three names known, it gets position 3.
      i = fieldIndexes.size();
      fieldIndexes.put(name.toLowerCase(), i);
    }
    // setSize pads with nulls, so positions that only other rows sharing the map have set read as
    // unset here.
    if (values.size() <= i) values.setSize(i + 1);
    values.set(i, value);
  }

  /** Appends a value to a field's list. */
  public void addValue(String name, String value) {
    list(name).add(value);
  }

  /** How many values a field holds: 0 when unset, 1 for a single value. */
  public int getCount(String name) {
    Object value = getObject(name);
    return value == null ? 0 : value instanceof List ? ((List<?>) value).size() : 1;
  }

  /** The index-th value of a field's list (a single value is its list's first); null past its end. */
  public String getValueAt(String name, int index) {
    Object value = getObject(name);
    if (value instanceof List) {
      List<?> list = (List<?>) value;
      return index < list.size() && list.get(index) != null ? list.get(index).toString() : null;
    }
    return index == 0 && value != null ? value.toString() : null;
  }

  /** Sets the index-th value of a field's list, growing the list as needed. */
  public void setValueAt(String name, String value, int index) {
    // Asking for index 3 of a one-value list pads it to [v, null, null, value].
    Vector<Object> list = list(name);
    while (list.size() <= index) list.add(null);
    list.set(index, value);
  }

  @SuppressWarnings("unchecked")
  private Vector<Object> list(String name) {
    Object value = getObject(name);
    // Only a Vector is taken as a list; a single value becomes its first element.
    if (value instanceof Vector) return (Vector<Object>) value;
    Vector<Object> list = new Vector<Object>();
    if (value != null) list.add(value);
    // Stores the new list in the field's place, so later appends reach the same list.
    setValue(name, list);
    return list;
  }

  /** The field names (in lower case), in the order they were first set. */
  public List<String> getNames() {
    List<String> names = new ArrayList<String>(fieldIndexes.keySet());
    // Sorting by position gives the order in which names were first set.
    names.sort((a, b) -> fieldIndexes.get(a) - fieldIndexes.get(b));
    return names;
  }

  public HashMap<String, Integer> getFieldIndexes() {
    return fieldIndexes;
  }

  public Vector<Object> getValues() {
    return values;
  }

  /**
   * Shares another row's name-to-index map: the rows of one reply share one, so a name added to it
   * (an alias) serves them all.
   */
  public void setFieldIndexes(HashMap<String, Integer> fieldIndexes) {
    this.fieldIndexes = fieldIndexes;
  }

  public void setValues(Vector<Object> values) {
    this.values = values;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  /** Of a stored procedure's definition row: its output columns (the field "columns"). */
  public ColumnMetadata[] getColumns() {
    // Works only when the field holds a ColumnMetadata[], as OperationRegistry.run sets it. The
    // result is null when the field is unset.
    return (ColumnMetadata[]) getObject("columns");
  }

  /** Of a stored procedure's definition row: its input parameters (the field "parameters"). */
  public ColumnMetadata[] getParameters() {
    return (ColumnMetadata[]) getObject("parameters");
  }
}
