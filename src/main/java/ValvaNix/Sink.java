/*
 * Declares an output target whose put methods are named for their parameter shapes: integers, text
 * values, flags, and one block method taking ints, a long and a byte array.
 */
package ValvaNix;

public interface Sink extends SinkBase {

  public void putIntText(int intArg, String textArg);

  public void putTextIntText(String firstTextArg, int intArg, String secondTextArg);

  /**
   * The Alt and Third variants repeat the parameter lists of putIntText, putTextIntText,
   * putTextPair and putInt, so they cannot be overloads of those methods and callers choose
   * between them by name.
   */
  public void putIntTextAlt(int intArg, String textArg);

  public void putTextPair(String firstTextArg, String secondTextArg);

  public void putTextFlags(String textArg, boolean [] booleanArg);

  public void putFiveTextsFlag(String firstTextArg, String secondTextArg,
                               String thirdTextArg, String fourthTextArg,
                               String fifthTextArg, boolean booleanArg);

  public void putTextIntTextAlt(String firstTextArg, int intArg,
                                String secondTextArg);

  public void putIntTwoTexts(int intArg,
                             String firstTextArg,
                             String secondTextArg);

  public void putSixTexts(String firstTextArg, String secondTextArg,
                          String thirdTextArg, String fourthTextArg,
                          String fifthTextArg, String sixthTextArg);

  public void putTextPairAlt(String firstTextArg, String secondTextArg);

  public void putInt(int intArg);

  public void putBlock(int firstIntArg, long placeholder, int secondIntArg,
                       byte [] dataArg);

  public void putIntAlt(int intArg);

  public void putIntTextThird(int first, String textArg);
}
