/*
 * Sends an update for one row of a Hubspot table. execute matches the table name without regard to
 * case and picks the operation, the URL with the record's key appended, the HTTP method and the
 * body. It then records these in settings and calls context.processRequest. Bodies come from
 * builders inherited through PropertyJsonBuilder or from hand-built JSON for EmailSubscriptions;
 * for Settings the body stays empty and the values go in the query string. The table's column
 * metadata is registered before the request, and one affected row is reported on return.
 */
package ValvaNix;

import java.util.Hashtable;

import ValvaNix.HubspotEndpoints.HubspotOperation;

/**
 * An action to execute an update request against Hubspot.
 */
public class HubspotUpdateRequest extends PropertyJsonBuilder implements Operation, RowProcessor {
  /**
   * Keyed by column name for aggregate columns, or by a key derived from the relative XPath
   * otherwise. As an instance field, it keeps entries from earlier calls on the same object.
   */
  private Hashtable<String, ColumnMetadata> columnsByKey = new Hashtable<String, ColumnMetadata>();

  @Override
  public void execute(ExecutionContext context) throws MetadataException {
    init(context);
    resolveApiKey();

    HubspotOperation operation = HubspotOperation.NONE;
    String postData = "";
    // POST is the default. The Contacts, ContactLists, ContactPropertyGroups and Forms branches
    // keep it, and the other branches replace it.
    requestType = "POST";

    // The branches of this chain exclude each other. A table name that matches none of them leaves
    // operation at NONE and postData empty.
    if (tableName.equalsIgnoreCase("Contacts")) {
      operation = HubspotOperation.UPDATE_CONTACT;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("vid")) + "/profile";
      // Contacts use "property" as the key name for each entry, while Companies, Deals and Tickets
      // use "name".
      postData = buildPropertiesJson(tableName, "property", "value");
    }
    else if (tableName.equalsIgnoreCase("Companies")) {
      operation = HubspotOperation.UPDATE_COMPANY;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("companyid"));
      postData = buildPropertiesJson(tableName, "name", "value");
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("Deals")) {
      operation = HubspotOperation.UPDATE_DEAL;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("dealid"));
      postData = buildPropertiesJson(tableName, "name", "value");
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("Tickets")) {
      operation = HubspotOperation.UPDATE_TICKET;
      requestType = "PUT";
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("id"));
      postData = buildPropertiesJson(tableName, "name", "value");
    }
    else if (tableName.equalsIgnoreCase("ContactLists")) {
      operation = HubspotOperation.UPDATE_CONTACT_LIST;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("listid"));
      // Lists, property tables, property groups, engagements, forms and marketing emails build
      // their body with buildJsonPaths instead of a property list.
      postData = buildJsonPaths(tableName);
    }
    else if (tableName.equalsIgnoreCase("CompanyProperties")) {
      operation = HubspotOperation.UPDATE_COMPANY_PROPERTY;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PATCH";
    }
    else if (tableName.equalsIgnoreCase("CompanyPropertyGroups")) {
      operation = HubspotOperation.UPDATE_COMPANY_PROPERTY_GROUP;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("ContactProperties")) {
      operation = HubspotOperation.UPDATE_CONTACT_PROPERTY;
      // Contact, ticket and ticket-group URLs insert /named/ before the name, unlike the company
      // and deal property URLs.
      requestUrl = HubspotEndpoints.getUrl(operation) + "/named/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PATCH";
    }
    else if (tableName.equalsIgnoreCase("ContactPropertyGroups")) {
      operation = HubspotOperation.UPDATE_CONTACT_PROPERTY_GROUP;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
    }
    else if (tableName.equalsIgnoreCase("TicketProperties")) {
      operation = HubspotOperation.UPDATE_TICKET_PROPERTY;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/named/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PATCH";
    }
    else if (tableName.equalsIgnoreCase("TicketPropertyGroups")) {
      operation = HubspotOperation.UPDATE_TICKET_PROPERTY_GROUP;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/named/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("DealProperties")) {
      operation = HubspotOperation.UPDATE_DEAL_PROPERTY;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PATCH";
    }
    else if (tableName.equalsIgnoreCase("DealPropertyGroups")) {
      operation = HubspotOperation.UPDATE_DEAL_PROPERTY_GROUP;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("name"));
      postData = buildJsonPaths(tableName);
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("Engagements")) {
      operation = HubspotOperation.UPDATE_ENGAGEMENT;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("id"));
      postData = buildJsonPaths(tableName);
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("Forms")) {
      operation = HubspotOperation.UPDATE_FORM;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("guid"));
      postData = buildJsonPaths(tableName);
    }
    else if (tableName.equalsIgnoreCase("Products")) {
      requestType = "PUT";
      operation = HubspotOperation.UPDATE_PRODUCT;
      // No slash is added here, so the URL from getUrl for this operation is joined directly to
      // the id.
      requestUrl = HubspotEndpoints.getUrl(operation) + StringUtil.urlEncode(context.getInput("id"));
      postData = buildPropertyArray(tableName, "name", "value", false);
    }
    else if (tableName.equalsIgnoreCase("LineItems")) {
      requestType = "PUT";
      operation = HubspotOperation.UPDATE_LINE_ITEM;
      requestUrl = HubspotEndpoints.getUrl(operation) + StringUtil.urlEncode(context.getInput("id"));
      postData = buildPropertyArray(tableName, "name", "value", false);
    }
    else if (tableName.equalsIgnoreCase("EmailSubscriptions")) {
      operation = HubspotOperation.UPDATE_EMAIL_SUBSCRIPTIONS;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("email"));

      // The body is built as text, and the id field is always present. Each of the three optional
      // fields is appended with a leading comma only when its input is non-empty, so any subset
      // still gives well-formed JSON. For example, with only isSubscribed set, the object holds id
      // and subscribed.
      String stmt =
          "{\r\n" +
             "  \"subscriptionStatuses\":[\r\n" +
                "    {\r\n" +
                   "      \"id\": " + StringUtil.toJsonValue(context.getInput("subscriptionId"));
      if (! StringUtil.isNullOrEmpty(context.getInput("isSubscribed"))) {
        stmt += ",\r\n" +
                  "      \"subscribed\": " + StringUtil.toJsonValue(context.getInput("isSubscribed"));
      }
      if (! StringUtil.isNullOrEmpty(context.getInput("legalBasis"))) {
        stmt += ",\r\n" +
                  "      \"legalBasis\": " + StringUtil.toJsonValue(context.getInput("legalBasis"));
      }
      if (! StringUtil.isNullOrEmpty(context.getInput("legalBasisExplanation"))) {
        stmt += ",\r\n" +
                  "      \"legalBasisExplanation\": " + StringUtil.toJsonValue(context.getInput("legalBasisExplanation"));
      }
      stmt += "\r\n" +
                "    }\r\n" +
             "  ]\r\n" +
             "}";

      postData = stmt;
      settings.setValue("postdata", postData);
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("MarketingEmails")) {
      operation = HubspotOperation.UPDATE_MARKETING_EMAILS;
      requestUrl = HubspotEndpoints.getUrl(operation) + "/" + StringUtil.urlEncode(context.getInput("id"));
      postData = buildJsonPaths(tableName);
      requestType = "PUT";
    }
    // This is a separate if, not part of the chain above, so a Settings table still falls through
    // with operation NONE until this branch sets it.
    if (tableName.equalsIgnoreCase("Settings")) {
      operation = HubspotOperation.UPDATE_SETTING;
      // Settings requires a name, while the value is optional. Both travel as query parameters,
      // and postData stays empty because no branch above matched.
      if (StringUtil.isNullOrEmpty(context.getInput("name"))) {
        throw ErrorFactory.create("Update", "A Name must be specified in order to update a setting.");
      }
      // Each parameter is followed by an ampersand, so name x with value y gives ?name=x&value=y&
      // after the base URL.
      requestUrl = HubspotEndpoints.getUrl(operation) + "?name=" + StringUtil.urlEncode(context.getInput("name")) + "&";
      String value = context.getInput("value");
      if (! StringUtil.isNullOrEmpty(value)) {
        requestUrl += "value=" + StringUtil.urlEncode(value) + "&";
      }
      requestType = "PUT";
    }
    else if (tableName.equalsIgnoreCase("ContactsInList")) {
      // The request is rejected before anything is sent, so no affected row is reported.
      throw ErrorFactory.create("Update", "Contacts may not be updated from the ContactsInList table. Please use the Contacts table to update contacts.");
    }


    // Depends on the operation picked above; an unmatched table name leaves it at NONE.
    String repeatElement = HubspotEndpoints.getResultsPath(operation);

    // Map the table's columns by relative XPath; aggregate columns are also passed on to the request.
    ColumnMetadata[] columnMetadata = ParameterLookup.getColumns(context, tableName);
    // Columns without an other:relativexpath attribute are skipped entirely.
    for (int i = 0; i < columnMetadata.length; i++) {
      if (! StringUtil.isNullOrEmpty(columnMetadata[i].getAttribute("other:relativexpath"))) {
        if (StringUtil.toBoolean(columnMetadata[i].getAttribute("other:isaggregate"), false)) {
          // Aggregate paths are made absolute by prefixing the repeat element, so a relative path
          // /a under /r becomes /r/a.
          settings.setValue("aggregatexpaths#", repeatElement + columnMetadata[i].getAttribute("other:relativexpath"));
          settings.setValue("aggregatenames#", columnMetadata[i].getName());
          columnsByKey.put(columnMetadata[i].getName(), columnMetadata[i]);
        }
        else {
          // The key is the path with slashes turned into underscores and the first character
          // dropped, so /properties/name becomes properties_name.
          columnsByKey.put(columnMetadata[i].getAttribute("other:relativexpath").replace('/', '_').substring(1), columnMetadata[i]);
        }
      }
    }

    // All request settings are written last, after every branch has fixed requestUrl, requestType
    // and postData.
    settings.setValue("postdata", postData);
    settings.setValue("url", requestUrl);
    settings.setValue("requesttype", requestType);
    settings.setValue("repeatelement", repeatElement);
    context.processRequest(new ResponseParser(), this.settings, this, context.getRequestOptions());

    // Reached only when processRequest returns without throwing. A single row with an affected
    // count of 1 is pushed whatever the reply held.
    context.setOutput("@affectedrows", "1");
    context.pushRow();
  }
  
  /**
   * Reply rows are parsed but discarded, so the only output is the affected-row count.
   */
  @Override
  public void processRow(MetadataRow row) throws MetadataException {
    // Nothing to do.
  }
  
  @Override
  public String getDescription() {
    StringBuffer sb = new StringBuffer();
    sb.append("<rsb:info"); 
    sb.append("                     desc='Executes a request against Hubspot.'>"); 
    sb.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
    sb.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
    sb.append("</rsb:info>"); 
    return sb.toString();  		  
  }  
}
