package ValvaNix;

/**
 * Handler for values that are identified by their index.
 */
public interface IndexedValueHandler {
  /**
   * Handle a value.
   *
   * @param index The index of the value.
   * @param value The value to handle.
   */
  void handle(int index, String value);
}
