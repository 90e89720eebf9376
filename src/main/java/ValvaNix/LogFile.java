package ValvaNix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * The log file of the Logfile and Verbosity connection properties: while open (create to release) it
 * is found by its file name, and each message whose level is at most the verbosity is appended to the
 * file as one line.
 */
class LogFile {
  /**
   * One log per file name: a second create of the same name replaces the first in find, while the
   * first still writes.
   */
  private static final Map<String, LogFile> open = new HashMap<String, LogFile>();
  private static int lastId;

  private final int id;
  private final String fileName;
  private final int verbosity;

  private LogFile(int id, String fileName, int verbosity) {
    this.id = id;
    this.fileName = fileName;
    this.verbosity = verbosity;
  }

  /** Opens the log file of that name; the third argument (null in the callers) is not read. */
  static synchronized LogFile create(String fileName, int verbosity, Object owner) {
    // Ids start at 1 and are drawn under the class lock.
    LogFile logFile = new LogFile(++lastId, fileName, verbosity);
    open.put(fileName, logFile);
    return logFile;
  }

  /** The open log file of that name, or null. */
  static synchronized LogFile find(String fileName) {
    return open.get(fileName);
  }

  /**
   * By id, not name, so releasing a replaced log leaves the newer one of that name open.
   */
  static synchronized void release(int id) {
    open.values().removeIf(logFile -> logFile.id == id);
  }

  int getId() {
    return id;
  }

  /** Appends the message with its {0}, {1}, ... places filled. */
  void log(int level, String pattern, String[] args) throws MetadataException {
    log(level, StringUtil.format(pattern, args));
  }

  void log(int level, String message) throws MetadataException {
    // Verbosity 2 writes levels 0 to 2 and drops 3 and above.
    if (level > verbosity)
      return;
    try {
      // Opens, appends and closes per message, making the file on the first one; a line reads
      // date, [level], message.
      Files.write(Paths.get(fileName), (new DateValue() + " [" + level + "] " + message + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    } catch (IOException e) {
      throw new MetadataException("", "Could not write the log file " + fileName + ": " + StringUtil.getMessage(e), e);
    }
  }

  /**
   * Appends the message with its places filled, after its code when it has one. Its callers log a
   * failure of their own and go on, so a log that cannot be written loses the message.
   */
  void log(int level, String code, String pattern, String[] args) {
    try {
      // An empty code writes the message alone; code X gives "X: message".
      log(level, (StringUtil.isEmpty(code) ? "" : code + ": ") + StringUtil.format(pattern, args));
    } catch (MetadataException e) {
    }
  }

  /** Appends a message after its category when it has one; as with a code, a failed write loses it. */
  void log(int level, String category, String message) {
    // The message is filled into "{0}" as an argument, not read as a pattern.
    log(level, category, "{0}", new String[] { message });
  }
}
