/*
 * Runs FileService over temp directories. Relative paths resolve against the PathContext base,
 * while absolute paths and file URLs are used as given. The mode strings decide the edge cases.
 * "f" lets a write create missing folders and lets a copy overwrite. "+" appends. An empty mode
 * neither creates parents nor overwrites.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileServiceTest {
  @TempDir
  Path dir;

  static void write(FileService files, String path, String mode, String text) throws IOException {
    try (OutputStream out = files.openOutputStream(path, mode, false)) {
      out.write(text.getBytes());
    }
  }

  static String read(FileService files, String path) throws IOException {
    try (InputStream in = files.openInputStream(path, "", false)) {
      return new String(in.readAllBytes());
    }
  }

  static String names(FileInfo[] list) {
    // Each entry is shown as name:type, so a listing's order and kinds compare as one string.
    return Arrays.toString(Arrays.stream(list).map(f -> f.name + ":" + f.type).toArray());
  }

  @Test
  void listsReadsWritesCopiesRenamesAndDeletes() throws Exception {
    FileService files = new FileService(new PathContext(dir.toString()));
    // Mode "f" creates the missing folder sub; an empty mode fails for new/ below but works once
    // sub exists.
    write(files, "sub/a.txt", "f", "ab");
    write(files, "sub/a.txt", "+", "cd");
    assertEquals("abcd", read(files, "sub/a.txt"));
    assertThrows(IOException.class, () -> write(files, "new/b.log", "", "x"));
    write(files, "sub/b.log", "", "x");
    assertThrows(IOException.class, () -> files.copyFile("sub/a.txt", "sub/b.log", ""));
    files.copyFile("sub/a.txt", "sub/b.log", "f");
    assertEquals("abcd", read(files, "sub/b.log"));
    // A folder with a file-like name checks that the type filter, not the pattern, tells files
    // from folders.
    files.createDir("sub/d.txt", "");

    assertEquals("[a.txt:file]", names(files.listFiles("sub", "*.txt", "file")));
    assertEquals("[d.txt:dir]", names(files.listFiles("sub", "?.txt", "dir")));
    assertEquals("[a.txt:file, d.txt:dir]", names(files.listFiles("sub", "*.txt", "all")));
    // An empty pattern and an empty type list everything, sorted by name.
    assertEquals("[a.txt:file, b.log:file, d.txt:dir]", names(files.listFiles("sub", "", "")));

    files.renameFile("sub/b.log", "sub/c.log");
    assertFalse(files.exists("sub/b.log", ""));
    files.deleteFile("sub/c.log");
    assertFalse(files.exists("sub/c.log", ""));
    // Deleting a file that is already gone throws MetadataException.
    assertThrows(MetadataException.class, () -> files.deleteFile("sub/c.log"));

    assertEquals("x", ((DavProperty)new DavProperty("x").clone()).getLocalName());
  }

  @Test
  void copyIntoAFolderOverwritesItsFileOfThatNameOnlyWithForce() throws Exception {
    FileService files = new FileService(new PathContext(dir.toString()));
    write(files, "a.txt", "", "new");
    write(files, "d/a.txt", "f", "old");
    // Copying into a folder targets d/a.txt, which already exists, so without "f" the copy fails
    // and the old content stays.
    assertThrows(IOException.class, () -> files.copyFile("a.txt", "d", ""));
    assertEquals("old", read(files, "d/a.txt"));
    files.copyFile("a.txt", "d", "f");
    assertEquals("new", read(files, "d/a.txt"));
  }

  @Test
  void fileUrlsAndAbsolutePathsAreNotTakenFromTheBase() throws Exception {
    FileService files = new FileService(new PathContext(dir.resolve("base").toString()));
    write(files, dir.resolve("a.txt").toString(), "", "abs");
    assertEquals("abs", read(files, dir.resolve("a.txt").toUri().toString()));
    assertEquals("abs", read(files, "file:" + dir.resolve("a.txt")));
    // A relative name is joined to the base folder.
    assertEquals(dir.resolve("base/x").toString(), files.resolvePath("x"));
  }
}
