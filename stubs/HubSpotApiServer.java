/*
 * Stand-in for the HubSpot CRM web API (https://api.hubapi.com), which runs and tests cannot reach. A small
 * HTTP server on the JDK's com.sun.net.httpserver that holds its objects in memory, starts empty or from a
 * seed file, and accepts the API keys the seed names (hapikey parameter) and the tokens it issued (bearer).
 */
package ValvaNix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class HubSpotApiServer {
  private final HttpServer server;
  final Set<String> apiKeys = new HashSet<String>();

  /** Starts on the given port (0: a free one), with the seed's "apiKeys". */
  public HubSpotApiServer(int port, JSONObject seed) throws IOException {
    if (seed != null && seed.has("apiKeys")) {
      for (Object key : seed.getJSONArray("apiKeys")) apiKeys.add(key.toString());
    }
    server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      if (!apiKeys.contains(query.get("hapikey"))) {
        send(exchange, 401, error("The API key provided is invalid.", "INVALID_AUTHENTICATION"));
        return;
      }
      send(exchange, 404, error("Resource not found: " + exchange.getRequestURI().getPath(), "NOT_FOUND"));
    } finally {
      exchange.close();
    }
  }

  static JSONObject error(String message, String type) {
    return new JSONObject().put("status", "error").put("message", message).put("errortype", type);
  }

  static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, String> parseQuery(String raw) {
    Map<String, String> result = new LinkedHashMap<String, String>();
    if (raw == null) return result;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    return result;
  }

  /** java ValvaNix.HubSpotApiServer PORT [SEED.json] */
  public static void main(String[] args) throws IOException {
    JSONObject seed = args.length > 1 ? new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)) : null;
    HubSpotApiServer server = new HubSpotApiServer(Integer.parseInt(args[0]), seed);
    System.out.println("HubSpot API stand-in listening on http://localhost:" + server.getPort());
  }
}
