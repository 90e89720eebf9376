package ValvaNix;

import java.sql.Types;

/**
 * This function extracts a substring from a string.
 *
 * <pre>
 *   SELECT LEFT('Example', 3)
 * </pre>
 * <table class='fnrettable'>
 *   <tr><th>Return Type</th><th>Description</th></tr>
 *   <tr><td>String</td><td>A substring of the input string starting at the leftmost character for the given number of characters.</td></tr>
 * </table>
 */
public class LeftFunction extends ScalarFunction {

  public LeftFunction() {
    super("LEFT", Types.VARCHAR, 2, 2);
  }
  
  @Override
  public Object evaluate(Object[] vals) throws Exception {
    // Checks the argument count against the two-argument limit set in the constructor.
    checkArgs(vals);
    
    // A null string gives null and the count is never checked.
    if (isNull(vals[0])) return null;

    String str = converter.toText(vals[0]);
    int count = -1;

    // A missing or unreadable count becomes 0, which returns an empty string.
    count = converter.toInt(vals[1], 0);
    if(count < 0)
		throw ErrorFactory.create("Function", ErrorFactory.localize("The count value requires a positive number."));
    // Example: LEFT('Example', 10) returns the full "Example".
    return str.substring(0, Math.min(str.length(), count));  // Do not overrun the bounds.
  }  
}
