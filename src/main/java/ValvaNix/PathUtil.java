package ValvaNix;

import java.io.File;

// This class is used to manipulate file paths and names as strings.
class PathUtil {
	
	// Getting the temporary directory.
	public static String getTempDir(){
		return System.getProperty("java.io.tmpdir");
	}
	
	// Joining file paths and ensuring a single slash character as separator.
	// If rightPathPart starts with \ or /, it is returned as it is and
	// leftPathPart is skipped.
	public static String joinPath(String leftPathPart,String rightPathPart){
		// An empty side returns the other one unchanged, without separator conversion.
		if(leftPathPart == null || leftPathPart.length() == 0){
			return rightPathPart;
		}
		
		if(rightPathPart == null || rightPathPart.length() == 0){
			return leftPathPart;
		}
		
		if(rightPathPart.startsWith("\\") || rightPathPart.startsWith("/")){
			return rightPathPart;
		}
		
		// Both slash kinds become '/' first, so the trailing-slash check and the final conversion
		// see one form. Example: "a\b" and "c" give "a/b/c" before conversion.
		String leftWithForwardSlashes = leftPathPart.replaceAll("\\\\", "/");
		String rightWithForwardSlashes = rightPathPart.replaceAll("\\\\", "/");
		
		if(leftWithForwardSlashes.endsWith("/") == false){
			leftWithForwardSlashes += "/";
		}
		
		leftWithForwardSlashes += rightWithForwardSlashes;
		// Get the separator on this system and prepare it for usage
		// in the replaceAll method.
		String separatorRegex = File.separator.replaceAll("\\\\", "\\\\\\\\");		
		
		// The result uses the platform separator; the backslash is doubled above because
		// replaceAll treats it as an escape in the replacement text.
		return leftWithForwardSlashes.replaceAll("/",separatorRegex);
	}

	// The script a database:// path names: the driver keeps no scripts in a database, so none.
	public static String resolveDatabasePath(ExecutionContext context, String path){
		// Callers get null, which isUnresolved treats as unresolved.
		return null;
	}

	// A file path of a context: a relative one is taken from the folder of the Location property, when set.
	public static String resolveFilePath(ExecutionContext context, String path){
		HubSpotConnection connection = context.getRequestOptions();
		return joinPath(connection == null ? null : connection.getProperty("Location"), path);
	}

	// The absolute path without "." and ".." steps; null where the path cannot be resolved.
	public static String normalizePath(String path){
		try {
			// A null path or an I/O failure yields null.
			return new File(path).getCanonicalPath();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isUnresolved(String path){
		return path == null;
	}

	// The file name without its extension.
	public static String getBaseName(String path){
		// path must not be null. ".bashrc" gives "", and "a.tar.gz" gives "a.tar".
		String name = new File(path).getName();
		return name.lastIndexOf('.') < 0 ? name : name.substring(0, name.lastIndexOf('.'));
	}

	// The text after the file name's last '.', or "".
	public static String getExtension(String path){
		String name = new File(path).getName();
		return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
	}
}
