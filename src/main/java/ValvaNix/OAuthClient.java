package ValvaNix;

import java.util.Hashtable;

/**
 * The settings and the outcome of an OAuth exchange (OAuthHelper.configure) for a context: the
 * connection the requests go through and the time (input timeout, seconds) to wait for the code.
 */
public class OAuthClient {
  /**
   * Taken from the context when the client is made; the token requests and the URL of the
   * authorization page go through it.
   */
  final HubSpotConnection connection;
  final int timeout;
  String version;
  String clientId;
  String clientSecret;
  /**
   * Maps parameter names to values. Their order in the authorization URL follows the Hashtable's
   * iteration, which is not defined.
   */
  Hashtable scopes = new Hashtable();
  String authUrl;
  String tokenUrl;
  String successMessage;
  String failureMessage;
  String verifier;
  String callbackUrl;
  /**
   * Filled by OAuthHelper with one text per field. A later reply replaces fields of the same name,
   * while fields it lacks keep their earlier values.
   */
  final Hashtable responseParams = new Hashtable();

  private OAuthClient(ExecutionContext context) {
    connection = context.getRequestOptions();
    // The wait for the code, in seconds, is 60 when the input is not given. 0 makes waitForCode
    // wait without end.
    timeout = StringUtil.toInt(context.getInput("timeout"), 60);
  }

  public static OAuthClient create(ExecutionContext context) {
    return new OAuthClient(context);
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }

  /** The parameters that ask for the scopes on the authorization page (scope, optional_scope). */
  public void setScopes(Hashtable scopes) {
    this.scopes = scopes;
  }

  public void setAuthUrl(String authUrl) {
    this.authUrl = authUrl;
  }

  public void setTokenUrl(String tokenUrl) {
    this.tokenUrl = tokenUrl;
  }

  /** The page the callback URL shows once the code has come. */
  public void setSuccessMessage(String successMessage) {
    this.successMessage = successMessage;
  }

  /** The page the callback URL shows when the authorization page sent no code. */
  public void setFailureMessage(String failureMessage) {
    this.failureMessage = failureMessage;
  }

  /** The code of the authorization page, when the caller has it. */
  public void setVerifier(String verifier) {
    this.verifier = verifier;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  /** The token reply's fields, as text. */
  public Hashtable getResponseParams() {
    return responseParams;
  }

  /** The token's lifetime in seconds; -1 when the reply gave none. */
  public long getExpiresIn() {
    // An expires_in of "1800" gives 1800.
    return StringUtil.toLong((String) responseParams.get("expires_in"), -1);
  }

  public String getAccessToken() {
    return (String) responseParams.get("access_token");
  }

  public String getRefreshToken() {
    return (String) responseParams.get("refresh_token");
  }
}
