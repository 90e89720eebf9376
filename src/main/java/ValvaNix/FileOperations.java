/*
 * Declares the operations a file service offers on files and folders by path: renaming, moving,
 * copying and deleting, creating folders, opening streams, listing a folder and reading a path's
 * existence, type, name, parent and time; most take a mode string whose meaning lies with each
 * implementation.
 */
package ValvaNix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The operations of a file service on files and folders.
 */
public interface FileOperations
{
	void renameFile(String fromPath, String toPath) throws MetadataException;

	void moveFile(String fromPath, String toPath, String mode) throws MetadataException;

	void deleteFile(String path) throws MetadataException;

	void deleteFileChecked(String path, String mode) throws IOException, MetadataException;

	void createDirectory(String path) throws MetadataException;

	void createDir(String path, String mode) throws IOException, MetadataException;

	void copyFile(String sourcePath, String destinationPath, String mode) throws MetadataException, IOException;

	InputStream openInputStream(String path, String mode, boolean stream) throws IOException;

	OutputStream openOutputStream(String path, String mode, boolean stream) throws IOException;

	/**
	 * Each entry returned is a FileInfo, whose type is file, dir or unknown.
	 */
	FileInfo[] listFiles(String path, String mask, String type) throws IOException, MetadataException;

	boolean exists(String path, String mode) throws IOException, MetadataException;

	String getFileType(String path, String mode) throws IOException, MetadataException;

	/**
	 * Declares no checked exception, unlike the other path queries, so callers need no handler for
	 * it.
	 */
	String getName(String path);

	long getLastModified(String path) throws MetadataException;

	String getParentPath(String path) throws IOException, MetadataException;
}
