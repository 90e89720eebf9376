/*
 * Runs the OAuth 2.0 authorization flow against HubSpot and then looks up the hub id of the
 * resulting access token. execute configures an OAuthClient from the inputs, lets OAuthHelper
 * obtain the tokens, and then issues a GET for the token's details. A ResultWriter with this
 * object as listener parses the JSON reply into readResult. readResult checks the success flag to
 * decide whether to read hub_id or an error message, so the flag must be set before a response is
 * written. The hub id, expiry, access token and refresh token are output as one row.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.Hashtable;

public class HubSpotOAuth implements Operation, ResultListener {

  /**
   * Shared with readResult: true makes it read hub_id, false makes it read an error message.
   */
  private boolean success = true;
  private String errorMessage = "";
  /**
   * Filled by readResult while the token details are written; execute outputs it afterwards.
   */
  private String hubId = "";

  @Override
  public String getDescription() {
    // Builds the operation's metadata as an rsb:info fragment that lists the inputs with their
    // defaults and the outputs; the proxy, firewall and certificate inputs describe connection
    // settings.
    StringBuffer buf = new StringBuffer();
    buf.append("<rsb:info desc='Authenticate to HubSpot. Gets the OAuth Token given the oauth client id and oauth client secret.'>");

    buf.append("<input name='client_id' desc='The client id.'/>");
    buf.append("<input name='client_secret' desc='The client secret key.'/>");
    buf.append("<input name='requiredscopes' desc='The required scopes permissions are being requested for.' default='contacts'/>");
    buf.append("<input name='optionalscopes' desc='The optional scopes permissions are being requested for.' default='content social automation timeline'/>");
    buf.append("<input name='callbackurl' desc='The oauth callback url.'/>");
    buf.append("<input name='authmode' desc='The type of authentication mode to use.' default='APP'/>");
    buf.append("<input name='verifier' desc='OAuth verifier to use.'/>");
    buf.append("<output name='expiresin' desc='When the token will expire.'/>");
    buf.append("<output name='oauthaccesstoken' desc='The access token.'/>");
    buf.append("<output name='oauthrefreshtoken' desc='The refresh token.'/>");
    buf.append("<output name='hubid' desc='The hub id associated with the access token.'/>");
    buf.append("<input name='timeout'           desc='The timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
    buf.append("<input "+
                   "name='proxy_server'      desc='The IP address or host name of the proxy server used for the request.' source='proxy_server' />"+
                   "<input "+
                   "name='proxy_auto'        desc='Whether or not the proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />"+
                   "<input "+
                   "name='proxy_port'        desc='The port number of the proxy server.' source='proxy_port' />"+
                   "<input "+
                   "name='proxy_user'        desc='The user Id used to authenticate with the proxy server.' source='proxy_user' />"+
                   "<input "+
                   "name='proxy_password'    desc='The password used to authenticate with the proxy server.' source='proxy_password' />"+
                   "<input name='proxy_authscheme'  "+
                   "desc='The authentication scheme of the proxy server.'  "+
                   "values='BASIC,DIGEST,PROPRIETARY,NONE,NTLM,NEGOTIATE' "+
                   "def='BASIC' "+
                   "/>"+
                   "<input "+
                   "name='proxy_authtoken'   "+
                   "desc='The proxy authentication token.' />"+
                   "<input "+
                   "name='proxy_ssltype'     desc='The SSL type of the proxy server.'  "+
                   "values='AUTO, ALWAYS, NEVER, TUNNEL' "+
                   "def='AUTO'"+
                   "/>");
    buf.append("<input "+
                   "name='firewall_server'   "+
                   "desc='The IP address or host name of the firewall.' source='firewall_host' />"+
                   "<input "+
                   "name='firewall_port'     "+
                   "desc='The port number of the firewall.' source='firewall_port' />"+
                   "<input "+
                   "name='firewall_user'     "+
                   "desc='The user Id used to authenticate with the firewall.' source='firewall_user' />"+
                   "<input "+
                   "name='firewall_password' "+
                   "desc='The password used to authenticate with the firewall.' source='firewall_password' />"+
                   "<input "+
                   "name='firewall_type'     "+
                   "desc='The type of the firewall.' "+
                   "values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' "+
                   "default='NONE'"+
                "/>");
    buf.append("<input "+
                 "name=sslcert             "+
                 "desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thumbprint, or the SHA-1 thumbprint. If not specified any valid certificate will be accepted.' "+
                 "def='TRUSTED'"+
                 "/>");

    buf.append("</rsb:info>");
    return buf.toString();
  }
  @Override
  public void execute(ExecutionContext context) throws MetadataException {
    OAuthClient client = OAuthClient.create(context);
    client.setVersion("2.0");
    client.setClientId(context.getInput("client_id"));
    client.setClientSecret(context.getInput("client_secret"));
    Hashtable params = new Hashtable();
    params.put("scope",context.getInput("requiredscopes"));
    // Required scopes always go under scope; optional scopes are added only when non-blank.
    if (!StringUtil.isBlank(context.getInput("optionalscopes"))) {
      params.put("optional_scope",context.getInput("optionalscopes"));
    }
    client.setScopes(params);
    client.setAuthUrl("https://app.hubspot.com/oauth/authorize/");
    client.setTokenUrl("https://api.hubapi.com/oauth/v1/token");
    client.setSuccessMessage("HubSpot Authorization Successful!");
    client.setFailureMessage("HubSpot Authorization Failed!");
    // 1 is the default interactive mode; only an authmode of WEB, in any letter case, selects 0.
    int interactiveMode = 1;
    String authMode = context.getInput("authmode");
    if (!StringUtil.isBlank(authMode) && authMode.equalsIgnoreCase("WEB")) {
      interactiveMode = 0;
    }
    client.setVerifier(context.getInput("verifier"));
    if (!StringUtil.isBlank(context.getInput("callbackurl"))) {
      client.setCallbackUrl(context.getInput("callbackurl"));
    }
    else {
      // Without a callbackurl input the callback falls back to a localhost address.
      client.setCallbackUrl("https://localhost");
    }

    // OAuthHelper performs the token exchange; the client getters below read what it produced.
    OAuthHelper.configure(client, context, true, interactiveMode);
    // The expiry is converted to text; when it is blank or -1, the raw expires_in response
    // parameter is used instead, e.g. -1 with expires_in 3600 yields 3600.
    String expiresIn = ""+client.getExpiresIn();
    if (StringUtil.isBlank(expiresIn) || expiresIn.equals("-1")) {
      if (client.getResponseParams().containsKey("expires_in")) {
        expiresIn = (String)client.getResponseParams().get("expires_in");
      }
    }
    String refreshToken = client.getRefreshToken();
    // Same fallback for the refresh token: the raw refresh_token parameter is used when the client
    // reports none.
    if (StringUtil.isBlank(refreshToken)) {
      if (client.getResponseParams().containsKey("refresh_token")) {
        refreshToken = (String)client.getResponseParams().get("refresh_token");
      }
    }
    ResultWriter writer = new ResultWriter(context);
    RequestSpec spec = new RequestSpec(context.getRequestOptions());
    // The access token is appended to the access-tokens endpoint path to request its details.
    spec.setUrl("https://api.hubapi.com/oauth/v1/access-tokens/" + client.getAccessToken());
    String data = null;
    HttpConnection conn = new HttpConnection(spec);
    // Registers this object as the writer's ResultListener, through which readResult sees the
    // parsed reply.
    writer.setListener(this);
    conn.prepare();
    HttpClient http = new HttpClient();
    try {
      data = http.request(conn, "GET");
    }
    catch (Exception ex) {
      // success is cleared first so that readResult, reached through sendFailure, takes the error
      // branch; a message found in the error body is preferred over the exception's own text.
      success = false;
      errorMessage = sendFailure(context, writer, conn.getResponse());
      if (!StringUtil.isBlank(errorMessage)) {
        throw new QueryParseException(errorMessage);
      }
      throw new QueryParseException(StringUtil.getMessage(ex));
    }
    // A connection-level error is reported through the writer before the body is parsed.
    if (!StringUtil.isBlank(conn.getError())) {
      writer.writeError(conn.getError());
    }
    // Parsing the successful body here is what sets hubId before the outputs below are written.
    writer.writeResponse(data, new Hashtable(), "/json", true);

    // All columns are exposed, and a single row carries the four outputs.
    context.getResults().setColumns("*");
    context.setOutput("hubid", hubId);
    context.setOutput("expiresin", ""+expiresIn);
    context.setOutput("oauthaccesstoken", client.getAccessToken());
    context.setOutput("oauthrefreshtoken", refreshToken);
    context.pushRow();
  }

  /**
   * Parses an error body with a fresh writer that replaces the one passed in, then returns
   * errorMessage as readResult left it. Parsing failures are swallowed, so an empty result lets
   * the caller fall back to the exception message.
   */
  public String sendFailure(ExecutionContext context, ResultWriter writer, String data) {
    try {
      writer = new ResultWriter(context);
      writer.setListener(this);
      writer.writeResponse(data, new Hashtable(), "/json", true);
    }
    catch (Exception ex) {
    }
    return errorMessage;
  }

  @Override
  public void readResult(ExecutionContext context) throws MetadataException {
    if (success) {
      hubId = context.getResults().getValue("hub_id");
    }
    else {
      // A blank message leaves errorMessage unchanged, so the caller then uses the exception text.
      if (!StringUtil.isBlank(context.getResults().getValue("message"))) {
        errorMessage = context.getResults().getValue("message");
      }
    }
  }
  
    /**
     * Empty; any target rows passed in are ignored.
     */
    @Override
    public void setTargets(ArrayList<MetadataRow> target) throws MetadataException
    {
    
    }
}
