package ValvaNix;

import java.util.List;

/**
 * The analytics reports' time intervals, and the breakdown each report type (0 contents, 1 breakdowns,
 * 2 sessions, 3 event completions, 4 forms, 5 social assists) and interval was last asked for.
 */
public class AnalyticsRegistry {
  static final String[] INTERVALS = { "total", "daily", "weekly", "monthly", "summarize/daily", "summarize/weekly", "summarize/monthly" };
  private static String[] breakdown;
  private static Object[][] breakdowns;

  public static synchronized void initialize() {
    // Runs once; later calls keep what is already recorded. It must run before the setters,
    // because they write into these arrays.
    if (breakdown == null) {
      breakdown = new String[6];
      // There is one slot per report type (0 to 5) and interval; for example, breakdowns[2][1] is
      // sessions, daily.
      breakdowns = new Object[6][INTERVALS.length];
    }
  }

  /** The index of a granularity among the intervals, in any case; -1 for one that is not there. */
  public static int getIntervalIndex(String granularity) {
    for (int i = 0; i < INTERVALS.length; i++) if (INTERVALS[i].equalsIgnoreCase(granularity)) return i;
    return -1;
  }

  public static void setBreakdown(int type, String name) {
    // A negative type is ignored; a type above 5 throws ArrayIndexOutOfBoundsException.
    if (type >= 0) breakdown[type] = name;
  }

  public static void setBreakdowns(int type, int interval, List<String> names) {
    // An interval of -1 from getIntervalIndex records nothing.
    if (type >= 0 && interval >= 0) breakdowns[type][interval] = names;
  }
}
