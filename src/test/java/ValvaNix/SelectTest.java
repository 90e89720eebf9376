package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SELECT through the driver against the API stand-in, seeded from stubs/data/seed.json (pages of 2). */
class SelectTest extends StandIn {
  @Test
  void readsTheStoredObjectsOverSeveralPages() throws Exception {
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT * FROM Contacts");
      List<String> labels = new ArrayList<String>();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) labels.add(rs.getMetaData().getColumnLabel(i));
      assertTrue(labels.containsAll(List.of("VID", "Email", "First Name", "Lifecycle Stage")), labels.toString());
      assertEquals(List.of("alice@example.com", "bob@example.com", "carol@example.com"), column(rs, "Email"));
      try (PreparedStatement p = c.prepareStatement("SELECT Email, [Lifecycle Stage] FROM Contacts WHERE VID = ?")) {
        p.setInt(1, 2);
        rs = p.executeQuery();
        assertTrue(rs.next());
        assertEquals("bob@example.com", rs.getString(1));
        assertEquals("Lead", rs.getString(2));
        assertFalse(rs.next());
      }
    }
    assertEquals(List.of("1", "3"), query("", "SELECT VID FROM Contacts WHERE Email IN ('alice@example.com', 'carol@example.com')"));
    assertEquals(List.of("Acme Corp", "Globex"), query("", "SELECT Name FROM Companies"));
    assertEquals(List.of("Acme renewal", "Globex pilot"), query("", "SELECT [Deal Name] FROM Deals"));
    assertEquals(List.of("Cannot log in"), query("", "SELECT [Ticket name] FROM Tickets"));
    assertEquals(List.of("olivia@example.com"), query("", "SELECT Email FROM Owners"));
    assertEquals(List.of("Support plan"), query("", "SELECT Name FROM Products"));
  }

  @Test
  void finishesInMemoryWhatTheApiCannotDo() throws Exception {
    assertEquals(List.of("3", "2"), query("", "SELECT VID FROM Contacts ORDER BY Email DESC LIMIT 2"));
    assertEquals(List.of("1"), query("", "SELECT VID FROM Contacts LIMIT 1"));
    assertEquals(List.of("2", "3"), query("", "SELECT VID FROM Contacts LIMIT 5 OFFSET 1"));
    assertEquals(List.of("22"), query("", "SELECT DealId FROM Deals LIMIT 1 OFFSET 1"));
    assertEquals(List.of("Bob"), query("", "SELECT [First Name] FROM Contacts WHERE [Last Name] LIKE 'b%'"));
    assertEquals(List.of("bob@example.com"), query("", "SELECT Value FROM ContactPropertiesHistory WHERE PropertyName = 'Email' AND VID = 2"));
    // One row per identity profile (a sub-repeat), paged like the contacts.
    assertEquals(List.of("1", "2", "3"), assertTimeoutPreemptively(java.time.Duration.ofSeconds(20),
        () -> query("", "SELECT ContactVID FROM ContactIdentityProfiles")));
    assertEquals(List.of(), query("", "SELECT Email FROM Owners WHERE LastName = 'Nobody'"));
    assertEquals(List.of("customer"), query(";UseDisplayNames=false;UseDropdownLabels=false", "SELECT lifecyclestage FROM Contacts WHERE vid = 1"));
    SQLException e = assertThrows(SQLException.class, () -> query(";SupportEnhancedSQL=false", "SELECT VID FROM Contacts WHERE [Last Name] LIKE 'b%'"));
    assertTrue(e.getMessage().contains("SupportEnhancedSQL"), e.getMessage());
  }

  @Test
  void handsTheWhereValuesToTheOperationAsInputs() throws Exception {
    assertEquals(List.of("alice@example.com"), query("", "SELECT Email FROM Contacts WHERE SearchTerms = 'alice'"));
    assertEquals(List.of("bob@example.com"), query("", "SELECT Email FROM Contacts WHERE SearchTerms LIKE '%bob%'"));
    assertEquals(List.of("1"), query("", "SELECT ListId FROM ContactLists WHERE IsDynamic = false"));
    assertEquals(List.of(), query("", "SELECT ListId FROM ContactLists WHERE IsDynamic = TRUE"));
    assertEquals(List.of("1"), query("", "SELECT VID FROM ContactsInList WHERE ListId = 1"));
    SQLException e = assertThrows(SQLException.class, () -> query("", "SELECT * FROM ContactsInList"));
    assertEquals("There are required filters for this table. Please specify 'ListId'.", e.getMessage());
  }

  @Test
  void narrowsThePropertiesToThoseOfThePropertiesFile(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
    Path file = Files.writeString(dir.resolve("contacts.txt"), "email, firstname\n");
    try (Connection c = connect(";ContactPropertiesFile=" + file); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT * FROM Contacts");
      List<String> labels = new ArrayList<String>();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) labels.add(rs.getMetaData().getColumnLabel(i));
      assertTrue(labels.contains("First Name") && !labels.contains("Last Name"), labels.toString());
    }
  }

  @Test
  void reportsAuthenticationAndTableErrors() {
    SQLException e = assertThrows(SQLException.class, () -> query(";ApiKey=", "SELECT Email FROM Owners"));
    assertTrue(e.getMessage().startsWith("All queries against HubSpot must be authenticated"), e.getMessage());
    e = assertThrows(SQLException.class, () -> query(";ApiKey=wrong", "SELECT Email FROM Owners"));
    assertEquals("The API key provided is invalid.", e.getMessage());
    e = assertThrows(SQLException.class, () -> query("", "SELECT * FROM Nope"));
    assertTrue(e.getMessage().contains("Nope"), e.getMessage());
  }
}
