package ValvaNix;

import java.sql.Types;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * DATEPART(unit, date): a field of a date in UTC, for the units ExtractFunction rewrites EXTRACT to:
 * YEAR, QUARTER, MONTH, WEEK (of the year: weeks start on Sunday, the one holding 1 January is 1),
 * DAY (of the month), HOUR, MINUTE, SECOND and MICROSECOND (of the second). NULL gives NULL.
 */
class DatePartFunction extends ScalarFunction {
  DatePartFunction() {
    // Exactly two arguments: the unit first, then the date.
    super("DATEPART", Types.INTEGER, 2, 2);
  }

  @Override
  public Object evaluate(Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    // A non-date argument goes through DateValue.parse, which reads a text without a zone as UTC.
    DateValue date = args[1] instanceof DateValue ? (DateValue)args[1] : DateValue.parse(converter.toText(args[1]));
    // Fields are taken in UTC whatever the local zone, so near midnight the day may differ from
    // local time.
    ZonedDateTime t = Instant.ofEpochMilli(date.getTime()).atZone(ZoneOffset.UTC);
    // The unit is upper-cased, so "week" matches. WEEK e.g.: 1 January a Thursday (4), 4 January
    // gives (3 + 4) / 7 + 1 = 2.
    switch (converter.toText(args[0]).toUpperCase()) {
      case "YEAR": return t.getYear();
      // E.g. April: (4 + 2) / 3 = 2; December: 14 / 3 = 4.
      case "QUARTER": return (t.getMonthValue() + 2) / 3;
      case "MONTH": return t.getMonthValue();
      // The weekday of 1 January, Sunday 0, counts the days of the year's first week before it.
      case "WEEK": return (t.getDayOfYear() - 1 + t.withDayOfYear(1).getDayOfWeek().getValue() % 7) / 7 + 1;
      case "DAY": return t.getDayOfMonth();
      case "HOUR": return t.getHour();
      case "MINUTE": return t.getMinute();
      case "SECOND": return t.getSecond();
      // The time has millisecond precision, so this is a multiple of 1000; 123 ms gives 123000.
      case "MICROSECOND": return t.getNano() / 1000;
      default:
        throw ErrorFactory.create(null, "The '{0}' value for parameter {1} in function '{2}' is invalid.", args[0], "part", "DATEPART");
    }
  }
}
