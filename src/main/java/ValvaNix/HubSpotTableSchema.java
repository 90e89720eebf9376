/*
 * Builds the column list for the Contacts, ContactsInList, Companies, Tickets or Deals table,
 * pushing one output row per column. execute reads the connection's naming, filtering and size
 * settings, then pushes fixed columns described by the parallel arrays below. Next it requests the
 * table's property list, handing itself over as the RowProcessor; processRow turns each returned
 * property into a buffered PropertyColumn. The buffer is sorted case-insensitively, filtered by an
 * optional name file and emitted, and an ExtraUrlParameters column comes last. The columns and
 * usedNames fields are shared by execute and processRow, and both are cleared at the end of each
 * run.
 */
package ValvaNix;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class HubSpotTableSchema extends PropertyJsonBuilder implements Operation, RowProcessor {

  /**
   * The contact arrays are parallel: index i in each one describes the same fixed column, so all
   * five must keep the same length and order.
   */
  private static final String[] ALL_CONTACT_FIELDS =
      {
          "VID", "ListId", "SearchTerms",
          "CanonicalVid", "ProfileToken", "ProfileUrl",
          "IdentityProfilesAggregate",
          "FormSubmissionsAggregate",
          "MergeAuditsAggregate",
          "MergedVidsAggregate",
          "ListMembershipsAggregate"
      };

  private static final String[] CONTACT_FIELD_TYPES =
      {
          "integer", "long", "string",
          "long", "string", "string",
          "string", "string", "string",
          "string", "string"
      };

  private static final String[] CONTACT_AGGREGATE_FLAGS =
      {
          "false", "false", "false",
          "false", "false", "false",
          "true", "true", "true",
          "true", "true"
      };

  private static final String[] CONTACT_XPATHS =
      {
          "/vid", "", "",
          "/canonical-vid", "/profile-token", "/profile-url",
          "/identity-profiles", "/form-submissions", "/merge-audits",
          "/merged-vids", "/list-memberships"
      };

  private static final String[] CONTACT_ALTERNATIVE_XPATHS =
      {
          "/vid", "", "",
          "", "/publicToken", "/profile-url",
          "/identities", "/formSubmissions", "/mergeAudit",
          "/mergedVids", "/listMembership"
      };

  /**
   * Parallel in the same way; the company arrays have no aggregate array, and their columns always
   * pass "false".
   */
  private static final String[] DEAL_FIELDS =
      {
          "DealId", "IsDeleted", "AssociatedCompanyIds",
          "AssociatedDealIds", "AssociatedVids"
      };

  private static final String[] DEAL_FIELD_TYPES =
      {
          "long", "boolean", "string",
          "string", "string"
      };

  private static final String[] DEAL_XPATHS =
      {
          "/dealId", "/isDeleted", "/associations/associatedCompanyIds",
          "/associations/associatedDealIds", "/associations/associatedVids"
      };

  private static final String[] DEAL_AGGREGATE_FLAGS =
              {"false", "false", "false", "false", "false"};

  private static final String[] COMPANY_FIELDS =
      {"CompanyId", "IsDeleted"};

  private static final String[] COMPANY_FIELD_TYPES =
      {"long", "boolean"};

  private static final String[] COMPANY_XPATHS =
      {"/companyId", "/isDeleted"};

  private static final String[] TICKET_FIELDS =
      {"Id", "PortalId", "Version", "IsDeleted"};

  private static final String[] TICKET_FIELD_TYPES =
      {"long", "long", "long", "boolean"};

  private static final String[] TICKET_XPATHS =
      {"/objectId", "/portalId", "/version", "/isDeleted"};

  private static final String[] TICKET_AGGREGATE_FLAGS =
              {"false", "false", "false", "false" };

  /**
   * Taken from the first row that processRow sees and reused for every later row.
   */
  protected HashMap optionIndexes = null;
  /**
   * Properties collected by processRow during one execute; they are sorted before they are
   * emitted.
   */
  private Vector<PropertyColumn> columns = new Vector<PropertyColumn>();
  /**
   * Maps a lowercased column name to the last numeric suffix handed out for it; see uniqueName.
   */
  private Hashtable<String, Integer> usedNames = new Hashtable<String, Integer>();
  private boolean useDisplayNames = false;
  private boolean useSimpleNames = false;

  @Override
  public void execute(ExecutionContext context) throws MetadataException {
    init(context);

    resolveApiKey();
    String contactPropertiesFileName =
        connection.getProperty("ContactPropertiesFile");
    String ticketPropertiesFileName =
        connection.getProperty("TicketPropertiesFile");
    String dealPropertiesFileName =
            connection.getProperty("DealPropertiesFile");
    String companyPropertiesFileName =
            connection.getProperty("CompanyPropertiesFile");

    // An unset file gives an empty list, and an empty list later means no filtering: every
    // property is emitted.
    Vector contactPropertyNames = loadNameSet(contactPropertiesFileName);
    Vector dealPropertyNames = loadNameSet(dealPropertiesFileName);
    Vector companyPropertyNames = loadNameSet(companyPropertiesFileName);
    Vector ticketPropertyNames = loadNameSet(ticketPropertiesFileName);

    useSimpleNames = connection.getBooleanProperty("UseSimpleNames", false);
    useDisplayNames = connection.getBooleanProperty("UseDisplayNames", false);

    Hashtable columnSizes = new Hashtable();
    if (!StringUtil.isNullOrEmpty(connection.getProperty("ColumnSizes"))) {
      // "Email=200,Notes=4000" gives email→200 and notes→4000. An entry that does not split into
      // exactly two parts is dropped. Keys are lowercased to match the lookup in
      // addColumnWithAltPath.
      String[] s = StringUtil.splitList(connection.getProperty("ColumnSizes"), true);
      for (String ss : s) {
        String[] kvp = StringUtil.split(ss, true, "=");
        if (kvp.length == 2)
          columnSizes.put(kvp[0].toLowerCase(), kvp[1]);
      }
    }

    tableName = context.getInput("tablename");
    if (tableName.equalsIgnoreCase("Contacts") ||
        tableName.equalsIgnoreCase("ContactsInList")) {

      for (int i = 0; i < ALL_CONTACT_FIELDS.length; i++) {

        boolean isKeyField = false;
        boolean isReadOnly = true;
        // VID is always a key, and it is writable only in ContactsInList. There, ListId is also a
        // writable key, and selecting from that table requires it.
        if (ALL_CONTACT_FIELDS[i].equals("VID")) {
          isKeyField = true;
          if (tableName.equalsIgnoreCase("ContactsInList")) {
            isReadOnly = false;
          }
        } else {
          if (tableName.equalsIgnoreCase("ContactsInList") &&
              ALL_CONTACT_FIELDS[i].equals("ListId")) {
            isKeyField = true;
            isReadOnly = false;
            // The list's contacts are read from the list's own URL, which needs its id.
            context.setOutput("other:requiredselect", "true");
          } else {
            context.setOutput("other:isaggregate", "false");
          }
        }
        // Seeding the fixed names makes an API property with the same name receive a numbered
        // suffix in uniqueName.
        usedNames.put(ALL_CONTACT_FIELDS[i].toLowerCase(), 1);
        addColumnWithAltPath(context, ALL_CONTACT_FIELDS[i],
            CONTACT_FIELD_TYPES[i], "" + isReadOnly, "" + isKeyField, "", CONTACT_AGGREGATE_FLAGS[i] + "",
                CONTACT_XPATHS[i], "", columnSizes, CONTACT_ALTERNATIVE_XPATHS[i]);
      }
      if (tableName.equalsIgnoreCase("ContactsInList")) {
        // Only the list-membership table carries the date the contact was added.
        addColumn(context, "AddedAt", "datetime", "true", "false", "", "false", "/addedat", "", columnSizes);
      }
      requestUrl = HubspotEndpoints.getUrl(HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACT_PROPERTIES);
      String repeatElement =
          HubspotEndpoints.getResultsPath(HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACT_PROPERTIES);
      settings.setValue("url", requestUrl);
      settings.setValue("repeatelement", repeatElement);
      // Set only for contacts; the other tables leave this setting as it is.
      settings.setValue("pushsingleattrvalue", "false");
      context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());

      // Insure that these columns appear in alpha order
      Collections.sort(columns, new CaseInsensitiveComparator());

      for (int i = 0; i < columns.size(); i++) {
        PropertyColumn col = columns.elementAt(i);
        // Property columns can be written in Contacts but are read-only in ContactsInList.
        // Contacts are also the only table whose columns carry option values.
        String readOnly = tableName.equalsIgnoreCase("Contacts") ? "false" : "true";

        if(contactPropertyNames.size() == 0 || contactPropertyNames.contains(col.selectName))
          addColumnWithOptions(context, col.name, col.dataType,
            readOnly,
            col.selectName, col.xpath, col.description, columnSizes, col.options);
      }
      // Each table branch ends with this input-only column.
      addExtraUrlColumn(context);
    } else if (tableName.equalsIgnoreCase("Companies")) {

      for (int i = 0; i < COMPANY_FIELDS.length; i++) {

        boolean isKeyField = false;
        // Index 0 of each fixed array is the key. All fixed company columns are read-only.
        if (i == 0) {
          isKeyField = true;
        }
        usedNames.put(COMPANY_FIELDS[i].toLowerCase(), 1);
        addColumn(context, COMPANY_FIELDS[i],
            COMPANY_FIELD_TYPES[i], "true", isKeyField + "", "", "false", COMPANY_XPATHS[i], "", columnSizes);
      }

      String url = HubspotEndpoints.getUrl(HubspotEndpoints.HubspotOperation.SELECT_ALL_COMPANY_PROPERTIES);
      String repeatElement = HubspotEndpoints.getResultsPath(HubspotEndpoints.HubspotOperation.SELECT_ALL_COMPANY_PROPERTIES);
      settings.setValue("url", url);
      settings.setValue("repeatelement", repeatElement);
      context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());

      // Insure that these columns appear in alpha order
      Collections.sort(columns, new CaseInsensitiveComparator());

      for (int i = 0; i < columns.size(); i++) {
        PropertyColumn col = columns.elementAt(i);
        // Property columns of companies, tickets and deals are writable and are never keys or
        // aggregates.
        if(companyPropertyNames.size() == 0 || companyPropertyNames.contains(col.selectName))
          addColumn(context, col.name, col.dataType,
            "false",
            "false",
            col.selectName, "false", col.xpath, col.description, columnSizes);
      }
      addExtraUrlColumn(context);
    } else if (tableName.equalsIgnoreCase("Tickets")) {

      for (int i = 0; i < TICKET_FIELDS.length; i++) {

        boolean isKeyField = false;
        if (i == 0) {
          isKeyField = true;
        }
        usedNames.put(TICKET_FIELDS[i].toLowerCase(), 1);
        // For tickets and deals only the key column is read-only; the other fixed columns can be
        // written.
        addColumn(context, TICKET_FIELDS[i],
                TICKET_FIELD_TYPES[i], isKeyField ? "true" : "false", isKeyField + "", "", TICKET_AGGREGATE_FLAGS[i],
                TICKET_XPATHS[i], "", columnSizes);
      }

      String url = HubspotEndpoints.getUrl(HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKET_PROPERTIES);
      String repeatElement = HubspotEndpoints.getResultsPath(HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKET_PROPERTIES);
      settings.setValue("url", url);
      settings.setValue("repeatelement", repeatElement);
      context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());

      // Insure that these columns appear in alpha order
      Collections.sort(columns, new CaseInsensitiveComparator());

      for (int i = 0; i < columns.size(); i++) {
        PropertyColumn col = columns.elementAt(i);
        if(ticketPropertyNames.size() == 0 || ticketPropertyNames.contains(col.selectName))
          addColumn(context, col.name, col.dataType,
              "false",
              "false",
                  col.selectName, "false", col.xpath, col.description, columnSizes);
      }
      addExtraUrlColumn(context);
    } else if (tableName.equalsIgnoreCase("Deals")) {

      for (int i = 0; i < DEAL_FIELDS.length; i++) {

        boolean isKeyField = false;
        if (i == 0) {
          isKeyField = true;
        }
        usedNames.put(DEAL_FIELDS[i].toLowerCase(), 1);
        addColumn(context, DEAL_FIELDS[i],
            DEAL_FIELD_TYPES[i], isKeyField ? "true" : "false", isKeyField + "",
                "", DEAL_AGGREGATE_FLAGS[i], DEAL_XPATHS[i], "", columnSizes);
      }

      String url = HubspotEndpoints.getUrl(HubspotEndpoints.HubspotOperation.SELECT_ALL_DEAL_PROPERTIES);
      String repeatElement =
          HubspotEndpoints.getResultsPath(HubspotEndpoints.HubspotOperation.SELECT_ALL_DEAL_PROPERTIES);
      settings.setValue("url", url);
      settings.setValue("repeatelement", repeatElement);
      context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());

      // Insure that these columns appear in alpha order
      Collections.sort(columns, new CaseInsensitiveComparator());

      for (int i = 0; i < columns.size(); i++) {
        PropertyColumn col = columns.elementAt(i);
        if(dealPropertyNames.size() == 0 || dealPropertyNames.contains(col.selectName))
          addColumn(context, col.name, col.dataType,
              "false",
              "false",
              col.selectName, "false", col.xpath, col.description, columnSizes);
      }
      addExtraUrlColumn(context);
    }
    // Cleanup
    usedNames.clear();
    columns.clear();
  }

  private void addExtraUrlColumn(
      ExecutionContext context
  ) throws MetadataException {
    // The empty size table means no ColumnSize is ever set for this column, and it has no response
    // path.
    addColumn(
        context,
        "ExtraUrlParameters",
        "string",
        "true",
        "false",
        "",
        "false",
        "",
        "An input only property for specifying additional parameters when selecting data from HubSpot. Specify the parameters as name=value pairs in a comma separated list. For instance, 'param1=value1,param2=value2,param3=value3'.",
        new Hashtable<String, String>()
    );
  }

  private static void addColumn(
      ExecutionContext context,
      String fieldName,
      String dataType,
      String isReadOnly,
      String isKey,
      String selectName,
      String isAggregate,
      String xpath,
      String description,
      Hashtable<String, String> columnSizes
  ) throws MetadataException {
    // Same as addColumnWithAltPath, with an empty alternative path.
    addColumnWithAltPath(context, fieldName, dataType,
        isReadOnly, isKey, selectName, isAggregate, xpath, description, columnSizes, "");
  }

  private static void addColumnWithAltPath(
      ExecutionContext context,
      String fieldName,
      String dataType,
      String isReadOnly,
      String isKey,
      String selectName,
      String isAggregate,
      String xpath,
      String description,
      Hashtable<String, String> columnSizes,
      String alternativeXpath
  ) throws MetadataException {

    // A '*' in the name becomes '_', but the size lookup uses the unreplaced name lowercased. For
    // example, ColumnSizes "a*b=50" sizes the column published as "a_b".
    context.setOutput("ColumnName", StringUtil.replace(fieldName, "*", "_"));
    context.setOutput("DataTypeName", dataType);
    context.setOutput("IsReadOnly", isReadOnly);
    context.setOutput("IsKey", isKey);
    // ColumnSize is written only when a size was configured for this name.
    if (columnSizes.containsKey(fieldName.toLowerCase()))
      context.setOutput("ColumnSize",
          columnSizes.get(fieldName.toLowerCase()));
    context.setOutput("other:selectname", selectName);
    context.setOutput("other:isaggregate", isAggregate);
    context.setOutput("other:relativexpath", xpath);
    context.setOutput("other:alternativerelativexpath", alternativeXpath);
    context.setOutput("Description", description);
    context.pushRow();
  }

  /**
   * Used for contact property columns, which are never keys or aggregates and have no alternative
   * path.
   */
  private static void addColumnWithOptions(
      ExecutionContext context,
      String fieldName,
      String dataType,
      String isReadOnly,
      String selectName,
      String xpath,
      String description,
      Hashtable<String, String> columnSizes,
      Hashtable<String, String> options
  ) throws MetadataException {

    context.setOutput("ColumnName", StringUtil.replace(fieldName, "*", "_"));
    context.setOutput("DataTypeName", dataType);
    context.setOutput("IsReadOnly", isReadOnly);
    context.setOutput("IsKey", "false");
    if (columnSizes.containsKey(fieldName.toLowerCase()))
      context.setOutput("ColumnSize",
          columnSizes.get(fieldName.toLowerCase()));
    context.setOutput("other:selectname", selectName);
    context.setOutput("other:isaggregate", "false");
    context.setOutput("other:relativexpath", xpath);
    StringBuilder sb = new StringBuilder();
    // options maps each label to its value, and only pairs where the two differ are listed.
    // {"Yes"→"true", "No"→"No"} gives "Yes:true". The order follows the Hashtable's enumeration,
    // not the order of the response.
    for (Enumeration e = options.keys(); e.hasMoreElements(); ) {
      String k = (String) e.nextElement();
      String v = options.get(k);
      if (!k.equals(v)) {
        if (sb.length() > 0) sb.append(",");
        sb.append(k + ":" + v);
      }
    }
    context.setOutput("other:optionvalues", sb.toString());
    context.setOutput("Description", description);
    context.pushRow();
  }

  @Override
  public String getDescription() {
    StringBuffer s = new StringBuffer();
    s.append("<rsb:info                     desc='Lists columns for sys tables.'>");
    s.append(
        "<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
    s.append(
        "<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
    s.append("</rsb:info>");
    return s.toString();
  }

  /**
   * On a repeat the stored counter goes up by one and is appended to the name. "VID" is seeded
   * with 1, so a property named "vid" becomes "vid2" and a second one becomes "vid3". Comparison
   * is case-insensitive, but the returned name keeps the caller's case.
   */
  private String uniqueName(String fieldName, Hashtable<String, Integer> usedNames) {
    String key = fieldName.toLowerCase();
    if (usedNames.containsKey(key)) {
      int idx = usedNames.get(key) + 1;
      usedNames.remove(key);
      usedNames.put(key, idx);
      return fieldName + idx;
    }

    return fieldName;
  }

  @Override
  public void processRow(MetadataRow row)
      throws MetadataException {
    String fieldName = "";

    // Display names use the label, falling back to the raw name when the label is empty, and then
    // camel-case it. Simple-name conversion applies afterwards to either choice.
    if (!useDisplayNames) {
      fieldName = row.getValue("name");
    } else {
      fieldName = row.getValue("label");
      if (StringUtil.isNullOrEmpty(fieldName))
        fieldName = row.getValue("name");
      fieldName = toCamelCase(fieldName);
    }

    if (useSimpleNames) {
      fieldName = StringUtil.toSimpleName(fieldName);
    }

    fieldName = uniqueName(fieldName, usedNames);

    PropertyColumn col = new PropertyColumn();
    col.name = fieldName;
    String type = row.getValue("type");
    row.getValue("fieldtype");
    // "number" becomes double and "bool" becomes boolean. string, datetime and date are kept as
    // given, and any other type, such as "enumeration", becomes string.
    if (type.equalsIgnoreCase("number")) {
      type = "double";
    } else if (type.equalsIgnoreCase("bool")) {
      type = "boolean";
    }
    else if (type.equalsIgnoreCase("string") ||
             type.equalsIgnoreCase("datetime") ||
             type.equalsIgnoreCase("date"))
    { }
    else {
      type = "string";
    }
    col.dataType = type;
    // The select name and path always use the raw API name, even when the column shows a label. A
    // property "email" is read from "/properties/email/value".
    col.selectName = row.getValue("name");
    col.xpath = "/properties/" + row.getValue("name") + "/value";
    col.description = row.getValue("description");
    Hashtable<String, String> options = new Hashtable();
    if(optionIndexes == null) optionIndexes = row.getFieldIndexes();
    // Labels and values come from two indexes of the same row, and label i is paired with value i.
    // The pairing is made only when the row has that many values and the values field is a Vector.
    if (optionIndexes.containsKey("options_value")) {
      Vector v = row.getValues();
      int vi = (Integer)optionIndexes.get("options_value");
      int li = (Integer)optionIndexes.get("options_label");
      if (v.size() > vi) {
        Object values = v.get(vi);
        Object labels = v.get(li);
        if(values instanceof Vector) {
          Vector values_ = (Vector)values;
          Vector labels_ = (Vector)labels;
          for(int i = 0; i < labels_.size(); i++) {
            options.put((String)labels_.get(i), (String)values_.get(i));
          }
        }
      }
    }
    col.options = options;
    // Registers the final name, suffix included, so a later property with the same name is
    // numbered too.
    usedNames.put(fieldName.toLowerCase(), 1);
    columns.add(col);
  }

  /**
   * Reads a comma-separated list of names, trimmed and lowercased. A null or empty path gives an
   * empty list.
   */
  private Vector<String> loadNameSet(String path) throws MetadataException {
    Vector<String> names = new Vector<>();
    if (!StringUtil.isNullOrEmpty(path)) {
      String propsString = StringUtil.loadText(path);

      for(String s : StringUtil.split(propsString, ',')) {
        names.add(s.trim().toLowerCase());
      }
    }
    return names;
  }
}
