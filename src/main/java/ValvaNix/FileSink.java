package ValvaNix;

/**
 * Writes bytes into files.
 */
public interface FileSink
{
  /**
   * @param buffer The bytes to write
   * @param folder The sub-path of the file.
   * @param name The name of the file.
   * @param fileExtension An optional extension for the file.
   * @param start The start offset where to begin writing from.
   * @param length The number of bytes to write.
   */
  void write(byte[] buffer, String folder, String name, String fileExtension, int start, int length);
  
  /**
   * @param buffer The bytes to write
   * @param folder The sub-path of the file.
   * @param name The name of the file.
   * @param fileExtension An optional extension for the file.
   * @param removeWhenClosed Whether the file is removed when closed.
   */
  void write(byte[] buffer, String folder, String name, String fileExtension, boolean removeWhenClosed);
}
