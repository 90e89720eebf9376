/*
 * Stand-in for the HubSpot CRM web API (https://api.hubapi.com), which runs and tests cannot reach. A small
 * HTTP server on the JDK's com.sun.net.httpserver that holds its objects in memory, starts empty or from a
 * seed file, and accepts the API keys the seed names (hapikey parameter) and the tokens it issued (bearer).
 * It answers the read routes that HubspotEndpoints names, in the API's reply shapes: the results element of
 * getResultsPath, paging by the parameter of getPagingParam with a has-more flag and the next offset, page
 * size from the limit parameter. Everything it returns comes from what it stores. The write routes create
 * (handing out the next free id), update (PUT, POST or PATCH) and delete into the same objects, and answer 204
 * where the API does (deletes, contact updates, batch deletes, subscriptions, associations).
 * Most types (content, property groups, campaigns, broadcasts, forms, workflows, ...) are served alike by
 * stored: a list route whose query parameters filter on the objects' fields, an id route, and the writes that
 * HubspotCreateOperation, HubspotUpdateRequest and HubspotDeleteCommand send.
 * Under /oauth/ it also stands in for HubSpot's OAuth sign-in service (https://app.hubspot.com/oauth/authorize
 * and the token routes): see oauth.
 *
 * Seed file: {"apiKeys": [...], "portalId": n, "maxPageSize": n, "properties": {"contacts": [definitions],
 * "companies": [...], "deals": [...], "tickets": [...]}, and per object type a list of objects}. Contacts,
 * companies, deals, tickets, products and line_items are plain property maps (name: value) plus their id
 * ("vid", "companyId", "dealId", "objectId") and, for deals, "associations", for contacts "form-submissions";
 * the other types (most named in storedRoutes) are given in the API's own shape, a list with its members as
 * "vids". Besides the types: "subscriptions" (email address: statuses), "analytics" (report, or report/d1 of a
 * drilldown: its breakdown rows, each with its day, "date": yyyyMMdd), "crmAssociations" and "ecommerceSettings".
 * Given a PKCS12 key store, it serves https with the key store's key and certificate.
 */
package ValvaNix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HubSpotApiServer {
  /** The id field of each object type; the store keys its objects by it (stored adds the types it serves). */
  private final Map<String, String> idFields = new HashMap<String, String>(Map.of("contacts", "vid", "companies",
      "companyId", "deals", "dealId", "tickets", "objectId", "products", "objectId", "line_items", "objectId",
      "owners", "ownerId", "lists", "listId", "tasks", "id"));
  /** Types stored as property maps; the others (and engagements) are stored in the API's shape. */
  private static final List<String> PROPERTY_TYPES =
      List.of("contacts", "companies", "deals", "tickets", "products", "line_items");
  private static final long THIRTY_DAYS = 30L * 24 * 60 * 60 * 1000;

  private final HttpServer server;
  final Set<String> apiKeys = new HashSet<String>();
  /** Bearer tokens this server issued. */
  final Set<String> tokens = new HashSet<String>();
  final long portalId;
  /** A cap on every page below the API's own maximums (seed "maxPageSize"), so a small seed spans pages. */
  final int maxPageSize;
  /** Object type to id to stored object. Property types hold {"properties": {name: value}, ...}. */
  final Map<String, Map<String, JSONObject>> objects = new HashMap<String, Map<String, JSONObject>>();
  /** contacts, companies, deals, tickets to the property definitions the property-listing routes return. */
  final Map<String, JSONArray> propertyDefinitions = new HashMap<String, JSONArray>();
  /** List id to member vid to the time the contact was added. */
  final Map<String, Map<String, Long>> listMembers = new HashMap<String, Map<String, Long>>();
  /** Email address to subscription id to its status ({"id", "subscribed", ...}). */
  final Map<String, Map<String, JSONObject>> subscriptions = new HashMap<String, Map<String, JSONObject>>();
  /** Analytics report (sources, sessions, ...) to its breakdown rows. */
  final JSONObject analytics;
  /** CRM associations: {fromObjectId, toObjectId, category, definitionId}. */
  final List<JSONObject> associations = new ArrayList<JSONObject>();
  /** The portal's ecommerce bridge settings, as the settings route gives and takes them whole. */
  JSONObject ecommerceSettings;
  private final List<Object[]> routes = new ArrayList<Object[]>();

  /** Starts on the given port (0: a free one), filled from the seed (null: empty). */
  public HubSpotApiServer(int port, JSONObject seed) throws IOException {
    this(port, seed, null, null);
  }

  /** Starts on https when keyStore (a PKCS12 file) is given, else on http. */
  public HubSpotApiServer(int port, JSONObject seed, String keyStore, String password) throws IOException {
    if (seed == null) seed = new JSONObject();
    for (Object key : seed.optJSONArray("apiKeys", new JSONArray())) apiKeys.add(key.toString());
    portalId = seed.optLong("portalId", 1);
    maxPageSize = seed.optInt("maxPageSize", Integer.MAX_VALUE);
    addRoutes();
    addEngagementRoutes();
    objects.put("engagements", new LinkedHashMap<String, JSONObject>());
    for (String type : idFields.keySet()) objects.put(type, new LinkedHashMap<String, JSONObject>());
    for (String type : objects.keySet()) {
      for (Object o : seed.optJSONArray(type, new JSONArray())) store(type, (JSONObject) o);
    }
    JSONObject definitions = seed.optJSONObject("properties", new JSONObject());
    for (String type : List.of("contacts", "companies", "deals", "tickets")) {
      propertyDefinitions.put(type, definitions.optJSONArray(type, new JSONArray()));
    }
    JSONObject statuses = seed.optJSONObject("subscriptions", new JSONObject());
    for (String email : statuses.keySet()) {
      for (Object status : statuses.getJSONArray(email)) {
        subscriptions.computeIfAbsent(email, k -> new LinkedHashMap<String, JSONObject>()).put(((JSONObject) status).get("id").toString(), (JSONObject) status);
      }
    }
    analytics = seed.optJSONObject("analytics", new JSONObject());
    for (Object a : seed.optJSONArray("crmAssociations", new JSONArray())) associations.add((JSONObject) a);
    ecommerceSettings = seed.optJSONObject("ecommerceSettings", new JSONObject());
    server = keyStore == null ? HttpServer.create(new InetSocketAddress("localhost", port), 0) : https(port, keyStore, password);
    server.createContext("/", this::handle);
    server.createContext("/oauth/", this::oauth);
    server.start();
  }

  private static HttpsServer https(int port, String keyStore, String password) throws IOException {
    try {
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(KeyStore.getInstance(new File(keyStore), password.toCharArray()), password.toCharArray());
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(keys.getKeyManagers(), null, null);
      HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(tls));
      return https;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** Stores one seed object under its id; a property type's creation and modification dates default to now. */
  void store(String type, JSONObject given) {
    JSONObject o = new JSONObject(given.toMap());
    if (!PROPERTY_TYPES.contains(type)) {
      Object id = type.equals("engagements") ? o.getJSONObject("engagement").get("id") : o.get(idFields.get(type));
      if (type.equals("lists")) {
        Map<String, Long> members = new LinkedHashMap<String, Long>();
        for (Object vid : o.optJSONArray("vids", new JSONArray())) members.put(vid.toString(), System.currentTimeMillis());
        o.remove("vids");
        listMembers.put(id.toString(), members);
      }
      objects.get(type).put(id.toString(), o);
      return;
    }
    String id = o.remove(idFields.get(type)).toString();
    JSONObject stored = new JSONObject();
    for (String name : List.of("associations", "form-submissions")) if (o.has(name)) stored.put(name, o.remove(name));
    JSONObject properties = new JSONObject();
    for (String name : o.keySet()) properties.put(name, o.get(name).toString());
    String now = "" + System.currentTimeMillis();
    if (!properties.has("createdate")) properties.put("createdate", now);
    if (!properties.has(modifiedName(type))) properties.put(modifiedName(type), now);
    objects.get(type).put(id, stored.put("properties", properties).put("version", 1));
  }

  private static String modifiedName(String type) {
    return type.equals("contacts") ? "lastmodifieddate" : "hs_lastmodifieddate";
  }

  private void addRoutes() {
    on("GET", "/contacts/v1/lists/all/contacts/all/?", (m, q, b) -> contactPage(objects.get("contacts").keySet(), q, null));
    on("GET", "/contacts/v1/lists/recently_updated/contacts/recent",
        (m, q, b) -> contactPage(since("contacts", "lastmodifieddate", q), q, null));
    on("GET", "/contacts/v1/lists/(\\d+)/contacts/all", (m, q, b) -> {
      Map<String, Long> members = listMembers.get(existing("lists", m.group(1)));
      return contactPage(members.keySet(), q, members);
    });
    on("GET", "/contacts/v1/contact/vid/(\\d+)/profile",
        (m, q, b) -> render("contacts", existing("contacts", m.group(1)), q));
    on("GET", "/contacts/v1/contact/vids/batch/?", (m, q, b) -> keyed("contacts", q.all("vid"), q));
    on("GET", "/contacts/v1/contact/emails/batch/?", (m, q, b) -> {
      List<String> vids = new ArrayList<String>();
      for (Map.Entry<String, JSONObject> c : objects.get("contacts").entrySet()) {
        for (String email : q.all("email")) {
          if (email.equalsIgnoreCase(c.getValue().getJSONObject("properties").optString("email"))) vids.add(c.getKey());
        }
      }
      return keyed("contacts", vids, q);
    });
    on("GET", "/contacts/v1/search/query", (m, q, b) -> {
      List<String> vids = new ArrayList<String>();
      for (Map.Entry<String, JSONObject> c : objects.get("contacts").entrySet()) {
        for (String name : List.of("email", "firstname", "lastname", "phone", "company")) {
          String value = c.getValue().getJSONObject("properties").optString(name).toLowerCase();
          if (value.contains(q.first("q").toLowerCase()) && !vids.contains(c.getKey())) vids.add(c.getKey());
        }
      }
      return contactPage(vids, q, null).put("query", q.first("q"));
    });
    on("GET", "/contacts/v1/contacts/statistics", (m, q, b) -> {
      long last = 0;
      for (JSONObject c : objects.get("contacts").values()) {
        last = Math.max(last, c.getJSONObject("properties").getLong("createdate"));
      }
      return new JSONObject().put("contacts", objects.get("contacts").size()).put("lastNewContactAt", last);
    });
    on("GET", "/contacts/v1/lists(/static|/dynamic)?", (m, q, b) -> {
      List<Object> lists = new ArrayList<Object>();
      for (String id : objects.get("lists").keySet()) {
        boolean dynamic = objects.get("lists").get(id).optBoolean("dynamic");
        if (m.group(1) == null || dynamic == m.group(1).equals("/dynamic")) lists.add(render("lists", id, q));
      }
      return offsetPage(lists, q, "lists", "count", "has-more", 20, 250);
    });
    on("GET", "/contacts/v1/lists/batch",
        (m, q, b) -> new JSONObject().put("lists", keyed("lists", q.all("listId"), q).toMap().values()));
    on("GET", "/contacts/v1/lists/(\\d+)", (m, q, b) -> render("lists", existing("lists", m.group(1)), q));
    on("GET", "/companies/v2/companies/paged", (m, q, b) -> allPage("companies", q, "companies", "has-more", 250));
    on("GET", "/(companies)/v2/companies/recent/(modified|created)|/(deals)/v1/deal/recent/(modified|created)",
        (m, q, b) -> {
      String type = m.group(1) != null ? m.group(1) : m.group(3);
      boolean created = "created".equals(m.group(2)) || "created".equals(m.group(4));
      List<String> ids = since(type, created ? "createdate" : modifiedName(type), q);
      return offsetPage(renderAll(type, ids, q), q, "results", "count", "hasMore", 20, 100).put("total", ids.size());
    });
    on("GET", "/companies/v2/companies/(\\d+)", (m, q, b) -> render("companies", existing("companies", m.group(1)), q));
    on("GET", "/companies/v2/companies/(\\d+)/contacts", (m, q, b) -> {
      String company = existing("companies", m.group(1));
      List<String> vids = new ArrayList<String>();
      for (Map.Entry<String, JSONObject> c : objects.get("contacts").entrySet()) {
        if (company.equals(c.getValue().getJSONObject("properties").optString("associatedcompanyid"))) vids.add(c.getKey());
      }
      // The v2 contact: the v1 contact's lists under the names the driver reads on this route.
      JSONObject page = contactPage(vids, q, null);
      Map<String, String> names = Map.of("identity-profiles", "identities", "form-submissions", "formSubmissions",
          "merged-vids", "mergedVids", "list-memberships", "listMembership");
      for (Object c : page.getJSONArray("contacts")) names.forEach((v1, v2) -> ((JSONObject) c).put(v2, ((JSONObject) c).remove(v1)));
      return page;
    });
    on("GET", "/deals/v1/deal/paged", (m, q, b) -> allPage("deals", q, "deals", "hasMore", 250));
    on("GET", "/deals/v1/deal/(\\d+)", (m, q, b) -> render("deals", existing("deals", m.group(1)), q));
    on("GET", "/crm-objects/v1/objects/(tickets|products|line_items)/paged",
        (m, q, b) -> allPage(m.group(1), q, "objects", "hasMore", 100));
    on("GET", "/crm-objects/v1/objects/(tickets|products|line_items)/(\\d+)",
        (m, q, b) -> render(m.group(1), existing(m.group(1), m.group(2)), q));
    on("POST", "/crm-objects/v1/objects/(tickets|products|line_items)/batch-read(/.*)?", (m, q, b) -> {
      List<String> ids = new ArrayList<String>();
      for (Object id : new JSONObject(b).getJSONArray("ids")) ids.add(id.toString());
      return keyed(m.group(1), ids, q);
    });
    on("GET", "/owners/v2/owners", (m, q, b) -> {
      JSONArray owners = new JSONArray();
      for (JSONObject o : objects.get("owners").values()) {
        if ((q.first("email") == null || q.first("email").equalsIgnoreCase(o.optString("email")))
            && (o.optBoolean("isActive", true) || "true".equals(q.first("includeInactive")))) owners.put(o);
      }
      return owners;
    });
    on("GET", "/engagements/v1/engagements/paged", (m, q, b) -> allPage("engagements", q, "results", "hasMore", 250));
    on("GET", "/engagements/v1/engagements/recent/modified", (m, q, b) -> {
      List<Object> recent = new ArrayList<Object>();
      long since = q.num("since", System.currentTimeMillis() - THIRTY_DAYS);
      for (JSONObject e : objects.get("engagements").values()) {
        if (e.getJSONObject("engagement").optLong("lastUpdated") >= since) recent.add(e);
      }
      return offsetPage(recent, q, "results", "count", "hasMore", 20, 100).put("total", recent.size());
    });
    on("GET", "/engagements/v1/engagements/(\\d+)",
        (m, q, b) -> render("engagements", existing("engagements", m.group(1)), q));
    on("GET", "/forms/v2/fields/([^/]+)", (m, q, b) -> {
      JSONArray fields = new JSONArray();
      for (Object group : objects.get("forms").get(existing("forms", m.group(1))).optJSONArray("formFieldGroups", new JSONArray())) {
        ((JSONObject) group).optJSONArray("fields", new JSONArray()).forEach(fields::put);
      }
      return fields;
    });
    on("GET", "/calendar/v1/events/task", (m, q, b) -> {
      List<JSONObject> tasks = new ArrayList<JSONObject>();
      for (JSONObject t : objects.get("tasks").values()) if (matches("tasks", t, q)) tasks.add(t);
      tasks.sort(Comparator.comparingLong(t -> t.optLong("eventDate")));
      return new JSONArray(tasks.subList(0, (int) Math.min(tasks.size(), q.num("limit", 100))));
    });
    // The rows of the report under the drilldowns d1, d2 (report/d1/d2) dated (yyyyMMdd) from start to end.
    on("GET", "/analytics/v2/reports/([^/]+)/.+", (m, q, b) -> {
      String report = m.group(1);
      for (String drilldown : q.all("d1", "d2")) report += "/" + drilldown;
      List<Object> rows = new ArrayList<Object>();
      for (Object row : analytics.optJSONArray(report, new JSONArray())) {
        long day = ((JSONObject) row).optLong("date");
        if (day >= q.num("start", 0) && day <= q.num("end", Long.MAX_VALUE)) rows.add(row);
      }
      return offsetPage(rows, q, "breakdowns", "limit", "hasMore", 10, 1000);
    });
    on("GET", "/crm-associations/v1/associations/(\\d+)/HUBSPOT_DEFINED/(\\d+)", (m, q, b) -> {
      List<Object> ids = new ArrayList<Object>();
      for (JSONObject a : associations) {
        if (a.get("fromObjectId").toString().equals(m.group(1)) && a.get("definitionId").toString().equals(m.group(2))) ids.add(a.get("toObjectId"));
      }
      return offsetPage(ids, q, "results", "limit", "hasMore", 10, 100);
    });
    on("GET", "/extensions/ecomm/v1/settings", (m, q, b) -> ecommerceSettings);
    on("GET", "/extensions/ecomm/v1/sync-errors/app/(\\d+)", (m, q, b) -> {
      q.values.put("appId", List.of(m.group(1)));
      return listing("sync-errors", "results", true, q);
    });
    storedRoutes();
    propertyRoutes("/properties/v1/contacts/properties", "contacts");
    propertyRoutes("/companies/v2/properties", "companies");
    propertyRoutes("/properties/v1/deals/properties", "deals");
    propertyRoutes("/properties/v2/tickets/properties", "tickets");
    writeRoutes();
  }

  /** The types served alike (stored): type, id field, list path, id path, results element, paged, writes. */
  private void storedRoutes() {
    for (String list : List.of("/content/api/v2/blogs", "/content/api/v2/blog-posts", "/content/api/v2/pages",
        "/content/api/v2/templates", "/comments/v3/comments", "/blogs/v3/blog-authors", "/blogs/v3/topics",
        "/cos-domains/v1/domains", "/url-mappings/v3/url-mappings", "/filemanager/api/v2/files", "/filemanager/api/v2/folders")) {
      stored(list.substring(list.lastIndexOf('/') + 1), "id", list, list + "/(\\d+)", "objects", true, "");
    }
    stored("marketing-emails", "id", "/marketing-emails/v1/emails", "/marketing-emails/v1/emails/(\\d+)", "objects", true, "create PUT DELETE");
    stored("campaigns", "id", "/email/public/v1/campaigns", "/email/public/v1/campaigns/(\\d+)", "campaigns", true, "");
    stored("email-events", "id", "/email/public/v1/events", "/email/public/v1/events/\\d+/([^/]+)", "events", true, "");
    stored("sync-errors", "integratorObjectId", "/extensions/ecomm/v1/sync-errors", null, "results", true, "");
    stored("subscription-types", "id", "/email/public/v1/subscriptions", null, "subscriptionDefinitions", false, "");
    stored("events", "id", "/reports/v2/events", null, "", false, "");
    stored("pipelines", "pipelineId", "/deals/v1/pipelines", "/deals/v1/pipelines/([^/]+)", "", false, "");
    stored("channels", "channelGuid", "/broadcast/v1/channels/setting/publish/current", "/broadcast/v1/channels/([^/]+)", "", false, "");
    stored("broadcasts", "broadcastGuid", "/broadcast/v1/broadcasts", "/broadcast/v1/broadcasts/([^/]+)", "", false, "create DELETE");
    stored("settings", "name", "/settings/v1/settings", null, "", false, "");
    stored("contacts-groups", "name", "/contacts/v1/groups", "/contacts/v1/groups/([^/]+)", "", false, "PUT POST DELETE");
    stored("companies-groups", "name", "/companies/v2/groups/", "/companies/v2/groups/named/([^/]+)", "", false, "create PUT DELETE");
    stored("deals-groups", "name", "/deals/v1/groups", "/deals/v1/groups/named/([^/]+)", "", false, "create PUT DELETE");
    stored("tickets-groups", "name", "/properties/v2/tickets/groups", "/properties/v2/tickets/groups/named/([^/]+)", "", false, "create PUT DELETE");
    stored("forms", "guid", "/forms/v2/forms", "/forms/v2/forms/([^/]+)", "", false, "create POST DELETE");
    stored("workflows", "id", "/automation/v2/workflows", "/automation/v2/workflows/(\\d+)", "workflows", false, "create DELETE");
    stored("lists", "listId", "/contacts/v1/lists", "/contacts/v1/lists/(\\d+)", null, false, "create POST DELETE");
    stored("engagements", null, null, "/engagements/v1/engagements/(\\d+)", null, false, "PUT DELETE");
  }

  /**
   * Serves a stored type: GET of the list path (the objects that pass the query's filters, see matches, in
   * the results element or, when it is "", as a bare array; when paged, a page of "limit" from "offset" with
   * hasMore), GET of the id path (no GET routes when element is null), and the writes named: "create" (POST
   * to the list path, under a new id), "PUT", "POST" (to the id path: the body's fields merged in; an object
   * keyed by name is created when absent) and "DELETE" (to the id path).
   */
  private void stored(String type, String idField, String list, String byId, String element, boolean paged, String writes) {
    if (idField != null) idFields.put(type, idField);
    if (element != null) on("GET", list, (m, q, b) -> listing(type, element, paged, q));
    if (element != null && byId != null) on("GET", byId, (m, q, b) -> render(type, existing(type, m.group(1)), q));
    if (writes.contains("create")) on("POST", list, (m, q, b) -> render(type, create(type, new JSONObject(b)), q));
    String updates = writes.replaceAll("create|DELETE", "").trim().replace(' ', '|');
    if (!updates.isEmpty()) on(updates, byId, (m, q, b) -> render(type, update(type, m.group(1), new JSONObject(b)), q));
    if (writes.contains("DELETE")) {
      on("DELETE", byId, (m, q, b) -> {
        remove(type, m.group(1));
        return null;
      });
    }
  }

  /** The list reply of a stored type (see stored). */
  private Object listing(String type, String element, boolean paged, Query q) {
    List<Object> rows = new ArrayList<Object>();
    for (String id : objects.get(type).keySet()) {
      JSONObject o = render(type, id, q);
      if (matches(type, o, q)) rows.add(o);
    }
    if (paged) return offsetPage(rows, q, element, "limit", "hasMore", 20, 1000);
    return element.isEmpty() ? new JSONArray(rows) : new JSONObject().put(element, rows);
  }

  /** The list routes' parameters that are no filters: the API key and paging. */
  private static final Set<String> NOT_FILTERS = Set.of("hapikey", "limit", "count", "offset");
  /** The API's filter parameters that another field (and suffix) of the objects stands for, by "type parameter". */
  private static final Map<String, String> FILTER_FIELDS = Map.of("comments query", "comment__contains",
      "broadcasts since", "triggerAt__gte", "campaigns since", "lastUpdatedTime__gte", "tasks startDate", "eventDate__gte",
      "tasks endDate", "eventDate__lte", "email-events campaignId", "emailCampaignId", "email-events eventType", "type",
      "email-events startTimestamp", "created__gte", "email-events endTimestamp", "created__lte");

  /**
   * Whether an object of a type passes a list route's filters: each query parameter but NOT_FILTERS names a field
   * of the object (or, in FILTER_FIELDS, stands for one), alone (equal) or with the suffix __ne, __in (a
   * comma-separated list), __contains, __gt, __gte, __lt or __lte; an object without the field fails it.
   */
  private static boolean matches(String type, JSONObject o, Query q) {
    for (Map.Entry<String, List<String>> parameter : q.values.entrySet()) {
      if (NOT_FILTERS.contains(parameter.getKey())) continue;
      String[] name = FILTER_FIELDS.getOrDefault(type + " " + parameter.getKey(), parameter.getKey()).split("__");
      if (!o.has(name[0])) return false;
      String value = o.get(name[0]).toString(), wanted = parameter.getValue().get(0);
      boolean pass = switch (name.length > 1 ? name[1] : "") {
        case "ne" -> !value.equals(wanted);
        case "in" -> List.of(wanted.split(",")).contains(value);
        case "contains" -> value.toLowerCase().contains(wanted.toLowerCase());
        case "gt" -> Double.parseDouble(value) > Double.parseDouble(wanted);
        case "gte" -> Double.parseDouble(value) >= Double.parseDouble(wanted);
        case "lt" -> Double.parseDouble(value) < Double.parseDouble(wanted);
        case "lte" -> Double.parseDouble(value) <= Double.parseDouble(wanted);
        default -> value.equals(wanted);
      };
      if (!pass) return false;
    }
    return true;
  }

  /** Stores a new object of a stored type under its name, a new guid or the next free number; returns its id. */
  private String create(String type, JSONObject given) {
    String field = idFields.get(type);
    Object id = field.equals("name") ? given.getString("name") : field.toLowerCase().endsWith("guid") ? UUID.randomUUID().toString() : nextId(type);
    store(type, given.put(field, id));
    return id.toString();
  }

  /** Merges a request body into a stored object; one keyed by name is created when there is none. Returns its id. */
  private String update(String type, String id, JSONObject given) {
    if ("name".equals(idFields.get(type)) && !objects.get(type).containsKey(id)) return create(type, given.put("name", id));
    merge(objects.get(type).get(existing(type, id)), given);
    return id;
  }

  private static void merge(JSONObject into, JSONObject given) {
    for (String name : given.keySet()) {
      if (into.opt(name) instanceof JSONObject && given.get(name) instanceof JSONObject) merge(into.getJSONObject(name), given.getJSONObject(name));
      else into.put(name, given.get(name));
    }
  }

  private long nextId(String type) {
    return objects.get(type).keySet().stream().mapToLong(Long::parseLong).max().orElse(0) + 1;
  }

  /**
   * Create (the next free id), update by PUT, POST or PATCH, delete and batch delete, list membership,
   * subscriptions, settings (name and value in the query), deal and CRM associations, ecommerce settings.
   */
  private void writeRoutes() {
    on("POST", "/contacts/v1/contact", (m, q, b) -> render("contacts", save("contacts", null, b), q));
    on("POST", "/contacts/v1/contact/vid/(\\d+)/profile", (m, q, b) -> {
      save("contacts", m.group(1), b);
      return null;
    });
    on("DELETE", "/contacts/v1/contact/vid/(\\d+)",
        (m, q, b) -> new JSONObject().put("vid", Long.parseLong(remove("contacts", m.group(1)))).put("deleted", true).put("reason", "OK"));
    on("POST", "/companies/v2/companies", (m, q, b) -> render("companies", save("companies", null, b), q));
    on("PUT", "/companies/v2/companies/(\\d+)", (m, q, b) -> render("companies", save("companies", m.group(1), b), q));
    on("DELETE", "/companies/v2/companies/(\\d+)",
        (m, q, b) -> new JSONObject().put("companyId", Long.parseLong(remove("companies", m.group(1)))).put("deleted", true));
    on("POST", "/deals/v1/deal", (m, q, b) -> render("deals", save("deals", null, b), q));
    on("PUT", "/deals/v1/deal/(\\d+)", (m, q, b) -> render("deals", save("deals", m.group(1), b), q));
    on("POST", "/crm-objects/v1/objects/(tickets|products|line_items)/?", (m, q, b) -> render(m.group(1), save(m.group(1), null, b), q));
    on("PUT", "/crm-objects/v1/objects/(tickets|products|line_items)/(\\d+)",
        (m, q, b) -> render(m.group(1), save(m.group(1), m.group(2), b), q));
    on("DELETE", "/(deals)/v1/deal/(\\d+)|/crm-objects/v1/objects/(tickets|products|line_items)/(\\d+)", (m, q, b) -> {
      remove(m.group(1) != null ? m.group(1) : m.group(3), m.group(1) != null ? m.group(2) : m.group(4));
      return null;
    });
    on("POST", "/crm-objects/v1/objects/(products|line_items)/batch-delete", (m, q, b) -> {
      for (Object id : new JSONObject(b).getJSONArray("ids")) remove(m.group(1), id.toString());
      return null;
    });
    on("POST", "/contacts/v1/lists/(\\d+)/(add|remove)", (m, q, b) -> {
      Map<String, Long> members = listMembers.get(existing("lists", m.group(1)));
      boolean add = m.group(2).equals("add");
      JSONObject reply = new JSONObject();
      for (String name : List.of("updated", "discarded", "invalidVids", "invalidEmails")) reply.put(name, new JSONArray());
      for (Object vid : new JSONObject(b).optJSONArray("vids", new JSONArray())) {
        String id = vid.toString();
        String result = !objects.get("contacts").containsKey(id) ? "invalidVids" : add == members.containsKey(id) ? "discarded" : "updated";
        if (result.equals("updated") && add) members.put(id, System.currentTimeMillis());
        if (result.equals("updated") && !add) members.remove(id);
        reply.getJSONArray(result).put(vid);
      }
      return reply;
    });
    on("GET", "/email/public/v1/subscriptions/([^/]+)", (m, q, b) -> new JSONObject()
        .put("subscriptionStatuses", subscriptions.getOrDefault(m.group(1), Map.of()).values()));
    on("PUT", "/email/public/v1/subscriptions/([^/]+)", (m, q, b) -> {
      for (Object given : new JSONObject(b).getJSONArray("subscriptionStatuses")) {
        JSONObject status = subscriptions.computeIfAbsent(m.group(1), k -> new LinkedHashMap<String, JSONObject>())
            .computeIfAbsent(((JSONObject) given).get("id").toString(), k -> new JSONObject());
        for (String name : ((JSONObject) given).keySet()) status.put(name, ((JSONObject) given).get(name));
        status.put("updatedAt", System.currentTimeMillis());
      }
      return null;
    });
    on("POST|PUT", "/settings/v1/settings", (m, q, b) -> {
      JSONObject setting = objects.get("settings").computeIfAbsent(q.first("name"), name -> new JSONObject().put("name", name));
      return q.first("value") == null ? setting : setting.put("value", q.first("value"));
    });
    on("DELETE", "/settings/v1/settings", (m, q, b) -> {
      remove("settings", q.first("name"));
      return null;
    });
    for (String method : List.of("PUT", "DELETE")) {
      on(method, "/deals/v1/deal/(\\d+)/associations/(CONTACT|COMPANY|DEAL)", (m, q, b) -> {
        JSONObject deal = objects.get("deals").get(existing("deals", m.group(1)));
        if (!deal.has("associations")) deal.put("associations", new JSONObject());
        String name = Map.of("CONTACT", "associatedVids", "COMPANY", "associatedCompanyIds", "DEAL", "associatedDealIds").get(m.group(2));
        List<Object> ids = deal.getJSONObject("associations").optJSONArray(name, new JSONArray()).toList();
        ids.removeIf(id -> id.toString().equals(q.first("id")));
        if (method.equals("PUT")) ids.add(Long.parseLong(q.first("id")));
        deal.getJSONObject("associations").put(name, ids);
        return null;
      });
    }
    on("PUT", "/crm-associations/v1/associations/(delete)?", (m, q, b) -> {
      JSONObject given = new JSONObject(b);
      associations.removeIf(a -> associationKey(a).equals(associationKey(given)));
      if (m.group(1) == null) associations.add(given);
      return null;
    });
    on("PUT", "/extensions/ecomm/v1/settings", (m, q, b) -> ecommerceSettings = new JSONObject(b));
  }

  private static String associationKey(JSONObject a) {
    return a.get("fromObjectId") + "/" + a.get("definitionId") + "/" + a.get("toObjectId");
  }

  /**
   * Creates (id null: the next free id) or updates an object of a property type from a request body:
   * {"properties": [{"property" or "name", "value"}], "associations": {...}}, or the bare array. Returns its id.
   */
  private String save(String type, String id, String body) {
    Object request = new JSONTokener(body).nextValue();
    JSONObject wrapper = request instanceof JSONObject ? (JSONObject) request : new JSONObject().put("properties", request);
    JSONObject values = new JSONObject();
    for (Object p : wrapper.getJSONArray("properties")) {
      JSONObject property = (JSONObject) p;
      values.put(property.optString("property", property.optString("name")), property.get("value").toString());
    }
    JSONObject associations = wrapper.optJSONObject("associations");
    if (id == null) {
      id = "" + nextId(type);
      store(type, (associations == null ? values : values.put("associations", associations)).put(idFields.get(type), id));
      return id;
    }
    JSONObject stored = objects.get(type).get(existing(type, id));
    for (String name : values.keySet()) stored.getJSONObject("properties").put(name, values.get(name));
    stored.getJSONObject("properties").put(modifiedName(type), "" + System.currentTimeMillis());
    if (associations != null) stored.put("associations", associations);
    stored.put("version", stored.getInt("version") + 1);
    return id;
  }

  /** Deletes an object; a contact leaves its lists too, and a list's members go with it. */
  private String remove(String type, String id) {
    objects.get(type).remove(existing(type, id));
    if (type.equals("contacts")) for (Map<String, Long> members : listMembers.values()) members.remove(id);
    if (type.equals("lists")) listMembers.remove(id);
    return id;
  }

  /** The listing of a type's property definitions, and one definition by name. */
  private void propertyRoutes(String base, String type) {
    on("GET", base + "/?", (m, q, b) -> propertyDefinitions.get(type));
    on("GET", base + "/named/([^/]+)", (m, q, b) -> property(type, m.group(1)));
    on("POST", base + "/?", (m, q, b) -> {
      JSONObject p = new JSONObject(b);
      if (!p.has("options")) p.put("options", new JSONArray());
      propertyDefinitions.get(type).put(p);
      return p;
    });
    on("PATCH", base + "/named/([^/]+)", (m, q, b) -> {
      JSONObject p = property(type, m.group(1)), given = new JSONObject(b);
      for (String name : given.keySet()) p.put(name, given.get(name));
      return p;
    });
    on("DELETE", base + "/named/([^/]+)", (m, q, b) -> {
      JSONObject p = property(type, m.group(1));
      JSONArray definitions = propertyDefinitions.get(type);
      for (int i = 0; i < definitions.length(); i++) if (definitions.get(i) == p) definitions.remove(i);
      return null;
    });
  }

  /** A property definition of a type by its name. */
  private JSONObject property(String type, String name) {
    for (Object p : propertyDefinitions.get(type)) {
      if (((JSONObject) p).getString("name").equals(name)) return (JSONObject) p;
    }
    throw new ApiError(404, "Property " + name + " does not exist", "OBJECT_NOT_FOUND");
  }

  /** One object in the API's reply shape; a property group with its properties. */
  private JSONObject render(String type, String id, Query q) {
    JSONObject stored = objects.get(type).get(id);
    if (type.equals("lists")) {
      return new JSONObject(stored.toMap()).put("metaData", new JSONObject().put("size", listMembers.get(id).size()));
    }
    if (type.endsWith("-groups")) {
      JSONArray properties = new JSONArray();
      for (Object p : propertyDefinitions.get(type.substring(0, type.length() - "-groups".length()))) {
        if (id.equals(((JSONObject) p).optString("groupName"))) properties.put(p);
      }
      return new JSONObject(stored.toMap()).put("properties", properties);
    }
    if (!PROPERTY_TYPES.contains(type)) return stored;
    JSONObject o = new JSONObject();
    JSONObject values = stored.getJSONObject("properties");
    long modified = values.getLong(modifiedName(type));
    List<String> wanted = q.all("property", "properties", "propertiesWithHistory");
    JSONObject properties = new JSONObject();
    for (String name : values.keySet()) {
      if (!wanted.isEmpty() && !wanted.contains(name)) continue;
      JSONObject value = new JSONObject().put("value", values.get(name)).put("timestamp", modified);
      if ("value_and_history".equals(q.first("propertyMode")) || q.all("propertiesWithHistory").contains(name)) {
        value.put("versions", new JSONArray().put(new JSONObject(value.toMap()).put("name", name)));
      }
      properties.put(name, value);
    }
    long n = Long.parseLong(id);
    if (type.equals("contacts")) {
      long created = values.getLong("createdate");
      o.put("vid", n).put("canonical-vid", n).put("portal-id", portalId).put("is-contact", true).put("addedAt", created)
          .put("merged-vids", new JSONArray()).put("form-submissions", stored.optJSONArray("form-submissions", new JSONArray()));
      if (values.has("email")) {
        JSONObject identity = new JSONObject().put("type", "EMAIL").put("value", values.get("email")).put("timestamp", created);
        JSONObject profile = new JSONObject().put("vid", n).put("identities", new JSONArray().put(identity));
        o.put("identity-profiles", new JSONArray().put(profile));
      }
      if ("true".equals(q.first("showListMemberships"))) {
        JSONArray memberships = new JSONArray();
        for (Map.Entry<String, Map<String, Long>> list : listMembers.entrySet()) {
          if (!list.getValue().containsKey(id)) continue;
          memberships.put(new JSONObject().put("static-list-id", Long.parseLong(list.getKey()))
              .put("timestamp", list.getValue().get(id)).put("vid", n).put("is-member", true));
        }
        o.put("list-memberships", memberships);
      }
    } else if (type.equals("companies")) {
      o.put("portalId", portalId).put("companyId", n).put("isDeleted", false);
    } else if (type.equals("deals")) {
      o.put("portalId", portalId).put("dealId", n).put("isDeleted", false);
      if (!"false".equals(q.first("includeAssociations"))) {
        JSONObject associations = new JSONObject(stored.optJSONObject("associations", new JSONObject()).toMap());
        for (String name : List.of("associatedVids", "associatedCompanyIds", "associatedDealIds")) {
          if (!associations.has(name)) associations.put(name, new JSONArray());
        }
        o.put("associations", associations);
      }
    } else {
      o.put("objectType", type.equals("line_items") ? "LINE_ITEM" : type.substring(0, type.length() - 1).toUpperCase())
          .put("portalId", portalId).put("objectId", n).put("version", stored.getInt("version")).put("isDeleted", false);
    }
    return o.put("properties", properties);
  }

  /** All objects of a type, a page at a time by "offset" and "limit". */
  private JSONObject allPage(String type, Query q, String element, String moreFlag, int max) {
    return offsetPage(renderAll(type, objects.get(type).keySet(), q), q, element, "limit", moreFlag, 100, max);
  }

  private List<Object> renderAll(String type, Collection<String> ids, Query q) {
    List<Object> rendered = new ArrayList<Object>();
    for (String id : ids) rendered.add(render(type, id, q));
    return rendered;
  }

  /** The objects of the given ids that exist, keyed by id, as the batch routes answer. */
  private JSONObject keyed(String type, List<String> ids, Query q) {
    JSONObject o = new JSONObject();
    for (String id : ids) {
      if (objects.get(type).containsKey(id)) o.put(id, render(type, id, q));
    }
    return o;
  }

  /** Ids of a property type whose timestamp property is at or after "since" (default: 30 days ago). */
  private List<String> since(String type, String property, Query q) {
    long since = q.num("since", System.currentTimeMillis() - THIRTY_DAYS);
    List<String> ids = new ArrayList<String>();
    for (Map.Entry<String, JSONObject> o : objects.get(type).entrySet()) {
      if (o.getValue().getJSONObject("properties").optLong(property) >= since) ids.add(o.getKey());
    }
    return ids;
  }

  /** Contacts after the vid of "vidOffset", in vid order, "count" a page; "addedAt" from list membership. */
  private JSONObject contactPage(Collection<String> vids, Query q, Map<String, Long> addedAt) {
    long after = q.num("vidOffset", 0);
    int count = pageSize(q, "count", 20, 100);
    JSONArray page = new JSONArray();
    boolean more = false;
    List<String> sorted = new ArrayList<String>(vids);
    sorted.sort(Comparator.comparingLong(Long::parseLong));
    for (String vid : sorted) {
      if (Long.parseLong(vid) <= after) continue;
      if (page.length() == count) {
        more = true;
        break;
      }
      JSONObject contact = render("contacts", vid, q);
      if (addedAt != null) contact.put("addedAt", addedAt.get(vid));
      page.put(contact);
      after = Long.parseLong(vid);
    }
    return new JSONObject().put("contacts", page).put("has-more", more).put("vid-offset", after);
  }

  /** The page of rows from position "offset"; the reply's offset is where the next page starts. */
  private JSONObject offsetPage(List<Object> rows, Query q, String element, String limitParam, String moreFlag, int size,
      int max) {
    int offset = (int) q.num("offset", 0);
    int end = Math.min(rows.size(), offset + pageSize(q, limitParam, size, max));
    JSONArray page = new JSONArray(offset < end ? rows.subList(offset, end) : List.of());
    return new JSONObject().put(element, page).put(moreFlag, end < rows.size()).put("offset", Math.max(offset, end));
  }

  private int pageSize(Query q, String limitParam, int size, int max) {
    return (int) Math.min(Math.min(q.num(limitParam, size), max), maxPageSize);
  }

  private String existing(String type, String id) {
    if (!objects.get(type).containsKey(id)) {
      throw new ApiError(404, "The " + type + " object " + id + " does not exist", "OBJECT_NOT_FOUND");
    }
    return id;
  }

  /** A route: its methods (PUT|POST for either) and its path, both regular expressions, and its answer. */
  private void on(String method, String path, Route route) {
    routes.add(new Object[] {method, Pattern.compile(path), route});
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      Query q = new Query(exchange.getRequestURI().getRawQuery());
      String method = exchange.getRequestMethod();
      String path = exchange.getRequestURI().getPath();
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String auth = exchange.getRequestHeaders().getFirst("Authorization");
      try {
        // Any token this server issued is accepted on every route and for as long as the server
        // runs, unlike HubSpot, which also checks the token's scopes and stops accepting it once
        // its lifetime has passed.
        boolean bearer = auth != null && auth.startsWith("Bearer ") && tokens.contains(auth.substring(7));
        if (!apiKeys.contains(q.first("hapikey")) && !bearer) {
          throw new ApiError(401, q.first("hapikey") != null ? "The API key provided is invalid."
              : "Authentication credentials not found.", "INVALID_AUTHENTICATION");
        }
        // No request is ever refused for its rate here, unlike the API, which answers 429 when a
        // portal's limits are exceeded.
        for (Object[] route : routes) {
          Matcher m = ((Pattern) route[1]).matcher(path);
          if (method.matches((String) route[0]) && m.matches()) {
            Object answer = ((Route) route[2]).answer(m, q, body);
            if (answer == null) exchange.sendResponseHeaders(204, -1);
            else send(exchange, 200, answer);
            return;
          }
        }
        throw new ApiError(404, "Resource not found: " + method + " " + path, "OBJECT_NOT_FOUND");
      } catch (ApiError e) {
        send(exchange, e.status, error(e.getMessage(), e.category));
      } catch (NumberFormatException | JSONException e) {
        send(exchange, 400, error(e.getMessage(), "VALIDATION_ERROR"));
      }
    } finally {
      exchange.close();
    }
  }

  static JSONObject error(String message, String category) {
    return new JSONObject().put("status", "error").put("message", message).put("category", category);
  }

  static void send(HttpExchange exchange, int status, Object body) throws IOException {
    byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private interface Route {
    Object answer(Matcher path, Query q, String body);
  }

  /** An error reply: its status, message and category. */
  static class ApiError extends RuntimeException {
    final int status;
    final String category;

    ApiError(int status, String message, String category) {
      super(message);
      this.status = status;
      this.category = category;
    }
  }

  /** A request's query parameters; a name may repeat (property=a&property=b). */
  static class Query {
    final Map<String, List<String>> values = new HashMap<String, List<String>>();

    Query(String raw) {
      if (raw == null) return;
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
        values.computeIfAbsent(name, k -> new ArrayList<String>())
            .add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }

    String first(String name) {
      return values.containsKey(name) ? values.get(name).get(0) : null;
    }

    List<String> all(String... names) {
      List<String> all = new ArrayList<String>();
      for (String name : names) all.addAll(values.getOrDefault(name, List.of()));
      return all;
    }

    long num(String name, long absent) {
      return first(name) == null || first(name).isEmpty() ? absent : Long.parseLong(first(name));
    }
  }

  /** POST /engagements/v1/engagements: stores the engagement with its associations under a new id, as the read routes serve it. */
  private void addEngagementRoutes() {
    on("POST", "/engagements/v1/engagements", (m, q, b) -> {
      JSONObject given = new JSONObject(b);
      long id = 1;
      for (String key : objects.get("engagements").keySet()) id = Math.max(id, Long.parseLong(key) + 1);
      long now = System.currentTimeMillis();
      JSONObject engagement = given.optJSONObject("engagement", new JSONObject());
      engagement.put("id", id).put("portalId", portalId).put("createdAt", now).put("lastUpdated", now)
          .put("active", engagement.optBoolean("active", true)).put("timestamp", engagement.optLong("timestamp", now));
      JSONObject associations = given.optJSONObject("associations", new JSONObject());
      for (String name : List.of("contactIds", "companyIds", "dealIds", "ownerIds", "ticketIds")) {
        if (!associations.has(name)) associations.put(name, new JSONArray());
      }
      JSONObject stored = new JSONObject().put("engagement", engagement).put("associations", associations)
          .put("metadata", given.optJSONObject("metadata", new JSONObject()));
      objects.get("engagements").put("" + id, stored);
      return stored;
    });
  }

  /** Codes the authorization route issued (each good for one trade) and refresh tokens the token route issued. */
  final Set<String> codes = new HashSet<String>();
  final Set<String> refreshTokens = new HashSet<String>();

  /**
   * The sign-in service, without the API's authentication: GET /oauth/authorize sends the browser back to
   * redirect_uri with a code it issued (and the state given), as after the user approved; POST /oauth/v1/token
   * trades a code (grant_type authorization_code) or a refresh token (refresh_token) for an access token, which
   * the API then accepts as a bearer token, and a refresh token; GET /oauth/v1/access-tokens/{token} gives the
   * token's hub id.
   */
  private void oauth(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String method = exchange.getRequestMethod();
      Query q = new Query(exchange.getRequestURI().getRawQuery());
      Query form = new Query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      Matcher token = Pattern.compile("/oauth/v1/access-tokens/([^/]+)").matcher(path);
      try {
        if (method.equals("GET") && path.matches("/oauth/authorize/?")) {
          if (q.first("redirect_uri") == null || q.first("client_id") == null) throw new ApiError(400, "client_id and redirect_uri are required", "VALIDATION_ERROR");
          String code = UUID.randomUUID().toString();
          codes.add(code);
          String state = q.first("state") == null ? "" : "&state=" + URLEncoder.encode(q.first("state"), StandardCharsets.UTF_8);
          exchange.getResponseHeaders().set("Location", q.first("redirect_uri") + (q.first("redirect_uri").contains("?") ? "&" : "?") + "code=" + code + state);
          exchange.sendResponseHeaders(302, -1);
        } else if (method.equals("POST") && path.equals("/oauth/v1/token")) {
          boolean refresh = "refresh_token".equals(form.first("grant_type"));
          // Only the code or refresh token is checked; client_id, client_secret and redirect_uri
          // are ignored, whereas HubSpot's token route requires them.
          if (refresh ? !refreshTokens.contains(form.first("refresh_token")) : !codes.remove(form.first("code"))) {
            throw new ApiError(400, refresh ? "missing or unknown refresh token" : "missing or unknown auth code", refresh ? "BAD_REFRESH_TOKEN" : "BAD_AUTH_CODE");
          }
          String access = UUID.randomUUID().toString();
          String refreshToken = refresh ? form.first("refresh_token") : UUID.randomUUID().toString();
          tokens.add(access);
          refreshTokens.add(refreshToken);
          // expires_in reports six hours, but the access token stays in tokens until the server
          // stops, unlike HubSpot, where it expires after that time.
          send(exchange, 200, new JSONObject().put("access_token", access).put("refresh_token", refreshToken).put("expires_in", 21600).put("token_type", "bearer"));
        } else if (method.equals("GET") && token.matches()) {
          if (!tokens.contains(token.group(1))) throw new ApiError(404, "The access token is unknown or has expired", "EXPIRED_AUTHENTICATION");
          send(exchange, 200, new JSONObject().put("token", token.group(1)).put("hub_id", portalId).put("token_type", "access"));
        } else {
          throw new ApiError(404, "Resource not found: " + method + " " + path, "OBJECT_NOT_FOUND");
        }
      } catch (ApiError e) {
        send(exchange, e.status, error(e.getMessage(), e.category));
      }
    } finally {
      exchange.close();
    }
  }

  /** java ValvaNix.HubSpotApiServer PORT [SEED.json [KEYSTORE.p12 PASSWORD]] */
  public static void main(String[] args) throws IOException {
    JSONObject seed = args.length > 1 ? new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)) : null;
    HubSpotApiServer server = new HubSpotApiServer(Integer.parseInt(args[0]), seed, args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
    System.out.println("HubSpot API stand-in listening on http" + (args.length > 3 ? "s" : "") + "://localhost:" + server.getPort());
  }
}
