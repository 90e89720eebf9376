package ValvaNix;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** Sends an HttpConnection's request through the REST engine's transport (the connection's Timeout, in seconds). */
public class HttpClient {
  /** The body of the reply; a reply with a status of 400 or more is an error, its body kept in the connection. */
  public String request(HttpConnection connection, String method) throws MetadataException {
    RequestSpec spec = connection.spec;
    // A missing or unreadable Timeout gives 60 seconds.
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(connection.url))
        .timeout(Duration.ofSeconds(StringUtil.toInt(spec.connection.getProperty("Timeout"), 60)))
        .header("Accept", "application/json")
        .method(method, spec.formData == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(spec.formData));
    // Content-Type is set only when there is a body.
    if (spec.formData != null) request.header("Content-Type", "application/x-www-form-urlencoded");
    HttpResponse<String> response = ResponseParser.transport(request.build(), spec.connection);
    // The body is kept before the status check, so a failed reply's body can still be read.
    connection.response = response.body();
    if (response.statusCode() >= 400) {
      connection.error = "HTTP " + response.statusCode() + " from " + connection.url;
      // The status code, as text, is the error's first field.
      throw new MetadataException(String.valueOf(response.statusCode()), connection.error);
    }
    return connection.response;
  }
}
