package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through the driver against the API stand-in, seeded from stubs/data/seed.json. */
class WriteTest extends StandIn {
  /** Runs a statement with its parameters; returns the update count, then the generated rows' values of a column. */
  static List<Object> write(Connection c, String sql, String keyColumn, Object... params) throws SQLException {
    try (PreparedStatement p = c.prepareStatement(sql)) {
      // JDBC parameters are numbered from 1, so params[0] binds the first ?.
      for (int i = 0; i < params.length; i++) p.setObject(i + 1, params[i]);
      // The update count goes first so that a single assertEquals can check count and keys
      // together, e.g. [1, "4"].
      List<Object> result = new java.util.ArrayList<Object>(List.of(p.executeUpdate()));
      // With keyColumn null no generated keys are read, as for the ContactsInList rows.
      if (keyColumn != null) result.addAll(column(p.getGeneratedKeys(), keyColumn));
      return result;
    }
  }

  @Test
  void insertsReportOneRowAndReturnTheNewObject() throws Exception {
    try (Connection c = connect("")) {
      assertEquals(List.of(1, "4"), write(c, "INSERT INTO Contacts (Email, [First Name]) VALUES (?, ?)", "VID", "dan@example.com", "Dan"));
      assertEquals(List.of(1, "13"), write(c, "INSERT INTO Companies (Name, City) VALUES (?, ?)", "CompanyId", "Initech", "Austin"));
      assertEquals(List.of(1, "23"), write(c, "INSERT INTO Deals ([Deal Name], AssociatedVids) VALUES (?, ?)", "DealId", "Initech deal", "1,2"));
      assertEquals(List.of(1), write(c, "INSERT INTO ContactsInList (ListId, VID) VALUES (?, ?)", null, 1, 3));
      assertEquals(List.of(1, "42"), write(c, "INSERT INTO Products (Name, Price) VALUES (?, ?)", "Id", "Widget", 9.5));
      // A contact property's key is its name, which must begin with a lowercase letter (see the
      // refusal test below).
      assertEquals(List.of(1, "favcolor"), write(c, "INSERT INTO ContactProperties (Name, Label, GroupName, Type, FieldType) VALUES (?, ?, ?, ?, ?)",
          "Name", "favcolor", "Favourite Colour", "contactinformation", "string", "text"));
    }
    // A separate query connection reads back what the writes stored.
    assertEquals(List.of("Dan"), query("", "SELECT [First Name] FROM Contacts WHERE Email = 'dan@example.com'"));
    assertEquals(List.of("Austin"), query("", "SELECT City FROM Companies WHERE CompanyId = 13"));
    assertEquals(List.of("1,2"), query("", "SELECT AssociatedVids FROM Deals WHERE DealId = 23"));
    // List 1 now holds vid 1 and the added vid 3, in vid order.
    assertEquals(List.of("1", "3"), query("", "SELECT VID FROM ContactsInList WHERE ListId = 1"));
    // The price is stored as a string, so 9.5 reads back as "9.5".
    assertEquals(List.of("9.5"), query("", "SELECT Price FROM Products WHERE Id = 42"));
    assertEquals(List.of("Favourite Colour"), query("", "SELECT Label FROM ContactProperties WHERE Name = 'favcolor'"));
  }

  @Test
  void updatesChangeWhatALaterSelectShows() throws Exception {
    try (Connection c = connect("")) {
      assertEquals(List.of(1), write(c, "UPDATE Companies SET Name = ? WHERE CompanyId = ?", null, "Initrode", 11));
      assertEquals(List.of(1), write(c, "UPDATE ContactProperties SET Label = ? WHERE Name = ?", null, "E-mail", "email"));
      assertEquals(List.of(1), write(c, "UPDATE Contacts SET [Last Name] = ? WHERE VID = ?", null, "Doe", 2));
    }
    assertEquals(List.of("Initrode", "Globex"), query("", "SELECT Name FROM Companies"));
    assertEquals(List.of("E-mail"), query("", "SELECT Label FROM ContactProperties WHERE Name = 'email'"));
    assertEquals(List.of("Doe"), query("", "SELECT [Last Name] FROM Contacts WHERE VID = 2"));
  }

  @Test
  void deletesRemoveTheObjectOrTheListMembership() throws Exception {
    try (Connection c = connect("")) {
      // Gadget becomes product 42, so the IN below covers two products; the next line gives
      // ContactsInList a vid 3 row to remove.
      write(c, "INSERT INTO Products (Name) VALUES (?)", null, "Gadget");
      write(c, "INSERT INTO ContactsInList (ListId, VID) VALUES (?, ?)", null, 1, 3);
      assertEquals(List.of(1), write(c, "DELETE FROM Deals WHERE DealId = ?", null, 21));
      // Two ids go to the batch route in one request: the single-id route would find no object "41,42".
      assertEquals(List.of(1), write(c, "DELETE FROM Products WHERE Id IN (?, ?)", null, 41, 42));
      // Both conditions are needed, since the list id and the vid together name the membership.
      assertEquals(List.of(1), write(c, "DELETE FROM ContactsInList WHERE ListId = ? AND VID = ?", null, 1, 3));
    }
    assertEquals(List.of("22"), query("", "SELECT DealId FROM Deals"));
    assertEquals(List.of(), query("", "SELECT Id FROM Products"));
    assertEquals(List.of("1"), query("", "SELECT VID FROM ContactsInList WHERE ListId = 1"));
    // Deleting the membership leaves contact 3 itself in place.
    assertEquals(List.of("3"), query("", "SELECT VID FROM Contacts WHERE VID = 3"));
  }

  @Test
  void refusesWhatTheOperationsRefuse() throws Exception {
    try (Connection c = connect("")) {
      SQLException e = assertThrows(SQLException.class,
          () -> write(c, "INSERT INTO ContactProperties (Name, Label) VALUES (?, ?)", null, "FavColor", "Favourite Colour"));
      assertTrue(e.getMessage().startsWith("The property Name must begin with a lowercase character"), e.getMessage());
      // Changing VID in ContactsInList is refused rather than moving the membership to another
      // contact.
      e = assertThrows(SQLException.class, () -> write(c, "UPDATE ContactsInList SET VID = ? WHERE ListId = ?", null, 2, 1));
      assertTrue(e.getMessage().startsWith("Contacts may not be updated from the ContactsInList table."), e.getMessage());
      // Only column = value and column IN (...) joined by AND become inputs; OR would lose a value.
      e = assertThrows(SQLException.class, () -> write(c, "DELETE FROM Deals WHERE DealId = ? OR DealId = ?", null, 21, 22));
      assertTrue(e.getMessage().contains("joined by AND"), e.getMessage());
      e = assertThrows(SQLException.class, () -> write(c, "DELETE FROM Deals WHERE DealId = ?", null, 99));
      assertTrue(e.getMessage().contains("99 does not exist"), e.getMessage());
    }
    // Neither refused delete removed a deal.
    assertEquals(List.of("Acme renewal", "Globex pilot"), query("", "SELECT [Deal Name] FROM Deals"));
  }
}
