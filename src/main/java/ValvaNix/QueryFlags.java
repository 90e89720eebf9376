package ValvaNix;

/** The options of a query on a system table. */
public class QueryFlags {
  /** Whether the options ask for the result's columns only, without rows (bit 1). */
  public static boolean isEmptyResult(int options) {
    return (options & 1) != 0;
  }
}
