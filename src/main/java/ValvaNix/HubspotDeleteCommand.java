/*
 * Turns a delete on one of the service's tables into a single HTTP request and reports the outcome
 * as rows. execute first initializes from the context and resolves the API key. A branch for each
 * table name then builds the URL and, for some tables, a request body and a different method. The
 * shared settings receive the URL, the method and the result path, and the request runs with this
 * object as the row processor, so processRow collects parsed rows into entries before execute
 * pushes an affected-rows row followed by one output row per collected entry.
 */
package ValvaNix;

import ValvaNix.HubspotEndpoints.HubspotOperation;

public class HubspotDeleteCommand extends PropertyJsonBuilder implements Operation, RowProcessor {

    @Override
    public void execute(ExecutionContext processContext) throws MetadataException {
        this.init(processContext);
        this.resolveApiKey();
        // DELETE is the default method; branches below switch to POST or PUT where the request
        // must carry a body.
        requestType = "DELETE";
        HubspotOperation op = HubspotOperation.NONE;
        // Table names match case-insensitively. Most branches append one URL-encoded key input
        // after a slash, for example vid for Contacts, guid for Forms and messageguid for
        // SocialMediaMessages; only the branches that need a body or a query string change the
        // method or extra settings.
        if (tableName.equalsIgnoreCase("Companies"))
        {
            op = HubspotOperation.DELETE_COMPANY;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("companyid"));
        }
        else if (tableName.equalsIgnoreCase("Contacts"))
        {
            op = HubspotOperation.DELETE_CONTACT;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("vid"));
        }
        else if (tableName.equalsIgnoreCase("Tickets"))
        {
            op = HubspotOperation.DELETE_TICKET;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("id"));

        }
        else if (tableName.equalsIgnoreCase("DealAssociations"))
        {
            // These three inputs are checked before use. DealId and the uppercased AssociationType
            // fill the URL template, and AssociatedId is sent as a parameter named id.
            requireValue("DealId");
            requireValue("AssociatedId");
            requireValue("AssociationType");
            op = HubspotOperation.DELETE_DEAL_ASSOCIATION;
            this.requestUrl = String.format(HubspotEndpoints.getUrl(op),
                    processContext.getInput("DealId"),
                    processContext.getInput("AssociationType").toUpperCase());
            settings.setValue("paramnames#", "id");
            settings.setValue("paramvalues#", processContext.getInput("AssociatedId"));
        }
        else if (tableName.equalsIgnoreCase("Deals"))
        {
            op = HubspotOperation.DELETE_DEAL;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("dealid"));
        }
        else if (tableName.equalsIgnoreCase("ContactsInList"))
        {
            // Removing list members is a POST to a URL formatted with the list id, and its body
            // carries the contact ids built by buildVidsJson.
            requireValue("VID");
            requireValue("ListId");
            op = HubspotOperation.REMOVE_CONTACT_FROM_LIST;
            this.requestUrl = String.format(HubspotEndpoints.getUrl(op),
                    processContext.getInput("listid"));
            settings.setValue("postdata", buildVidsJson());
            // This is set after the URL and body, so this branch's POST replaces the DELETE
            // default.
            this.requestType = "POST";
        }
        else if (tableName.equalsIgnoreCase("ContactLists"))
        {
            op = HubspotOperation.DELETE_CONTACT_LIST;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("listid"));
        }
        else if (tableName.equalsIgnoreCase("CompanyProperties"))
        {
            op = HubspotOperation.DELETE_COMPANY_PROPERTY;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("CompanyPropertyGroups"))
        {
            op = HubspotOperation.DELETE_COMPANY_PROPERTY_GROUP;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("ContactProperties"))
        {
            op = HubspotOperation.DELETE_CONTACT_PROPERTY;
            // Contact property deletes place /named/ between the endpoint and the property name.
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/named/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("ContactPropertyGroups"))
        {
            op = HubspotOperation.DELETE_CONTACT_PROPERTY_GROUP;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("TicketProperties"))
        {
            op = HubspotOperation.DELETE_TICKET_PROPERTY;
            // Ticket properties and ticket property groups both use the /named/ form, while the
            // company, contact and deal property groups use the plain slash form.
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/named/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("TicketPropertyGroups"))
        {
            op = HubspotOperation.DELETE_TICKET_PROPERTY_GROUP;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/named/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("DealProperties"))
        {
            op = HubspotOperation.DELETE_DEAL_PROPERTY;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("DealPropertyGroups"))
        {
            op = HubspotOperation.DELETE_DEAL_PROPERTY_GROUP;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("name"));
        }
        else if (tableName.equalsIgnoreCase("Engagements"))
        {
            op = HubspotOperation.DELETE_ENGAGEMENT;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("id"));
        }
        else if (tableName.equalsIgnoreCase("Forms"))
        {
            op = HubspotOperation.DELETE_FORM;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("guid"));
        }
        else if (tableName.equalsIgnoreCase("Settings"))
        {
            op = HubspotOperation.DELETE_SETTING;
            // The name goes into a query string that ends with & instead of a path segment.
            this.requestUrl = HubspotEndpoints.getUrl(op) + "?name=" + StringUtil.urlEncode(processContext.getInput("name")) + "&";
        }
        else if (tableName.equalsIgnoreCase("SocialMediaMessages"))
        {
            op = HubspotOperation.DELETE_SOCIAL_MEDIA_MESSAGE;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("messageguid"));
        }
        else if (tableName.equalsIgnoreCase("Workflows"))
        {
            op = HubspotOperation.DELETE_WORKFLOW;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("id"));
        }
        else if(tableName.equalsIgnoreCase("EmailSubscriptions"))
        {
            op = HubspotOperation.DELETE_EMAIL_SUBSCRIPTION;
            this.requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("email"));
            // Unsubscribing is done with a body that sets one subscription status, chosen by
            // subscriptionId, to not subscribed for the email in the URL.
            String rawData = "{\r\n" +
                    "  \"subscriptionStatuses\":[\r\n" +
                    "    {\r\n" +
                    "      \"id\": " + StringUtil.toJsonValue(processContext.getInput("subscriptionId")) + ",\r\n" +
                    "      \"subscribed\": false\r\n" +
                    "    }\r\n" +
                    "  ]\r\n" +
                    "}";
            settings.setValue("postdata", rawData);
            // PUT replaces the DELETE default because the change is sent as a body.
            requestType = "PUT";
        }
        else if (tableName.equalsIgnoreCase("Products"))
        {
            String filterValue = processContext.getInput("id");
            // A single id is deleted by URL, and a comma in the input switches to a batch POST of
            // all the ids. The single id is appended straight to the endpoint URL, with no slash
            // added.
            if (filterValue.indexOf(",") < 0)
            {
                op = HubspotOperation.DELETE_PRODUCT;
                requestUrl = HubspotEndpoints.getUrl(op) + StringUtil.urlEncode(filterValue);
            }
            else
            {
                op = HubspotOperation.DELETE_PRODUCT_IDS;
                requestUrl = HubspotEndpoints.getUrl(op);
                String filteredValues = processContext.getInput("id");
                // Parentheses and single quotes are stripped, so a list such as ('12','34')
                // becomes 12,34, which goes into the JSON ids array as it is.
                filteredValues = StringUtil.replace(filteredValues, "(", "");
                filteredValues = StringUtil.replace(filteredValues, ")", "");
                filteredValues = StringUtil.replace(filteredValues, "'", "");
                String rawData = "{\r\n" +
                        "  \"ids\":[\r\n" +
                        " " + filteredValues + "\r\n" +
                        "]\r\n" +
                        "}";
                settings.setValue("postdata", rawData);
                // A batch delete is a POST of JSON shaped like {"ids":[12,34]} instead of a
                // DELETE.
                requestType = "POST";
            }
        }
        else if (tableName.equalsIgnoreCase("LineItems"))
        {
            String filterValue = processContext.getInput("id");
            // Line items follow the same single-or-batch rule as products.
            if (filterValue.indexOf(",") < 0)
            {
                op = HubspotOperation.DELETE_LINE_ITEM;
                requestUrl = HubspotEndpoints.getUrl(op) + StringUtil.urlEncode(filterValue);
            }
            else
            {
                op = HubspotOperation.DELETE_LINE_ITEM_IDS;
                requestUrl = HubspotEndpoints.getUrl(op);
                String filteredValues = processContext.getInput("id");
                filteredValues = StringUtil.replace(filteredValues, "(", "");
                filteredValues = StringUtil.replace(filteredValues, ")", "");
                filteredValues = StringUtil.replace(filteredValues, "'", "");
                String rawData = "{\r\n" +
                        "  \"ids\":[\r\n" +
                        " " + filteredValues + "\r\n" +
                        "]\r\n" +
                        "}";
                settings.setValue("postdata", rawData);
                requestType = "POST";
            }
        }
        else if (tableName.equalsIgnoreCase("CRMAssociations"))
        {
            // All four association inputs must be present; the PUT body comes from buildJsonPaths
            // for this table, and the URL is the fixed endpoint.
            requireValue("FromObjectId");
            requireValue("ToObjectId");
            requireValue("Category");
            requireValue("DefinitionId");
            op = HubspotOperation.DELETE_CRM_ASSOCIATION;
            requestType = "PUT";
            settings.setValue("postdata", buildJsonPaths(tableName));
            requestUrl = HubspotEndpoints.getUrl(op);
        }
        else if (tableName.equalsIgnoreCase("MarketingEmails"))
        {
            op = HubspotOperation.DELETE_MARKETING_EMAIL;
            requestUrl = HubspotEndpoints.getUrl(op) + "/" + StringUtil.urlEncode(processContext.getInput("id"));

        }
        // If no table matched, op stays NONE and the request uses whatever requestUrl already held.
        String repeatElement = HubspotEndpoints.getResultsPath(op);
        // These three settings are written after the branches so that they carry each branch's
        // final URL and method.
        settings.setValue("url", requestUrl);
        settings.setValue("requesttype", requestType);
        settings.setValue("repeatelement", repeatElement);
        // Passing this as the row processor routes each parsed row to processRow during the call,
        // so entries is filled before the loop below reads it.
        processContext.processRequest(new ResponseParser(), settings, this, processContext.getRequestOptions());
        // The affected-row count is always reported as 1, whatever the response contains. Each row
        // gathered by processRow is then pushed as one output item.
        context.getCurrentRow().setValue("@affectedrows", "1");
        context.pushRow();
        for (MetadataRow row:entries)
        {
            // Each entry's column names become output names, each taking the value stored at index
            // 0 under that name.
            String[] keys = StringUtil.toArray(row.getNames());
            for(int i = 0; i < keys.length; i++)
            {
                String key = keys[i];
                context.setOutput(key, row.getValueAt(key, 0));
            }
            context.pushRow();
        }
    }
    @Override
    public String getDescription()
    {
        // Returns a fixed info block stating that inputs and outputs may have any names and depend
        // on the request.
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info                     desc='Executes a request against Hubspot.'>");
        sb.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
        sb.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
        sb.append("</rsb:info>");

        return sb.toString();
    }
    @Override
    public void processRow(MetadataRow row) throws MetadataException {
        // Rows are only collected here; execute emits them after the request finishes.
        entries.add(row);
    }
}
