/*
 * Tests the SQL parser and the in-memory evaluator together. CommandContext.parse turns each
 * statement into a tree of nodes, filters and parameters, and RowEvaluator.apply runs a parsed
 * SELECT over three fixed rows. Parameters are bound by setting values on the parsed command after
 * parsing, and the literals already in the tree then report the bound value and its type. Errors
 * are checked by exception type and by key parts of their messages.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlParserTest {
  /**
   * apply is given these names and rows() whatever table the SQL names, so the tests use t and
   * Contacts alike.
   */
  private static final String[] COLUMNS = { "Id", "Email", "Score", "CreatedAt" };

  /**
   * Row 2 has a NULL Score and row 3 a NULL CreatedAt for the NULL cases, and Score mixes an
   * Integer and a Double; a new list is built on each call.
   */
  private static List<Object[]> rows() {
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] { 1L, "Ann@x.com", 10, Timestamp.valueOf("2020-01-01 10:00:00") });
    rows.add(new Object[] { 2L, "bob@y.org", null, Timestamp.valueOf("2021-06-01 00:00:00") });
    rows.add(new Object[] { 3L, "cy@x.com", 7.5, null });
    return rows;
  }

  /**
   * Arguments are bound to the ? markers in order of position; passing more arguments than there
   * are markers makes get throw.
   */
  private static RowEvaluator.Result select(String sql, Object... parameters) throws Exception {
    CommandContext command = CommandContext.parse(sql);
    for (int i = 0; i < parameters.length; i++) {
      command.getParameters().get(i).setValue(parameters[i]);
    }
    return RowEvaluator.apply(command.getStatement(), COLUMNS, rows(), false);
  }

  /**
   * Collects one column from every result row, in result order.
   */
  private static List<Object> column(RowEvaluator.Result result, int index) {
    List<Object> values = new ArrayList<Object>();
    for (Object[] row : result.rows) {
      values.add(row[index]);
    }
    return values;
  }

  @Test
  void parsesASelectIntoTheNodesTheTranslatorReads() throws Exception {
    // One statement covers aliases with and without AS, bracketed and double-quoted names, a call,
    // a join, nested AND/OR/NOT, an escaped quote, two markers, ORDER BY, LIMIT with OFFSET and a
    // trailing semicolon.
    CommandContext command = CommandContext.parse("select c.Name AS n, [Last Name], LEFT(\"First\", 2) f FROM Contacts c "
        + "LEFT OUTER JOIN Companies co ON c.CompanyId = co.Id WHERE (Id = ? OR Email IN ('a''b', ?)) AND NOT Name LIKE 'x%' "
        + "AND Score IS NOT NULL ORDER BY n DESC, Id LIMIT 5 OFFSET 10;");
    assertEquals(OperationType.SELECT, command.getOperationType());
    MetadataCommand select = command.getStatement();
    assertEquals("Contacts", select.getTableName());
    assertEquals("c", select.getTable().getAlias());
    // The table of c.Name is the alias c, not the table name Contacts.
    PropertyReference first = (PropertyReference)select.getNodes().get(0);
    assertEquals("c", first.getTable().getName());
    assertEquals("n", select.getAliases().get(0).getAlias());
    assertEquals("Last Name", select.getNodes().get(1).getName());
    GroupNode call = (GroupNode)select.getNodes().get(2);
    assertEquals("LEFT", call.getName());
    // The alias f is taken without AS.
    assertEquals("f", call.getAlias());
    assertEquals(2, call.getChildren().size());
    JoinClause join = select.getJoins().get(0);
    assertEquals(JoinType.LEFT, join.getType());
    // For c.CompanyId = co.Id, the right side's name is the bare column Id.
    assertEquals("Id", ((Comparison)join.getOn()).getRightName());

    // AND groups to the left, so the top node's right side is Score IS NOT NULL, and its left
    // holds the bracketed OR and the NOT LIKE.
    LogicalFilter where = (LogicalFilter)select.getWhere();
    assertEquals(LogicalOperator.And, where.getOperator());
    LogicalFilter or = (LogicalFilter)((LogicalFilter)where.getLeft()).getLeft();
    assertEquals(LogicalOperator.Or, or.getOperator());
    Comparison in = (Comparison)or.getRight();
    assertEquals(ComparisonOperator.IN, in.getOperator());
    // The doubled quote in 'a''b' is read as a single quote.
    assertEquals("a'b", ((ListLiteral)in.getRight()).getItems().get(0).getValue().asString(null));
    assertEquals(LogicalOperator.Not, ((LogicalFilter)((LogicalFilter)where.getLeft()).getRight()).getOperator());
    assertEquals(ComparisonOperator.IS_NOT, ((Comparison)where.getRight()).getOperator());

    assertEquals(2, command.getParameters().size());
    // Binding after parsing changes the literal already in the tree, and its type code then
    // follows the Timestamp value.
    command.getParameters().get(0).setValue(Timestamp.valueOf("2020-01-01 00:00:00"));
    NumericLiteral bound = (NumericLiteral)((Comparison)or.getLeft()).getRight();
    assertEquals(93, bound.getType());
    // The unbound text literal in the IN list carries a different type code from the bound marker.
    assertEquals(12, ((NumericLiteral)((ListLiteral)in.getRight()).getItems().get(0)).getType());

    assertEquals(SortDirection.Desc, select.getOrderBy().get(0).getDirection());
    assertEquals("Id", select.getOrderBy().get(1).getColumn());
    assertEquals(5, select.getLimit());
    assertEquals(10, select.getOffset());
    // COUNT(*) alone in the select list marks the statement as aggregate only.
    assertTrue(CommandContext.parse("SELECT COUNT(*) FROM t").getStatement().isAggregateOnly());
  }

  @Test
  void parsesInsertUpdateDeleteAndExec() throws Exception {
    CommandContext insert = CommandContext.parse("INSERT INTO Contacts (Email, Age) VALUES ('x@y', -4)");
    assertEquals(OperationType.INSERT, insert.getOperationType());
    assertEquals(Arrays.asList("Email", "Age"), insert.getColumnNames());
    // The minus sign is folded into the literal, giving the Long -4.
    assertEquals(-4L, insert.getValues().get(1).getValue().getObject());
    // An INSERT has no SELECT statement; its column names and values are read from the command
    // itself.
    assertNull(insert.getStatement());

    CommandContext update = CommandContext.parse("UPDATE Deals SET Amount = ?, Name = NULL WHERE Id = ?");
    assertEquals("Deals", update.getTable().getName());
    assertEquals(Arrays.asList("Amount", "Name"), update.getColumnNames());
    // NULL in SET becomes a literal of type NULL, not a missing value.
    assertEquals(ValueType.NULL, update.getValues().get(1).getValue().getType());
    assertEquals(2, update.getParameters().size());
    update.getParameters().get(1).setValue(42L);
    // The second marker sits in WHERE, and binding 42L makes its literal read as the text 42.
    assertEquals("42", ((Comparison)update.getWhere()).getRight().getValue().asString(null));

    CommandContext delete = CommandContext.parse("DELETE FROM Products WHERE Id IN (1, 2)");
    assertEquals(OperationType.DELETE, delete.getOperationType());
    assertEquals(ComparisonOperator.IN, ((Comparison)delete.getWhere()).getOperator());

    // Named arguments may be written with or without @, and the @ is not part of the name; only
    // the ? counts as a parameter.
    CommandContext exec = CommandContext.parse("EXECUTE CreateEngagement @Type = 'NOTE', OwnerId = ?");
    assertTrue(exec.isExecute());
    assertEquals("CreateEngagement", exec.getProcedureName());
    assertEquals(Arrays.asList("Type", "OwnerId"), exec.getColumnNames());
    assertEquals(1, exec.getParameters().size());
  }

  @Test
  void evaluatesWhereWithThreeValuedLogic() throws Exception {
    assertEquals(Arrays.asList(1L, 3L), column(select("SELECT Id FROM t WHERE Email LIKE '%@X.COM'"), 0));
    // Each _ matches exactly one character, so only the two-letter name cy matches.
    assertEquals(Arrays.asList(3L), column(select("SELECT Id FROM t WHERE Email LIKE '__@x.com'"), 0));
    // Score is NULL in row 2: neither the comparison nor its negation holds.
    assertEquals(Arrays.asList(1L), column(select("SELECT Id FROM t WHERE Score > 8"), 0));
    // Row 2 drops out of both this query and the one above.
    assertEquals(Arrays.asList(3L), column(select("SELECT Id FROM t WHERE NOT Score > 8"), 0));
    assertEquals(Arrays.asList(2L), column(select("SELECT Id FROM t WHERE Score IS NULL OR Score < 0"), 0));
    // A NULL in the list makes NOT IN unknown for every row that is not in it.
    assertEquals(Arrays.asList(), column(select("SELECT Id FROM t WHERE Id NOT IN (1, NULL)"), 0));
    // Without a NULL in the list, NOT IN keeps both other rows.
    assertEquals(Arrays.asList(2L, 3L), column(select("SELECT Id FROM t WHERE Id NOT IN (1)"), 0));
    // Numbers compare as numbers (text '10' against 7.5), timestamps as instants, bound values too.
    assertEquals(Arrays.asList(3L), column(select("SELECT Id FROM t WHERE Score < '10'"), 0));
    // Date-only text is compared against the timestamps, and row 3's NULL CreatedAt never matches.
    assertEquals(Arrays.asList(2L), column(select("SELECT Id FROM t WHERE CreatedAt >= '2021-01-01'"), 0));
    // Only row 1's CreatedAt is before the bound Timestamp, and the int 1 bound into the IN list
    // equals the Long Id 1.
    assertEquals(Arrays.asList(1L), column(select("SELECT Id FROM t WHERE CreatedAt < ? AND Id IN (?, 2)",
        Timestamp.valueOf("2020-06-01 00:00:00"), 1), 0));
    // (2 + 1) * 2 = 6 holds for Id 2 only.
    assertEquals(Arrays.asList(2L), column(select("SELECT Id FROM t WHERE (Id + 1) * 2 = 6"), 0));
  }

  @Test
  void sortsPagesAndProjects() throws Exception {
    RowEvaluator.Result all = select("SELECT * FROM Contacts c ORDER BY Score DESC");
    assertArrayEquals(COLUMNS, all.labels);
    // Descending order gives 10, 7.5, then the NULL last.
    assertEquals(Arrays.asList(10, 7.5, null), column(all, 2));

    // ORDER BY may use the select alias; sorted by mail, the rows run Ann, bob, cy, and OFFSET 1
    // with LIMIT 2 keeps bob and cy.
    RowEvaluator.Result page = select("SELECT c.Email AS mail, id, Score * 2, 'k' FROM Contacts c ORDER BY mail LIMIT 2 OFFSET 1");
    // An alias is kept, a plain column takes its declared spelling Id rather than id, and other
    // items are named COLUMN plus their position counted from 0.
    assertArrayEquals(new String[] { "mail", "Id", "COLUMN2", "COLUMN3" }, page.labels);
    assertEquals(Arrays.asList("bob@y.org", "cy@x.com"), column(page, 0));
    // Score * 2 is NULL for row 2, and 7.5 * 2 = 15.0 for row 3.
    assertEquals(Arrays.asList(null, 15.0), column(page, 2));
    assertEquals("k", page.rows.get(0)[3]);

    RowEvaluator.Result count = select("SELECT COUNT(*) AS n, COUNT(Score) FROM t WHERE Id > 1");
    assertArrayEquals(new String[] { "n", "COUNT" }, count.labels);
    // COUNT(*) counts both rows with Id > 1, while COUNT(Score) skips the NULL; both results are
    // Long, and an unaliased COUNT is labelled COUNT.
    assertArrayEquals(new Object[] { 2L, 1L }, count.rows.get(0));

    List<Object[]> joined = new ArrayList<Object[]>();
    joined.add(new Object[] { "Deal", "Acme" });
    // Column names may carry a table prefix, so c.Name reads the second slot, not d.Name.
    RowEvaluator evaluator = new RowEvaluator(new String[] { "d.Name", "c.Name" });
    QueryNode name = CommandContext.parse("SELECT c.Name FROM Deals d").getStatement().getNodes().get(0);
    assertEquals("Acme", evaluator.evaluate(name, joined.get(0)));
  }

  @Test
  void badStatementsAndReferencesGiveUsefulErrors() throws Exception {
    // Positions count from 1: WHERE begins at the fifteenth character.
    assertEquals("Syntax error at position 15 near 'WHERE': expected a name.",
        assertThrows(QueryParseException.class, () -> CommandContext.parse("SELECT * FROM WHERE Id = 1")).getMessage());
    assertTrue(assertThrows(QueryParseException.class, () -> CommandContext.parse("SELECT Id FROM t WHERE (Id = 1"))
        .getMessage().startsWith("Unexpected end of the statement: expected ')'"));
    assertTrue(assertThrows(QueryParseException.class, () -> CommandContext.parse("SELECT 'abc FROM t"))
        .getMessage().contains("not closed"));
    // The column and value counts are compared while parsing, before anything runs.
    assertTrue(assertThrows(QueryParseException.class, () -> CommandContext.parse("INSERT INTO t (a, b) VALUES (1)"))
        .getMessage().contains("2 columns but gives 1 values"));
    assertTrue(assertThrows(QueryParseException.class, () -> CommandContext.parse("DROP TABLE t"))
        .getMessage().contains("expected SELECT, INSERT, UPDATE, DELETE or EXEC"));
    // An unknown column is reported by name only when the SELECT is evaluated, still as a
    // QueryParseException.
    assertTrue(assertThrows(QueryParseException.class, () -> select("SELECT Nope FROM t")).getMessage().contains("Nope"));
    assertTrue(assertThrows(QueryParseException.class, () -> select("SELECT Id FROM t WHERE FOO(Id) = 1"))
        .getMessage().contains("Unknown function FOO"));
    // A plain column next to an aggregate, without GROUP BY, is rejected.
    assertTrue(assertThrows(QueryParseException.class, () -> select("SELECT Id, COUNT(*) FROM t"))
        .getMessage().contains("Id must be inside COUNT"));
  }
}
