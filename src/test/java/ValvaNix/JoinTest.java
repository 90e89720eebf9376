/*
 * Checks SQL joins run through the JDBC driver against the server that StandIn starts. It covers
 * inner and LEFT joins of Deals and Companies on the company id, WHERE filters on either side,
 * ORDER BY on a LEFT join, LIMIT 0 after the server has stopped, and the messages for an unknown
 * table or column. Each query opens a connection with connect(""). The static rows helper flattens
 * a result into "value|value" strings, so a whole result can be compared as one list; SelectTest
 * reuses it.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Joins through the driver: each table read from the stand-in (deal 21 tied to company 11, deal 22 to none), joined in memory. */
class JoinTest extends StandIn {
  /**
   * Appended straight after the word JOIN or LEFT JOIN, hence the leading space; it matches a
   * deal's AssociatedCompanyIds to a company's CompanyId.
   */
  static final String ON = " Companies c ON d.AssociatedCompanyIds = c.CompanyId";

  /** Every row of a query as "value|value". */
  static List<String> rows(ResultSet rs) throws SQLException {
    List<String> rows = new ArrayList<String>();
    while (rs.next()) {
      // The column count is read again for every row; JDBC columns are 1-based, hence i + 1 in the
      // loop below.
      String[] values = new String[rs.getMetaData().getColumnCount()];
      for (int i = 0; i < values.length; i++) values[i] = rs.getString(i + 1);
      rows.add(String.join("|", values));
    }
    return rows;
  }

  /**
   * Reads every row inside the try, before the statement and connection close.
   */
  List<String> rows(String sql) throws SQLException {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      return rows(s.executeQuery(sql));
    }
  }

  @Test
  void joinsEachDealToItsCompany() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT d.[Deal Name], c.Name FROM Deals d JOIN" + ON);
      // The bracketed name is labelled without its brackets, and c.Name without the alias.
      assertEquals("Deal Name", rs.getMetaData().getColumnLabel(1));
      assertEquals("Name", rs.getMetaData().getColumnLabel(2));
      assertEquals(List.of("Acme renewal|Acme Corp"), rows(rs));
    }
  }

  @Test
  void leftJoinKeepsTheDealWithoutACompanyAndWhereFiltersEitherSide() throws Exception {
    // Deal 22 has no company, so the LEFT join keeps it, with a null company name, after the
    // matched deal.
    assertEquals(List.of("Acme renewal|Acme Corp", "Globex pilot|null"),
        rows("SELECT d.[Deal Name], c.Name FROM Deals d LEFT JOIN" + ON));
    // IS NULL on the right side picks out only the unmatched row.
    assertEquals(List.of("22|null"), rows("SELECT d.DealId, c.Name FROM Deals d LEFT JOIN" + ON + " WHERE c.Name IS NULL"));
    // A filter on the left side applies to the joined rows: only deal 21 passes, and it carries
    // its company's city.
    assertEquals(List.of("21|Springfield"), rows("SELECT d.DealId, c.City FROM Deals d LEFT JOIN" + ON + " WHERE d.Amount > 2000"));
    // A city that no company has empties the inner join rather than raising an error.
    assertEquals(List.of(), rows("SELECT d.DealId FROM Deals d JOIN" + ON + " WHERE c.City = 'Shelbyville'"));
    // The table on the right of a LEFT join may be the one with rows left unmatched.
    assertEquals(List.of("Globex|null", "Acme Corp|21"),
        rows("SELECT c.Name, d.DealId FROM Companies c LEFT JOIN Deals d ON d.AssociatedCompanyIds = c.CompanyId ORDER BY c.Name DESC"));
  }

  @Test
  void limitZeroAsksTheApiForNoRows() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // Run while the server is still up, so this connection has the columns of both tables before
      // the stop.
      assertEquals(1, rows(s.executeQuery("SELECT d.DealId FROM Deals d JOIN" + ON)).size());
      server.stop();
      // The columns are known by now, so the join needs no request to the stopped stand-in.
      ResultSet rs = s.executeQuery("SELECT d.DealId, c.Name, d.[Close Date] FROM Deals d LEFT JOIN" + ON + " LIMIT 0");
      int[] types = new int[3];
      for (int i = 0; i < 3; i++) types[i] = rs.getMetaData().getColumnType(i + 1);
      // The expected types are BIGINT for DealId, VARCHAR for Name and TIMESTAMP for Close Date;
      // the actual array is printed if they differ.
      assertArrayEquals(new int[] { Types.BIGINT, Types.VARCHAR, Types.TIMESTAMP }, types, Arrays.toString(types));
      assertFalse(rs.next());
    }
  }

  @Test
  void namesTheUnknownTableOrColumnOfAJoin() {
    // For an unknown table, only the table name has to appear in the message; for an unknown
    // column, the whole message is checked, alias included.
    SQLException e = assertThrows(SQLException.class, () -> rows("SELECT d.DealId FROM Deals d JOIN Nope n ON d.DealId = n.Id"));
    assertTrue(e.getMessage().contains("Nope"), e.getMessage());
    e = assertThrows(SQLException.class, () -> rows("SELECT d.DealId FROM Deals d JOIN Companies c ON d.Nope = c.CompanyId"));
    assertEquals("Unknown column d.Nope.", e.getMessage());
  }
}
