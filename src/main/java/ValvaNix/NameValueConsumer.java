package ValvaNix;

/**
 * A lambda for a two value consumer.
 *
 * @exclude
 */
interface NameValueConsumer {
  /**
   * Receives a name and its value together, one call per pair.
   */
  void accept(String name, String value);
}
