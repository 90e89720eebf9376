/*
 * Base for formatter-style functions that run on a flat input array; combineAndExecute joins two
 * sets of inputs and passes them to execute.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.List;

public abstract class ParamsBase {
	public static final String SQL_STRING_NS =  	"<ns prefix=SqlString         name=http://www.rssbus.com/formatters/string />";
	public static final String SQL_DATE_NS =  		"<ns prefix=SqlDate         name=http://www.rssbus.com/formatters/string />";
	public static final String SQL_MATH_NS =  		"<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />";
	public abstract String execute(String[] inputs) throws MetadataException;

	public String combineAndExecute(String[] localInputs, String[] globalInputs) throws MetadataException {
		List<String> combinedInputs = new ArrayList<String>();
		// Local inputs come first, then the global ones. A null or empty localInputs is skipped,
		// but globalInputs must not be null.
		if (localInputs != null && localInputs.length > 0)
			for(String item:localInputs) combinedInputs.add(item);
		if (globalInputs.length > 0)
			for(String item:globalInputs) combinedInputs.add(item);
		return execute(combinedInputs.toArray(new String[]{}));
	}
}
