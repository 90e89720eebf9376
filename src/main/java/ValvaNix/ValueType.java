package ValvaNix;

/** The kind of a ValueHolder's value. */
public enum ValueType {
  /**
   * NULL is used whenever the value is null, whatever type was asked for.
   */
  NULL, STRING, NUMBER
}
