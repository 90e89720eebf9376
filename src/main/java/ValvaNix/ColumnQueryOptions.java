package ValvaNix;

/** How columns are listed: keys expanded, hidden columns and descriptions included, the API-call column shown. */
public class ColumnQueryOptions {
  /**
   * Every option starts false until set.
   */
  public boolean expandKeys;
  public boolean includeHidden;
  public boolean includeDescriptions;
  public boolean showApiCallColumn;
}
