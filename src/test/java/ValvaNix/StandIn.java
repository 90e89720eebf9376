package ValvaNix;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A fresh API stand-in for each test, seeded from stubs/data/seed.json, and a driver URL that reaches it. */
abstract class StandIn {
  HubSpotApiServer server;
  String url;

  @BeforeEach
  void startStandIn() throws Exception {
    // Port 0 takes a free port, read back through getPort. Reseeding before each test keeps one
    // test's writes out of the next.
    server = new HubSpotApiServer(0, new JSONObject(Files.readString(Paths.get("stubs/data/seed.json"))));
    url = "jdbc:hubspot:ApiKey=demo;URL=http://localhost:" + server.getPort();
  }

  @AfterEach
  void stopStandIn() {
    // Stopping after each test frees the port and server before the next one starts.
    server.stop();
  }

  Connection connect(String properties) throws SQLException {
    // Properties are appended as-is, so they must start with ';' or be empty.
    return DriverManager.getConnection(url + properties);
  }

  static List<String> column(ResultSet rs, String column) throws SQLException {
    List<String> values = new ArrayList<String>();
    while (rs.next()) values.add(rs.getString(column));
    return values;
  }

  /** The first column of a query's rows, with extra connection properties. */
  List<String> query(String properties, String sql) throws SQLException {
    try (Connection c = connect(properties); Statement s = c.createStatement()) {
      ResultSet rs = s.executeQuery(sql);
      // Reads by the first column's label so that aliased or computed columns still work.
      return column(rs, rs.getMetaData().getColumnLabel(1));
    }
  }
}
