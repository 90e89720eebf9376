package ValvaNix;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date and time.
 */
public class DateValue {
  private final Date date;

  public DateValue(Date date) {
    this.date = date;
  }

  /** The date in a SimpleDateFormat pattern; "s" is the sortable form yyyy-MM-ddTHH:mm:ss. */
  public String format(String pattern) {
    return new SimpleDateFormat("s".equals(pattern) ? "yyyy-MM-dd'T'HH:mm:ss" : pattern).format(date);
  }
}
