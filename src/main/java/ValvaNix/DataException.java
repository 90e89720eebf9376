package ValvaNix;

import java.io.InputStream;

/**
 * Exception for data errors. It passes its message plus an optional extra string or stream to
 * BaseException.
 */
public class DataException extends BaseException 
{
	/**
	 * Empty Constructor
	 */
	public DataException()
	{
		super();
	}

	/**
	 * Constructor with simple message.
	 * @param message the exception message
	 */
	public DataException(String message)
	{
		super(message);
	}

	/**
	 * @param message the exception message
	 * @param extra the extra parameter passed to the base exception
	 */
	public DataException(String message, String extra)
	{
		super(message, extra);
	}

	/**
	 * @param message the exception message
	 * @param extraStream the input stream passed to the base exception
	 */
	public DataException(String message, InputStream extraStream)
	{
		// The stream is passed to the base class unread.
		super(message, extraStream);
	}
}
