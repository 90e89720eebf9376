package ValvaNix;

/**
 * The folder that relative paths are taken from.
 */
public class PathContext
{
	/**
	 * Final and package-visible, so PathResolver reads it directly and it never changes.
	 */
	final String base;

	public PathContext(String base)
	{
		this.base = base;
	}
}
