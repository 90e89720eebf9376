/*
 * Carries out file-system operations on paths that first pass through resolvePath, which strips or
 * converts file: URLs and then hands the result to PathResolver with the stored PathContext. A
 * false result from rename, delete or mkdirs becomes a MetadataException, while copy and the
 * stream methods let IOException through. Mode strings are scanned for single characters: "f"
 * allows overwriting or creating parent directories, and "+" opens an output stream for appending.
 * The resolver is the only state, and each call resolves its paths again.
 */
package ValvaNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class FileService implements FileOperations
{

	PathContext resolver;

	public FileService (PathContext resolver)
	{
		super();
		this.resolver = resolver;
	}

	@Override
	public void renameFile(String fromPath, String toPath) throws MetadataException
	{
		File file = new File(resolvePath(fromPath));
		if (!file.renameTo(new File(resolvePath(toPath)))) // returns true if rename was successful
		{
			throw new MetadataException
			("file:FileService", 
					"The specified file could not be moved.");
		}
	}

	@Override
	public void deleteFile(String path) throws MetadataException
	{
		File file = new File(resolvePath(path));
		if(!file.delete()) // returns true if delete was successful
		{
			throw new MetadataException
			("file:FileService", 
					"The specified file could not be deleted.");
		}
	}

	/*
	 * Uses mkdirs, so any missing parent directories are created as well.
	 */
	@Override
	public void createDirectory(String path) throws MetadataException
	{
		// returns true if all directories could be created
		File file = new File(resolvePath(path));

		// mkdirs returns false when the directory already exists, so this throws for an existing
		// directory; createDir checks isDirectory first to avoid that.
		if(!file.mkdirs()) 
		{
			throw new MetadataException
			("file:FileService", 
					"The specified directory could not be created.");
		}
	}

	@Override
	public String getName(String path)
	{
		File file = new File(resolvePath(path));
		return file.getName();
	}

	@Override
	public long getLastModified(String path) throws MetadataException
	{
		// Throws an error if the file does not exist
		long returnVal =0;
		File file = new File(resolvePath(path));
		// File.lastModified returns 0 for a missing file, so the exists check turns that case into
		// an exception instead of a zero timestamp.
		if (file.exists()) 
		{
			returnVal = file.lastModified();
		}
		else throw new MetadataException
		("file:FileService", 
				"The specified file does not exist.");
		return returnVal;
	}

	@Override
	public void copyFile(String sourcePath, String destinationPath, String mode) throws MetadataException, IOException {
		// An "f" anywhere in the mode forces overwriting, so "f" and "rf" both count; mode must
		// not be null.
		boolean forceOption = (mode.indexOf("f") >= 0);
		
		File srcFile = new File(resolvePath(sourcePath));
        File destFile = new File(resolvePath(destinationPath));
        
        if (destFile.isFile() && destFile.exists())
        {
        	if (!forceOption)
        	{
        		throw new IOException("Cannot overwrite existing file " + destFile.getAbsolutePath());
        	} 
        	
        	// The file exists, so delete it first and create a new one.
        	destFile.delete();
        }
        
        // A directory target is never deleted or rejected. The copy goes to a file inside it that
        // has the source's name, and that inner file is overwritten only with the force option.
        if (destFile.isDirectory() && destFile.exists())
        {
        	// The destination is a directory, so copy into it
        	// using the source file's name.
        	destFile = new File(destFile, srcFile.getName());
        	if (destFile.isFile() && !forceOption)
        	{
        		throw new IOException("Cannot overwrite existing file " + destFile.getAbsolutePath());
        	}
        }

		// The source's timestamp is read before copying and applied to the destination after both
		// streams close, so the copy keeps the source's modification time.
		long srcLastModified = srcFile.lastModified();
		InputStream in = null;
		OutputStream out = null;
		
		try {
	        in = new FileInputStream(srcFile);
	        out = new FileOutputStream(destFile);
	        
	        byte[] buf = new byte[1024];
	        int len;
	        // The data moves in 1024-byte chunks until read reports end of stream; an empty source
	        // yields an empty destination file.
	        while ((len = in.read(buf)) > 0) {
	        	out.write(buf, 0, len);
	        }
		} finally {
	        if (in != null) in.close();
	        if (out != null) out.close();
		}
		destFile.setLastModified(srcLastModified);
	}

	public String resolvePath(String path)
	{
		boolean convertUrl = true;
		String newPath = path;
		if (File.separator.equals("\\")) {
			if (newPath.startsWith("file:///")) {
				newPath = newPath.substring(8);
			} else if (newPath.startsWith("file://")) {
				newPath = newPath.substring(5);
			}
			convertUrl = false;
		} else if (!newPath.startsWith("file:")) {
			// See if the canonical path doesn't work - if it doesn't, try to call
			// convert on it.
			try {
				File f = new File(path);
				// If getCanonicalPath throws, convertUrl stays true and FileUrl is tried; if that
				// conversion fails too, the path is used unchanged.
				f.getCanonicalPath();
				convertUrl = false;
			} catch (Exception e) {
			}
		}
		if (convertUrl) {
			try {
				FileUrl fc = new FileUrl(path);
				newPath = fc.toPath();
			} catch (Exception e) {
			}
		}
		return PathResolver.resolve(resolver, newPath);
	}
	
	@Override
	public InputStream openInputStream(String path, String mode,
									   boolean stream) throws IOException 
	{
		path = resolvePath(path);
		File file = new File(path);
		return new FileInputStream(file);
	}

	@Override
	public OutputStream openOutputStream(String path, String mode,
			boolean stream) throws IOException 
	{
		String adjustedPath = resolvePath(path);
		boolean append = false;
		// Without '+', FileOutputStream truncates an existing file.
		if (mode.indexOf('+') >= 0) {
			// We are in append mode.
			append = true;
		}
		// With 'f', the text before the last separator is created as directories, so
		// "/data/out/a.txt" creates "/data/out". If that fails, opening the stream throws.
		if(mode.indexOf('f') >= 0) {
			// Insure the directories on the path exist.
			// Write the needed parent directories of the specified file	
			int previousSlash = adjustedPath.lastIndexOf(File.separatorChar);

			if(previousSlash != -1) {
				String parentDirs = adjustedPath.substring(0,previousSlash);	
				File dirs = new File(parentDirs);
				dirs.mkdirs();
			}
		}
		
		File file = new File(adjustedPath);
		return new FileOutputStream(file, append);
	}
	
	@Override
	public void moveFile(String fromPath, String toPath, String mode) throws MetadataException {
		// The mode is ignored, so a move fails exactly when renameFile fails.
		renameFile(fromPath, toPath);

	}

	@Override
	public void deleteFileChecked(String path, String mode) throws IOException,
			MetadataException {
		deleteFile(path);
	}

	@Override
	public void createDir(String path, String mode) throws IOException, MetadataException {
		File file = new File(resolvePath(path));
		// An existing directory returns quietly, which lets createDir be repeated, unlike
		// createDirectory.
		if(file.isDirectory()) {
			return;
		}
		// A single-component path such as "logs" has a null parent, so parentExists stays false
		// and it is created only with force.
		String parent = file.getParent();
		boolean parentExists = false;
		if (parent != null) {
			parentExists = new File(parent).exists();
		}
		boolean force = mode.indexOf("f") > -1;
		if(!parentExists && !force) {
			throw new MetadataException ("fileService: createDir", "The specified directory \""+path+"\" could not be created.");
		}
		
		createDirectory(path);
		
		return;
	}

	@Override
	public FileInfo[] listFiles(String path, String mask, 
			String type) throws IOException, MetadataException
	{
		File f = new File(resolvePath(path));
		String[] ls = null;
		// An unrecognised type leaves ls null. File.list also returns null for a path that is not
		// a readable directory, and either case returns null.
		if (type.equals("file"))
		{
			ls = f.list(new FileNameFilter(mask));
		}
		else if (type.equals("dir"))
		{
			ls = f.list(new DirectoryNameFilter(mask));
		}
		else if (type.equals("all") || type.equals(""))
		{
			ls = f.list((dir, name) -> FileNameFilter.matches(mask, name));
		}
		if (ls == null)
		{
			return null;
		}
		// Names are sorted in String order, so uppercase letters come before lowercase ones.
		Arrays.sort(ls);
		FileInfo[] fileinfo = new FileInfo[ls.length];
		for(int i = 0; i < ls.length; i++)
		{
			fileinfo[i] = new FileInfo();
			fileinfo[i].name = ls[i];
			File file = new File(resolvePath(path), ls[i]);
			fileinfo[i].lastModified = file.lastModified();
			fileinfo[i].path = file.getCanonicalPath();
			fileinfo[i].modifiedDate = new DateValue(new Date(file.lastModified())).format("s");
			if(file.isFile())
			{
				fileinfo[i].type = "file";
				// Only plain files get a size; directories and "unknown" entries keep the FileInfo
				// default.
				fileinfo[i].size = file.length();
			}
			else if(file.isDirectory())
			{
				fileinfo[i].type = "dir";
			}
			else
			{
				// Entries that are neither file nor directory, such as one removed after listing,
				// are reported as "unknown".
				fileinfo[i].type = "unknown";
			}
		}
		return fileinfo;
	}

	@Override
	public boolean exists(String path, 
	String mode) throws IOException, MetadataException {
		return (new File(resolvePath(path))).exists();
	}

	@Override
	public String getFileType(String path, 
	String mode) throws IOException, MetadataException {
		File file = new File(resolvePath(path));
		// A missing path also yields "unknown".
		if(file.isFile()) {
			return "file";
		} else if(file.isDirectory()) {
			return "dir";
		} else {
			return "unknown";
		}
	}

	@Override
	public String getParentPath(String fromPath)
	throws IOException, MetadataException {
		File file = new File(resolvePath(fromPath));
		// return parent path if exists, otherwise return path given
		if (file.getParentFile() != null) {
			fromPath = file.getParentFile().getAbsolutePath();
		}
		
		if (file.isFile()) {
		}
		return fromPath;		
	}

}
