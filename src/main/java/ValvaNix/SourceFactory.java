package ValvaNix;

/**
* Creates a metadata source for the given table.
* */
interface SourceFactory {

	MetadataSource create(TableName columns) throws Exception;
}
