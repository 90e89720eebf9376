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
		if(leftPathPart == null || leftPathPart.length() == 0){
			return rightPathPart;
		}
		
		if(rightPathPart == null || rightPathPart.length() == 0){
			return leftPathPart;
		}
		
		if(rightPathPart.startsWith("\\") || rightPathPart.startsWith("/")){
			return rightPathPart;
		}
		
		String leftWithForwardSlashes = leftPathPart.replaceAll("\\\\", "/");
		String rightWithForwardSlashes = rightPathPart.replaceAll("\\\\", "/");
		
		if(leftWithForwardSlashes.endsWith("/") == false){
			leftWithForwardSlashes += "/";
		}
		
		leftWithForwardSlashes += rightWithForwardSlashes;
		// Get the separator on this system and prepare it for usage
		// in the replaceAll method.
		String separatorRegex = File.separator.replaceAll("\\\\", "\\\\\\\\");		
		
		return leftWithForwardSlashes.replaceAll("/",separatorRegex);
	}
}
