/*
 * Checks how HubSpotConnection parses its URL: property names are matched in any case, unknown
 * names are rejected, and quoted values are read whole. Defaults fill unset properties, and a
 * prefix other than jdbc:hubspot: is refused.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

class ConnectTest {
  @Test
  void connectsWithNamesInAnyCaseAndRefusesUnknownOnes() throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:hubspot:apikey=x;url=http://localhost:1")) {
      assertFalse(c.isClosed());
      assertEquals("HubSpot", c.getMetaData().getDatabaseProductName());
    }
    // The unknown property Foo fails the connection, and the message names it.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:hubspot:ApiKey=x;Foo=1"));
    assertTrue(e.getMessage().contains("Foo"), e.getMessage());
  }

  @Test
  void readsTheTableDefaultsAndQuotedValues() throws Exception {
    // The quotes keep the semicolon inside the value instead of ending the property there.
    HubSpotConnection c = new HubSpotConnection("jdbc:hubspot:APIKEY=\"a;b\";UseSimpleNames=true", null);
    assertEquals("a;b", c.getProperty("ApiKey"));
    assertTrue(c.getBooleanProperty("usesimplenames", false));
    // UseDisplayNames is not in the URL, so this value comes from the table defaults.
    assertEquals("True", c.getProperty("UseDisplayNames"));
    assertTrue(c.getBooleanProperty("SupportEnhancedSQL", false));
    assertThrows(MetadataException.class, () -> new HubSpotConnection("odbc:hubspot:ApiKey=x", null));
  }
}
