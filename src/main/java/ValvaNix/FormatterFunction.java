package ValvaNix;

/** A formatter (a ParamsBase) that describes its inputs and output in info markup. */
public interface FormatterFunction {
  /**
   * Info markup that names the inputs and the output.
   */
  String getDescription();
}
