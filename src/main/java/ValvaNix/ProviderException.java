package ValvaNix;

/**
 * The numeric-code error of the crypto, ASN.1 and date code, thrown under the names ProviderException,
 * CryptoException, KeyDecodingException, EncodingException and SecurityOperationException.
 */
public class ProviderException extends MetadataException {
  public ProviderException(int code, String message) {
    super(String.valueOf(code), message);
  }
}
