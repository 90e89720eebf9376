package ValvaNix;

/**
 * Resolves a path against a PathContext; an absolute path stays as it is.
 */
public class PathResolver
{
	public static String resolve(PathContext context, String path)
	{
		// A null context throws NullPointerException before any join.
		return PathUtil.joinPath(context.base, path);
	}
}
