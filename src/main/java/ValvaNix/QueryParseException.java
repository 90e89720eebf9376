package ValvaNix;

/** An error in the text of a statement or of its values; it carries only a message. */
public class QueryParseException extends MetadataException {
  public QueryParseException(String message) {
    super("", message);
  }
}
