package ValvaNix;

/** How a value is written into a request's JSON: quoted text, a bare number or boolean, or JSON as it is. */
public class DataCategory {
  /**
   * Plain ints, not an enum, so values outside 0 to 4 are not rejected by the type.
   */
  public static final int DEFAULT = 0;
  public static final int STRING = 1;
  public static final int NUMBER = 2;
  public static final int BOOLEAN = 3;
  public static final int AGGREGATE = 4;
}
