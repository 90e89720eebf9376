/*
 * Exercises the driver end to end against the local API server seeded from stubs/data/seed.json.
 * The first test reads the table list from DatabaseMetaData, runs one SELECT per table and
 * collects every failure or empty result, so a single run reports all broken tables at once. The
 * second replays writes in a fixed order on one connection, each followed by a SELECT whose first
 * column, joined by commas, must show the change. Later entries depend on earlier ones, so the
 * order of the list matters; StandIn gives each test a fresh server, so the writes do not reach
 * other tests.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Every table the driver lists, and every write route of the write operations, against the API stand-in. */
class StandInRoutesTest extends StandIn {
  /**
   * The GUID of the seeded form that the reads name Contact us, already quoted as an SQL text
   * literal, for FormFields and for the Forms update and delete.
   */
  static final String FORM = "'3e1f6f0a-7b3c-4f2e-9a51-2c1d0f6b8e41'";

  @Test
  void everyTableAnswersASelectWithRows() throws Exception {
    // The filter or dimension column a table's description asks for; the analytics reports' day in the seed.
    Map<String, String> needs = Map.of("ContactsInList", "* FROM ContactsInList WHERE ListId = 1",
        "CRMAssociations", "* FROM CRMAssociations WHERE FromObjectId = 1 AND DefinitionId = 4",
        "EmailSubscriptions", "* FROM EmailSubscriptions WHERE Email = 'alice@example.com'",
        "FormFields", "* FROM FormFields WHERE FormGuid = " + FORM,
        "AnalyticsBreakdowns", "Sources, Visits FROM AnalyticsBreakdowns",
        "AnalyticsContents", "StandardPages, RawViews FROM AnalyticsContents");
    // Every table name, and one line per table that failed, with its reason.
    List<String> tables = new ArrayList<String>(), failed = new ArrayList<String>();
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      // % matches every table name, and the null arguments leave catalog, schema and table types
      // unrestricted.
      ResultSet rs = c.getMetaData().getTables(null, null, "%", null);
      while (rs.next()) tables.add(rs.getString("TABLE_NAME"));
      for (String table : tables) {
        // Tables whose names start with Analytics also get a StartDate filter, appended to their
        // needs entry or to the default query.
        String day = table.startsWith("Analytics") ? " WHERE StartDate = '2024-03-01'" : "";
        // SELECT * FROM the table is used unless needs holds a query for it.
        try (ResultSet rows = s.executeQuery("SELECT " + needs.getOrDefault(table, "* FROM " + table) + day)) {
          // Only the presence of a first row is checked.
          if (!rows.next()) failed.add(table + ": no rows");
        } catch (Exception e) {
          failed.add(table + ": " + e.getMessage());
        }
      }
    }
    // Exactly 62 tables; on failure, the message lists them.
    assertEquals(62, tables.size(), tables.toString());
    // Comparing against an empty list shows every failure in the message at once.
    assertEquals(List.of(), failed);
  }

  @Test
  void everyWriteRouteChangesWhatALaterSelectShows() throws Exception {
    // Each expected text is the SELECT's first column joined by commas in row order, so an empty
    // string means no rows.
    List<String[]> writes = new ArrayList<String[]>(List.of(new String[][] {
        // statement, then a SELECT and the values of its first column after it
        {"INSERT INTO Settings (Name, Value) VALUES ('theme', 'dark')", "SELECT Value FROM Settings WHERE Name = 'theme'", "dark"},
        {"UPDATE Settings SET Value = 'light' WHERE Name = 'theme'", "SELECT Value FROM Settings WHERE Name = 'theme'", "light"},
        {"DELETE FROM Settings WHERE Name = 'sync-enabled'", "SELECT Name FROM Settings", "theme"},
        {"INSERT INTO MarketingEmails (Name, Subject) VALUES ('April', 'Spring')", "SELECT Subject FROM MarketingEmails WHERE Name = 'April'", "Spring"},
        {"UPDATE MarketingEmails SET Subject = 'Summer' WHERE Id = 212", "SELECT Subject FROM MarketingEmails WHERE Name = 'April'", "Summer"},
        {"DELETE FROM MarketingEmails WHERE Id = 211", "SELECT Id FROM MarketingEmails", "212"},
        {"INSERT INTO Forms (Name, SubmitText) VALUES ('Sign up', 'Go')", "SELECT SubmitText FROM Forms WHERE Name = 'Sign up'", "Go"},
        {"UPDATE Forms SET SubmitText = 'Send' WHERE GUID = " + FORM, "SELECT SubmitText FROM Forms WHERE Name = 'Contact us'", "Send"},
        {"DELETE FROM Forms WHERE GUID = " + FORM, "SELECT Name FROM Forms", "Sign up"},
        {"INSERT INTO ContactLists (Name, IsDynamic) VALUES ('Prospects', false)", "SELECT Name FROM ContactLists WHERE ListId = 2", "Prospects"},
        {"UPDATE ContactLists SET Name = 'Leads' WHERE ListId = 2", "SELECT Name FROM ContactLists WHERE ListId = 2", "Leads"},
        {"DELETE FROM ContactLists WHERE ListId = 1", "SELECT Name FROM ContactLists", "Leads"},
        {"INSERT INTO Workflows (Name, Type) VALUES ('Nurture', 'DRIP_DELAY')", "SELECT Name FROM Workflows", "Welcome,Nurture"},
        {"DELETE FROM Workflows WHERE Id = 81", "SELECT Name FROM Workflows", "Nurture"},
        {"INSERT INTO SocialMediaMessages (ChannelGuid, ContentBody) VALUES ('7a6b3c5e-0b1a-4e6d-8f9e-0c1d2e3f4a5b', 'Hello')",
            "SELECT ContentBody FROM SocialMediaMessages", "We launched!,Hello"},
        {"DELETE FROM SocialMediaMessages WHERE MessageGuid = 'b1c2d3e4-0000-4000-8000-000000000001'", "SELECT ContentBody FROM SocialMediaMessages", "Hello"},
        {"INSERT INTO DealAssociations (DealId, AssociatedId, AssociationType) VALUES (22, 2, 'CONTACT')",
            "SELECT AssociatedId FROM DealAssociations WHERE DealId = 22", "2"},
        {"DELETE FROM DealAssociations WHERE DealId = 21 AND AssociatedId = 11 AND AssociationType = 'COMPANY'",
            "SELECT AssociatedId FROM DealAssociations WHERE DealId = 21", "1"},
        {"INSERT INTO CRMAssociations (FromObjectId, ToObjectId, Category, DefinitionId) VALUES (1, 22, 'HUBSPOT_DEFINED', 4)",
            "SELECT ToObjectId FROM CRMAssociations WHERE FromObjectId = 1 AND DefinitionId = 4", "21,22"},
        {"DELETE FROM CRMAssociations WHERE FromObjectId = 1 AND ToObjectId = 21 AND Category = 'HUBSPOT_DEFINED' AND DefinitionId = 4",
            "SELECT ToObjectId FROM CRMAssociations WHERE FromObjectId = 1 AND DefinitionId = 4", "22"},
        {"INSERT INTO EcommerceSettings (SettingType, PropertyName, DataType, TargetHubspotProperty) VALUES ('DEAL', 'stage', 'STRING', 'dealstage')",
            "SELECT PropertyName FROM EcommerceSettings WHERE SettingType = 'DEAL'", "stage"},
        {"UPDATE Engagements SET Body = 'Signed.' WHERE Id = 71", "SELECT Body FROM Engagements", "Signed."},
        {"DELETE FROM Engagements WHERE Id = 71", "SELECT Body FROM Engagements", ""},
        {"UPDATE EmailSubscriptions SET IsSubscribed = false WHERE Email = 'alice@example.com' AND SubscriptionId = 91",
            "SELECT IsSubscribed FROM EmailSubscriptions WHERE Email = 'alice@example.com'", "false"}}));
    // The same insert, update and delete are run on each of the four property group tables.
    for (String group : List.of("ContactPropertyGroups", "CompanyPropertyGroups", "DealPropertyGroups", "TicketPropertyGroups")) {
      String read = "SELECT DisplayName FROM " + group + " WHERE Name = 'extras'";
      writes.add(new String[] {"INSERT INTO " + group + " (Name, DisplayName) VALUES ('extras', 'Extras')", read, "Extras"});
      writes.add(new String[] {"UPDATE " + group + " SET DisplayName = 'More' WHERE Name = 'extras'", read, "More"});
      // After the delete, COUNT(*) must come back as 1.
      writes.add(new String[] {"DELETE FROM " + group + " WHERE Name = 'extras'", "SELECT COUNT(*) FROM " + group, "1"});
    }
    // One connection and statement serve every write in order, so each write sees the state the
    // earlier ones left.
    try (Connection c = connect(""); Statement s = c.createStatement()) {
      for (String[] write : writes) {
        // executeUpdate must report exactly one affected row for every write, inserts included.
        assertEquals(1, s.executeUpdate(write[0]), write[0]);
        // query opens a new connection for each read, and the statement is used as the failure
        // message.
        assertEquals(write[2], String.join(",", query("", write[1])), write[0]);
      }
    }
  }
}
