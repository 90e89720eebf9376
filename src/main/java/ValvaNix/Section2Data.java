package ValvaNix;

/** The data of a ParameterSet of type 2: five parts. */
class Section2Data {
  /**
   * Fields are public and start null; nothing here checks them.
   */
  public byte[] firstPart;
  public byte[] secondPart;
  public byte[] thirdPart;
  public byte[] fourthPart;
  public byte[] fifthPart;
}
