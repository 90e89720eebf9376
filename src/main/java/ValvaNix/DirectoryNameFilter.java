package ValvaNix;

import java.io.File;

/**
 * Accepts the folders whose names match a mask, as FileNameFilter does files.
 */
public class DirectoryNameFilter extends FileNameFilter
{
	public DirectoryNameFilter(String mask)
	{
		super(mask);
	}

	@Override
	public boolean accept(File dir, String name)
	{
		// A path that is not a folder, or does not exist, is rejected before the mask is tried.
		return new File(dir, name).isDirectory() && matches(mask, name);
	}
}
