/*
 * Checks CallableResultReader, which reads the OUT parameters and return value of an already
 * executed CallableStatement, described by a ColumnList of named items. The statements run against
 * an in-memory Derby database. In it, a procedure and a function are bound to this class's static
 * methods, created once and shared by all tests. Items given direction 0 are left out of the
 * reader's columns. The remaining items keep their call positions, so the first column reported
 * has ordinal 2.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class CallableResultReaderTest {
  static Connection db;

  /** The stored procedure SPLIT_NAME: the first name of a full name, its length, and a fixed birth time. */
  public static void splitName(String full, String[] first, int[] length, Timestamp[] born) {
    // Derby passes each OUT parameter as a one-element array, written at index 0; full must
    // contain a space, or substring fails on index -1.
    first[0] = full.substring(0, full.indexOf(' '));
    length[0] = first[0].length();
    born[0] = new Timestamp(0L);
  }

  /** The function GREET. */
  public static String greet(String name) {
    return "Hello, " + name;
  }

  @BeforeAll
  static void open() throws Exception {
    System.setProperty("derby.stream.error.file", "target/derby.log");
    // The in-memory database lives only as long as the JVM; the procedures must exist before any
    // test prepares a call.
    db = DriverManager.getConnection("jdbc:derby:memory:calls;create=true");
    try (Statement s = db.createStatement()) {
      s.execute("CREATE PROCEDURE SPLIT_NAME(IN P1 VARCHAR(40), OUT P2 VARCHAR(40), OUT P3 INTEGER, OUT P4 TIMESTAMP)"
          + " PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME 'ValvaNix.CallableResultReaderTest.splitName'");
      s.execute("CREATE FUNCTION GREET(P1 VARCHAR(20)) RETURNS VARCHAR(40)"
          + " PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME 'ValvaNix.CallableResultReaderTest.greet'");
    }
  }

  @AfterAll
  static void close() throws Exception {
    db.close();
  }

  static ParameterItem item(String name, int type, int direction) {
    ParameterItem item = new ParameterItem(name, type, 0);
    item.setDirection(direction);
    return item;
  }

  /** Calls SPLIT_NAME('Ada Lovelace') with the given name for its first OUT parameter. */
  static CallableResultReader split(String firstName, ProcessContext context) throws Exception {
    CallableStatement call = db.prepareCall("{call SPLIT_NAME(?, ?, ?, ?)}");
    call.setString(1, "Ada Lovelace");
    call.registerOutParameter(2, Types.VARCHAR);
    call.registerOutParameter(3, Types.INTEGER);
    call.registerOutParameter(4, Types.TIMESTAMP);
    // The call runs before the reader is built, so the reader only collects values already set.
    call.execute();
    ColumnList params = new ColumnList();
    params.add(item("FULL_NAME", Types.VARCHAR, 0));
    // The caller picks this item's name, which lets a test make it the return value.
    params.add(item(firstName, Types.VARCHAR, 4));
    params.add(item("LEN", Types.INTEGER, 4));
    params.add(item("BORN", Types.TIMESTAMP, 4));
    return new CallableResultReader(call, params, context);
  }

  @Test
  void readsOutParametersAndReturnValue() throws Exception {
    CallableResultReader out = split("FIRST", null);
    assertEquals(3, out.getColumns().length);
    assertEquals(2, out.getColumns()[0].getOrdinal());
    // Name lookup ignores case: "first" finds FIRST and "Len" finds LEN.
    assertEquals("Ada", out.getValueByName("first", Types.VARCHAR));
    assertEquals(3, out.getValueByName("Len", Types.INTEGER));
    // One timestamp, three forms: a DateValue for type -99, ISO UTC text for VARCHAR, and a
    // Timestamp for TIMESTAMP.
    assertEquals(0L, ((DateValue) out.getValueByName("BORN", -99)).getTime());
    assertEquals("1970-01-01T00:00:00.000Z", out.getValueByName("BORN", Types.VARCHAR));
    assertEquals(new Timestamp(0L), out.getValueByName("BORN", Types.TIMESTAMP));
    // No item is named RETURN_VALUE here, so there is no return value.
    assertNull(out.getReturnValue(Types.VARCHAR));

    // For a function, the return value is parameter 1, ahead of the input at 2.
    CallableStatement call = db.prepareCall("{? = call GREET(?)}");
    call.registerOutParameter(1, Types.VARCHAR);
    call.setString(2, "Ann");
    call.execute();
    ColumnList params = new ColumnList();
    params.add(item("RETURN_VALUE", Types.VARCHAR, 5));
    params.add(item("NAME", Types.VARCHAR, 0));
    assertEquals("Hello, Ann", new CallableResultReader(call, params, null).getReturnValue(Types.VARCHAR));
  }

  @Test
  void returnValueIsReadAtItsOwnPosition() throws Exception {
    // The return value is the first kept parameter, at position 2 here (the left-out input is 1).
    assertEquals("Ada", split("RETURN_VALUE", null).getReturnValue(Types.VARCHAR));
  }

  @Test
  void convertsThroughTheOwnersConverterAndRejectsBadValues() throws Exception {
    // An unknown name gives null, while "Ada" asked for as INTEGER cannot convert and throws.
    assertNull(split("FIRST", null).getValueByName("MISSING", Types.INTEGER));
    assertThrows(MetadataException.class, () -> split("FIRST", null).getValueByName("FIRST", Types.INTEGER));
    ProcessContext context = new ProcessContext();
    // The context's owner supplies the converter, and VARCHAR requests pass through its toText.
    context.owner = (CallContext) () -> new ValueConverter() {
      @Override
      public String toText(Object value) {
        return "[" + value + "]";
      }
    };
    assertEquals("[Ada]", split("FIRST", context).getValueByName("FIRST", Types.VARCHAR));
  }
}
