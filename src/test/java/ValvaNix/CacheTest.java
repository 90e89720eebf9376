package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AutoCache and Offline: SELECT results merged into an embedded Derby database, and answered from it. */
class CacheTest extends StandIn {
  static {
    // Set before any Derby use so Derby writes its log under target, not the working directory.
    System.setProperty("derby.stream.error.file", "target/derby.log");
  }

  @Test
  void mergesSelectedRowsIntoDerbyAndAnswersFromThemOffline(@TempDir Path dir) throws Exception {
    // Every AutoCache query reuses this suffix, so all of them merge into one cache directory.
    String cache = ";AutoCache=true;CacheLocation=" + dir;
    try (Connection c = connect(cache); Statement s = c.createStatement()) {
      assertEquals(List.of("alice@example.com", "bob@example.com", "carol@example.com"), column(s.executeQuery("SELECT * FROM Contacts"), "Email"));
    }
    assertEquals(List.of("1 alice@example.com Alice", "2 bob@example.com Bob", "3 carol@example.com Carol"), cached(dir));
    JSONObject bob = server.objects.get("contacts").get("2").getJSONObject("properties");
    bob.put("email", "robert@example.com");
    query(cache, "SELECT * FROM Contacts");
    assertEquals(List.of("1 alice@example.com Alice", "2 robert@example.com Bob", "3 carol@example.com Carol"), cached(dir));
    // Only the columns a query asks for are written; the others keep their cached values.
    bob.put("email", "rob@example.com").put("firstname", "Rob");
    query(cache, "SELECT VID, [First Name] FROM Contacts WHERE VID = '2'");
    assertEquals(List.of("1 alice@example.com Alice", "2 robert@example.com Rob", "3 carol@example.com Carol"), cached(dir));
    // Without a key among the columns asked for, rows cannot be matched and are not cached.
    bob.put("firstname", "Bobby");
    query(cache, "SELECT [First Name] FROM Contacts");
    assertEquals("2 robert@example.com Rob", cached(dir).get(1));

    // From here on, results can only come from the Derby cache.
    server.stop();
    try (Connection c = connect(";Offline=true;CacheLocation=" + dir); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT * FROM Contacts");
      assertEquals(List.of("alice@example.com", "robert@example.com", "carol@example.com"), column(rs, "Email"));
      rs = s.executeQuery("SELECT [First Name], [Create Date] FROM Contacts WHERE Email LIKE 'rob%' ORDER BY VID");
      assertTrue(rs.next());
      assertEquals("Rob", rs.getString(1));
      assertEquals(1706781600000L, rs.getTimestamp(2).getTime());
      assertFalse(rs.next());
    }
    // Companies was never queried with AutoCache, so Offline finds no table, and the error names
    // it.
    SQLException e = assertThrows(SQLException.class, () -> query(";Offline=true;CacheLocation=" + dir, "SELECT Name FROM Companies"));
    assertTrue(e.getMessage().contains("Companies"), e.getMessage());
  }

  /** VID, Email and First Name of the cached contacts, straight from the Derby database. */
  private static List<String> cached(Path dir) throws SQLException {
    List<String> rows = new ArrayList<String>();
    // The cache is the Derby database HubSpot inside CacheLocation; names are quoted because they
    // keep mixed case and spaces.
    try (Connection db = DriverManager.getConnection("jdbc:derby:" + dir.resolve("HubSpot")); Statement s = db.createStatement()) {
      ResultSet rs = s.executeQuery("SELECT \"VID\", \"Email\", \"First Name\" FROM \"Contacts\" ORDER BY \"VID\"");
      while (rs.next()) rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
    }
    return rows;
  }

  @Test
  void derbyDialectKeepsIdentityKeysAndTurnsLongTextIntoClob() throws Exception {
    DerbyDialect dialect = new DerbyDialect();
    CommandContext create = new CommandContext();
    create.statement = new TableDefinition("Notes");
    ColumnDef id = new ColumnDef("Id", "INTEGER", true);
    id.autoIncrement = "identity";
    // 40000 characters exceed Derby's VARCHAR maximum of 32672, so the insert below works only if
    // the long type became a large-object type.
    create.getTableDefinition().getColumns().addAll(List.of(id, new ColumnDef("Body", dialect.getVarcharType(true, 40000), false)));
    try (Connection db = dialect.connect("jdbc:derby:memory:dialect;create=true", getClass().getClassLoader()); Statement s = db.createStatement()) {
      // For a TableDefinition statement buildSelectSql yields CREATE TABLE; the key lookup and the
      // insert without Id show the identity column is the generated key.
      s.execute(dialect.buildSelectSql(create));
      ResultSet keys = db.getMetaData().getPrimaryKeys(null, null, "Notes");
      assertTrue(keys.next());
      assertEquals("Id", keys.getString("COLUMN_NAME"));
      PreparedStatement insert = db.prepareStatement("INSERT INTO \"Notes\" (\"Body\") VALUES (?)");
      insert.setString(1, "x".repeat(40000));
      assertEquals(1, insert.executeUpdate());
    }
    // An identity column that is not the primary key is refused with code 406.
    id.primaryKey = false;
    assertEquals("406", assertThrows(MetadataException.class, () -> dialect.buildSelectSql(create)).getCode());
    id.primaryKey = true;
    // A second key column beside the identity key is refused with code 409.
    create.getTableDefinition().getColumns().get(1).primaryKey = true;
    assertEquals("409", assertThrows(MetadataException.class, () -> dialect.buildSelectSql(create)).getCode());
  }
}
