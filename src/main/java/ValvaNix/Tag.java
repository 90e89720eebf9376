package ValvaNix;

/**
 * A tag of a script, made for one element: it runs against a RenderContext or writes its Java code.
 */
public interface Tag {
  void execute(RenderContext context) throws MetadataException;

  String getName();

  /**
   * The code-writing counterpart of execute, for the same element.
   */
  void generate(Generator out) throws MetadataException;
}
