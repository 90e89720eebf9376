package ValvaNix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of metadata items (tables, procedures, parameters, indexes): found by position or by name,
 * narrowed by filters on their column values and sorted. A subclass says how an item is named and
 * what its columns hold.
 */
public abstract class MetaDataList<T> implements Comparator<T> {
  protected List<T> items;

  protected MetaDataList(T[] items) {
    // Copied, as the list of Arrays.asList cannot shrink and addFilter removes; the array given
    // stays untouched.
    this.items = new ArrayList<T>(Arrays.asList(items));
  }

  protected abstract String getName(T item);

  /** The value of a column (CatalogName, SchemaName, TableName, ...) of an item. */
  protected abstract String getColumnValue(T item, String columnName);

  public int getCount() {
    return items.size();
  }

  public T getItem(int index) throws MetadataException {
    // invalidIndex throws, so get never sees an index outside 0 to size-1.
    if (index < 0 || index >= items.size()) invalidIndex(index);
    return items.get(index);
  }

  /** The item of a name, in any case. */
  public T getItem(String name) throws MetadataException {
    // A null name matches nothing; among names alike but for case, the first item wins.
    for (T item : items) if (name != null && name.equalsIgnoreCase(getName(item))) return item;
    invalidName(name);
    return null;
  }

  public String getProperty(int index, String columnName) throws MetadataException {
    return getColumnValue(getItem(index), columnName);
  }

  public String getProperty(String name, String columnName) throws MetadataException {
    return getColumnValue(getItem(name), columnName);
  }

  /** The names of an item's own properties; items here have none beyond their columns. */
  public String[] getPropertyNames(int index, String columnName) throws MetadataException {
    // Any index answers an empty array: there is no range check here.
    return new String[0];
  }

  public String[] getPropertyNames(String name) throws MetadataException {
    return new String[0];
  }

  /** Keeps the items that match a filter: the kind (5 for a LIKE pattern), the value, the column. */
  public void addFilter(int kind, String value, String columnName) {
    // Each call narrows what earlier filters left; an item with a null column value is dropped.
    // kind is not read by matches here.
    items.removeIf(item -> !matches(item, kind, value, columnName));
  }

  /** The items in the order of compare. */
  public void sort() {
    // List.sort is stable: items whose names are equal but for case keep their order.
    items.sort(this);
  }

  /** By name, in any case. */
  public int compare(T item1, T item2) {
    return compareValues(getName(item1), getName(item2));
  }

  /** Text order in any case; null first. */
  protected int compareValues(String value1, String value2) {
    // null, "a", "B" sort in that order.
    if (value1 == null || value2 == null) return value1 == null ? (value2 == null ? 0 : -1) : 1;
    return value1.compareToIgnoreCase(value2);
  }

  /** Whether the column's value matches the value as a LIKE pattern, in any case: the provider's filters are kind 5, patterns. */
  protected boolean matches(T item, int kind, String value, String columnName) {
    String columnValue = getColumnValue(item, columnName);
    return columnValue != null && RowEvaluator.like(columnValue, value);
  }

  protected void invalidIndex(int index) throws MetadataException {
    throw new MetadataException("", StringUtil.format("Invalid index [{0}].", index));
  }

  protected void invalidName(String name) throws MetadataException {
    throw new MetadataException("", StringUtil.format("Invalid name '{0}'", name));
  }
}
