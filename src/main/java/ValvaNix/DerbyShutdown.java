package ValvaNix;

import java.sql.DriverManager;
import java.sql.SQLException;

/** Shuts the embedded Derby engine down when the JVM exits, so its databases are closed cleanly. */
class DerbyShutdown {
  /**
   * A Thread can be passed to Runtime.addShutdownHook only once.
   */
  static final Thread HOOK = new Thread(() -> {
    try {
      // An empty database name with shutdown=true stops the whole engine.
      DriverManager.getConnection("jdbc:derby:;shutdown=true");
    } catch (SQLException e) {
      // Derby reports a done shutdown as an SQLException (XJ015).
    }
  });
}
