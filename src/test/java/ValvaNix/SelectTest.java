/*
 * Runs SELECT queries through the JDBC driver against the server that StandIn starts and compares
 * the results as lists of strings. It covers reading each seeded table, with contacts spread
 * across pages, and the parts the driver finishes in memory: ORDER BY, LIMIT, OFFSET, LIKE and
 * filters on plain columns. It also covers WHERE values passed to the API as inputs, IN lists,
 * connection properties that change column names or the column set, and authentication and table
 * errors. query and column come from StandIn; JoinTest.rows is reused where several columns are
 * compared.
 */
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
      // The three contacts span two pages, so the email list shows that the second page is fetched
      // and appended in order.
      ResultSet rs = s.executeQuery("SELECT * FROM Contacts");
      List<String> labels = new ArrayList<String>();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) labels.add(rs.getMetaData().getColumnLabel(i));
      // Labels are display names with spaces, and only these four are required among them.
      assertTrue(labels.containsAll(List.of("VID", "Email", "First Name", "Lifecycle Stage")), labels.toString());
      assertEquals(List.of("alice@example.com", "bob@example.com", "carol@example.com"), column(rs, "Email"));
      // Brackets allow the space in Lifecycle Stage; the bound 2 selects the one contact with VID
      // 2.
      try (PreparedStatement p = c.prepareStatement("SELECT Email, [Lifecycle Stage] FROM Contacts WHERE VID = ?")) {
        p.setInt(1, 2);
        rs = p.executeQuery();
        assertTrue(rs.next());
        assertEquals("bob@example.com", rs.getString(1));
        assertEquals("Lead", rs.getString(2));
        assertFalse(rs.next());
      }
    }
    // An IN list on a plain column keeps the matching rows in VID order.
    assertEquals(List.of("1", "3"), query("", "SELECT VID FROM Contacts WHERE Email IN ('alice@example.com', 'carol@example.com')"));
    assertEquals(List.of("Acme Corp", "Globex"), query("", "SELECT Name FROM Companies"));
    assertEquals(List.of("Acme renewal", "Globex pilot"), query("", "SELECT [Deal Name] FROM Deals"));
    assertEquals(List.of("Cannot log in"), query("", "SELECT [Ticket name] FROM Tickets"));
    assertEquals(List.of("olivia@example.com"), query("", "SELECT Email FROM Owners"));
    assertEquals(List.of("Support plan"), query("", "SELECT Name FROM Products"));
  }

  @Test
  void finishesInMemoryWhatTheApiCannotDo() throws Exception {
    // Descending email order puts VID 3 before 2 before 1, and LIMIT 2 cuts after two rows.
    assertEquals(List.of("3", "2"), query("", "SELECT VID FROM Contacts ORDER BY Email DESC LIMIT 2"));
    assertEquals(List.of("1"), query("", "SELECT VID FROM Contacts LIMIT 1"));
    // OFFSET 1 skips VID 1, and LIMIT 5 is more than the two rows left.
    assertEquals(List.of("2", "3"), query("", "SELECT VID FROM Contacts LIMIT 5 OFFSET 1"));
    assertEquals(List.of("22"), query("", "SELECT DealId FROM Deals LIMIT 1 OFFSET 1"));
    // LIMIT 3 is only an upper bound; one message passes the Status filter.
    assertEquals(List.of("b1c2d3e4-0000-4000-8000-000000000001"), query("", "SELECT MessageGuid FROM SocialMediaMessages WHERE Status = 'SUCCESS' LIMIT 3"));
    assertEquals(List.of("Bob"), query("", "SELECT [First Name] FROM Contacts WHERE [Last Name] LIKE 'b%'"));
    assertEquals(List.of("bob@example.com"), query("", "SELECT Value FROM ContactPropertiesHistory WHERE PropertyName = 'Email' AND VID = 2"));
    // One row per identity profile (a sub-repeat), paged like the contacts.
    assertEquals(List.of("1", "2", "3"), assertTimeoutPreemptively(java.time.Duration.ofSeconds(20),
        () -> query("", "SELECT ContactVID FROM ContactIdentityProfiles")));
    // A filter that matches nothing gives an empty list, not an error.
    assertEquals(List.of(), query("", "SELECT Email FROM Owners WHERE LastName = 'Nobody'"));
    assertEquals(List.of(), query("", "SELECT Name FROM Pages WHERE HtmlTitle = 'Nobody'"));
    assertEquals(List.of(), query("", "SELECT Name FROM Products WHERE Description = 'Nobody'"));
    // With both properties false, columns take their API names and the stored value comes back, so
    // lower-case names work.
    assertEquals(List.of("customer"), query(";UseDisplayNames=false;UseDropdownLabels=false", "SELECT lifecyclestage FROM Contacts WHERE vid = 1"));
    // With enhanced SQL off, the LIKE filter is refused, and the message names the property.
    SQLException e = assertThrows(SQLException.class, () -> query(";SupportEnhancedSQL=false", "SELECT VID FROM Contacts WHERE [Last Name] LIKE 'b%'"));
    assertTrue(e.getMessage().contains("SupportEnhancedSQL"), e.getMessage());
  }

  @Test
  void handsTheWhereValuesToTheOperationAsInputs() throws Exception {
    // SearchTerms is given to the operation as an input; both the = form and the LIKE form select
    // one contact.
    assertEquals(List.of("alice@example.com"), query("", "SELECT Email FROM Contacts WHERE SearchTerms = 'alice'"));
    assertEquals(List.of("bob@example.com"), query("", "SELECT Email FROM Contacts WHERE SearchTerms LIKE '%bob%'"));
    // Boolean literals are accepted in either case; only list 1 is not dynamic.
    assertEquals(List.of("1"), query("", "SELECT ListId FROM ContactLists WHERE IsDynamic = false"));
    assertEquals(List.of(), query("", "SELECT ListId FROM ContactLists WHERE IsDynamic = TRUE"));
    assertEquals(List.of("1"), query("", "SELECT VID FROM ContactsInList WHERE ListId = 1"));
    SQLException e = assertThrows(SQLException.class, () -> query("", "SELECT * FROM ContactsInList"));
    // Without ListId, the query is refused and the message names the required filter.
    assertEquals("There are required filters for this table. Please specify 'ListId'.", e.getMessage());
  }

  @Test
  void eachFilterGivesTheRowsThatTheUnfilteredTableHolds() throws Exception {
    // LocalDate prints as year-month-day, and midnight is added to it; both companies count as
    // modified since then.
    String yesterday = java.time.LocalDate.now().minusDays(1) + " 00:00:00";
    assertEquals(List.of("11", "12"), query("", "SELECT CompanyId FROM Companies WHERE [Last Modified Date] >= '" + yesterday + "'"));
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // The rows added here stay on the server for the queries that follow in this test: list 2,
      // with VID 2 in it.
      s.executeUpdate("INSERT INTO ContactLists (Name) VALUES ('Second')");
      s.executeUpdate("INSERT INTO ContactsInList (ListId, VID) VALUES (2, 2)");
      // IN on a column that is only the request's input: a request per value; on the others, in memory.
      assertEquals(List.of("2|2", "1|1"), JoinTest.rows(s.executeQuery("SELECT VID, ListId FROM Contacts WHERE ListId IN (2, 1)")));
      // List 999 gives no row, and the rest come back in VID order despite the order of the IN
      // list.
      assertEquals(List.of("1|1", "2|2"), JoinTest.rows(s.executeQuery("SELECT VID, ListId FROM ContactListMemberships WHERE ListId IN (999, 1, 2)")));
      // Company ids come back as doubles, hence 11.0, and the rows stay in VID order.
      assertEquals(List.of("1|11.0", "2|11.0", "3|12.0"), JoinTest.rows(s.executeQuery("SELECT VID, [Associated Company ID] FROM Contacts WHERE [Associated Company ID] IN (12, 11)")));
      // App 999 gives no row.
      assertEquals(List.of("113|sku-9"), JoinTest.rows(s.executeQuery("SELECT AppId, IntegratorObjectId FROM EcommerceSyncErrors WHERE AppId IN (113, 999)")));
      assertEquals(List.of("1|alice@example.com|1|true"), JoinTest.rows(s.executeQuery("SELECT VID, Email, ListId, IsMember FROM ContactListMemberships WHERE VID = 1")));
      assertEquals(List.of("1|alice@example.com", "2|bob@example.com"),
          JoinTest.rows(s.executeQuery("SELECT VID, Value FROM ContactPropertiesHistory WHERE VID IN (1, 2) AND PropertyName = 'Email'")));
      // Compared as a set, because several properties in the group can give the same row; in every
      // one both columns are null.
      assertEquals(java.util.Set.of("null|null"), new java.util.HashSet<String>(
          JoinTest.rows(s.executeQuery("SELECT DisplayOrder, HubspotDefined FROM ContactProperties WHERE GroupName = 'contactinformation'"))));
      // The aggregate column holds a contact's identity profiles as one string that includes the
      // email.
      ResultSet rs = s.executeQuery("SELECT IdentityProfilesAggregate FROM Contacts WHERE [Associated Company ID] = 11");
      assertTrue(rs.next() && rs.getString(1).contains("alice@example.com"));
    }
    assertEquals(List.of("1"), query("", "SELECT ContactVID FROM ContactFormSubmissions WHERE ContactVID IN (1, 999)"));
    assertEquals(List.of("1", "2", "3"), query("", "SELECT ContactVID FROM ContactIdentityProfiles WHERE IdentityType = 'EMAIL'"));
    assertEquals(List.of("https://www.example.com/"), query("", "SELECT Sources FROM AnalyticsBreakdowns WHERE FirstDrilldown = 'direct' AND StartDate = '2024-03-01'"));
    // Each filter below matches nothing in the seeded data and must give an empty list; the query
    // text is shown if it does not.
    for (String none : List.of("* FROM ContactFormSubmissions WHERE FormId = 'x'", "* FROM MarketingEmails WHERE Campaign = 'x'", "* FROM Tasks WHERE CampaignGuid = 'x'",
        "* FROM EmailCampaignEvents WHERE CampaignId = 999", "* FROM EmailCampaignEvents WHERE Type = 'CLICK'", "* FROM Comments WHERE Comment LIKE '%zzz%'",
        "* FROM SocialMediaMessages WHERE TriggerAt >= '2025-01-01 00:00:00'", "* FROM EmailCampaigns WHERE LastUpdatedTime >= '2025-01-01 00:00:00'",
        "* FROM EmailCampaignEvents WHERE CreatedAt >= '2025-01-01 00:00:00'", "Sources FROM AnalyticsBreakdowns WHERE StartDate = '2025-01-01'")) {
      assertEquals(List.of(), query("", "SELECT " + none), none);
    }
  }

  @Test
  void narrowsThePropertiesToThoseOfThePropertiesFile(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
    // The file lists API names separated by commas; the columns then include First Name but not
    // Last Name.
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
    // An empty ApiKey is refused as unauthenticated, a wrong one as invalid, and an unknown table
    // gets a message that names it.
    SQLException e = assertThrows(SQLException.class, () -> query(";ApiKey=", "SELECT Email FROM Owners"));
    assertTrue(e.getMessage().startsWith("All queries against HubSpot must be authenticated"), e.getMessage());
    e = assertThrows(SQLException.class, () -> query(";ApiKey=wrong", "SELECT Email FROM Owners"));
    assertEquals("The API key provided is invalid.", e.getMessage());
    e = assertThrows(SQLException.class, () -> query("", "SELECT * FROM Nope"));
    assertTrue(e.getMessage().contains("Nope"), e.getMessage());
  }
}
