package ValvaNix;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/** A point in time, read from and written to the text forms the provider meets. */
public class DateValue {
  /**
   * Mutable through shift, so an instance shared by several holders changes for all.
   */
  private long time;

  /** Now. */
  public DateValue() {
    this(new Date());
  }

  public DateValue(Date date) {
    time = date.getTime();
  }

  public static DateValue now() {
    return new DateValue();
  }

  public static DateValue parse(String text) throws MetadataException {
    return parse(text, false, true);
  }

  /**
   * Reads epoch milliseconds, ISO 8601 dates and date-times (a space may stand for the 'T'), M/d/yyyy, or the
   * formats of DateHelper. With dateOnly the time of day is dropped; with utc a text without a zone
   * is read as UTC, else in the local zone.
   */
  public static DateValue parse(String text, boolean dateOnly, boolean utc) throws MetadataException {
    // null is read as empty text instead of throwing here.
    String value = text == null ? "" : text.trim();
    ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
    long time;
    try {
      // Nine or more digits are epoch milliseconds, e.g. 1700000000000; shorter digit runs fall
      // through to DateHelper.
      if (value.matches("-?\\d{9,}")) {
        time = Long.parseLong(value);
      } else if (value.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
        time = LocalDate.parse(value, java.time.format.DateTimeFormatter.ofPattern("M/d/yyyy")).atStartOfDay(zone).toInstant().toEpochMilli();
      } else if (value.matches("\\d{4}-\\d{2}-\\d{2}")) {
        time = LocalDate.parse(value).atStartOfDay(zone).toInstant().toEpochMilli();
      } else if (value.matches("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?")) {
        // The space is turned into 'T' for the ISO parser; the text is read in the chosen zone.
        time = LocalDateTime.parse(value.replace(' ', 'T')).atZone(zone).toInstant().toEpochMilli();
      } else if (value.matches("\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}.*([Zz]|[+-]\\d{2}:?\\d{2})")) {
        // An offset like +0530 is rewritten to +05:30; the text's own offset wins over utc.
        time = OffsetDateTime.parse(value.replace(' ', 'T').replaceAll("([+-]\\d{2})(\\d{2})$", "$1:$2")).toInstant().toEpochMilli();
      } else {
        time = DateHelper.parseDateFormats(value, utc).getTime();
      }
    } catch (RuntimeException e) {
      // java.time parse errors and NumberFormatException are runtime exceptions, reported here
      // with the original text.
      throw new MetadataException("", "The value '" + text + "' is not a date.", e);
    }
    // Cut to the start of the day in the chosen zone; e.g. 2024-01-02T15:00Z with utc gives
    // 2024-01-02T00:00Z.
    if (dateOnly) time = LocalDate.ofInstant(new Date(time).toInstant(), zone).atStartOfDay(zone).toInstant().toEpochMilli();
    return new DateValue(new Date(time));
  }

  /** Moves the value by a number of days. */
  public void shift(int days) {
    // Fixed 24-hour days with no daylight-saving change; the long constant keeps days * 86400000
    // from overflowing int past about 24 days.
    time += days * 86400000L;
  }

  /** The value in a SimpleDateFormat pattern, in UTC; "s" is the sortable yyyy-MM-dd'T'HH:mm:ss. */
  public String format(String pattern) {
    // A new SimpleDateFormat per call, as one instance is not safe across threads.
    SimpleDateFormat format = new SimpleDateFormat("s".equals(pattern) ? "yyyy-MM-dd'T'HH:mm:ss" : pattern);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(time));
  }

  /** Milliseconds since 1970-01-01 UTC. */
  public long getTime() {
    return time;
  }

  /** Whole seconds since 1970-01-01 UTC. */
  public long getEpochSeconds() {
    // floorDiv rounds down: -1 ms gives -1 s, not 0.
    return Math.floorDiv(time, 1000L);
  }

  /** ISO 8601 in UTC, with milliseconds. */
  public String toString() {
    return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
  }

  /** A date and time of day in UTC; the month counts from 1. */
  public DateValue(int year, int month, int day, int hour, int minute, int second) {
    // An invalid month or day throws DateTimeException.
    time = LocalDateTime.of(year, month, day, hour, minute, second).toInstant(ZoneOffset.UTC).toEpochMilli();
  }

  public Date toDate() {
    return new Date(time);
  }
}
