package ValvaNix;

/**
 * How a returned value is encoded: in one piece, streamed, raw, written out, or as CSV.
 */
public enum OutputFormat
{
	/**
	 * Indicates the returned value should be JSON-encoded.
	 */
	JSON,
	/**
	 * Indicates the returned value should be a JSON array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 */
	JSON_STREAM,
	/**
	 * Indicates the returned value should be a JSON array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 */
	JSON_STREAM_AGGREGATES,
	/**
	 * Indicates the returned value should be a JSON array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 * The table name or alias is used as the JSON property name
	 */
	JSON_STREAM_FLATTEN,
	/**
	 * Indicates the returned value should be a JSON array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 * The table name or alias and rowIndex is used as the JSON property name
	 */
	JSON_STREAM_INDEXED,
	/**
	 * Indicates the returned value should be a simple JSON array of rows
	 * using streaming approach which is more suitable when working with larger resultsets.
	 */
	JSON_STREAM_ROW,
	/**
	 * Indicates the returned value should be XML-encoded.
	 */
	XML,
	/**
	 * Indicates the returned value should be a XML array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 */
	XML_STREAM,
	/**
	 * Indicates the returned value should be a XML array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 */
	XML_STREAM_AGGREGATES,
	/**
	 * Indicates the returned value should be a XML array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 * The table name or alias is used as the XML property name
	 */
	XML_STREAM_FLATTEN,
	/**
	 * Indicates the returned value should be a XML array 
	 * using streaming approach which is more suitable when working with larger resultsets.
	 * The table name or alias and rowIndex is used as the XML property name
	 */
	XML_STREAM_INDEXED,
	/**
	 * The returned value will be returned as a single column containing a raw string.
	 */
	RAW,
	/**
	 * Indicates the returned value should be streamed back to the caller using streaming approach
	 */
	FILEWRITER,
	/**
	 * The returned value will be returned as CSV format.
	 */
	CSV
}
