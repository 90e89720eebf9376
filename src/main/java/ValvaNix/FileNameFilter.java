package ValvaNix;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files whose names match a mask, where * stands for any text and ? for one
 * character; an empty mask matches every name.
 */
public class FileNameFilter implements FilenameFilter
{
	final String mask;

	public FileNameFilter(String mask)
	{
		this.mask = mask;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		// Folders never match, whatever their name.
		return new File(dir, name).isFile() && matches(mask, name);
	}

	static boolean matches(String mask, String name)
	{
		// Quoting makes other regex characters literal, and each wildcard closes and reopens the
		// quote: a*.txt becomes \Qa\E.*\Q.txt\E.
		return mask == null || mask.isEmpty()
			|| name.matches(("\\Q" + mask + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
	}
}
