/*
 * Creates one record in Hubspot for the table named by the inherited tableName. execute first runs
 * init and resolveApiKey, then picks the endpoint, HTTP method and JSON body for that table, and
 * records which response columns map to which output names. It hands the request to
 * context.processRequest with this object as the RowProcessor, so processRow collects each parsed
 * response row into entries. Those entries then become output rows. All steps share the inherited
 * settings, requestUrl, requestType, entries and context fields. buildSyncSettings and
 * propertyXpath serve only the EcommerceSettings body.
 */
package ValvaNix;

import java.util.Enumeration;
import java.util.Hashtable;

import ValvaNix.HubspotEndpoints.HubspotOperation;

public class HubspotCreateOperation extends PropertyJsonBuilder implements Operation, RowProcessor
{

  /**
   * Maps a response lookup key to its column. Aggregate columns are keyed by column name and the
   * others by their flattened relative xpath. The output loops read values from each response
   * entry by these keys.
   */
  private Hashtable<String, ColumnMetadata> mappings = new Hashtable<String, ColumnMetadata>();

  @Override
  public void execute(ExecutionContext context) throws MetadataException
  {

    // init must run before anything else because the branches below read tableName, settings and
    // context, which it is expected to populate.
    init(context);
    resolveApiKey();

    ColumnMetadata[] columns;
    HubspotOperation operation = HubspotOperation.NONE;
    String json = "";
    // POST is the default; only the ContactPropertyGroups, DealAssociations, CRMAssociations and
    // EcommerceSettings branches switch to PUT.
    requestType = "POST";

    // Table names match case-insensitively; an unknown table leaves operation NONE, empty post
    // data and whatever url requestUrl already held.
    if (tableName.equalsIgnoreCase("Contacts"))
    {
      operation = HubspotOperation.CREATE_CONTACT;
      // Contacts pass "property" as the key label while Companies, Deals and Tickets pass "name",
      // so the property objects in the body differ by table.
      json = buildPropertiesJson(tableName, "property", "value");
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("Companies") || tableName.equalsIgnoreCase("Deals"))
    {
      if (tableName.equalsIgnoreCase("Companies"))
        operation = HubspotOperation.CREATE_COMPANY;
      else
        // Deals
        operation = HubspotOperation.CREATE_DEAL;

      json = buildPropertiesJson(tableName, "name", "value");
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("ContactsInList"))
    {
      // Both ids are checked before the URL is built, because the list id is substituted into the
      // endpoint template.
      requireValue("VID");
      requireValue("ListId");
      operation = HubspotOperation.ADD_CONTACT_TO_LIST;
      json = buildVidsJson();
      // The endpoint text is a format pattern whose placeholder receives the listid input.
      requestUrl = String.format(HubspotEndpoints.getUrl(operation), context.getInput("listid"));
    }
    else if (tableName.equalsIgnoreCase("ContactLists"))
    {
      operation = HubspotOperation.CREATE_CONTACT_LIST;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("CompanyProperties"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_COMPANY_PROPERTY;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("CompanyPropertyGroups"))
    {
      requireValue("Name");
      operation = HubspotOperation.CREATE_COMPANY_PROPERTY_GROUP;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("ContactProperties"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_CONTACT_PROPERTY;
      json = buildJsonPaths(tableName);
      requestType = "POST";
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("ContactPropertyGroups"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_CONTACT_PROPERTY_GROUP;
      json = buildJsonPaths(tableName);
      requestType = "PUT";
      // The group name becomes a URL-encoded path segment after the base endpoint, and the request
      // is a PUT.
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("name"));
    }
    else if (tableName.equalsIgnoreCase("DealAssociations"))
    {
      requireValue("DealId");
      requireValue("AssociatedId");
      requireValue("AssociationType");
      operation = HubspotOperation.CREATE_DEAL_ASSOCIATION;
      requestType = "PUT";
      // The deal id and the upper-cased association type fill the endpoint pattern. No JSON body
      // is built here, so postdata is sent as the empty string.
      requestUrl = String.format(HubspotEndpoints.getUrl(operation), context.getInput("DealId"), context.getInput("AssociationType").toUpperCase());
      // The associated id is not placed in the URL or body but recorded under the
      // paramnames#/paramvalues# settings with the name "id".
      settings.setValue("paramnames#", "id");
      settings.setValue("paramvalues#", context.getInput("AssociatedId"));
    }
    else if (tableName.equalsIgnoreCase("DealProperties"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_DEAL_PROPERTY;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("DealPropertyGroups"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_DEAL_PROPERTY_GROUP;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("Engagements"))
    {
      requireValue("Type");
      operation = HubspotOperation.CREATE_ENGAGEMENT;
      requestUrl = HubspotEndpoints.getUrl(operation);
      json = buildJsonPaths(tableName);
    }
    else if (tableName.equalsIgnoreCase("Forms"))
    {
      operation = HubspotOperation.CREATE_FORM;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("Settings"))
    {
      operation = HubspotOperation.CREATE_SETTING;
      if (StringUtil.isBlank(context.getInput("name")))
      {
        throw ErrorFactory.create("Update", "A Name must be specified in order to insert a new setting.");
      }
      else
      {
        // Each query parameter is followed by "&". With name "x" and value "y" the URL ends
        // "?name=x&value=y&"; a blank value leaves it as "?name=x&".
        requestUrl = HubspotEndpoints.getUrl(operation) + "?name=" + StringUtil.urlEncode(context.getInput("name")) + "&";
        String value = context.getInput("value");
        if (!StringUtil.isBlank(value))
          requestUrl += "value=" + StringUtil.urlEncode(value) + "&";
      }
    }
    else if (tableName.equalsIgnoreCase("SocialMediaMessages"))
    {
      requireValue("ContentBody");
      requireValue("ChannelGuid");
      operation = HubspotOperation.CREATE_SOCIAL_MEDIA_MESSAGE;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("Workflows"))
    {
      operation = HubspotOperation.CREATE_WORKFLOW;
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("Products"))
    {
      operation = HubspotOperation.CREATE_PRODUCT;
      // Products and LineItems build their body with buildPropertyArray rather than
      // buildPropertiesJson, passing false as the last argument.
      json = buildPropertyArray(tableName, "name", "value", false);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("LineItems"))
    {
      operation = HubspotOperation.CREATE_LINE_ITEM;
      json = buildPropertyArray(tableName, "name", "value", false);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("CRMAssociations"))
    {
      requireValue("FromObjectId");
      requireValue("ToObjectId");
      requireValue("Category");
      requireValue("DefinitionId");
      operation = HubspotOperation.CREATE_CRM_ASSOCIATION;
      requestType = "PUT";
      json = buildJsonPaths(tableName);
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("EcommerceSettings"))
    {
      operation = HubspotOperation.CREATE_ECOMMERCE_SETTINGS;
      requestType = "PUT";
      requestUrl = HubspotEndpoints.getUrl(operation);
      // The body is rebuilt from the rows currently fetched for this table, not from the input
      // values alone.
      json = buildSyncSettings(query);
    }
    else if (tableName.equalsIgnoreCase("MarketingEmails"))
    {
      operation = HubspotOperation.CREATE_MARKETING_EMAILS;
      requestUrl = HubspotEndpoints.getUrl(operation);
      json = buildJsonPaths(tableName);
    }
    else if (tableName.equalsIgnoreCase("Tickets"))
    {
      operation = HubspotOperation.CREATE_TICKET;
      json = buildPropertiesJson(tableName, "name", "value");
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("TicketProperties"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_TICKET_PROPERTY;
      json = buildJsonPaths(tableName);
      requestType = "POST";
      requestUrl = HubspotEndpoints.getUrl(operation);
    }
    else if (tableName.equalsIgnoreCase("TicketPropertyGroups"))
    {
      requireValue("Name");
      validatePropertyName(context.getInput("name"));
      operation = HubspotOperation.CREATE_TICKET_PROPERTY_GROUP;
      json = buildJsonPaths(tableName);
      requestType = "POST";
      requestUrl = HubspotEndpoints.getUrl(operation);
    }

    // The results path is both the repeat element for parsing and the prefix for aggregate xpaths.
    // An unmatched table passes NONE here.
    String root = HubspotEndpoints.getResultsPath(operation);
    columns = ParameterLookup.getColumns(context, tableName);
    for (int i = 0; i < columns.length; i++)
    {
      // Columns without a relative xpath are never mapped and so never appear in the output rows.
      if (!StringUtil.isBlank(columns[i].getAttribute("other:relativexpath")))
      {
        if (StringUtil.toBoolean(columns[i].getAttribute("other:isaggregate"), false))
        {
          // An aggregate column's full xpath is root plus its relative xpath, registered alongside
          // its column name.
          settings.setValue("aggregatexpaths#", root + columns[i].getAttribute("other:relativexpath"));
          settings.setValue("aggregatenames#", columns[i].getName());
          mappings.put(columns[i].getName(), columns[i]);
        }
        else
        {
          // A relative xpath "/properties/email" becomes "_properties_email" and then, after
          // dropping the first character, the key "properties_email". The xpath is assumed to
          // start with a separator.
          mappings.put(columns[i].getAttribute("other:relativexpath").replace('/', '_').substring(1), columns[i]);
        }
      }
    }

    // These four settings carry the whole request into processRequest.
    settings.setValue("postdata", json);
    settings.setValue("url", requestUrl);
    settings.setValue("requesttype", requestType);
    settings.setValue("repeatelement", root);

    ResponseParser result = new ResponseParser();

    // Passing this as the processor is what fills entries through processRow during the call.
    context.processRequest(result, settings, this, context.getRequestOptions());

    String key;
    MetadataRow row;
    ColumnMetadata column;
    String value;
    String name;

    // A non-empty entries list means the response returned rows; otherwise only a 204 reply
    // produces output below.
    if (entries.size() > 0)
    {
      // The first pushed row carries only the count, e.g. "2" for two response entries, ahead of
      // the data rows.
      row = this.context.getCurrentRow();
      row.setValue("@affectedrows", entries.size() + "");
      this.context.pushRow();

      for (MetadataRow entry : entries)
      {
        // Every mapped key is written for each entry, including blank values, so the output row
        // always has every mapped column.
        this.context.getCurrentRow().setActive(true);
        for (Enumeration e = mappings.keys(); e.hasMoreElements(); )
        {
          key = (String) e.nextElement();
          column = mappings.get(key);
          name = column.getName().toLowerCase();
          value = entry.getValue(key);
          // Only non-blank values reach the date normalization; blank values are passed through
          // unchanged.
          if (!StringUtil.isBlank(entry.getValue(key)))
          {
            int columnType = column.getType();
            // Only non-blank values of JDBC DATE and TIMESTAMP columns are normalized.
            if (columnType == java.sql.Types.DATE || columnType == java.sql.Types.TIMESTAMP)
              value = normalizeTimestamp(entry.getValue(key));
          }
          this.context.setOutput(StringUtil.normalizeName(name), value);
        }
        // EcommerceSettings entries are handed to HubspotSelect.applySyncSettings instead of being
        // pushed here.
        if (tableName.equalsIgnoreCase("EcommerceSettings"))
        {
          HubspotSelect.applySyncSettings(entry, this.context);
        }
        else
        {
          this.context.pushRow();
        }
      }
    }
    else
    {
      // A 204 reply has no body to parse, so the result is one affected row whose outputs echo the
      // submitted values.
      if (result.getStatusCode() == java.net.HttpURLConnection.HTTP_NO_CONTENT)
      {
        row = this.context.getCurrentRow();
        row.setValue("@affectedrows", "1");
        this.context.pushRow();

        for (Enumeration e = mappings.keys(); e.hasMoreElements(); )
        {
          key = (String) e.nextElement();
          // Values are read from settings by column name, so only mapped columns that have a
          // non-blank setting are output.
          value = settings.getValue(mappings.get(key).getName());
          if (!StringUtil.isBlank(value))
            this.context.setOutput(StringUtil.normalizeName(mappings.get(key).getName()), value);
        }
        // This second push emits the row of echoed values after the affected-rows row.
        this.context.pushRow();
      }
    }
  }

  /**
   * Builds the sync-settings body from every row of the table. Each row's SettingType picks one of
   * four property arrays, and its other columns become a JSON object in that array.
   */
  private String buildSyncSettings(CommandContext query) throws MetadataException
  {
    StringBuilder json = new StringBuilder();
    JsonPathBuilder builder = new JsonPathBuilder();

    MetadataRow[] rows;

    try
    {
      // Any fetch failure is rethrown as a MetadataException carrying only the message.
      rows = connection.getClient().fetchAll(tableName);
    }
    catch (Exception e)
    {
      throw new MetadataException("", StringUtil.getMessage(e));
    }

    String settingType;
    boolean enabled = false;
    boolean importOnInstall = false;
    StringBuilder productSyncSettings = new StringBuilder("\"productSyncSettings\": {\"properties\": [");
    StringBuilder dealSyncSettings = new StringBuilder("\"dealSyncSettings\": {\"properties\": [");
    StringBuilder lineItemSyncSettings = new StringBuilder("\"lineItemSyncSettings\": {\"properties\": [");
    StringBuilder contactSyncSettings = new StringBuilder("\"contactSyncSettings\": {\"properties\": [");

    for (MetadataRow row : rows)
    {
      // Reset per row so a row without SettingType is not filed under the previous row's type,
      // and no appended object carries an earlier row's properties.
      settingType = null;
      builder = new JsonPathBuilder();

      // enabled and importOnInstall are not reset per row, so they take the value from the last
      // row that holds each column.
      for (String name : row.getNames())
      {
        if (StringUtil.equalsIgnoreCase(name, "SettingType"))
        {
          settingType = row.getValue(name);
        }
        else if (StringUtil.equalsIgnoreCase(name, "Enabled"))
        {
          enabled = StringUtil.toBoolean(row.getValue(name), false);
        }
        else if (StringUtil.equalsIgnoreCase(name, "ImportOnInstall"))
        {
          importOnInstall = StringUtil.toBoolean(row.getValue(name), false);
        }
        else
        {
          // Each remaining column goes under the path "json/" plus its column's other:xpath; an
          // empty xpath gives just "json/".
          builder.add("json/" + propertyXpath(name), row.getValue(name), DataCategory.DEFAULT);
        }
      }

      // Rows with a missing or unknown SettingType add nothing to any array.
      if (StringUtil.equalsIgnoreCase(settingType, "PRODUCT"))
      {
        productSyncSettings.append(builder.toString()).append(",");
      }
      else if (StringUtil.equalsIgnoreCase(settingType, "DEAL"))
      {
        dealSyncSettings.append(builder.toString()).append(",");
      }
      else if (StringUtil.equalsIgnoreCase(settingType, "LINE_ITEM"))
      {
        lineItemSyncSettings.append(builder.toString()).append(",");
      }
      else if (StringUtil.equalsIgnoreCase(settingType, "CONTACT"))
      {
        contactSyncSettings.append(builder.toString()).append(",");
      }
    }

    // Each appended object is followed by a comma, so the last comma is turned into the closing
    // brackets. For objects A and B this gives "[A,B]}"; with none, the prefix has no comma and
    // "]}" yields an empty array.
    int pos = productSyncSettings.lastIndexOf(",");
    if (pos != -1)
    {
      productSyncSettings.replace(pos, pos + 1, "]}");
    }
    else
    {
      productSyncSettings.append("]}");
    }

    pos = dealSyncSettings.lastIndexOf(",");
    if (pos != -1)
    {
      dealSyncSettings.replace(pos, pos + 1, "]}");
    }
    else
    {
      dealSyncSettings.append("]}");
    }

    pos = lineItemSyncSettings.lastIndexOf(",");
    if (pos != -1)
    {
      lineItemSyncSettings.replace(pos, pos + 1, "]}");
    }
    else
    {
      lineItemSyncSettings.append("]}");
    }

    pos = contactSyncSettings.lastIndexOf(",");
    if (pos != -1)
    {
      contactSyncSettings.replace(pos, pos + 1, "]}");
    }
    else
    {
      contactSyncSettings.append("]}");
    }

    // The two flags are quoted strings, e.g. "enabled":"true", followed by the four setting
    // objects in a fixed order.
    json.append("{").append("\"enabled\":")
      .append(StringUtil.quote(String.valueOf(enabled))).append(",")
      .append("\"importOnInstall\":").append(StringUtil.quote(String.valueOf(importOnInstall))).append(",")
      .append(productSyncSettings).append(",")
      .append(dealSyncSettings).append(",")
      .append(lineItemSyncSettings).append(",")
      .append(contactSyncSettings).append("}");


    return json.toString();
  }

  /**
   * Looks up the column's other:xpath in this table's column set, returning "" when it is empty.
   */
  private String propertyXpath(String name) throws MetadataException
  {
    ColumnMetadata column;
    String xpath;
    column = ParameterLookup.getColumnSet(context, tableName).getColumn(name);
    xpath = column.getAttribute("other:xpath");

    return StringUtil.defaultIfEmpty(xpath, "");
  }

  @Override
  public String getDescription()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("<rsb:info                     desc='Executes a request against Hubspot.'>");
    sb.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
    sb.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
    sb.append("</rsb:info>");

    return sb.toString();
  }

  /**
   * Only lowercase a–z, digits and underscore pass. "Abc" fails at the first character and "a-b"
   * fails at the second.
   */
  private void validatePropertyName(String name) throws MetadataException
  {
    // Computed once from the first character and checked inside the loop. A name starting with '_'
    // passes the first-character test but still throws on the first pass, e.g. "_abc".
    boolean underscore = name.charAt(0) == '_' ? true : false;

    for (int i = 0; i < name.length(); i++)
    {
      char character = name.charAt(i);
      if (i == 0)
      {
        if (character < 'a' || character > 'z')
        {
          if (character != '_')
          {
            throw new QueryParseException("The property Name must begin with a lowercase character and can only contain lowercase characters and digits in the name.");
          }
        }
      }
      else
      {
        if ((character < 'a' || character > 'z') && (character < '0' || character > '9'))
        {
          if (character != '_')
          {
            throw new QueryParseException("The property Name must begin with a lowercase character and can only contain lowercase characters and digits in the name.");
          }
        }
      }

      if (underscore)
      {
        throw new QueryParseException("The property Name must begin with a lowercase character and can only contain lowercase characters and digits in the name.");
      }
    }
  }

  /**
   * Called by processRequest for each parsed response row; rows accumulate in entries for execute
   * to output.
   */
  @Override
  public void processRow(MetadataRow row) throws MetadataException
  {
    entries.add(row);
  }
}
