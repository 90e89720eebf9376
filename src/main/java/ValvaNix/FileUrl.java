package ValvaNix;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;

/**
 * A file: URL.
 */
public class FileUrl
{
	private final String url;

	public FileUrl(String url)
	{
		this.url = url;
	}

	/** The local path the URL names. */
	public String toPath() throws URISyntaxException
	{
		return Paths.get(new URI(url)).toString();
	}
}
