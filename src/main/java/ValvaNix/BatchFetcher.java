package ValvaNix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a HubSpot listing that one request cannot carry. With more selected properties than one URL
 * holds (250 names or 7500 characters), the listing is read once per batch of properties and the
 * batches' fields are joined row by row. For the email campaigns, whose listing holds only ids, each
 * campaign is then read by its id (HubspotEndpoints.getByIdOperation). Each row is pushed to the context.
 */
public class BatchFetcher {
  static final int MAX_PROPERTIES = 250;
  static final int MAX_URL_LENGTH = 7500;

  public void fetch(HubspotEndpoints.HubspotOperation op, ExecutionContext context, MetadataRow settings, String table, long recentSince) throws MetadataException {
    fetch(op, context, settings, table, recentSince, new Hashtable<String, String>());
  }

  public void fetch(HubspotEndpoints.HubspotOperation op, ExecutionContext context, MetadataRow settings, String table, long recentSince, Hashtable<String, String> aliases) throws MetadataException {
    // The contact listings name their properties "property"; all the others use "properties".
    String parameter = op == HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACTS || op == HubspotEndpoints.HubspotOperation.RECENT_CONTACTS ? "property" : "properties";
    List<List<String>> batches = new ArrayList<List<String>>();
    List<String> batch = new ArrayList<String>();
    int length = 0;
    for (ColumnMetadata column : ParameterLookup.getColumns(context, table)) {
      String name = column.getAttribute("other:selectname");
      // Columns with no select name are not asked for.
      if (StringUtil.isEmpty(name)) continue;
      // Each name counts its own length plus the parameter name plus 2 (for = and &). For example,
      // "email" with "properties" counts 5 + 10 + 2 = 17.
      if (batch.size() == MAX_PROPERTIES || length + name.length() + parameter.length() + 2 > MAX_URL_LENGTH) {
        batches.add(batch);
        batch = new ArrayList<String>();
        length = 0;
      }
      batch.add(name);
      length += name.length() + parameter.length() + 2;
    }
    // The last batch is always added, even when empty, so at least one request is made and rows is
    // never null below.
    batches.add(batch);
    List<MetadataRow> rows = null;
    for (List<String> names : batches) {
      // Each batch starts from a fresh copy, so one batch's parameters do not carry into the next.
      MetadataRow request = copy(settings);
      request.setValue("url", HubspotEndpoints.getUrl(op));
      if (recentSince > 0) addParam(request, "since", String.valueOf(recentSince));
      for (String name : names) addParam(request, parameter, name);
      List<MetadataRow> read = readAll(op, request, context);
      // The first batch sets the rows; later batches only fill fields that are still null, matched
      // by position, and rows past the shorter list are left alone.
      if (rows == null) {
        rows = read;
      } else {
        for (int i = 0; i < rows.size() && i < read.size(); i++) {
          for (String name : read.get(i).getNames()) if (rows.get(i).getObject(name) == null) rows.get(i).setValue(name, read.get(i).getObject(name));
        }
      }
    }
    HubspotEndpoints.HubspotOperation byId = HubspotEndpoints.getByIdOperation(op);
    boolean campaigns = byId == HubspotEndpoints.HubspotOperation.SELECT_EMAILCAMPAIGN_BY_ID;
    ColumnMetadata[] columns = ParameterLookup.getColumns(context, table);
    for (MetadataRow row : rows) {
      if (campaigns) {
        MetadataRow request = copy(settings);
        // The id is URL-encoded into the path.
        request.setValue("url", HubspotEndpoints.getUrl(byId) + "/" + StringUtil.urlEncode(row.getValue("id")));
        request.setValue("repeatelement", "/json");
        if (!StringUtil.isEmpty(row.getValue("appid"))) addParam(request, "appId", row.getValue("appid"));
        MetadataRow[] found = context.fetchRows(new ResponseParser(), request, context.getRequestOptions());
        // A campaign whose read finds nothing is left out.
        if (found.length == 0) continue;
        row = found[0];
      }
      HubspotSelect.renameProperties(row, aliases);
      // A column is also named by its path in the reply (Sent by counters_sent), as HubspotSelect names them.
      for (ColumnMetadata column : columns) {
        String path = StringUtil.defaultIfEmpty(column.getAttribute("other:relativexpath"), "/");
        // The leading / is dropped, the rest is joined with _ and lowercased; for example,
        // /counters/sent becomes counters_sent.
        Integer at = row.getFieldIndexes().get(path.substring(1).replace('/', '_').toLowerCase());
        // If the reply already has a field under the column's name, that field keeps its own
        // index.
        if (at != null) row.getFieldIndexes().putIfAbsent(column.getName().toLowerCase(), at);
      }
      // Index and values are set together before the push, so the current row describes a single
      // row.
      context.getCurrentRow().setFieldIndexes(row.getFieldIndexes());
      context.getCurrentRow().setValues(row.getValues());
      context.pushRow();
    }
  }

  /** Every page of a listing, following the reply's has-more flag and offset. */
  private List<MetadataRow> readAll(HubspotEndpoints.HubspotOperation op, MetadataRow request, ExecutionContext context) throws MetadataException {
    List<MetadataRow> rows = new ArrayList<MetadataRow>();
    request.setValue("repeatelement", HubspotEndpoints.getResultsPath(op));
    String pagingParam = HubspotEndpoints.getPagingParam(op);
    // Stays -1 until the paging parameter is added; later pages overwrite its value at that index
    // instead of adding another.
    int at = -1;
    while (true) {
      List<MetadataRow> page = new ResponseParser().request(request, context.getRequestOptions());
      rows.addAll(page);
      MetadataRow last = page.isEmpty() ? null : page.get(page.size() - 1);
      // The paging flags are read from the page's last row, and either spelling counts.
      boolean more = last != null && (StringUtil.toBoolean(last.getValue("has-more"), false) || StringUtil.toBoolean(last.getValue("hasmore"), false));
      String offset = last == null ? null : StringUtil.defaultIfEmpty(last.getValue(pagingParam), last.getValue("offset"));
      // The loop ends on an empty page, no has-more flag, no offset or no paging parameter; every
      // page's rows are kept.
      if (!more || StringUtil.isEmpty(offset) || StringUtil.isEmpty(pagingParam)) return rows;
      if (at < 0) {
        addParam(request, pagingParam, offset);
        at = request.getCount("paramnames") - 1;
      } else {
        request.setValueAt("paramvalues", offset, at);
      }
    }
  }

  /** A copy of the settings (hapikey and the error paths among them) for one request. */
  private static MetadataRow copy(MetadataRow settings) {
    MetadataRow copy = new MetadataRow();
    for (String name : settings.getNames()) {
      Object value = settings.getObject(name);
      // Vectors (such as the parameter lists) are copied so that adding parameters leaves settings
      // unchanged; other values are shared.
      copy.setValue(name, value instanceof java.util.Vector ? new java.util.Vector<Object>((java.util.Vector<?>) value) : value);
    }
    return copy;
  }

  private static void addParam(MetadataRow request, String name, String value) {
    request.addValue("paramnames", name);
    request.addValue("paramvalues", value);
  }
}
