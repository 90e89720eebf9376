package ValvaNix;

/** How tables are listed: each catalog's schemas expanded, the cache skipped, the tables sorted by name. */
public class TableQueryOptions {
  /**
   * All three start false, as Java fields do, until a caller sets them.
   */
  public boolean expandCatalogSchemas;
  public boolean skipCache;
  public boolean sortTables;
}
