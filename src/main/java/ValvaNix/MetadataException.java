package ValvaNix;

/**
 * The provider's error: a code (an operation or HTTP status name, may be empty) and a message.
 * One class for the error the files throw as MetadataException and QueryException; the numeric-code
 * error of the crypto and date code is ProviderException, the SQL text error QueryParseException,
 * both kinds of this one.
 */
public class MetadataException extends Exception {
  private final String code;

  /**
   * The code is "" when there is none; JdbcProxy passes it on as the SQLState.
   */
  public MetadataException(String code, String message) {
    super(message);
    this.code = code;
  }

  public MetadataException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
