package ValvaNix;

import java.sql.Types;
import java.util.Vector;

/** Finds the tables and columns an operation works on, and the JSON category and text of a value. */
public class ParameterLookup {
  /** The columns of a table, by the context's connection. */
  public static MetadataResultSet getColumnSet(ExecutionContext context, String table) throws MetadataException {
    return lookup(context.getRequestOptions(), table);
  }

  public static MetadataResultSet lookup(HubSpotConnection connection, String table) throws MetadataException {
    return new MetadataResultSet(connection.getColumns(table));
  }

  /** The named column of a column set, in any case, or null. */
  public static ColumnMetadata findColumn(String name, MetadataResultSet columns) {
    // A null column set gives null instead of throwing.
    return columns == null ? null : columns.getColumn(name);
  }

  /** Gives a literal's text as the name, and as the only value. */
  public static BaseValues resolve(NumericLiteral literal, BaseValues target) {
    // A null value or a null text leaves the name null and adds nothing.
    target.name = literal.getValue() == null ? null : literal.getValue().asString(null);
    // Appends, so values the target already holds are kept.
    if (target.name != null) target.values.add(target.name);
    return target;
  }

  /** Gives an IN list's texts as the values, the first as the name. */
  public static BaseValues resolve(ListLiteral list, BaseValues target) {
    for (ParameterValue item : list.getItems()) {
      // Items with no value or no text are skipped, so the name is the first usable item.
      if (item.getValue() != null && item.getValue().asString(null) != null) target.values.add(item.getValue().asString(null));
    }
    // An empty list, or one with no usable item, leaves the name null.
    target.name = target.values.isEmpty() ? null : target.values.get(0);
    return target;
  }

  public static ColumnMetadata[] getColumns(ExecutionContext context, String table) throws MetadataException {
    return context.getRequestOptions().getColumns(table);
  }

  /** A table of the connection; an unknown name is an error when required, else null. */
  public static TableMetadataRow getTable(ExecutionContext context, String table, boolean required) throws MetadataException {
    TableMetadataRow row = context.getRequestOptions().getTable(table);
    // The code is empty; {0} in the message becomes the table name.
    if (row == null && required) throw ErrorFactory.create("", "The table [{0}] does not exist.", table);
    return row;
  }

  /** The JSON category of a type name of the definitions ("aggregate" for JSON given as it is). */
  public static int getCategory(String typeName, int defaultCategory) {
    // Null maps to "" because a switch on a null String throws NullPointerException. Lower-casing
    // lets "Int" match "int".
    switch (typeName == null ? "" : typeName.toLowerCase()) {
      case "string": case "datetime": case "date": case "time": return DataCategory.STRING;
      case "int": case "long": case "double": case "decimal": return DataCategory.NUMBER;
      case "boolean": return DataCategory.BOOLEAN;
      case "aggregate": return DataCategory.AGGREGATE;
      default: return defaultCategory;
    }
  }

  /** The text a value is sent as: a boolean in words (true/false) with "word", anything else as it is. */
  public static String convertValue(String value, int type, String booleanFormat) {
    if (value != null && (type == Types.BOOLEAN || type == Types.BIT)) {
      boolean b = StringUtil.toBoolean(value, false);
      // Only BOOLEAN and BIT values are changed. Any format other than "word" gives "1" or "0", so
      // "true" becomes "1".
      return "word".equals(booleanFormat) ? String.valueOf(b) : b ? "1" : "0";
    }
    return value;
  }

  /**
   * The value a column is compared with by '=' or LIKE among the conditions WHERE joins by AND, or
   * null. Both compare the whole value (a LIKE value may be a pattern, which StringUtil.unquoteInto
   * tells), so both are exact matches: the flag leaves out no comparison the parser makes.
   */
  public static ParameterValue findParameter(ConnectionContext where, String column, boolean onlyExactMatch) {
    Comparison comparison = findComparison(where, column);
    ComparisonOperator operator = comparison == null ? null : comparison.getOperator();
    // Any other operator, IN included, gives null. A null comparison gives a null operator, so
    // getRight is only reached on a real comparison.
    return operator == ComparisonOperator.EQUAL || operator == ComparisonOperator.LIKE ? comparison.getRight() : null;
  }

  /** The values a column must equal in WHERE: the value of its '=' comparison, or the items of its IN list. */
  public static ParameterValue[] findParameters(ConnectionContext where, String column) {
    Comparison comparison = findComparison(where, column);
    // An IN gives all its list items, '=' gives a one-element array, and anything else gives null.
    if (comparison != null && comparison.getOperator() == ComparisonOperator.IN) return ((ListLiteral) comparison.getRight()).getItems().toArray(new ParameterValue[0]);
    return comparison != null && comparison.getOperator() == ComparisonOperator.EQUAL ? new ParameterValue[] { comparison.getRight() } : null;
  }

  /** The first comparison of a column with a value among the conditions WHERE joins by AND. */
  private static Comparison findComparison(ConnectionContext where, String column) {
    // Only AND nodes are searched, left side first, so the leftmost match wins. A comparison under
    // OR is never returned.
    if (where instanceof LogicalFilter && ((LogicalFilter) where).getOperator() == LogicalOperator.And) {
      Comparison left = findComparison((ConnectionContext) ((LogicalFilter) where).getLeft(), column);
      return left != null ? left : findComparison((ConnectionContext) ((LogicalFilter) where).getRight(), column);
    }
    boolean found = where instanceof Comparison && column.equalsIgnoreCase(((Comparison) where).getLeftName());
    // A right side other than a NamedParameter or a ListLiteral gives null.
    return found && (((Comparison) where).getRight() instanceof NamedParameter || ((Comparison) where).getRight() instanceof ListLiteral) ? (Comparison) where : null;
  }

  /** The parameter of a name in a statement's parameters, or null. */
  public static ParameterItem findItem(ColumnList parameters, String name) {
    // A null list gives null. The first name that matches in any case wins.
    for (int i = 0; parameters != null && i < parameters.size(); i++) if (parameters.get(i).getName().equalsIgnoreCase(name)) return parameters.get(i);
    return null;
  }

  /** Writes each item to the context's output by the table's columns (the store's, when none are given). */
  public static void bind(ColumnMetadata[] columns, HubSpotConnection store, Vector<MetadataRow> items, ExecutionContext context, String table) throws MetadataException {
    for (MetadataRow item : items) {
      // Columns are fetched once, at the first item, and only when none were given. An empty
      // vector fetches nothing.
      if (columns == null) columns = store.getColumns(table);
      for (ColumnMetadata column : columns) context.setOutput(column.getName(), item.getValue(column.getName()));
      // There is one pushRow per item, after all of its columns are set.
      context.pushRow();
    }
  }
}
