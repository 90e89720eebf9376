package ValvaNix;

/**
 * The numeric-code error of the crypto, ASN.1 and date code, thrown under the names ProviderException,
 * CryptoException, KeyDecodingException, EncodingException and SecurityOperationException. It is
 * unchecked: DateHelper throws it from methods that declare nothing.
 */
public class ProviderException extends RuntimeException {
  private final int code;

  public ProviderException(int code, String message) {
    super(message);
    // The numeric code stays with the error, and getCode gives it to whoever catches it.
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
