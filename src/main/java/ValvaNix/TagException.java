package ValvaNix;

/**
 * An error in how a tag of a script is written; the code is the tag's name.
 */
public class TagException extends MetadataException {
  public TagException(String tag, String message, Element element) {
    super(tag, message + " (line " + element.line + ")");
  }
}
