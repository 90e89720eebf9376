/*
 * Checks SQL functions and rewrites without any connection. Each expression is parsed as the only
 * select item of a SELECT on T, passed through QueryRewriter.walk, then evaluated by a
 * RowEvaluator with no columns against an empty row. Results are compared by value and boxed type,
 * and failures by the message of the MetadataException they raise. The last test builds a
 * RowFilter from column metadata and checks its WHERE against rows and against RowFilter's own
 * helpers.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

/** The rules and errors of each SQL function and rewrite, evaluated in memory as a query's select list is. */
class SqlFunctionRulesTest {
  /**
   * The expression is evaluated after the rewrite, so EXTRACT and COALESCE are checked in the form
   * the evaluator sees; with no column names and an empty row, the expressions here use literals
   * only.
   */
  static Object eval(String expression) throws MetadataException {
    QueryNode node = CommandContext.parse("SELECT " + expression + " FROM T").getStatement().getNodes().get(0);
    return new RowEvaluator(new String[0]).evaluate(QueryRewriter.walk(node), new Object[0]);
  }

  /**
   * assertThrows fails the test if nothing is thrown or if an exception of another type escapes,
   * so only a MetadataException's message comes back.
   */
  static String error(String expression) {
    return assertThrows(MetadataException.class, () -> eval(expression)).getMessage();
  }

  @Test
  void scalarFunctions() throws Exception {
    assertNull(eval("ATAN(NULL)"));
    // Text that is not a number is read as zero rather than raising an error, and ATAN(0) is 0.0.
    assertEquals(0.0, eval("ATAN('x')"));
    // MOD keeps the fraction: 7.5 = 3 * 2 + 1.5.
    assertEquals(1.5, eval("MOD(7.5, 2)"));
    // The remainder takes the sign of the dividend: -7 = -2 * 3 + (-1).
    assertEquals(-1, eval("MOD(-7, 3)"));
    assertTrue(error("MOD(7, 0)").startsWith("MOD: "));
    // A count longer than the text returns the whole text.
    assertEquals("Example", eval("LEFT('Example', 10)"));
    // NULL is returned before the count is checked, so a negative count with NULL text is no
    // error.
    assertNull(eval("LEFT(NULL, -1)"));
    assertEquals("The count value requires a positive number.", error("LEFT('Example', -1)"));
  }

  @Test
  void timeDiff() throws Exception {
    // The first time is 1 h 2 min 5 s before the second, so the result is negative, with its sign
    // and zero-padded fields.
    assertEquals("-01:02:05", eval("TIMEDIFF('2024-01-01 00:00:00', '2024-01-01 01:02:05')"));
    // From the 1st to the 26th is 25 days, 25 * 24 = 600 hours; hours are not capped at 24, and
    // date-only text counts from midnight.
    assertEquals("+600:00:00", eval("TIMEDIFF('2024-01-26', '2024-01-01')"));
    assertNull(eval("TIMEDIFF(NULL, '2024-01-01')"));
  }

  @Test
  void datetime2FromParts() throws Exception {
    // The last argument is the precision: fraction 50 at precision 3 prints as .050.
    assertEquals("2020-01-02 03:04:05.050", eval("DATETIME2FROMPARTS(2020, 1, 2, 3, 4, 5, 50, 3)"));
    // At precision 0 the fraction 5 is dropped and no fractional part is printed.
    assertEquals("2020-12-31 23:59:59", eval("DATETIME2FROMPARTS(2020, 12, 31, 23, 59, 59, 5, 0)"));
    assertEquals("Eight parameters are required.", error("DATETIME2FROMPARTS(2020, 1, 2, 3, 4, 5, 5)"));
    // A month that is not a number is rejected, not read as zero as ATAN's argument was.
    assertEquals("Month is not a valid value.", error("DATETIME2FROMPARTS(2020, 'x', 2, 3, 4, 5, 5, 3)"));
  }

  @Test
  void extractBecomesDatePart() throws Exception {
    // HOUR_SECOND joins the two-digit fields 05, 06 and 07 into 050607, a Long 50607; the unit's
    // case does not matter.
    assertEquals(50607L, eval("EXTRACT(hour_second FROM '2024-03-04 05:06:07')"));
    // Year 2024 and month 03 give 202403.
    assertEquals(202403L, eval("EXTRACT(YEAR_MONTH FROM '2024-03-04 05:06:07')"));
    // Day, hour, minute and second, then six microsecond digits: 04 05 06 07 000000 gives
    // 4050607000000.
    assertEquals(4050607000000L, eval("EXTRACT(DAY_MICROSECOND FROM '2024-03-04 05:06:07')"));
    // The unit may also be quoted text given as a first argument with a comma; second 07 and
    // 000000 microseconds give 7000000.
    assertEquals(7000000L, eval("EXTRACT('second_microsecond', '2024-03-04 05:06:07')"));
    // 1 January 2024 is a Monday, so Sunday the 7th starts week 2.
    assertEquals(2, eval("EXTRACT(WEEK FROM '2024-01-07')"));
    // Saturday the 6th is still in week 1.
    assertEquals(1, eval("EXTRACT(WEEK FROM '2024-01-06')"));
    assertEquals(1, eval("EXTRACT(QUARTER FROM '2024-03-31')"));
    // A text without a zone in one of DateHelper's formats is read as UTC in any local zone.
    java.util.TimeZone local = java.util.TimeZone.getDefault();
    // In a zone away from UTC, reading the text as local time would change the hour; the original
    // zone is restored in finally so later tests are not affected.
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
    try {
      assertEquals(10, eval("EXTRACT(HOUR FROM '03/01/2024 10:00:00')"));
    } finally {
      java.util.TimeZone.setDefault(local);
    }
    // The rewritten node keeps the alias the select item had.
    assertEquals("y", ((QueryNode)QueryRewriter.walk(CommandContext.parse("SELECT EXTRACT(DAY_HOUR FROM d) AS y FROM T")
        .getStatement().getNodes().get(0))).getAlias());
    // The unit appears upper-cased in the message.
    assertEquals("The 'FORTNIGHT' value for parameter part in function 'EXTRACT' is invalid.", error("EXTRACT(fortnight FROM '2024-01-01')"));
    // Compound units are checked as a whole, so valid parts in an unknown combination are
    // rejected.
    assertEquals("The 'DAY_HOUR_MONTH' value for parameter part in function 'EXTRACT' is invalid.", error("EXTRACT(DAY_HOUR_MONTH FROM '2024-01-01')"));
  }

  @Test
  void coalesceBecomesCase() throws Exception {
    // After the rewrite to CASE, the result is the first non-NULL argument in order.
    assertEquals("c", eval("COALESCE(NULL, NULL, 'c')"));
    assertEquals("a", eval("COALESCE('a', NULL, 'c')"));
    assertNull(eval("COALESCE(NULL, NULL)"));
    // A CASE with no matching WHEN and no ELSE gives NULL.
    assertNull(eval("CASE WHEN 1 = 2 THEN 'x' END"));
    assertEquals("y", eval("CASE WHEN 1 = 2 THEN 'x' WHEN 2 = 2 THEN 'y' ELSE 'z' END"));
    assertEquals("Unknown function NOPE.", error("NOPE(1)"));
  }

  @Test
  void rowFilterPairsColumnsByName() throws Exception {
    ColumnMetadata id = new ColumnMetadata("Id", "Id");
    ColumnMetadata name = new ColumnMetadata("Name", "Name");
    id.setTypeName("long");
    // Name is the only column given an other:filters attribute, and the only one filterSearchable
    // keeps at the end.
    name.setAttribute("other:filters", "=");
    // Key columns come in upper case and in a different order from the table columns; the filter
    // pairs them by name regardless of case.
    RowFilter filter = new RowFilter(new ColumnMetadata[] { id, name, new ColumnMetadata("Other", "Other") },
        new ColumnMetadata[] { new ColumnMetadata("NAME", "NAME"), new ColumnMetadata("ID", "ID") });
    // Values follow the key order, so "Bo" goes to Name and 7L to Id.
    ConnectionContext where = ((Query)filter.buildFilter(new Object[] { "Bo", 7L })).getWhere();
    RowEvaluator rows = new RowEvaluator(new String[] { "Id", "Name", "Other" });
    assertTrue(rows.matches(where, new Object[] { 7L, "Bo", null }));
    // Id matches in both rows, so this row fails on Name alone.
    assertFalse(rows.matches(where, new Object[] { 7L, "Al", null }));
    ColumnList items = RowFilter.flattenCriteria(where);
    // The flattened criteria name the Name item with an @ prefix and carry its bound value.
    assertEquals("@Name", items.get(1).getName());
    assertEquals("Bo", items.get(1).getValue());
    assertArrayEquals(new ColumnMetadata[] { name }, RowFilter.filterSearchable(new ColumnMetadata[] { id, name }));
  }
}
