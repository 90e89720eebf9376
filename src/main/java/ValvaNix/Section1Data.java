package ValvaNix;

/** The data of a ParameterSet of type 1: an id with a whole value or its four parts. */
class Section1Data {
  /**
   * Fields are public and start null; nothing here checks them.
   */
  public byte[] id;
  public byte[] wholeValue;
  public byte[] firstPart;
  public byte[] secondPart;
  public byte[] thirdPart;
  public byte[] fourthPart;
}
