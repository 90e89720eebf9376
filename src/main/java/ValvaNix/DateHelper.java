package ValvaNix;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Contains various date formats and routines for parsing and formatting a date.
 *
 */
class DateHelper {
    /**
     * All available date formats.
     */
    public final static String[] dateFormats = new String[] {
		"EEE, d MMM yy HH:mm:ss Z",  // RFC 822 / HTTP
		"EEE, d MMM yyyy HH:mm:ss Z",  // RFC 822 / HTTP with 4 digit year
		"d MMM yy HH:mm:ss Z",  // RFC 822 without day of week
		"d MMM yyyy HH:mm:ss Z",  // RFC 822 without day of week and with 4 digit year
        "MM/dd/yyyy HH:mm:ss",  // US
        "EEEE, MMMM dd, yyyy h:mm:ss a",  // US w/ day of week
        "yyyy'-'MM'-'dd'T'HH':'mm':'ss",  // ISO 8601
        "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",  // ISO 8601 with Z at the end.
        "M/d/yyyy hh:mm:ss a",  // US
	"M/d/yyyy hh:mm a",  // US without seconds and no leading zero on month and day
        "EEEE, MMMM dd, yyyy h:mm:ss a",  // US w/ day of week
        "EEEE, MMMM dd yyyy h:mm a",  // US w/ day of week, without comma before the year and without seconds
        "yyMMddHHmmssZ",
        "yyyyMMddHHmmssZ",
        "yyyyMMddHHmmss'Z'", // ex. 20100511182320Z 
        "yyMMddHHmmss'Z'", // ex. 100511182320Z
        "yyMMddHHmmsszzzz",
        "yyyyMMddHHmmsszzzz",
        "yyyyMMddHHmmssSSSS",
        "dd-MMM-yyyy HH:mm:ss"
        };

    /**
     * Fixed to US so month and day names such as "May" or "Mon" parse and format the same whatever
     * the default locale is.
     */
    private static Locale locale = Locale.US;
    private Calendar calendar = null;

	/**
	*  Parses the certain date format
	*  
	*  @param format
	*  @param value
	*  @param makeUtc read a value without a zone as UTC
	*  @return parsed date or null if any exception occured
	*/
	static Date parseDate(String format, String value, boolean makeUtc) {
		 Date d = null;
		 try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
			// A quoted 'Z' is only a literal, not a zone field, so without GMT the time would be
			// read in the default zone; other formats use GMT with makeUtc, else the default zone,
			// unless they carry a Z or z field.
			if (makeUtc || format.endsWith("'Z'")) sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			// parse may stop before the end of the text, so more than one format can accept the
			// same value.
			d = sdf.parse(value);
 		} catch (Exception e) {
		}
		  // Null for any failure, including a null format or value.
		  return d;
	}
	
	/**
	*  Returns current datetime in the given format
	*/
	static public String formatNow(String format) {
        // Captures the time when the helper is built, then formats it in the default zone.
        DateHelper cdf = new DateHelper();
		return cdf.formatCurrent(format);
	}

    static Date parseDateDefault(String value) {
        return parseDateFormats(value, true);
    }

    /**
     * Parse a date from a string.
     *
     * Tries every format defined in the array and picks the best match
     * among those that can parse the string.
     *
     * @param value the value to parse; typically a text string.
     * @return the parsed date.
     */
    static Date parseDateFormats(String value, boolean makeUtc){
        return parseDateWithFormats(value, dateFormats, makeUtc);
    }

    /**
     * Picks the date parsed with the format most suitable for the value.
     *
     * @param formats List of formats that allows to parse the value
     * @param values List of parsed values
     * @param value value to parse
     * @return Date that was parsed in the best format; null if no format accepted the value.
     */
    static Date pickDate(Vector formats, Vector values, String value) {

        // No format accepted the value; the caller turns this null into an exception.
        if(formats.size() == 0) return null; //the value is absolutelly not a date
        String fmt;
        String val;

        // prefer a format ending in a literal 'Z' whose length matches the value
        for(int i = formats.size()-1; i >= 0; i--) {

            // Scans from the last accepted format, so on a tie the one listed later in dateFormats
            // wins.
            fmt = (String)formats.get(i);
            val = value;

            if(!fmt.endsWith("'Z'") || !val.endsWith("Z")) {
                continue;
            }

            fmt = fmt.substring(0, fmt.length() - 3);
            val = val.substring(0, val.length() - 1);

            // Lengths are compared without the literal Z. For example, "20100511182320Z" gives 14
            // characters and "yyyyMMddHHmmss'Z'" gives 17 - 3 = 14, so that format is chosen,
            // while "yyMMddHHmmss'Z'" gives 12 and is skipped.
            if(fmt.length() == val.length()) return (Date)values.get(i);
        }
        //we didn't figure out which one is better, so pick the first one
        return  (Date)values.get(0);
    }

    static Date parseDateWithFormats(String value, String[] formats, boolean makeUtc) {
        
        Date d = null;
	    try {
            // Parallel lists: entry i of one belongs to entry i of the other, which pickDate
            // relies on.
            Vector accepted_formats = new Vector();
            Vector accepted_values = new Vector();

            Date date = null;

            //ok, run through the supplied formats
            for (int i=0; i<formats.length; i++) {
                if ((date = parseDate(formats[i], value, makeUtc)) != null) {
                    accepted_formats.add(formats[i]);
                    accepted_values.add(date);
                }
            }
            if((d = pickDate(accepted_formats, accepted_values, value)) != null) return d;

	    } catch (Exception e) {
	    }
	    
		// Reached when no format matched or when anything above threw, so callers never receive
		// null.
		throw new ProviderException(202, "Date string is in an unknown format.");
    }

    /**
     * Format a date using the specific format string.
     * @param date the date to format
     * @param format the format string
     * @return the formatted date.
     */
    static String formatDate(Date date, String format){
        
	    try {
                return new SimpleDateFormat(format, locale).format(date);
	    } catch (Exception e) {
	    }
		// Thrown for a bad pattern and for a null date alike.
		throw new ProviderException(202, "Could not understand date format string.");
    }

    public static DateHelper create() {
        return new DateHelper();
    }

    public DateHelper() {
        this(new Date());
    }

    public DateHelper(Date date) {
        // The calendar uses the default zone, which formatCurrent and toString keep.
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    @Override
    public String toString() {
	return (formatCurrent("MM/dd/yyyy HH:mm:ss"));
    }    

    public String formatCurrent(String in_OutputFormat) {
        return formatDate(getDate(), in_OutputFormat);
    }

    public Date getDate() {
        return calendar.getTime();
    }
  
    public String formatGmt(String in_OutputFormat) {        
        // Works on a clone so this helper's calendar keeps its own zone.
        Calendar gmtCalendar = (Calendar)calendar.clone();
        gmtCalendar.setTime(getDate());
        gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat fdf = new SimpleDateFormat(in_OutputFormat, locale);
        // The formatter's zone decides the output; setting the calendar's zone alone would not
        // change it.
        fdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fdf.format(gmtCalendar.getTime());
    }

}
