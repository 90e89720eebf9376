package ValvaNix;

/** What an HTTP request sends (HttpConnection): its URL and form data, for a connection (URL, Timeout). */
public class RequestSpec {
  final HubSpotConnection connection;
  String url;
  String formData;

  public RequestSpec(HubSpotConnection connection) {
    // The connection is fixed for the spec's life; url and form data may be set in any order.
    this.connection = connection;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /** The body, sent as application/x-www-form-urlencoded. */
  public void setFormData(String formData) {
    this.formData = formData;
  }
}
