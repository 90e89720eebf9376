/*
 * Implements a formatter function that takes eight string parameters, parses each as an integer,
 * and returns the date and time as yyyy-MM-dd HH:mm:ss with an optional fraction of a second.
 * getDescription returns the function's metadata as markup, and execute does the work. It checks
 * the parameter count, parses each field, formats the first six through DateValue, and then pads
 * or cuts the fraction to the requested precision.
 */
package ValvaNix;

/**
 * This function returns a datetime2 value for the specified date and time, scaled to the specified precision.
 */
public class Datetime2FromPartsFunction extends ParamsBase implements FormatterFunction  {
  @Override
  public String getDescription() {
    return "<rsb:info title='DATETIME2FROMPARTS(integer_year, integer_month, integer_day, integer_hour, integer_minute, integer_seconds, integer_fractions, integer_precision)' desc='Returns the datetime value for the specified year, month, and day.'>" +
               "<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />" + 
               "<input name='year' desc='The integer expression specifying the year.' req=true/>" +
               "<input name='month' desc='The integer expression specifying the month.' req=true/>" + 
               "<input name='day' desc='The integer expression specifying the day.' req=true/>" + 
               "<input name='hour' desc='The integer expression specifying the hour.' req=true/>" +
               "<input name='minute' desc='The integer expression specifying the minute.' req=true/>" +
               "<input name='seconds' desc='The integer expression specifying the seconds.' req=true/>" +               
               "<input name='fractions' desc='The integer expression specifying the fractions of the second.' req=true/>" +     
               "<input name='precision' desc='The integer expression specifying the precision of the fraction.' req=true/>" +                              
               "<output desc='The datetime value for the specified date and time and with the specified precision.' xs:type='datetime'/>" +
            "</rsb:info>";    
  }
  
  @Override
  public String execute(String[] params) throws MetadataException {
    String retVal = "";
    int year;
    int month;
    int day;
    int hour;
    int minutes;
    int seconds;
    int fraction;
    int precision;
    
    // This is checked before any indexing, so params[0] through params[7] all exist below.
    if(params.length != 8)
      throw ErrorFactory.create(StringUtil.getClassName(this), "Eight parameters are required.");
    
    // Each parse has its own try block, so the error names the field that failed. Any exception,
    // such as the one for "12a", becomes that message.
    try {
    	year = Integer.parseInt(params[0]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Year is not a valid value.");
    }
    try {
    	month = Integer.parseInt(params[1]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Month is not a valid value.");
    }
    try {
    	day = Integer.parseInt(params[2]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Day is not a valid value.");
    }
    try {
    	hour = Integer.parseInt(params[3]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Hour is not a valid value.");
    }
    try {
    	minutes = Integer.parseInt(params[4]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Minutes is not a valid value.");
    }
    try {
    	seconds = Integer.parseInt(params[5]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Seconds is not a valid value.");
    }
    try {
    	fraction = Integer.parseInt(params[6]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Fraction is not valid.");
    }
    try {
    	precision = Integer.parseInt(params[7]);
    }
    catch (Exception ex) {
    	throw ErrorFactory.create(StringUtil.getClassName(this), "Precision parameter is not valid.");
    }        
    
    // Only year through seconds reach DateValue. Fraction and precision are applied to the text
    // afterwards.
    DateValue d = new DateValue(year, month, day, hour, minutes, seconds);
    retVal = d.format("yyyy-MM-dd HH:mm:ss");
    
    // The fraction is handled as decimal digits in text, not as a count of time units.
    String timeFraction = "" + fraction;
    // Pads with leading zeros: fraction 5 at precision 3 gives ".005".
    if(precision > timeFraction.length()) { 
      // Adds precision minus the digit count in leading zeros. A precision of zero or less never
      // gets here, because the digit text always has at least one character.
      for(int i=precision - timeFraction.length(); i > 0; i--){
        timeFraction = "0" + timeFraction;
      }
    }    
    else if (precision <= 0)
        timeFraction = "";
    else
        timeFraction = timeFraction.substring(0, precision);    
    // At this point the text is empty only when precision was zero or less, and then the dot is
    // left off as well. A precision between 1 and the digit count keeps only the leading digits,
    // so 123456 at precision 3 gives ".123", cut rather than rounded.
    if( timeFraction.length() > 0)
      retVal += "." + timeFraction;    
    
    return retVal;
    
  }  
}
