package ValvaNix;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The REST engine: sends the request an operation describes in its settings row (url, requesttype,
 * postdata, paramnames/paramvalues, requireaccesstoken) and turns the JSON reply into rows along the
 * repeat element (also called JsonRowReader). A row's fields are named by their lower-case path below
 * the row element, joined by '_' (/properties/email/value is properties_email_value); an array gives a
 * Vector of values, an aggregate column (aggregatexpaths) the JSON text at its path; the reply's paging
 * fields (PAGING) are added to every row. All rows of one reply share one field-index
 * map. A failed request raises the message found at the settings' error paths.
 */
public class ResponseParser {
  /** The top-level fields of a page that tell whether and where it goes on. */
  private static final List<String> PAGING = List.of("has-more", "hasmore", "offset", "vid-offset", "total");
  private int statusCode;

  /** The HTTP status of the last reply (204: no content). */
  public int getStatusCode() {
    return statusCode;
  }

  /** Sends the request and returns the reply's rows. */
  public List<MetadataRow> request(MetadataRow settings, HubSpotConnection connection) throws MetadataException {
    HttpResponse<String> response = send(settings, connection);
    // Kept before the error check, so the status of a failed request can be read too.
    statusCode = response.statusCode();
    String body = response.body();
    // An empty or blank body gives no JSON. It is parsed before the status check so that the error
    // paths can read an error body.
    Object json = body == null || body.trim().isEmpty() ? null : new JSONTokener(body).nextValue();
    if (response.statusCode() >= 400) {
      throw new MetadataException(String.valueOf(response.statusCode()), errorMessage(settings, json, response));
    }
    List<Map<String, Object>> flat = new ArrayList<Map<String, Object>>();
    // No JSON gives no rows, even on a 2xx status such as 204.
    if (json == null) return new ArrayList<MetadataRow>();
    Map<String, Object> top = new LinkedHashMap<String, Object>();
    if (json instanceof JSONObject) {
      for (String key : ((JSONObject) json).keySet()) {
        Object v = ((JSONObject) json).get(key);
        // Paging keys match in any case and are stored lower-case. Only scalar values count, and
        // JSON null becomes null.
        if (PAGING.contains(key.toLowerCase()) && !(v instanceof JSONObject) && !(v instanceof JSONArray)) top.put(key.toLowerCase(), text(v));
      }
    }
    // With the default /json the whole reply is the row element, or each element of a top-level
    // array, through select.
    String repeat = StringUtil.defaultIfEmpty(settings.getValue("repeatelement"), "/json");
    String property = settings.getValueAt("propertyrepeatelement", 0);
    // Only used when no repeatelement is set. For example /json/results/properties/email/versions
    // gives /json/results.
    if (StringUtil.isEmpty(settings.getValue("repeatelement")) && property != null && property.contains("/properties/")) {
      // The objects whose property lists are repeated: the element that holds their properties.
      repeat = property.substring(0, property.indexOf("/properties/"));
    }
    for (Object element : select(json, repeat)) {
      List<Object> subElements = StringUtil.isEmpty(settings.getValue("subrepeatpath")) ? null : new ArrayList<Object>();
      List<String> subPrefixes = new ArrayList<String>();
      for (int i = 0; subElements != null && i < settings.getCount("subrepeatpath"); i++) {
        String sub = settings.getValueAt("subrepeatpath", i);
        // Sub-paths are read relative to the repeat element, so those outside it are skipped.
        if (sub == null || !sub.startsWith(repeat)) continue;
        for (Object found : select(element, "/json" + sub.substring(repeat.length()))) {
          subElements.add(found);
          // For example, repeat /json/results and sub /json/results/associations/deals give the
          // prefix associations_deals.
          subPrefixes.add(sub.substring(repeat.length()).replaceAll("^/+", "").replace('/', '_').toLowerCase());
        }
      }
      Map<String, Object> outer = new LinkedHashMap<String, Object>(top);
      // The paging fields go in first, so an element field of the same name overwrites them.
      flatten(element, "", outer);
      for (int i = 0; i < settings.getCount("aggregatexpaths"); i++) {
        String path = settings.getValueAt("aggregatexpaths", i);
        // A path under the repeat element is read in this element. Any other path is read in the
        // whole reply and gives every row the same value.
        List<Object> found = path.startsWith(repeat) ? values(element, "/json" + path.substring(repeat.length())) : values(json, path);
        // Each aggregate path needs a name at the same index. Only the first value is kept, as
        // text, and none found gives null.
        outer.put(settings.getValueAt("aggregatenames", i).toLowerCase(), found.isEmpty() ? null : found.get(0).toString());
      }
      if (settings.getCount("propertyrepeatelement") > 0) {
        // One row per element of each property's repeated list (a property's versions), named by the
        // property in propertyname.
        for (int i = 0; i < settings.getCount("propertyrepeatelement"); i++) {
          String path = settings.getValueAt("propertyrepeatelement", i);
          if (path == null || !path.startsWith(repeat)) continue;
          String[] steps = path.split("/");
          for (Object item : select(element, "/json" + path.substring(repeat.length()))) {
            Map<String, Object> row = new LinkedHashMap<String, Object>(outer);
            flatten(item, "", row);
            // The step before the last names the property: /json/results/properties/email/versions
            // gives email.
            row.put("propertyname", steps.length > 1 ? steps[steps.length - 2] : "");
            flat.add(row);
          }
        }
      } else if (subElements == null) {
        // Without sub-repeat paths each element gives exactly one row.
        flat.add(outer);
      } else {
        // The row element's lists under the sub-repeat paths stay out of a sub-row, which has its own element's.
        for (String prefix : subPrefixes) outer.keySet().removeIf(name -> name.startsWith(prefix + "_"));
        // If no sub-element was found, this element gives no row at all.
        for (int k = 0; k < subElements.size(); k++) {
          // A sub-row's fields are named both from the sub-element and from the row element.
          Map<String, Object> row = new LinkedHashMap<String, Object>(outer);
          flatten(subElements.get(k), "", row);
          // For example, a sub-element {"id":5} under associations_deals gives both id and
          // associations_deals_id, and the bare id overwrites the row element's own id.
          flatten(subElements.get(k), subPrefixes.get(k), row);
          flat.add(row);
        }
      }
    }
    // Indexes follow the order names are first seen across all rows: rows {a,b} and {b,c} give
    // a=0, b=1, c=2.
    HashMap<String, Integer> indexes = new HashMap<String, Integer>();
    for (Map<String, Object> row : flat) {
      for (String name : row.keySet()) if (!indexes.containsKey(name)) indexes.put(name, indexes.size());
    }
    List<MetadataRow> rows = new ArrayList<MetadataRow>();
    for (Map<String, Object> fields : flat) {
      Vector<Object> values = new Vector<Object>();
      // A row that lacks a field keeps null at that field's index.
      values.setSize(indexes.size());
      for (Map.Entry<String, Object> e : fields.entrySet()) values.set(indexes.get(e.getKey()), e.getValue());
      MetadataRow row = new MetadataRow();
      row.setFieldIndexes(indexes);
      row.setValues(values);
      rows.add(row);
    }
    return rows;
  }

  private HttpResponse<String> send(MetadataRow settings, HubSpotConnection connection) throws MetadataException {
    String url = HttpConnection.resolve(settings.getValue("url"), connection);
    StringBuilder query = new StringBuilder();
    // No '?' gives "?"; a URL ending in '?' or '&' gives ""; otherwise "&", as in
    // ...?limit=10&name=value.
    String separator = url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
    boolean hasKey = false;
    for (int i = 0; i < settings.getCount("paramnames"); i++) {
      String name = settings.getValueAt("paramnames", i);
      String value = settings.getValueAt("paramvalues", i);
      // A pair is skipped when its name is empty or its value, read at the same index, is null.
      if (StringUtil.isEmpty(name) || value == null) continue;
      // A hapikey parameter authenticates the request, so no bearer header is added below.
      hasKey |= name.equals("hapikey");
      query.append(separator).append(StringUtil.urlEncode(name)).append('=').append(StringUtil.urlEncode(value));
      separator = "&";
    }
    // The query is appended whatever the method, POST included.
    url += query;
    String method = StringUtil.defaultIfEmpty(settings.getValue("requesttype"), "GET").toUpperCase();
    String post = settings.getValue("postdata");
    URI uri;
    try {
      uri = URI.create(url);
    } catch (IllegalArgumentException e) {
      // URI.create rejects bad syntax with IllegalArgumentException, which is raised here with an
      // empty code.
      throw new MetadataException("", "The request URL " + url + " is not valid: " + StringUtil.getMessage(e), e);
    }
    // Timeout is in seconds, 60 by default.
    HttpRequest.Builder request = HttpRequest.newBuilder(uri)
        .timeout(Duration.ofSeconds(StringUtil.toInt(connection.getProperty("Timeout"), 60)))
        .header("Accept", "application/json")
        .method(method, post == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(post, StandardCharsets.UTF_8));
    // Content-Type is set only when there is a body; postdata is sent as UTF-8.
    if (post != null) request.header("Content-Type", "application/json");
    String token = connection.getProperty("OAuthAccessToken");
    // A bearer token is sent only when no hapikey parameter was given.
    if (!hasKey && !StringUtil.isEmpty(token)) request.header("Authorization", "Bearer " + token);
    return transport(request.build(), connection);
  }

  private static final HttpClient CLIENT = HttpClient.newHttpClient();

  /**
   * Sends a request: over https through SslRequest (the SSLServerCert check), else on the shared client.
   * The driver's other HTTP callers (the OAuth client) send through here too.
   */
  static HttpResponse<String> transport(HttpRequest request, HubSpotConnection connection) throws MetadataException {
    String url = request.uri().toString();
    try {
      // The check is on the text of the URI, so only a lower-case https scheme goes through
      // SslRequest.
      if (url.startsWith("https:")) return SslRequest.send(request, connection);
      return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    } catch (IOException e) {
      throw new MetadataException("", "Could not reach " + url + ": " + StringUtil.getMessage(e), e);
    } catch (InterruptedException e) {
      // Restores the interrupt flag, so callers further up can still see it.
      Thread.currentThread().interrupt();
      throw new MetadataException("", "The request to " + url + " was interrupted.", e);
    }
  }

  /** The message at the first error path that the reply holds, else the HTTP status line. */
  private String errorMessage(MetadataRow settings, Object json, HttpResponse<String> response) {
    // An empty body skips the error paths and gives the status line.
    for (int i = 0; json != null && i < settings.getCount("errormessagepaths"); i++) {
      List<Object> found = select(json, settings.getValueAt("errormessagepaths", i));
      if (!found.isEmpty()) return found.get(0).toString();
    }
    return "HTTP " + response.statusCode() + " from " + response.uri();
  }

  /** The elements at a path: /json is the root; a step on an array goes into each of its elements. */
  static List<Object> select(Object json, String path) {
    List<Object> result = new ArrayList<Object>();
    for (Object node : values(json, path)) {
      // Only arrays at the last step are spread into their elements; values keeps them whole.
      if (node instanceof JSONArray) ((JSONArray) node).forEach(result::add);
      else result.add(node);
    }
    return result;
  }

  /** The values at a path as they stand, an array as one value (an aggregate column's JSON). */
  static List<Object> values(Object json, String path) {
    List<Object> current = new ArrayList<Object>();
    current.add(json);
    for (String step : path.split("/")) {
      // Empty steps (from a leading or doubled slash) and "[]" are skipped. "json" is skipped only
      // on the root, so a member named json further down is still followed.
      if (step.isEmpty() || step.equals("[]") || step.equals("json") && current.size() == 1 && current.get(0) == json) continue;
      List<Object> next = new ArrayList<Object>();
      for (Object node : current) {
        // A single node is wrapped so that objects and arrays go through one loop: a step on an
        // array goes into each of its objects.
        JSONArray items = node instanceof JSONArray ? (JSONArray) node : new JSONArray().put(node);
        for (int i = 0; i < items.length(); i++) {
          // Scalars and nested arrays have no members, so this step finds nothing in them.
          if (!(items.get(i) instanceof JSONObject)) continue;
          JSONObject item = (JSONObject) items.get(i);
          // * stands for every member of an object (a reply keyed by id).
          for (String key : step.equals("*") ? item.keySet() : java.util.Set.of(step)) {
            Object child = item.opt(key);
            // Missing members and JSON null are dropped, so a path that ends at null finds
            // nothing.
            if (child != null && child != JSONObject.NULL) next.add(child);
          }
        }
      }
      current = next;
    }
    return current;
  }

  static void flatten(Object node, String prefix, Map<String, Object> fields) {
    if (node instanceof JSONObject) {
      JSONObject object = (JSONObject) node;
      // Keys are lower-cased and joined by '_': {"Properties":{"Email":"a"}} gives
      // properties_email = "a".
      for (String key : object.keySet()) flatten(object.get(key), prefix + (prefix.isEmpty() ? "" : "_") + key.toLowerCase(), fields);
    } else if (node instanceof JSONArray) {
      JSONArray array = (JSONArray) node;
      Map<String, Vector<Object>> lists = new LinkedHashMap<String, Vector<Object>>();
      for (int i = 0; i < array.length(); i++) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        // Every array element is flattened under the same prefix, and values of one name collect
        // in one Vector: [{"id":1},{"id":2}] under tags gives tags_id = [1, 2]. A Vector holds
        // only the elements that had the field, so positions in different Vectors need not line
        // up.
        flatten(array.get(i), prefix, item);
        for (Map.Entry<String, Object> e : item.entrySet()) {
          lists.computeIfAbsent(e.getKey(), k -> new Vector<Object>()).add(e.getValue());
        }
      }
      // An empty array still gives its field, as an empty Vector, so the column exists. At the top
      // level, with no prefix, it gives nothing.
      if (lists.isEmpty() && !prefix.isEmpty()) fields.put(prefix, new Vector<Object>());
      fields.putAll(lists);
    } else if (!prefix.isEmpty()) {
      // A bare scalar with no prefix has no name and is dropped.
      fields.put(prefix, text(node));
    }
  }

  private static String text(Object value) {
    return value == JSONObject.NULL ? null : value.toString();
  }
}
