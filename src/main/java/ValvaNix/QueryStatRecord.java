package ValvaNix;

/** A query a connection ran: its id, its connection's id, its SQL, whether it runs still, when it started and the rows it touched. */
public class QueryStatRecord {
  public String id;
  public String connectionId;
  public String sql;
  public boolean isRunning;
  public DateValue startTime;
  /**
   * Fields are public and unset until a reader fills them; affectedRows starts at zero.
   */
  public long affectedRows;
}
