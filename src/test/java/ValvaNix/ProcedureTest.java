/*
 * Runs stored procedures with EXEC against the server that StandIn starts, and checks both the row
 * returned and the state the server keeps. It covers creating engagements, contact statistics,
 * building the OAuth authorization URL, trading a code for tokens, the InitiateOAuth connection
 * modes with a settings file, the listener on the callback URL, and getinfo's descriptions of
 * operations and script files. exec and error each open a fresh connection with the given
 * properties appended. The OAuth tests read the code from the Location header of the server's
 * sign-in page and pass it back as the verifier.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** EXEC of the stored procedures (engagements, contact statistics, OAuth, getinfo) against the API stand-in. */
class ProcedureTest extends StandIn {
  /**
   * Fails the test if the procedure returns no row, so callers can read columns straight away.
   */
  ResultSet exec(String properties, String sql) throws SQLException {
    ResultSet rs = connect(properties).createStatement().executeQuery(sql);
    assertTrue(rs.next(), sql);
    return rs;
  }

  /**
   * Returns the message whether the SQLException comes from connecting or from the query, since
   * both calls run inside the lambda.
   */
  String error(String properties, String sql) {
    return assertThrows(SQLException.class, () -> connect(properties).createStatement().executeQuery(sql)).getMessage();
  }

  @Test
  void createsEngagementsAndReadsContactStatistics() throws Exception {
    // The Id returned is the key of the stored engagement in server.objects, so the request body
    // the driver sent can be checked field by field.
    String id = exec("", "EXEC CreateEngagement AssociatedContacts = '1,2', NoteBody = 'Sent the quote.'").getString("Id");
    JSONObject note = server.objects.get("engagements").get(id);
    assertEquals("NOTE", note.getJSONObject("engagement").getString("type"));
    // The comma list '1,2' arrives as a JSON array of numbers.
    assertEquals("[1,2]", note.getJSONObject("associations").getJSONArray("contactIds").toString());
    assertEquals("Sent the quote.", note.getJSONObject("metadata").getString("body"));
    // The @ prefix is accepted on a parameter name; TaskStatus is sent in the metadata under
    // status.
    ResultSet task = exec("", "EXEC CreateEngagement @EngagementType = 'TASK', TaskBody = 'Call back', TaskStatus = 'NOT_STARTED'");
    assertEquals("TASK", task.getString("Type"));
    assertEquals("Call back", task.getString("TaskBody"));
    assertEquals("NOT_STARTED", server.objects.get("engagements").get(task.getString("Id")).getJSONObject("metadata").getString("status"));
    // Without an API key or a token the procedure refuses, as every operation does.
    url = "jdbc:hubspot:URL=http://localhost:" + server.getPort();
    assertTrue(error("", "EXEC CreateEngagement NoteBody = 'x'").contains("must be authenticated"));
    // The statistics give a contacts count of 3, the number of contacts the other tests read back.
    assertEquals("3", exec(";ApiKey=demo", "EXEC ContactStatistics").getString("contacts"));
  }

  @Test
  void tradesTheCodeOfTheAuthorizationPageForTokens() throws Exception {
    // Nothing listens on port 1: the code is read from the redirect's Location header, not
    // received at the callback.
    String callback = "http://localhost:1/cb";
    String page = exec("", "EXEC GetOAuthAuthorizationURL client_id = 'app1', callbackurl = '" + callback
        + "', requiredscopes = 'contacts', state = 's1'").getString("url");
    // The URL property stands in for the sign-in pages' host too.
    assertEquals("http://localhost:" + server.getPort() + "/oauth/authorize/?client_id=app1&redirect_uri=http%3A%2F%2Flocalhost%3A1%2Fcb&scope=contacts&state=s1", page);
    assertEquals("Please specify a value for client_id.", error("", "EXEC GetOAuthAuthorizationURL requiredscopes = 'contacts'"));
    HttpURLConnection signIn = (HttpURLConnection) URI.create(page).toURL().openConnection();
    // With redirects off, the Location header, which carries the code and the state, can be read
    // instead of followed; getHeaderField sends the request.
    signIn.setInstanceFollowRedirects(false);
    String location = signIn.getHeaderField("Location");
    assertTrue(location.startsWith(callback + "?code=") && location.endsWith("&state=s1"), location);
    // Captures the value of the code parameter up to the next & and URL-decodes it.
    String code = URLDecoder.decode(location.replaceAll(".*code=([^&]*).*", "$1"), StandardCharsets.UTF_8);
    String trade = "EXEC GetOAuthAccessToken client_id = 'app1', client_secret = 'secret', callbackurl = '" + callback + "', verifier = ?";
    PreparedStatement p = connect("").prepareStatement(trade);
    p.setString(1, code);
    ResultSet tokens = p.executeQuery();
    assertTrue(tokens.next());
    assertEquals("21600", tokens.getString("expiresin"));
    assertEquals("123456", tokens.getString("hubid"));
    assertFalse(tokens.getString("oauthrefreshtoken").isEmpty());
    String token = tokens.getString("oauthaccesstoken");
    // The new access token alone, with no API key, authorizes a query.
    try (Connection c = DriverManager.getConnection("jdbc:hubspot:URL=http://localhost:" + server.getPort() + ";OAuthAccessToken=" + token)) {
      assertEquals(List.of("1", "2", "3"), column(c.createStatement().executeQuery("SELECT VID FROM Contacts"), "VID"));
    }
    // A code can be traded only once: the second trade with the same code is refused.
    p.setString(1, code);
    assertEquals("missing or unknown auth code", assertThrows(SQLException.class, p::executeQuery).getMessage());
  }

  @Test
  void initiateOAuthGetsTheTokenAtConnectAndReadsItBackFromTheSettingsFile(@TempDir Path dir) throws Exception {
    HttpURLConnection signIn = (HttpURLConnection) URI.create("http://localhost:" + server.getPort()
        + "/oauth/authorize/?client_id=app1&redirect_uri=http://localhost:1/cb").toURL().openConnection();
    signIn.setInstanceFollowRedirects(false);
    // Everything after code= is taken, which works because the URL built above has no state to
    // follow it.
    String code = signIn.getHeaderField("Location").replaceAll(".*code=", "");
    // The empty ApiKey leaves OAuth as the only way in; the settings file sits in a temporary
    // directory that is new for each test.
    String oauth = ";ApiKey=;InitiateOAuth=GETANDREFRESH;OAuthClientId=app1;OAuthClientSecret=s;CallbackURL=http://localhost:1/cb;OAuthSettingsLocation=" + dir.resolve("oauth.txt");
    // A wrong verifier fails at connect, before any query runs.
    assertEquals("missing or unknown auth code", assertThrows(SQLException.class, () -> connect(oauth + ";OAuthVerifier=wrong")).getMessage());
    assertEquals(List.of("1", "2", "3"), query(oauth + ";OAuthVerifier=" + code, "SELECT VID FROM Contacts"));
    String saved = Files.readString(dir.resolve("oauth.txt"));
    assertTrue(server.tokens.stream().anyMatch(t -> saved.contains("OAuthAccessToken=" + t)), saved);
    // Again without a verifier: the saved token, nothing asked of the sign-in service.
    assertEquals(List.of("1", "2", "3"), query(oauth, "SELECT VID FROM Contacts"));
    // Only one token was issued, so the second connection reused the saved token.
    assertEquals(1, server.tokens.size());
  }

  @Test
  void initiateOAuthRefreshesWithTheGivenOrSavedRefreshToken(@TempDir Path dir) throws Exception {
    // The server accepts r1 as a refresh token only once it is added here.
    server.refreshTokens.add("r1");
    String oauth = ";ApiKey=;OAuthClientId=app1;OAuthClientSecret=s;OAuthSettingsLocation=" + dir.resolve("oauth.txt");
    // REFRESH with no refresh token given or saved fails before any query.
    assertTrue(error(oauth + ";InitiateOAuth=REFRESH", "SELECT VID FROM Contacts").contains("needs an OAuthRefreshToken"));
    assertEquals(List.of("1", "2", "3"), query(oauth + ";InitiateOAuth=REFRESH;OAuthRefreshToken=r1", "SELECT VID FROM Contacts"));
    // A saved token that has expired is refreshed with the saved refresh token.
    Files.writeString(dir.resolve("oauth.txt"), "OAuthAccessToken=old\nOAuthExpiresAt=0\nOAuthRefreshToken=r1\n");
    assertEquals(List.of("1", "2", "3"), query(oauth + ";InitiateOAuth=GETANDREFRESH", "SELECT VID FROM Contacts"));
    // The file is rewritten with the newly issued token.
    assertFalse(Files.readString(dir.resolve("oauth.txt")).contains("OAuthAccessToken=old"));
  }

  @Test
  void waitsOnTheCallbackUrlForTheCodeInAppMode() throws Exception {
    int port;
    // Binds port 0 to find a free port, then closes the socket so the driver can listen on that
    // port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    String callback = "http://localhost:" + port + "/cb";
    // Runs on another thread because, with no verifier given, the trade waits until the code
    // reaches the callback URL or the timeout ends. A SQLException message is returned as the
    // result, so the final assertion shows it.
    CompletableFuture<String> hub = CompletableFuture.supplyAsync(() -> {
      try {
        return exec("", "EXEC GetOAuthAccessToken client_id = 'app1', client_secret = 's', callbackurl = '" + callback + "', timeout = 20").getString("hubid");
      } catch (SQLException e) {
        return e.getMessage();
      }
    });
    // The browser: the sign-in page sends it on to the callback URL with the code.
    HttpClient browser = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
    HttpRequest signIn = HttpRequest.newBuilder(URI.create("http://localhost:" + server.getPort()
        + "/oauth/authorize/?client_id=app1&redirect_uri=" + URLEncoder.encode(callback, StandardCharsets.UTF_8))).build();
    String shown = null;
    // Up to 100 tries 100 ms apart, about 10 seconds in all, while the listener may not be open
    // yet; a refused connection throws IOException and is retried.
    for (int i = 0; shown == null && i < 100; i++) {
      try {
        shown = browser.send(signIn, HttpResponse.BodyHandlers.ofString()).body();
      } catch (IOException notListening) {
        Thread.sleep(100);
      }
    }
    assertEquals("HubSpot Authorization Successful!", shown);
    assertEquals("123456", hub.get());
  }

  @Test
  void describesOperationsAndScriptFiles(@TempDir Path dir) throws Exception {
    // The mask 'c*' leaves two inputs, callbackurl and then client_id; requiredscopes and state
    // are left out.
    ResultSet rs = exec("", "EXEC getinfo name = 'GetOAuthAuthorizationURL', type = 'input', mask = 'c*'");
    assertEquals("callbackurl", rs.getString("name"));
    assertTrue(rs.next());
    assertEquals("client_id", rs.getString("name"));
    assertEquals("input", rs.getString("type"));
    assertEquals("true", rs.getString("req"));
    assertFalse(rs.next());
    // getinfo reads a script's rsb:info block for its inputs and outputs, from the directory that
    // the Location property names.
    Files.writeString(dir.resolve("Visits.rsb"), "<rsb:info title='Visits' desc='Counts visits.'><input name=page desc='The page.' required='true'/>"
        + "<output name='count' desc='The visits.'/></rsb:info><rsb:script/>");
    rs = exec(";Location=" + dir, "EXEC getinfo name = 'Visits.rsb'");
    // Columns 1 to 3 are the name, the type and the description.
    assertEquals("page|input|The page.|true", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString("req"));
    assertTrue(rs.next());
    assertEquals("count|output", rs.getString(1) + "|" + rs.getString(2));
    // The unknown name is written in lower case in the message.
    assertEquals("Operation nosuch was not found or it does not define Info.", error("", "EXEC getinfo name = 'NoSuch'"));
    // fileRead is refused as a procedure even though the file exists in the directory.
    assertEquals("The stored procedure [fileRead] does not exist.", error("", "EXEC fileRead file = 'Visits.rsb'"));
  }
}
