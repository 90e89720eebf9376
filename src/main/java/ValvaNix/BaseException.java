package ValvaNix;

import java.io.InputStream;

/**
 * The base of the data errors (DataException): a message, with an extra text or a stream that goes
 * with it, kept as given.
 */
public class BaseException extends Exception {
  protected String extra;
  protected InputStream extraStream;

  public BaseException() {
  }

  public BaseException(String message) {
    super(message);
  }

  public BaseException(String message, String extra) {
    super(message);
    // extra and extraStream are set by separate constructors, so at most one of them is present.
    this.extra = extra;
  }

  public BaseException(String message, InputStream extraStream) {
    super(message);
    this.extraStream = extraStream;
  }
}
