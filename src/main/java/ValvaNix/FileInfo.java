package ValvaNix;

/**
 * An entry of a folder listing; type is "file", "dir" or "unknown", size is set for files.
 */
public class FileInfo
{
	public String name;
	public String path;
	public String type;
	/**
	 * Stays 0 for an entry that is not a file.
	 */
	public long size;
	public long lastModified;
	public String modifiedDate;
}
