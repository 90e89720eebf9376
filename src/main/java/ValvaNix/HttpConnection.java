package ValvaNix;

/**
 * One HTTP exchange of a RequestSpec: prepare takes the URL as the REST engine does (the connection's URL
 * property in place of https://api.hubapi.com); HttpClient.request fills the reply and, for a failed
 * one, the error.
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
    url = spec.url;
    String base = spec.connection.getProperty("URL");
    if (!StringUtil.isEmpty(base) && url.startsWith(HubspotEndpoints.baseUrl)) {
      url = base.replaceAll("/+$", "") + url.substring(HubspotEndpoints.baseUrl.length());
    }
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
