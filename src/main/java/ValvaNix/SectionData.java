package ValvaNix;

/** The data of a ParameterSet of type 3 (value) or 4 (rawValue). */
class SectionData {
  /**
   * Both start null; the set's type decides which one is used.
   */
  public byte[] value;
  public byte[] rawValue;
}
