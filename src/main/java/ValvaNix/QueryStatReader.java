package ValvaNix;

import java.util.ArrayList;

/** Reads the statistics of the queries run (sys_querystats). */
public class QueryStatReader {
  /** The queries of a connection id and query id (null for all): none, since the driver keeps no statistics. */
  public static Iterable<QueryStatRecord> readStats(String connectionId, String queryId) {
    // A new empty list on every call, so a caller may add to it without affecting others.
    return new ArrayList<QueryStatRecord>();
  }
}
