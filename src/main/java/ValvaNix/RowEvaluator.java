package ValvaNix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Evaluates parsed expressions and conditions on rows in memory, for what HubSpot cannot do. Row
 * values are String, Long, Integer, Double, Boolean, Timestamp, Date or null. Column names match in
 * any case; a column may be named "alias.column" (the rows of a join), and a qualified reference also
 * finds the unqualified column of a single table.
 */
public class RowEvaluator implements VariableResolver {
  /**
   * Position i names the value at index i of every row array.
   */
  private final String[] columns;

  public RowEvaluator(String[] columns) {
    this.columns = columns;
  }

  /** The result of a SELECT done in memory: column labels and rows. */
  public static final class Result {
    public final String[] labels;
    public final List<Object[]> rows;

    Result(String[] labels, List<Object[]> rows) {
      this.labels = labels;
      this.rows = rows;
    }
  }

  /**
   * Applies a SELECT to rows whose columns are named by columns: WHERE (unless whereDone, when HubSpot
   * did all of it), ORDER BY, OFFSET and LIMIT, then the select list ("*" gives every column; with
   * COUNT the result is one row).
   */
  public static Result apply(MetadataCommand query, String[] columns, List<Object[]> rows, boolean whereDone)
      throws MetadataException {
    RowEvaluator evaluator = new RowEvaluator(columns);
    List<Object[]> kept = new ArrayList<Object[]>();
    for (Object[] row : rows) {
      // With whereDone the WHERE is never evaluated; kept rows stay in input order.
      if (whereDone || evaluator.matches(query.getWhere(), row)) {
        kept.add(row);
      }
    }

    List<ParameterValue> items = new ArrayList<ParameterValue>();
    List<String> labels = new ArrayList<String>();
    boolean aggregate = false;
    for (QueryNode node : query.getNodes()) {
      // "*" gives every column, or with a qualifier only that alias's columns; a column without a
      // dot is always included.
      if (node instanceof PropertyReference && "*".equals(node.getName())) {
        TableName qualifier = ((PropertyReference)node).getTable();
        for (String column : columns) {
          int dot = column.lastIndexOf('.');
          if (qualifier == null || dot < 0 || column.substring(0, dot).equalsIgnoreCase(qualifier.getName())) {
            // A dotted column becomes a qualified reference, so indexOf finds the exact
            // "alias.column" entry; "c.name" is labelled "name", so labels can repeat.
            items.add(dot < 0 ? new PropertyReference(column)
                : new PropertyReference(new TableName(null, null, column.substring(0, dot)), column.substring(dot + 1), null));
            labels.add(column.substring(dot + 1));
          }
        }
        continue;
      }
      String label = node.getAlias();
      if (label == null && node instanceof PropertyReference) {
        // indexOf throws for an unknown column, so a bad select item fails before any row is
        // computed.
        String column = columns[evaluator.indexOf((PropertyReference)node)];
        label = column.substring(column.lastIndexOf('.') + 1);
      }
      else if (label == null) {
        // The number counts the labels so far, "*" columns included: an unnamed third item is
        // "COLUMN2".
        label = node.getName() != null && !(node instanceof NamedParameter) ? node.getName() : "COLUMN" + labels.size();
      }
      // One COUNT makes the whole result a single row.
      aggregate |= node instanceof AggregateNode;
      items.add(node);
      labels.add(label);
    }

    List<Object[]> result = new ArrayList<Object[]>();
    if (aggregate) {
      Object[] counts = new Object[items.size()];
      for (int i = 0; i < items.size(); i++) {
        if (!(items.get(i) instanceof AggregateNode)) {
          throw new QueryParseException("The column " + labels.get(i) + " must be inside COUNT, as there is no GROUP BY.");
        }
        ParameterValue argument = ((AggregateNode)items.get(i)).getArgument();
        long count = 0;
        for (Object[] row : kept) {
          // COUNT without an argument counts every kept row; with one, only rows where it is not
          // NULL.
          if (argument == null || evaluator.evaluate(argument, row) != null) {
            count++;
          }
        }
        counts[i] = count;
      }
      result.add(counts);
      // ORDER BY is skipped, but OFFSET and LIMIT still apply to the count row: OFFSET 1 or LIMIT
      // 0 leaves none.
      return new Result(labels.toArray(new String[0]), window(result, query));
    }

    SortList order = query.getOrderBy();
    if (order != null) {
      // The keys are worked out first, so the sort itself cannot fail. A key naming an alias of the
      // select list sorts by that item.
      List<Object[]> keyed = new ArrayList<Object[]>();
      for (Object[] row : kept) {
        // The last slot carries the row itself, so sorting the key arrays moves the rows with
        // them.
        Object[] keys = new Object[order.size() + 1];
        for (int k = 0; k < order.size(); k++) {
          ParameterValue key = order.get(k).getExpression();
          // Only an unqualified key is matched to an alias, and an alias wins over a column of the
          // same name.
          if (key instanceof PropertyReference && ((PropertyReference)key).getTable() == null) {
            for (QueryNode node : query.getNodes()) {
              if (node.hasAlias() && node.getAlias().equalsIgnoreCase(((PropertyReference)key).getName())) {
                key = node;
                break;
              }
            }
          }
          keys[k] = evaluator.evaluate(key, row);
        }
        keys[order.size()] = row;
        keyed.add(keys);
      }
      // List.sort is stable, so rows with equal keys keep their input order.
      keyed.sort((a, b) -> {
        for (int k = 0; k < order.size(); k++) {
          // NULL sorts before any value; with Desc the sign flips, so NULLs come last.
          int c = a[k] == null ? (b[k] == null ? 0 : -1) : b[k] == null ? 1 : compare(a[k], b[k]);
          if (c != 0) {
            return order.get(k).getDirection() == SortDirection.Desc ? -c : c;
          }
        }
        return 0;
      });
      kept.clear();
      for (Object[] keys : keyed) {
        kept.add((Object[])keys[order.size()]);
      }
    }

    // The window follows the sort and precedes the select list, so items are evaluated only for
    // the rows returned.
    for (Object[] row : window(kept, query)) {
      Object[] values = new Object[items.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = evaluator.evaluate(items.get(i), row);
      }
      result.add(values);
    }
    return new Result(labels.toArray(new String[0]), result);
  }

  private static List<Object[]> window(List<Object[]> rows, MetadataCommand query) {
    // An offset past the end gives no rows; a negative limit means no limit.
    int from = Math.min(query.getOffset(), rows.size());
    int to = query.getLimit() < 0 ? rows.size() : Math.min(rows.size(), from + query.getLimit());
    // The result is a view of the list passed in, not a copy.
    return rows.subList(from, to);
  }

  /** True only when the condition is true for the row (a NULL comparison is not); no condition is true. */
  public boolean matches(ParameterValue where, Object[] row) throws MetadataException {
    // An unknown (null) result rejects the row, as FALSE does.
    return where == null || Boolean.TRUE.equals(test((ConnectionContext)where, row));
  }

  /** The value of an expression for the row: a column, a value, arithmetic, a call or a condition. */
  public Object evaluate(ParameterValue expression, Object[] row) throws MetadataException {
    if (expression instanceof PropertyReference) {
      return row[indexOf((PropertyReference)expression)];
    }
    if (expression instanceof BinaryExpression) {
      return arithmetic((BinaryExpression)expression, row);
    }
    if (expression instanceof ExpressionColumn) {
      return evaluate(((ExpressionColumn)expression).getChildren().get(0), row);
    }
    // CASE is handled before the general call, as its children are evaluated only as far as
    // needed.
    if (expression instanceof GroupNode && "CASE".equals(((GroupNode)expression).getName())) {
      return searchedCase(((GroupNode)expression).getChildren(), row);
    }
    if (expression instanceof GroupNode) {
      NodeList<ParameterValue> children = ((GroupNode)expression).getChildren();
      Object[] arguments = new Object[children.size()];
      for (int i = 0; i < arguments.length; i++) {
        arguments[i] = evaluate(children.get(i), row);
      }
      return callFunction((GroupNode)expression, arguments);
    }
    if (expression instanceof ConnectionContext) {
      return test((ConnectionContext)expression, row);
    }
    if (expression instanceof AggregateNode) {
      throw new QueryParseException("COUNT is allowed only in the select list.");
    }
    // Anything else is a literal; one without a value is NULL.
    ValueHolder value = expression.getValue();
    return value == null ? null : value.getObject();
  }

  /** Calls the SQL function that a GroupNode names, with its evaluated arguments: the place where functions are looked up by name. */
  protected Object callFunction(GroupNode call, Object[] arguments) throws MetadataException {
    return FunctionRegistry.call(call, arguments, this);
  }

  /** CASE (children: null, WHEN conditions each with its THEN value, the ELSE value if any): the value of the first true condition. */
  private Object searchedCase(NodeList<ParameterValue> children, Object[] row) throws MetadataException {
    // Child 0 is skipped. With [null, c1, v1, c2, v2, e] i stops at 5 and e is the ELSE; without
    // e, i is 5 = size and the result is NULL.
    int i = 1;
    for (; i + 1 < children.size(); i += 2) {
      if (Boolean.TRUE.equals(evaluate(children.get(i), row))) {
        return evaluate(children.get(i + 1), row);
      }
    }
    return i < children.size() ? evaluate(children.get(i), row) : null;
  }

  int indexOf(PropertyReference reference) throws QueryParseException {
    String name = reference.getName();
    // First an exact full-name match; then an unqualified name matches the part after the dot of
    // the first such column, and a qualified name only an undotted column.
    String qualified = reference.getTable() == null ? name : reference.getTable().getName() + "." + name;
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].equalsIgnoreCase(qualified)) {
        return i;
      }
    }
    for (int i = 0; i < columns.length; i++) {
      int dot = columns[i].lastIndexOf('.');
      if (reference.getTable() == null ? columns[i].substring(dot + 1).equalsIgnoreCase(name)
          : dot < 0 && columns[i].equalsIgnoreCase(name)) {
        return i;
      }
    }
    throw new QueryParseException("Unknown column " + qualified + ".");
  }

  /** TRUE, FALSE, or null for unknown (SQL's three-valued logic). */
  private Boolean test(ConnectionContext condition, Object[] row) throws MetadataException {
    if (condition instanceof LogicalFilter) {
      LogicalFilter filter = (LogicalFilter)condition;
      // Both sides are always evaluated, so an error in either one is thrown even when the other
      // decides.
      Boolean left = test((ConnectionContext)filter.getLeft(), row);
      if (filter.getOperator() == LogicalOperator.Not) {
        return left == null ? null : !left;
      }
      Boolean right = test((ConnectionContext)filter.getRight(), row);
      // FALSE decides AND and TRUE decides OR even beside an unknown: NULL AND FALSE is FALSE,
      // NULL AND TRUE is NULL.
      Boolean decisive = filter.getOperator() == LogicalOperator.And ? Boolean.FALSE : Boolean.TRUE;
      if (decisive.equals(left) || decisive.equals(right)) {
        return decisive;
      }
      return left == null || right == null ? null : !decisive;
    }
    Comparison comparison = (Comparison)condition;
    ComparisonOperator operator = comparison.getOperator();
    Object left = evaluate(comparison.getLeft(), row);
    if (operator == ComparisonOperator.IS || operator == ComparisonOperator.IS_NOT) {
      // IS and IS NOT only test for NULL, never give unknown, and do not evaluate the right side.
      return (left == null) == (operator == ComparisonOperator.IS);
    }
    if (operator == ComparisonOperator.IN || operator == ComparisonOperator.NOT_IN) {
      if (left == null) {
        return null;
      }
      boolean unknown = false;
      // A match returns before later items are evaluated; a NULL item makes a miss unknown, so 3
      // NOT IN (1, NULL) is NULL.
      for (ParameterValue item : ((ListLiteral)comparison.getRight()).getItems()) {
        Object value = evaluate(item, row);
        if (value == null) {
          unknown = true;
        }
        else if (compare(left, value) == 0) {
          return operator == ComparisonOperator.IN;
        }
      }
      return unknown ? null : operator == ComparisonOperator.NOT_IN;
    }
    Object right = evaluate(comparison.getRight(), row);
    // Any other comparison with a NULL side is unknown.
    if (left == null || right == null) {
      return null;
    }
    switch (operator) {
      // LIKE works on the text forms, so a number matches as its toString.
      case LIKE: return like(String.valueOf(left), String.valueOf(right));
      case EQUAL: return compare(left, right) == 0;
      case NOT_EQUAL: return compare(left, right) != 0;
      case BIGGER: return compare(left, right) > 0;
      case BIGGER_EQUAL: return compare(left, right) >= 0;
      case SMALLER: return compare(left, right) < 0;
      case SMALLER_EQUAL: return compare(left, right) <= 0;
      default: throw new QueryParseException("The operator " + operator.getText() + " cannot be evaluated here.");
    }
  }

  /** LIKE in any case: % is any text, _ one character. */
  static boolean like(String value, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      // Every other character is quoted, so regex metacharacters are literal; there is no escape
      // for % or _.
      regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    // DOTALL lets % span line breaks; the whole value must match.
    return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
        .matcher(value).matches();
  }

  /**
   * Compares two values that are not null: as numbers when one is a number and the other one is or
   * reads as one, as instants when one is a Timestamp or Date and the other one is or reads as one,
   * otherwise as text.
   */
  static int compare(Object a, Object b) {
    BigDecimal x = number(a);
    BigDecimal y = number(b);
    // Numbers are used only when one side really is a Number: the strings "10" and "9" compare as
    // text, so "10" comes first.
    if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
      return x.compareTo(y);
    }
    Long s = instant(a);
    Long t = instant(b);
    // Likewise two date strings compare as text.
    if (s != null && t != null && (a instanceof java.util.Date || b instanceof java.util.Date)) {
      return s.compareTo(t);
    }
    // Text compares by char and case-sensitively, so = is case-sensitive while LIKE is not.
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  private static BigDecimal number(Object value) {
    if (value instanceof Number || value instanceof String) {
      try {
        // Surrounding spaces are trimmed, so " 12 " reads as 12; a Boolean is never a number.
        return new BigDecimal(value.toString().trim());
      }
      catch (NumberFormatException e) {
        return null;
      }
    }
    return null;
  }

  private static Long instant(Object value) {
    if (value instanceof java.util.Date) {
      return ((java.util.Date)value).getTime();
    }
    if (value instanceof String) {
      String text = ((String)value).trim();
      try {
        // Timestamp.valueOf takes "yyyy-mm-dd hh:mm:ss[.f]", java.sql.Date.valueOf "yyyy-mm-dd",
        // both in the default time zone.
        return Timestamp.valueOf(text).getTime();
      }
      catch (IllegalArgumentException e) {
        try {
          return java.sql.Date.valueOf(text).getTime();
        }
        catch (IllegalArgumentException e2) {
          return null;
        }
      }
    }
    return null;
  }

  /** + - * / on numbers: whole numbers give a Long (division rounds toward zero), others a Double. */
  private Object arithmetic(BinaryExpression expression, Object[] row) throws MetadataException {
    Object left = evaluate(expression.getChildren().get(0), row);
    Object right = evaluate(expression.getChildren().get(1), row);
    // A NULL operand gives NULL before any number check, so NULL + 'x' is NULL, not an error.
    if (left == null || right == null) {
      return null;
    }
    BigDecimal x = number(left);
    BigDecimal y = number(right);
    // Strings that read as numbers are accepted: '2' * 3 is 6.
    if (x == null || y == null) {
      throw new QueryParseException("Arithmetic needs numbers, not " + (x == null ? left : right) + ".");
    }
    // Whole only when neither operand has a fraction scale: 7 / 2 gives 3 (Long), 7.0 / 2 gives
    // 3.5 (Double), and a Double 2.0 has scale 1.
    boolean whole = x.scale() <= 0 && y.scale() <= 0;
    BigDecimal result;
    switch (expression.getOperator()) {
      case PLUS: result = x.add(y); break;
      case MINUS: result = x.subtract(y); break;
      case MULTIPLY: result = x.multiply(y); break;
      // The default branch is division.
      default:
        if (y.signum() == 0) {
          throw new QueryParseException("Division by zero.");
        }
        // divideToIntegralValue truncates toward zero: -7 / 2 is -3. Other quotients keep 16
        // significant digits.
        result = whole ? x.divideToIntegralValue(y) : x.divide(y, MathContext.DECIMAL64);
    }
    // longValue keeps only the low 64 bits of a result beyond the long range.
    return whole ? (Object)result.longValue() : (Object)result.doubleValue();
  }
}
