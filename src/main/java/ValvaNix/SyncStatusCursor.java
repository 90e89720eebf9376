package ValvaNix;

/**
 * The statuses of the replications a connection ran (sys_syncstatus), read one after another. The
 * driver runs none, so the cursor has no rows.
 */
public class SyncStatusCursor {
  public static SyncStatusCursor open(HubSpotConnection connection, String source) {
    return new SyncStatusCursor();
  }

  /**
   * The filter is not kept; with no rows there is nothing to filter.
   */
  public void setFilter(ReplicationFilter filter) {
  }

  /**
   * Always false, so a caller reads no row and never reaches the getters, which give null or 0.
   */
  public boolean next() {
    return false;
  }

  public String getReplicateId() { return null; }

  public String getQuery() { return null; }

  public String getSource() { return null; }

  public String getDestination() { return null; }

  public String getOther() { return null; }

  public DateValue getLastModTime() { return null; }

  public DateValue getLastRunTime() { return null; }

  public long getAffectedRows() { return 0; }

  public String getInfo() { return null; }

  public String getStatus() { return null; }
}
