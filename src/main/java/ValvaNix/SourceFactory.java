package ValvaNix;

/**
* Creates a metadata source for the given table.
* */
interface SourceFactory {

	/**
	 * Any failure is thrown to the caller as a plain Exception.
	 */
	MetadataResultSet create(TableName table) throws Exception;
}
