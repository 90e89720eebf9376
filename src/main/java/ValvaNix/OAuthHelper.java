package ValvaNix;

import com.sun.net.httpserver.HttpServer;
import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.json.JSONObject;

/**
 * Runs an OAuth 2.0 exchange for an OAuthClient. With a verifier (the code the authorization page gave),
 * or in web mode (interactive mode 0), the code is traded for tokens at the token URL at once; in
 * interactive mode 1 without a verifier the client opens the authorization page where there is a
 * desktop browser and waits on the callback URL for the code the page sends back there, then trades it.
 * refresh trades a refresh token instead.
 */
public class OAuthHelper {
  /** The exchange; the token reply's fields go to the client's response parameters (getToken: true, as called). */
  public static void configure(OAuthClient client, ExecutionContext context, boolean getToken, int interactiveMode) throws MetadataException {
    // A given verifier is always used. The arguments getToken and context are not read.
    String code = client.verifier;
    // Only interactive mode 1 waits for a code; in any other mode a blank verifier is traded as it
    // is.
    if (StringUtil.isBlank(code) && interactiveMode == 1) code = waitForCode(client);
    // redirect_uri repeats the callback URL the authorization page was given, since OAuth 2.0
    // requires the two to match.
    token(client, "grant_type=authorization_code&redirect_uri=" + StringUtil.urlEncode(client.callbackUrl) + "&code=" + StringUtil.urlEncode(code));
  }

  /** Trades a refresh token for a new access token at the client's token URL. */
  public static void refresh(OAuthClient client, String refreshToken) throws MetadataException {
    token(client, "grant_type=refresh_token&refresh_token=" + StringUtil.urlEncode(refreshToken));
  }

  /** Posts a grant with the client's id and secret to the token URL; the reply's fields go to the client's response parameters. */
  private static void token(OAuthClient client, String grant) throws MetadataException {
    RequestSpec spec = new RequestSpec(client.connection);
    spec.setUrl(client.tokenUrl);
    // The client id and secret go in the form body, not in a Basic header.
    spec.setFormData(grant + "&client_id=" + StringUtil.urlEncode(client.clientId) + "&client_secret=" + StringUtil.urlEncode(client.clientSecret));
    HttpConnection connection = new HttpConnection(spec);
    connection.prepare();
    String reply;
    try {
      reply = new HttpClient().request(connection, "POST");
    } catch (MetadataException e) {
      // The token route's own message, where its reply has one.
      String message = e.getMessage();
      try {
        // Only a JSON error body with a "message" field replaces the HTTP error's message; any
        // other body keeps it.
        message = new JSONObject(connection.getResponse()).optString("message", message);
      } catch (RuntimeException notJson) {
      }
      // Keeps the original error's code and cause.
      throw new MetadataException(e.getCode(), message, e);
    }
    for (Map.Entry<String, Object> field : new JSONObject(reply).toMap().entrySet()) {
      // JSON nulls are dropped. Numbers and nested values are kept as their text, so expires_in
      // 1800 becomes "1800".
      if (field.getValue() != null) client.responseParams.put(field.getKey(), field.getValue().toString());
    }
  }

  private static String waitForCode(OAuthClient client) throws MetadataException {
    URI callback = URI.create(client.callbackUrl);
    CompletableFuture<String> code = new CompletableFuture<String>();
    HttpServer server;
    try {
      server = HttpServer.create(new InetSocketAddress(callback.getHost(), callback.getPort() < 0 ? 80 : callback.getPort()), 0);
    } catch (IOException e) {
      throw new MetadataException("", "Could not listen on the callback URL " + client.callbackUrl + ": " + StringUtil.getMessage(e), e);
    }
    // Only requests under the callback path are answered; an empty path serves "/".
    server.createContext(StringUtil.defaultIfEmpty(callback.getPath(), "/"), exchange -> {
      String received = parameter(exchange.getRequestURI().getRawQuery(), "code");
      // A request without a code gets the failure page, and the wait goes on until the timeout.
      byte[] page = (received == null ? client.failureMessage : client.successMessage).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, page.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(page);
      }
      // The code is taken only after the page is sent. The first code wins, and later ones do not
      // change it.
      if (received != null) code.complete(received);
    });
    server.start();
    try {
      // Scope keys are appended as they are; only their values are URL-encoded.
      StringBuilder page = new StringBuilder(HttpConnection.resolve(client.authUrl, client.connection)).append("?client_id=").append(StringUtil.urlEncode(client.clientId))
          .append("&redirect_uri=").append(StringUtil.urlEncode(client.callbackUrl));
      for (Object scope : client.scopes.keySet()) page.append('&').append(scope).append('=').append(StringUtil.urlEncode((String) client.scopes.get(scope)));
      // Without a desktop browser nothing opens, yet the wait still runs until a code reaches the
      // callback.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) Desktop.getDesktop().browse(URI.create(page.toString()));
      // A timeout of 0 waits without end.
      return client.timeout == 0 ? code.get() : code.get(client.timeout, TimeUnit.SECONDS);
    } catch (TimeoutException e) {
      throw new MetadataException("", "No authorization code came to " + client.callbackUrl + " within " + client.timeout + " seconds.");
    } catch (Exception e) {
      // Covers an interrupted wait, a failed browse and any other failure while waiting.
      throw new MetadataException("", "Could not get the authorization code: " + StringUtil.getMessage(e), e);
    } finally {
      // Stops on every path, so the port is free for the next attempt.
      server.stop(0);
    }
  }

  private static String parameter(String query, String name) {
    for (String pair : query == null ? new String[0] : query.split("&")) {
      // Takes the first pair named exactly "code". URLDecoder turns '+' into a space.
      if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
    }
    return null;
  }
}
