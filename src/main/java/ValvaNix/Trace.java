package ValvaNix;

/** Tracing of the query engine on standard output; off unless enabled is set. */
final class Trace {
  static boolean enabled;

  private Trace() {
  }

  static void log(String message) {
    if (enabled) System.out.println(message);
  }

  /** Traces how an open ended: the error, or what was opened. */
  static void finish(Exception error, Object result) {
    // A non-null error wins over the result; the result is printed through its toString.
    if (enabled) System.out.println(error != null ? "*** Failed: " + StringUtil.getMessage(error) : "*** Opened " + result);
  }
}
