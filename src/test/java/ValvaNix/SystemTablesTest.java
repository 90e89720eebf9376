package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The system tables (sys_*) and the JDBC metadata answered from them, against the API stand-in. */
class SystemTablesTest extends StandIn {
  @Test
  void listsTheTablesColumnsKeysPropertiesAndInformation() throws Exception {
    // containsAll is used rather than equality because the full table list is longer than the four
    // names checked; the list is printed on failure.
    List<String> tables = query("", "SELECT TableName FROM sys_tables");
    assertTrue(tables.containsAll(List.of("Contacts", "Deals", "Owners", "Workflows")), tables.toString());
    // With Tables=Owners,Deals only those two tables appear, and Deals comes before Owners even
    // though Owners is named first.
    assertEquals(List.of("Deals", "Owners"), query(";Tables=Owners,Deals", "SELECT TableName FROM sys_tables"));
    List<String> columns = query("", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Contacts'");
    assertTrue(columns.containsAll(List.of("VID", "Email", "Lifecycle Stage", "Associated Company ID")), columns.toString());
    // Contacts has exactly one key column, VID.
    assertEquals(List.of("VID"), query("", "SELECT ColumnName FROM sys_keycolumns WHERE TableName = 'Contacts'"));
    assertEquals(List.of("demo"), query("", "SELECT Value FROM sys_connection_props WHERE Name = 'Api Key'"));
    // Both properties are set in the suffix, yet their rows still come back with a NULL Value,
    // OAuth Client Secret first.
    assertEquals(List.of("OAuth Client Secret", "RTK"), query(";OAuthClientSecret=s3cret;RTK=k3y",
        "SELECT Name FROM sys_connection_props WHERE (Name = 'RTK' OR Name = 'OAuth Client Secret') AND Value IS NULL"));
    assertEquals(List.of("Gets the usage information for an operation."), query("", "SELECT Description FROM sys_procedures WHERE ProcedureName = 'getinfo'"));
    assertEquals(List.of("HubSpot"), query("", "SELECT CatalogName FROM sys_catalogs"));
    assertEquals(List.of("HubSpot"), query("", "SELECT SchemaName FROM sys_schemas"));
    // The supported operators come back as one comma-separated string.
    assertEquals(List.of("=, AND, OR"), query("", "SELECT VALUE FROM sys_sqlinfo WHERE NAME = 'SUPPORTED_OPERATORS'"));
    assertEquals(List.of("No licence"), query("", "SELECT License FROM sys_information"));
    // sys_identity has no rows for this connection.
    assertEquals(List.of(), query("", "SELECT Id FROM sys_identity"));
  }

  @Test
  void narrowsByExactNamesAndPatterns() throws Exception {
    // The pattern matches both names, with % covering "" and "Pipeline"; DESC puts DealStages
    // first because S sorts after P.
    assertEquals(List.of("DealStages", "DealPipelineStages"), query("", "SELECT TableName FROM sys_tables WHERE TableName LIKE 'Deal%Stages' ORDER BY TableName DESC"));
    assertEquals(List.of("Contacts", "Deals"), query("", "SELECT TableName FROM sys_tables WHERE TableName = 'Contacts' OR TableName = 'Deals'"));
    assertEquals(List.of("Contacts"), query("", "SELECT TableName FROM sys_tablesviews WHERE TableName = 'Contacts'"));
    assertEquals(List.of("First Name"), query("", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Contacts' AND ColumnName LIKE 'First%'"));
    // IsKey is compared as the string 'true'.
    assertEquals(List.of("OwnerId"), query("", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Owners' AND IsKey = 'true'"));
    // A catalog other than HubSpot, or export-type foreign keys on the next line, yield no rows
    // rather than an error.
    assertEquals(List.of(), query("", "SELECT TableName FROM sys_tables WHERE CatalogName = 'Other'"));
    assertEquals(List.of(), query("", "SELECT ForeignKeyType FROM sys_foreignkeys WHERE ForeignKeyType = 'FOREIGNKEY_TYPE_EXPORT'"));
  }

  @Test
  void refusesAnythingButSelectAndUnknownTables() throws Exception {
    // Each write statement on a system table fails before it runs, with SQLState "400" and the
    // same message.
    for (String sql : List.of("DELETE FROM sys_tables WHERE TableName = 'Contacts'", "UPDATE sys_tables SET Description = 'x'",
        "INSERT INTO sys_tables (TableName) VALUES ('x')")) {
      SQLException e = assertThrows(SQLException.class, () -> query("", sql));
      assertEquals("Only SELECT queries can be executed on metadata tables.", e.getMessage());
      assertEquals("400", e.getSQLState());
    }
    // An unknown sys_ table is named in the error.
    SQLException e = assertThrows(SQLException.class, () -> query("", "SELECT * FROM sys_nothing"));
    assertEquals("The table [sys_nothing] does not exist.", e.getMessage());
  }

  @Test
  void answersDatabaseMetaDataFromTheSystemTables() throws Exception {
    try (Connection c = connect("")) {
      DatabaseMetaData md = c.getMetaData();
      // Catalog HubSpot and type TABLE match Owners; the same pattern with type VIEW on the next
      // line finds nothing.
      assertEquals(List.of("Owners"), column(md.getTables("HubSpot", null, "Own%", new String[] { "TABLE" }), "TABLE_NAME"));
      assertEquals(List.of(), column(md.getTables(null, null, "Own%", new String[] { "VIEW" }), "TABLE_NAME"));
      // Columns come in table order: VID at position 1, not nullable as the key, then the second
      // column, which is nullable.
      ResultSet rs = md.getColumns("HubSpot", null, "Contacts", "%");
      assertTrue(rs.next());
      assertEquals("VID", rs.getString("COLUMN_NAME"));
      assertEquals(1, rs.getInt("ORDINAL_POSITION"));
      assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
      assertTrue(rs.next());
      assertEquals(2, rs.getInt("ORDINAL_POSITION"));
      assertEquals("YES", rs.getString("IS_NULLABLE"));
      // A null catalog and schema still find Deals' key column, DealId.
      assertEquals(List.of("DealId"), column(md.getPrimaryKeys(null, null, "Deals"), "COLUMN_NAME"));
      assertEquals(List.of("HubSpot"), column(md.getSchemas(), "TABLE_SCHEM"));
    }
  }
}
