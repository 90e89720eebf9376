package ValvaNix;

/**
 * Where tags write themselves as code; a tag that cannot be written in this output says so.
 */
public class Generator {
  public void unsupported(String tag) throws MetadataException {
    // Never returns normally; the tag is also the error's first field.
    throw new MetadataException(tag, "The tag " + tag + " cannot be generated.");
  }
}
