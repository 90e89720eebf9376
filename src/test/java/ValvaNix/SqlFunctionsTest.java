/*
 * Runs the same functions through a JDBC connection to the local API server, so they are computed
 * over the Contacts rows it returns, in the select list and in WHERE. A wrong argument count
 * reaches the caller as an SQLException. With SupportEnhancedSQL=false, computed select items are
 * left out of the result.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SQL functions and the EXTRACT and COALESCE rewrites in a SELECT on Contacts, against the stand-in. */
class SqlFunctionsTest extends StandIn {
  @Test
  void computesTheFunctionsFromTheStoredRows() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT ATAN(1), MOD(7, 3), LEFT([First Name], 2) AS l, TIMEDIFF([Create Date], '2024-01-01 10:00:00'),"
          + " DATETIME2FROMPARTS(2020, 1, 2, 3, 4, 5, 5, 3), EXTRACT(YEAR FROM [Create Date]) AS y, COALESCE(NULL, [First Name]) AS f"
          + " FROM Contacts WHERE VID > 1");
      // An unaliased function column is labelled with the function's name.
      assertEquals("TIMEDIFF", rs.getMetaData().getColumnLabel(4));
      assertTrue(rs.next());
      assertEquals(Math.atan(1), rs.getDouble(1));
      assertEquals(1, rs.getInt(2));
      assertEquals("Bo", rs.getString("l"));
      // 31 days: more than an int of milliseconds holds, and more than two digits of hours.
      assertEquals("+744:00:00", rs.getString(4));
      // Precision 3 pads the fraction 5 to .005.
      assertEquals("2020-01-02 03:04:05.005", rs.getString(5));
      assertEquals(2024, rs.getInt("y"));
      // COALESCE skips the NULL literal and returns the column's value.
      assertEquals("Bob", rs.getString("f"));
      assertTrue(rs.next());
      assertEquals("Carol", rs.getString("f"));
      // WHERE VID > 1 leaves exactly two rows.
      assertFalse(rs.next());
    }
    assertEquals(List.of("2"), query("", "SELECT VID FROM Contacts WHERE LEFT([First Name], 1) = 'B'"));
    assertEquals(List.of("3"), query("", "SELECT VID FROM Contacts WHERE EXTRACT(month FROM [Create Date]) = 3"));
    assertEquals(List.of("1"), query("", "SELECT VID FROM Contacts WHERE COALESCE([Phone Number], 'none') <> 'none'"));
    SQLException e = assertThrows(SQLException.class, () -> query("", "SELECT MOD(7) FROM Contacts"));
    // The message gives both the expected and the given count.
    assertEquals("The function MOD takes 2 argument(s), not 1.", e.getMessage());
  }

  @Test
  void dropsComputedColumnsWithoutEnhancedSql() throws Exception {
    try (Connection c = connect(";SupportEnhancedSQL=false"); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT ATAN(1), LEFT(Email, 2) FROM Contacts");
      // Both computed items are left out, leaving one column, which answers to the label VID.
      assertEquals(1, rs.getMetaData().getColumnCount());
      assertEquals(List.of("1", "2", "3"), column(rs, "VID"));
    }
  }
}
