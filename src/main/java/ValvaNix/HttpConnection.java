package ValvaNix;

/**
 * One HTTP exchange of a RequestSpec: prepare takes the URL as the REST engine does (resolve: the
 * connection's URL property in place of HubSpot's hosts); HttpClient.request fills the reply and, for a
 * failed one, the error.
 */
public class HttpConnection {
  final RequestSpec spec;
  String url;
  String response;
  String error;

  public HttpConnection(RequestSpec spec) {
    this.spec = spec;
  }

  public void prepare() {
    // Must run before HttpClient.request, which reads url.
    url = resolve(spec.url, spec.connection);
  }

  /**
   * A URL of HubSpot's API (https://api.hubapi.com) or of its sign-in pages (https://app.hubspot.com) on
   * the host that the connection's URL property names, where that is set.
   */
  static String resolve(String url, HubSpotConnection connection) {
    String base = connection.getProperty("URL");
    for (String host : new String[] { HubspotEndpoints.baseUrl, "https://app.hubspot.com" }) {
      // Trailing slashes of the URL property are dropped: a property ending in "/x/" and "/oauth"
      // after the host give ".../x/oauth". An empty property leaves every URL unchanged.
      if (!StringUtil.isEmpty(base) && url.startsWith(host)) return base.replaceAll("/+$", "") + url.substring(host.length());
    }
    return url;
  }

  /** The error of a failed reply (its status), else null. */
  public String getError() {
    return error;
  }

  /** The body of the reply, failed or not. */
  public String getResponse() {
    return response;
  }
}
