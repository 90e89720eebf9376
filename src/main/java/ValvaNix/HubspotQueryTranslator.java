/*
 * Turns a parsed table query into the request path and query string for one HubSpot REST
 * operation, and keeps side results that callers read through getters. translate first runs
 * collectProperties to fill the column list, the aggregate and contacts flags and the
 * required-filter list. It then walks the WHERE tree with appendFilter, which picks queryType and
 * writes path segments and parameters into one shared StringBuilder. After that it builds
 * CRMAssociations paths, falls back to a per-table default endpoint through appendEndpoint,
 * rejects any required filter left unmet, adds the Tasks date range and stores the text.
 * setProperties must supply the column metadata before translate or prepare, and since no field is
 * reset between calls, each instance serves one query.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import ValvaNix.HubspotEndpoints.HubspotOperation;

public class HubspotQueryTranslator
{
    /**
     * The cast applies to the first factor, so the whole product is computed in long:
     * 60*60*24*30*1000 = 2,592,000,000, which is above the int maximum of 2,147,483,647 and would
     * overflow in int arithmetic. buildRecentQuery compares a filter date against the current time
     * minus this span.
     */
    private static long THIRTY_DAYS_MS = (long)60 * 60 * 24 * 30 * 1000;

    /**
     * JSON body for operations that send their ids in the request body; it stays empty except
     * after a Tickets Id IN (...) filter, which sets it to an ids array.
     */
    private String                  requestBody       = "";
    private String                  queryString       = "";
    /**
     * Holds the value of a VID > filter on Contacts or ContactListMemberships; such a filter
     * writes nothing into the URL, so the value reaches the caller only through getVid.
     */
    private String                  vid               = "";
    /**
     * Filter setting supplied by setFilter. The code only checks whether it contains the text
     * false; if so, Tasks queries skip the default startDate and drop a StartDate filter.
     */
    private String 					filterParam		  = "";
    private String                  endpointPath      = "";
    /**
     * Epoch values of the Tasks date range. appendFilter records them from StartDate and EndDate
     * filters and appendDateRange fills defaults; both places reject a start later than the end.
     */
    private long                    startTimestamp    = 0;
    private long                    endTimestamp      = 0;
    /**
     * Stays -1 unless an EmailCampaigns LastUpdatedTime > or >= filter parses as a date, in which
     * case it holds that date's time value.
     */
    private long                    recentSince       = -1;
    /**
     * Starts true and is only cleared by appendFilter and buildRecentQuery, except that translate
     * sets it back to true once a CRMAssociations path has been built.
     */
    private boolean                 supported         = true;
    private boolean                 contactsQuery     = false;
    private boolean                 aggregateQuery    = false;
    /**
     * Chosen operation. Most filter branches act only while it is still NONE, so with AND filters
     * the first matching comparison in left-to-right order fixes the endpoint and later ones can
     * only add parameters to it. Some branches, such as the by-id ones of the search tables and
     * the SocialMediaMessages list filters, overwrite it regardless.
     */
    private HubspotOperation        queryType         = HubspotOperation.NONE;
    /**
     * Column metadata for the current table, given by setProperties. Every lookup by column name
     * goes through it, so it must be set before translate or prepare.
     */
    private MetadataResultSet       propertyList      = null;

    /**
     * Columns the query returns: the selected ones in first-seen order, or every column of
     * propertyList for aggregate queries.
     */
    private List<ColumnMetadata>    columns        = new ArrayList<ColumnMetadata>();
    /**
     * Names of columns whose other:requiredselect attribute is true. appendFilter removes a name
     * once a comparison on that column adds something to the query; any name still present makes
     * translate throw.
     */
    private List<String>            requiredFilters   = new ArrayList<String>();
    /**
     * Contact or deal ids from a VID IN (...) filter on the properties-history tables, in the
     * order the filter lists them.
     */
    private List<String>            vids		 	  = new ArrayList<String>();
    /**
     * PropertyName = and IN values on ContactPropertiesHistory are collected here and <> and NOT
     * IN values in excludedPropertyNames; neither list changes the URL.
     */
    private List<String>            propertyNames	  = new ArrayList<String>();
    private List<String>            excludedPropertyNames	  = new ArrayList<String>();
    /**
     * Ids for the CRMAssociations path, normally ordered FromObjectId then DefinitionId; translate
     * requires exactly two entries.
     */
    private List<String>  	        crmAssociationIds = new ArrayList<String>();
    /**
     * Every comparison whose column resolves to a name records it here, keyed by the lowercased,
     * trimmed name, and a later comparison on the same name overwrites the value. The urlParams
     * parameter of appendFilter is a different, per-call map that shadows this field.
     */
    private Hashtable<String, String> urlParams 	  = new Hashtable<String, String>();
    /**
     * Endpoint template for CRMAssociations, stored when an id filter is seen and later filled by
     * String.format with the two URL-encoded ids.
     */
    String							crmAssociationsFormat = "";
    
    /**
     * Parse the query and build the HubSpot query string.
     * 
     * @throws MetadataException
     */
    public void translate(
            MetadataCommand query) throws MetadataException
    {
        // Shared buffer that appendFilter, appendEndpoint and appendDateRange write into;
        // everything in it at the end becomes queryString.
        StringBuilder sb = new StringBuilder();
        String tableName = query.getTableName();

        //build list of requested columns
        collectProperties(query);

        //process the filter
        if(query.getWhere() != null) {
            // A fresh map is passed for this call, so the EmailCampaignEvents branch tracks its
            // parameters apart from the urlParams field.
            appendFilter(query,sb,query.getWhere(),new Hashtable<String,String>());
        }

        // The CRMAssociations comparisons only collect ids and write nothing, so the path is built
        // here once the whole tree has been walked; one id or three ids fail the same way.
        if(tableName.equalsIgnoreCase("CRMAssociations")) {
            if(crmAssociationIds.size() != 2) {
                throw ErrorFactory.create("500","To query CrmAssocications table, FromObjectId AND DefinitionId are required in Where clause.");
            }

            // Fills the template with FromObjectId first and DefinitionId second. sb is still
            // empty at this point because no CRMAssociations comparison writes to it.
            sb.append(String.format(crmAssociationsFormat,StringUtil.urlEncode(crmAssociationIds.get(0)),StringUtil.urlEncode(crmAssociationIds.get(1))));
            // Each CRMAssociations comparison left sb unchanged, so appendFilter marked the query
            // unsupported; the complete path now exists, so the flag is restored.
            supported = true;
        }
        else if(tableName.equalsIgnoreCase("CrmAssociations")) {
            throw ErrorFactory.create("500","To query CrmAssocications table, FromObjectId AND DefinitionId are required in Where clause.");
        }
        
        //append endpoint path (if not already - new hubspot query)
        appendEndpoint(query.getTableName(),sb);

        // Any required column not consumed by a filter stops translation. The names are joined
        // with a comma and a space, so leftovers A and B appear as A, B in the message.
        if(requiredFilters.size() > 0) {
            String filters = "";

            for (String requiredFilter : requiredFilters) {
                if (!StringUtil.isEmpty(filters)) {
                    filters += ", ";
                }
                filters += requiredFilter;
            }

            //throw error - required filter(s)
            throw ErrorFactory.create("500","There are required filters for this table. Please specify '{0}'.",filters);
        }

        // Tasks: Send startDate & endDate as default filter
        if (StringUtil.equalsIgnoreCase(query.getTableName(), "Tasks")) {
            // Adds the startDate and endDate parameters that no filter supplied; this runs after
            // the endpoint has been written, so the parameters follow its ?.
            appendDateRange(sb);
        }

        // Reached when neither the filters nor the first appendEndpoint wrote anything. Resetting
        // queryType to NONE lets appendEndpoint, which acts only while it is NONE, run its table
        // lookup again. For example an EmailCampaignEvents query with only an Id = filter sets the
        // single-event operation without writing a path, and this step replaces it with the
        // table's list endpoint.
        if (StringUtil.isEmpty(sb.toString())) {
            queryType = HubspotOperation.NONE;
            appendEndpoint(query.getTableName(), sb);
        }

        queryString = sb.toString();
    }
    
    /**
     * Parse out the columns only
     * 
     * @param query
     * @throws MetadataException
     */
    public void prepare(
    		MetadataCommand query) throws MetadataException{
    	// Runs only the column pass: columns, the aggregate and contacts flags and requiredFilters
    	// are filled, but no WHERE processing or path building happens and queryString keeps its
    	// previous value.
    	collectProperties(query);
    }
    
    /**
     * Returns the field itself, not a copy, so callers see and can change the translator's state;
     * the same holds for the other list getters.
     */
    public List<String> getVids() {
    	return vids;
    }
    
    public List<String> getPropertyNames() {
    	return propertyNames;
    }

    public List<String> getExcludedPropertyNames() {
        return excludedPropertyNames;
    }

    /**
     * Get the HubSpot query string
     *
     * @return  The HubSpot query string
     */
    public String getQueryString()
    {
        // Empty until translate has run to the end; a thrown error leaves it unchanged.
        return queryString;
    }

    /**
     * Get the vid (if parsed)
     *
     * @return  The vid
     */
    public String getVid()
    {
        return vid;
    }

    /**
     * Get a value indicating if the query is supported by the adapter
     *
     * @return  Boolean value indicating if the query is supported
     */
    public boolean isSupported()
    {
        return supported;
    }

    /**
     * Get a value indicating if the query is a contacts query
     *
     * @return  Boolean value indicating if the query is a contacts query
     */
    public boolean isContactsQuery()
    {
        // Also true for non-aggregate queries that reference listmembershipsaggregate.
        return contactsQuery;
    }

    /**
     * Get a value indicating if the query is an aggregate query
     *
     * @return  Boolean value indicating if the query is an aggregate query
     */
    public boolean isAggregateQuery()
    {
        // Set by an aggregate node, an aggregate-only query, or a reference to
        // FormSubmissionsAggregate.
        return aggregateQuery;
    }

    /**
     * Get the recence since timestamp that was parsed from the query
     *
     * @return  Recence since timestamp
     */
    public long getRecentSince()
    {
        // -1 means no LastUpdatedTime filter was turned into a recent-campaigns request.
        return recentSince;
    }

    /**
     * Get HubSpot query/operation type
     *
     * @return  HubSpot query/operation type
     */
    public HubspotOperation getQueryType()
    {
        // Still NONE after translate when neither a filter nor the table name matched an
        // operation, for example for ContactsInList without a ListId filter.
        return queryType;
    }

    /**
     * Get list of columns
     *
     * @return  List of columns
     */
    public List<ColumnMetadata> getColumns()
    {
        // Holds the resolved column metadata from propertyList, not the query's own references.
        return columns;
    }

    /**
     * Set list of available properties
     *
     * @param   properties    Properties to set
     */
    public void setProperties(MetadataResultSet properties)
    {
        // A null argument is ignored and any earlier list is kept, so passing null never clears
        // the metadata.
        if (properties != null)
        {
            propertyList = properties;
        }
    }

    /**
     * Builds the returned column list and the required-filter list. A query marked aggregate-only,
     * or one with an AggregateNode among its top-level nodes, is treated as an aggregate and gets
     * every column; otherwise only referenced properties, including those nested in groups, are
     * collected. Both paths scan the whole propertyList for columns marked other:requiredselect.
     */
    private void collectProperties(
            MetadataCommand query) throws MetadataException
    {
    	// Lowercased names already added, so the same property written in different case is listed
    	// once.
    	List<String> seenProperties = new ArrayList<String>();
        boolean aggQuery = false;

        //find all unique properties for each query type and
        //check to see if we need to retrieve all properties
        if (!query.isAggregateOnly())
        {
            // Stops at the first AggregateNode; any properties added before it are discarded by
            // the clear below.
            for (QueryNode node : query.getNodes())
            {
                if (node instanceof AggregateNode)
                {
                    aggQuery = true;
                    aggregateQuery = true;
                    break;
                }
                else if (node instanceof PropertyReference)
                {
                    addProperty(query, (PropertyReference)node, seenProperties, columns);
                }
                else if (node instanceof GroupNode)
                {
                    addPropertiesFromGroup(query,(GroupNode)node,seenProperties,columns);
                }
            }
        }
        else
        {
            aggQuery = true;
            aggregateQuery = true;
        }

        if (aggQuery) {
            // Aggregate queries on Contacts or ContactsInList are flagged as contacts queries for
            // the caller.
            if(StringUtil.equalsIgnoreCase(query.getTableName(),"Contacts") || StringUtil.equalsIgnoreCase(query.getTableName(),"ContactsInList")) {
                contactsQuery = true;
            }
          
            // Drops the partial list built before the AggregateNode was met, so the result is
            // exactly propertyList in its own order.
            columns.clear();
            
            //Add all columns
            for(int i=0;i< propertyList.size(); i++) {
                ColumnMetadata c = propertyList.get(i);
                columns.add(c);

                //find required selects
                if(StringUtil.toBoolean(c.getAttribute("other:requiredselect"), false)) {
                    requiredFilters.add(c.getName());
                }
            }
        }
        else {
            //find required selects
            for(int i=0; i< propertyList.size(); i++) {
                ColumnMetadata p = propertyList.get(i);

                if(StringUtil.toBoolean(p.getAttribute("other:requiredselect"), false)) {
                    requiredFilters.add(p.getName());
                }
            }
        }
    }

    /**
     * Adds one referenced property to pList if propertyList knows it. The seen check compares
     * lowercased names; a name not found in propertyList is neither listed nor marked seen, so
     * each repeat is looked up again. The two aggregate names set their flags whether or not they
     * are found.
     */
    private void addProperty(MetadataCommand query, PropertyReference pr, List<String> seenProperties, List<ColumnMetadata> pList) throws MetadataException
    {
        if (!seenProperties.contains(pr.getName().toLowerCase()))
        {
            ColumnMetadata p = null;
            p = ParameterLookup.findColumn(pr.getName(), propertyList);

            if (p != null)
            {
                pList.add(p);
                seenProperties.add(pr.getName().toLowerCase());
            }
            
          //Check for aggregates
            if(StringUtil.equalsIgnoreCase(pr.getName(),"listmembershipsaggregate")) {
            	contactsQuery = true;
            }
            else if(StringUtil.equalsIgnoreCase(pr.getName(),"FormSubmissionsAggregate")) {
            	aggregateQuery = true;
            }
        }
    }

    /**
     * Walks a group depth-first, recursing into nested groups and skipping aggregate children, so
     * properties are added in the order they appear in the group.
     */
    private void addPropertiesFromGroup(MetadataCommand query, GroupNode groupNode, List<String> seenProperties, List<ColumnMetadata> pList) throws MetadataException
    {
        for (ParameterValue p : groupNode.getChildren())
        {
            if (p instanceof GroupNode)
            {
                addPropertiesFromGroup(query, (GroupNode)p, seenProperties, pList);
            }
            else if (p instanceof AggregateNode)
            {
                continue;
            }
            else if (p instanceof PropertyReference)
            {
                addProperty(query, (PropertyReference)p, seenProperties, pList);
            }
        }
    }

    /**
     * Maps the table name to its default list or search operation and appends that endpoint. It
     * does nothing once queryType is set, so an operation chosen by a filter is kept.
     * ContactsInList and EmailSubscriptions match but set nothing, and unknown names leave
     * queryType NONE; in both cases the URL for NONE is appended as HubspotEndpoints returns it.
     * DealAssociations, Deals and DealStages share one operation, as do DealPipelines and
     * DealPipelineStages.
     */
    private void appendEndpoint(String tableName, StringBuilder sb)
    {
        if (queryType == HubspotOperation.NONE) {
            if(tableName.equalsIgnoreCase("Blogs")) {
                queryType = HubspotOperation.SEARCH_BLOGS;
            }
            else if(tableName.equalsIgnoreCase("BlogAuthors")) {
                queryType = HubspotOperation.SEARCH_BLOG_AUTHORS;
            }
            else if(tableName.equalsIgnoreCase("BlogPosts")) {
                queryType = HubspotOperation.SEARCH_BLOG_POSTS;
            }
            else if(tableName.equalsIgnoreCase("BlogTopics")) {
                queryType = HubspotOperation.SEARCH_BLOG_TOPICS;
            }
            else if(tableName.equalsIgnoreCase("Comments")) {
                queryType = HubspotOperation.SEARCH_COMMENTS;
            }
            else if(tableName.equalsIgnoreCase("Contacts")) {
                queryType = HubspotOperation.SELECT_ALL_CONTACTS;
            }
            else if(tableName.equalsIgnoreCase("ContactFormSubmissions")) {
                queryType = HubspotOperation.SELECT_CONTACT_FORM_SUBMISSIONS;
            }
            else if(tableName.equalsIgnoreCase("ContactIdentityProfiles")) {
                queryType = HubspotOperation.SELECT_CONTACT_IDENTITY_PROFILES;
            }
            else if(tableName.equalsIgnoreCase("Companies")) {
                queryType = HubspotOperation.SELECT_ALL_COMPANIES;
            }
            else if(tableName.equalsIgnoreCase("ContactListMemberships")) {
                queryType = HubspotOperation.SELECT_ALL_CONTACT_LIST_MEMBERSHIPS;
            }
            else if(tableName.equalsIgnoreCase("ContactLists")) {
                queryType = HubspotOperation.SELECT_ALL_CONTACT_LISTS;
            }
            else if(tableName.equalsIgnoreCase("CompanyProperties")) {
                queryType = HubspotOperation.SELECT_ALL_COMPANY_PROPERTIES;
            }
            else if(tableName.equalsIgnoreCase("CompanyPropertyGroups")) {
                queryType = HubspotOperation.SELECT_ALL_COMPANY_PROPERTY_GROUPS;
            }
            else if(tableName.equalsIgnoreCase("ContactProperties")) {
                queryType = HubspotOperation.SELECT_ALL_CONTACT_PROPERTIES;
            }
            else if(tableName.equalsIgnoreCase("ContactPropertyGroups")) {
                queryType = HubspotOperation.SELECT_ALL_CONTACT_PROPERTY_GROUPS;
            }
            else if(tableName.equalsIgnoreCase("DealAssociations")) {
                queryType = HubspotOperation.SELECT_ALL_DEALS;
            }
            else if(tableName.equalsIgnoreCase("Deals")) {
                queryType = HubspotOperation.SELECT_ALL_DEALS;
            }
            else if(tableName.equalsIgnoreCase("DealStages")) {
                queryType = HubspotOperation.SELECT_ALL_DEALS;
            }
            else if(tableName.equalsIgnoreCase("DealPipelines")) {
                queryType = HubspotOperation.SELECT_ALL_DEAL_PIPELINES;
            }
            else if(tableName.equalsIgnoreCase("DealPipelineStages")) {
                queryType = HubspotOperation.SELECT_ALL_DEAL_PIPELINES;
            }
            else if(tableName.equalsIgnoreCase("DealProperties")) {
                queryType = HubspotOperation.SELECT_ALL_DEAL_PROPERTIES;
            }
            else if(tableName.equalsIgnoreCase("DealPropertyGroups")) {
                queryType = HubspotOperation.SELECT_ALL_DEAL_PROPERTY_GROUPS;
            }
            else if(tableName.equalsIgnoreCase("ContactsInList")) {
            }
            else if(tableName.equalsIgnoreCase("Domains")) {
                queryType = HubspotOperation.SEARCH_DOMAINS;
            }
            else if(tableName.equalsIgnoreCase("EcommerceSyncErrors")) {
                queryType = HubspotOperation.SELECT_ALL_ECOMMERCE_SYNC_ERRORS;
            }
            else if(tableName.equalsIgnoreCase("EcommerceSettings")) {
                queryType = HubspotOperation.SELECT_ALL_ECOMMERCE_SETTINGS;
            }
            else if(tableName.equalsIgnoreCase("EmailCampaigns")) {
                queryType = HubspotOperation.SELECT_ALL_EMAILCAMPAIGNS;
            }
            else if(tableName.equalsIgnoreCase("EmailCampaignEvents")) {
                queryType = HubspotOperation.SELECT_EMAILCAMPAIGN_EVENTS;
            }
            else if(tableName.equalsIgnoreCase("EmailSubscriptions")) {
            }
            else if(tableName.equalsIgnoreCase("EmailSubscriptionTypes")) {
                queryType = HubspotOperation.SELECT_EMAIL_SUBSCRIPTION_TYPE;
            }
            else if(tableName.equalsIgnoreCase("Engagements")) {
                queryType = HubspotOperation.SELECT_ALL_ENGAGEMENTS;
            }
            else if(tableName.equalsIgnoreCase("EngagementScheduledTasks")) {
                queryType = HubspotOperation.SELECT_ALL_ENGAGEMENTSSCHEDULEDTASKS;
            }
            else if (StringUtil.equalsIgnoreCase(tableName, "Events")) {
                queryType = HubspotOperation.SELECT_ALL_EVENTS;
            }
            else if(tableName.equalsIgnoreCase("Files")) {
                queryType = HubspotOperation.SEARCH_FILES;
            }
            else if(tableName.equalsIgnoreCase("Folders")) {
                queryType = HubspotOperation.SEARCH_FOLDERS;
            }
            else if(tableName.equalsIgnoreCase("Forms")) {
                queryType = HubspotOperation.SELECT_ALL_FORMS;
            }
            else if(tableName.equalsIgnoreCase("FormFields")) {
                queryType = HubspotOperation.SELECT_ALL_FORMFIELDS;
            }
            else if(tableName.equalsIgnoreCase("Owners")) {
                queryType = HubspotOperation.SELECT_ALL_OWNERS;
            }
            else if(tableName.equalsIgnoreCase("Pages")) {
                queryType = HubspotOperation.SEARCH_PAGES;
            }
            else if(tableName.equalsIgnoreCase("Settings")) {
                queryType = HubspotOperation.SELECT_ALL_SETTINGS;
            }
            else if(tableName.equalsIgnoreCase("SocialMediaChannels")) {
                queryType = HubspotOperation.SELECT_ALL_SOCIAL_MEDIA_CHANNELS;
            }
            else if(tableName.equalsIgnoreCase("SocialMediaMessages")) {
                queryType = HubspotOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES;
            }
            else if(tableName.equalsIgnoreCase("Templates")) {
                queryType = HubspotOperation.SEARCH_TEMPLATES;
            }
            else if(tableName.equalsIgnoreCase("UrlMappings")) {
                queryType = HubspotOperation.SEARCH_URL_MAPPINGS;
            }
            else if(tableName.equalsIgnoreCase("Workflows")) {
                queryType = HubspotOperation.SELECT_ALL_WORKFLOWS;
            }
            else if(tableName.equalsIgnoreCase("Tasks")) {
                queryType = HubspotOperation.SELECT_ALL_TASKS;
            }
            else if(tableName.equalsIgnoreCase("Products")) {
                queryType = HubspotOperation.SELECT_PRODUCTS;
            }
            else if(tableName.equalsIgnoreCase("ContactPropertiesHistory")) {
                queryType = HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY;
            }
            else if(tableName.equalsIgnoreCase("DealPropertiesHistory")) {
                queryType = HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY;
            }
            else if(tableName.equalsIgnoreCase("CompanyPropertiesHistory")) {
                queryType = HubspotOperation.SELECT_COMPANY_PROPERTIES_HISTORY;
            }
            else if(tableName.equalsIgnoreCase("LineItems")) {
                queryType = HubspotOperation.SELECT_LINE_ITEMS;
            }
            else if(tableName.equalsIgnoreCase("CRMAssociations")) {
                queryType = HubspotOperation.SELECT_CRM_ASSOCIATIONS;
            }            
            else if(tableName.equalsIgnoreCase("MarketingEmails")) {
                queryType = HubspotOperation.SELECT_MARKETING_EMAILS;
            }
            else if(tableName.equalsIgnoreCase("Tickets")) {
                queryType = HubspotOperation.SELECT_ALL_TICKETS;
            }
            else if(tableName.equalsIgnoreCase("TicketProperties")) {
                queryType = HubspotOperation.SELECT_ALL_TICKET_PROPERTIES;
            }
            else if(tableName.equalsIgnoreCase("TicketPropertyGroups")) {
                queryType = HubspotOperation.SELECT_ALL_TICKET_PROPERTY_GROUPS;
            }
            else if(StringUtil.startsWith(tableName, "analytics", true)) {
                queryType = HubspotOperation.SELECT_ANALYTICS;
            }
            // Appended after whatever sb already holds.
            sb.append(HubspotEndpoints.getUrl(queryType));
            // The ? is added only when sb is non-empty afterwards, so an empty URL stays empty and
            // the empty check in translate still applies.
            if (sb.length() > 0) {
                sb.append("?");
            }
        }
    }

    /**
     * Adds the default Tasks date window. Each parameter is skipped when its name already appears
     * in sb.
     */
    public void appendDateRange(StringBuilder sb) throws MetadataException {
        if (!sb.toString().contains("startDate")) {
            // A filter setting containing false suppresses the default start.
            if(!filterParam.contains("false")) {
            String startDate = "01/01/2010";
            // The default start is the date string above turned into an epoch value by
            // parseTimestamp; the field is updated so the range check below can use it.
            startTimestamp = PropertyJsonBuilder.parseTimestamp(startDate, false);
            sb.append("startDate=" + startTimestamp);
            }
        }
        if (!sb.toString().contains("endDate")) {
            // The end defaults to the current time, converted through its text form by the same
            // parser.
            String endDate = DateValue.now().toString();
            endTimestamp = PropertyJsonBuilder.parseTimestamp(endDate, false);
            // Always prefixed with &, so it lands right after the startDate value or after
            // whatever sb already ended with.
            sb.append("&endDate=" + endTimestamp);
        }

        // Compares the fields, which hold either these defaults or the values appendFilter
        // captured from StartDate and EndDate filters; a skipped default leaves the field at its
        // earlier value. Example: start 5000 and end 4000 raise the error.
        if (startTimestamp > endTimestamp) {
            throw ErrorFactory.create("500", "StartDate can not be greater than EndDate.");
        }
    }

    /**
     * Recursive walk of the WHERE tree. AND nodes visit left then right; any other logical
     * operator, and any node that is neither logical nor a comparison, clears supported. Each
     * comparison may choose queryType, write path and parameters into sb, or record side values,
     * and it counts as supported only if it grew sb. The urlParams argument is the per-call map
     * from translate and is read only by the EmailCampaignEvents branch.
     */
    public void appendFilter(MetadataCommand query, StringBuilder sb, ParameterValue filterNode, Hashtable<String, String> urlParams) throws MetadataException
    {
        if (filterNode instanceof LogicalFilter)
        {
            LogicalFilter lf = (LogicalFilter)filterNode;

            // Left before right, so with a AND b the left comparison gets the first chance to pick
            // queryType.
            if (lf.getOperator() == LogicalOperator.And)
            {
                appendFilter(query, sb, lf.getLeft(), urlParams);
                appendFilter(query, sb, lf.getRight(), urlParams);
            }
            else
            {
                //querying by AND is the only thing supported
                supported = false;
            }
        }
        else if (filterNode instanceof Comparison)
        {
            Comparison c        = (Comparison)filterNode;
            // Snapshot of the length of sb taken before this comparison writes anything.
            int originalLen     = sb.length();
            // Only property-versus-number and property-versus-list comparisons are translated; any
            // other shape writes nothing and ends unsupported at the check below.
            if (c.getLeft() instanceof PropertyReference &&
                    (c.getRight() instanceof NumericLiteral || c.getRight() instanceof ListLiteral))
            {
                FilterInfo fiLeft = describeFilter((PropertyReference)c.getLeft());
                FilterInfo fiRight;
                if(c.getRight() instanceof NumericLiteral) {
                    // The resolved literal is read two ways below: its name as the single value
                    // and its values list for IN and NOT IN.
                    fiRight = (FilterInfo)ParameterLookup.resolve((NumericLiteral)c.getRight(), new FilterInfo());
                }
                else {
                    fiRight = (FilterInfo)ParameterLookup.resolve((ListLiteral)c.getRight(), new FilterInfo());
                }

                // Returns before any bookkeeping, so this pseudo-column neither writes a parameter
                // nor affects supported or requiredFilters.
                if (StringUtil.equalsIgnoreCase(fiLeft.name, "ExtraUrlParameters")) {
                    return;
                }
                
                String tableName    = query.getTableName();
                String name         = fiLeft.name;
                // A missing right-hand value becomes the empty string.
                String valueRight   = StringUtil.defaultIfEmpty(fiRight.name, "");
                // A column the table does not have cannot be sent to HubSpot.
                if (name == null) {
                    supported = false;
                    return;
                }
                // Recorded in the field map before any branch runs, so every named comparison
                // shows up in getUrlParams whether or not it is translated.
                this.urlParams.put(name.toLowerCase().trim(),valueRight);
                // VARCHAR is used as the type code when the right side is a list
                int type            = c.getRight() instanceof NumericLiteral ? ((NumericLiteral)c.getRight()).getType() : java.sql.Types.VARCHAR;
                ComparisonOperator comparison = c.getOperator();

                // Blogs, like BlogAuthors, BlogPosts, BlogTopics, Comments, Domains, Files,
                // Folders, Pages, Templates and UrlMappings below: Id = discards anything already
                // in sb and writes the by-id path, even over an earlier search choice. Any other
                // first comparison writes the search endpoint and moves originalLen past it, so
                // the generic filter block further down must add a parameter for the comparison to
                // count. Example: Id = 7 gives the by-id URL, then /7, then ?.
                if(tableName.equalsIgnoreCase("Blogs")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_BLOG_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_BLOGS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("BlogAuthors")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_BLOG_AUTHOR_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_BLOG_AUTHORS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("BlogPosts")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_BLOG_POST_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_BLOG_POSTS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("BlogTopics")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_BLOG_TOPIC_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_BLOG_TOPICS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("Comments")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_COMMENT_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_COMMENTS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("Domains")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_DOMAIN_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_DOMAINS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if (tableName.equalsIgnoreCase("EcommerceSyncErrors")) {
                    // AppId = becomes a path segment for EcommerceSyncErrors, while
                    // EcommerceSettings below sends it as the appId query parameter followed by &.
                    if (queryType == HubspotOperation.NONE && name.equalsIgnoreCase("AppId") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_ECOMMERCE_SYNC_ERRORS_BY_APPID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("EcommerceSettings")) {
                    if (queryType == HubspotOperation.NONE && name.equalsIgnoreCase("AppId") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_ECOMMERCE_SETTINGS_BY_APPID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?appId=" + StringUtil.urlEncode(valueRight) + "&");
                    }
                }
                else if (tableName.equalsIgnoreCase("EmailCampaigns")) {
                    // Only the first EmailCampaigns comparison can choose an operation: Id =
                    // selects one campaign, and LastUpdatedTime > or >= with a non-empty value
                    // selects recent campaigns.
                    if (queryType == HubspotOperation.NONE) {
                        if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                            queryType = HubspotOperation.SELECT_EMAILCAMPAIGN_BY_ID;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                        }
                        else if (name.equalsIgnoreCase("LastUpdatedTime") &&
                                (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) && !StringUtil.isEmpty(valueRight)) {

                            try
                            {
                                // If the value does not parse, the exception is swallowed before
                                // queryType or recentSince change, so nothing is written and the
                                // comparison counts as unsupported.
                                recentSince = DateValue.parse(valueRight).getTime();
                                queryType = HubspotOperation.SELECT_RECENT_EMAILCAMPAIGNS;
                                sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                            }
                            catch (Exception ex)
                            {
                            }
                        }
                    }
                }
                else if (tableName.equalsIgnoreCase("EmailCampaignEvents")) {
                    // Id = and CreatedAt = together address a single event. Each is recorded in
                    // the per-call map under the name as it came from the column; the path, with
                    // CreatedAt converted to an epoch value and then the encoded Id, is written
                    // only once both keys Id and CreatedAt are present and sb is still empty.
                    if ((name.equalsIgnoreCase("Id") || name.equalsIgnoreCase("CreatedAt")) && comparison == ComparisonOperator.EQUAL) {
                        if (queryType == HubspotOperation.NONE || (queryType == HubspotOperation.SELECT_EMAILCAMPAIGN_EVENT_ID && !urlParams.containsKey(name))) {
                            queryType = HubspotOperation.SELECT_EMAILCAMPAIGN_EVENT_ID;
                            if (!urlParams.containsKey(name)) {
                                urlParams.put(name, valueRight);

                                if (urlParams.containsKey("Id") && urlParams.containsKey("CreatedAt") && sb.length() == 0) {
                                    String id = urlParams.get("Id");
                                    String createdAt = urlParams.get("CreatedAt");
                                    sb.append(HubspotEndpoints.getUrl(queryType) + "/" + PropertyJsonBuilder.parseTimestamp(createdAt, false) + "/" + StringUtil.urlEncode(id) + "?");
                                }
                            }
                            else {
                                // Reached when the operation is still NONE but the key was already
                                // recorded in the per-call map; the query is rejected with a parse
                                // error.
                                throw new QueryParseException("Unable to understand the query. Please consult the help to see what queries are valid.");
                            }
                        }
                    }
                    else if (((
                            name.equalsIgnoreCase("RecipientEmail") ||
                            name.equalsIgnoreCase("AppId") ||
                            name.equalsIgnoreCase("CampaignId") ||
                            name.equalsIgnoreCase("Type")
                        ) && comparison == ComparisonOperator.EQUAL) || name.equalsIgnoreCase("CreatedAt")
                       ) {
                        // RecipientEmail, AppId, CampaignId and Type with = become list filters,
                        // and so does CreatedAt with any other operator, since CreatedAt = was
                        // taken by the branch above. They apply while the operation is unset or
                        // already the event list, so they combine with each other but not with the
                        // single-event path.
                        if (queryType == HubspotOperation.NONE || queryType == HubspotOperation.SELECT_EMAILCAMPAIGN_EVENTS) {
                            queryType = HubspotOperation.SELECT_EMAILCAMPAIGN_EVENTS;
                            String pName = name;
                            // CreatedAt < or <= becomes endTimestamp and > or >= becomes
                            // startTimestamp, both as epoch values; any other operator keeps the
                            // name CreatedAt and the raw value. The other columns are renamed to
                            // the parameter names below.
                            if(name.equalsIgnoreCase("CreatedAt")) {
                                if(comparison == ComparisonOperator.SMALLER || comparison == ComparisonOperator.SMALLER_EQUAL) {
                                    pName = "endTimestamp";
                                    valueRight = "" + PropertyJsonBuilder.parseTimestamp(valueRight, false);
                                }
                                else if(comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) {
                                    pName = "startTimestamp";
                                    valueRight = "" + PropertyJsonBuilder.parseTimestamp(valueRight, false);
                                }
                            }
                            else if(name.equalsIgnoreCase("RecipientEmail")) {
                                pName = "recipient";
                            }
                            else if(name.equalsIgnoreCase("AppId")) {
                                pName = "appId";
                            }
                            else if(name.equalsIgnoreCase("CampaignId")) {
                                pName = "campaignId";
                            }
                            else if(name.equalsIgnoreCase("Type")) {
                                pName = "eventType";
                            }
                            // Only the first value for each parameter is written; a repeat writes
                            // nothing and so counts as unsupported.
                            if (!urlParams.containsKey(pName))
                            {
                                urlParams.put(pName, valueRight);

                                // The endpoint is written once, before the first parameter, so two
                                // filters give endpoint?appId=5&campaignId=9& for values 5 and 9.
                                if (sb.length() == 0) {
                                    sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                                }
                                sb.append(pName + "=" + StringUtil.urlEncode(valueRight) + "&");
                            }
                        }
                    }
                }
                else if (tableName.equalsIgnoreCase("Companies")) {
                    // Companies: CompanyId = reads one company. A last-modified or create-date
                    // filter with > or >= goes through buildRecentQuery, which returns empty text
                    // for dates older than thirty days, so nothing is written and the comparison
                    // counts as unsupported.
                    if (name.equalsIgnoreCase("CompanyId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_COMPANY_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if ((name.equalsIgnoreCase("Last Modified Date") || name.equalsIgnoreCase("hs_lastmodifieddate")) &&
                            (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) && queryType == HubspotOperation.NONE) {
                        sb.append(buildRecentQuery(valueRight, HubspotOperation.RECENTLY_MODIFIED_COMPANIES, true, type, comparison));
                    }
                    else if ((name.equalsIgnoreCase("Create Date") || name.equalsIgnoreCase("createdate")) &&
                            (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) && queryType == HubspotOperation.NONE) {
                        sb.append(buildRecentQuery(valueRight, HubspotOperation.RECENTLY_CREATED_COMPANIES, true, type, comparison));
                    }
                }
                else if (tableName.equalsIgnoreCase("Contacts")) {
                    // VID > on Contacts only stores the value in vid for the caller, and only
                    // while the operation is one of the contact list, recent, search or in-list
                    // kinds; it adds nothing to the URL.
                    if(name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.BIGGER){
                        if(queryType == HubspotOperation.NONE ||
                                queryType == HubspotOperation.SELECT_ALL_CONTACTS ||
                                queryType == HubspotOperation.RECENT_CONTACTS ||
                                queryType == HubspotOperation.SEARCH_CONTACTS ||
                                queryType == HubspotOperation.SELECT_CONTACTS_IN_LIST ||
                                queryType == HubspotOperation.SELECT_RECENT_CONTACTS_IN_LIST)
                            this.vid = valueRight;
                    }
                    else if(name.equalsIgnoreCase("VID") &&
                            (comparison == ComparisonOperator.EQUAL || comparison == ComparisonOperator.IN))
                    {
                        // VID = or IN selects the batch-by-id endpoint and writes one vid
                        // parameter per value. Example: VID IN (3, 4) adds vid=3&vid=4& after the
                        // ?. If another operation was chosen earlier, the values are dropped.
                        if(queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACT_IDS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "/?");
                        }
                        if(queryType == HubspotOperation.SELECT_CONTACT_IDS) {
                            if(comparison == ComparisonOperator.EQUAL)  {
                                sb.append("vid=" + StringUtil.urlEncode(valueRight) + "&");
                            }
                            else {
                                for(String v : fiRight.values) {
                                    sb.append("vid=" + StringUtil.urlEncode(v) + "&");
                                }
                            }
                        }
                    }
                    else if(name.equalsIgnoreCase("Email") && (comparison == ComparisonOperator.EQUAL || comparison == ComparisonOperator.IN))
                    {
                        // Email = or IN follows the same pattern with one email parameter per
                        // value.
                        if(queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACT_EMAILS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                        if(queryType == HubspotOperation.SELECT_CONTACT_EMAILS) {
                            if(comparison == ComparisonOperator.EQUAL)  {
                                sb.append("email=" + StringUtil.urlEncode(valueRight) + "&");
                            }
                            else {
                                for(String v : fiRight.values) {
                                    sb.append("email=" + StringUtil.urlEncode(v) + "&");
                                }
                            }
                        }
                    }
                    else if(name.equalsIgnoreCase("UserToken") && comparison == ComparisonOperator.EQUAL)
                    {
                        // UserToken = adds a single utk parameter; other operators on this column
                        // are not handled.
                        if(queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACT_USERTOKENS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                        if(queryType == HubspotOperation.SELECT_CONTACT_USERTOKENS) {
                            sb.append("utk=" + StringUtil.urlEncode(valueRight) + "&");
                        }
                    }
                    else if(name.toLowerCase().equals("searchterms") &&
                            (comparison == ComparisonOperator.LIKE || comparison == ComparisonOperator.EQUAL))
                    {
                        if(queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SEARCH_CONTACTS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                        if(queryType == HubspotOperation.SEARCH_CONTACTS) {
                            if(comparison == ComparisonOperator.LIKE) {
                                valueRight = valueRight.replace("%", "");
                            }
                            sb.append("q=" + StringUtil.urlEncode(valueRight) + "&");
                        }
                    } else if(name.equalsIgnoreCase("ListId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACTS_IN_LIST;
                            sb.append(String.format(HubspotEndpoints.getUrl(queryType),StringUtil.urlEncode(valueRight)) + "?");
                    } else if(name.equalsIgnoreCase("AssociatedCompanyId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACTS_IN_COMPANY;
                            sb.append(String.format(HubspotEndpoints.getUrl(queryType),StringUtil.urlEncode(valueRight)) + "?");
                    } else
                        if ((name.equalsIgnoreCase("LastModifiedDate") || name.equalsIgnoreCase("Last Modified Date")) &&
                                (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) &&
                                (queryType == HubspotOperation.NONE ||
                                        queryType == HubspotOperation.SELECT_ALL_CONTACTS ||
                                        queryType == HubspotOperation.RECENT_CONTACTS))
                        {
                        // Last-modified filters go through buildRecentQuery with filterSinceDate
                        // false: when the date is within thirty days the recent endpoint is
                        // written without a since parameter and supported is cleared, and older
                        // dates write nothing.
                        sb.append(buildRecentQuery(valueRight, HubspotOperation.RECENT_CONTACTS, false, type, comparison));
                        }

                }
                else if(tableName.equalsIgnoreCase("ContactListMemberships")) {
                    // ContactListMemberships follows the Contacts pattern: VID > only stores vid,
                    // VID = fills one contact id into the template, and ListId = fills a list id.
                    if(name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.BIGGER){
                        if(queryType == HubspotOperation.NONE ||
                                queryType == HubspotOperation.SELECT_ALL_CONTACT_LIST_MEMBERSHIPS)
                            this.vid = valueRight;
                    }
                    else if(name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.EQUAL){
                        if(queryType == HubspotOperation.NONE)  {
                            queryType = HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS;
                            sb.append(String.format(HubspotEndpoints.getUrl(queryType),StringUtil.urlEncode(valueRight)) + "?");
                        }
                    }
                    else if(name.equalsIgnoreCase("ListId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST;
                        sb.append(String.format(HubspotEndpoints.getUrl(queryType),StringUtil.urlEncode(valueRight)) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("CompanyProperties")) {
                    // The property and property-group tables below each take a single = filter on
                    // Name or GroupName and append it as an encoded path segment, only while no
                    // operation is chosen.
                    if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_COMPANY_PROPERTY_BY_NAME;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("CompanyPropertyGroups")) {
                    if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_COMPANY_PROPERTY_GROUP_BY_NAME;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("ContactProperties")) {
                    if(name.equalsIgnoreCase("GroupName") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_PROPERTY_GROUPNAME;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_PROPERTY_NAME;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("TicketProperties")) {
                    if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_TICKET_PROPERTY_NAME;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("ContactPropertyGroups")) {
                    if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_PROPERTY_GROUP_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("TicketPropertyGroups")) {
                    if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_TICKET_PROPERTY_GROUP_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("ContactsInList")) {
                    if (name.equalsIgnoreCase("ListId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACTS_IN_LIST;
                        sb.append(String.format(HubspotEndpoints.getUrl(queryType),StringUtil.urlEncode(valueRight)) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("ContactLists")) {
                    // ContactLists: ListId = or IN writes one listId parameter per value, and
                    // IsDynamic = chooses between the dynamic and static list endpoints.
                    if(name.equalsIgnoreCase("ListId") &&
                            (comparison == ComparisonOperator.EQUAL || comparison == ComparisonOperator.IN)){
                        if (queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACT_LIST_IDS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                        if (queryType == HubspotOperation.SELECT_CONTACT_LIST_IDS) {
                            if (comparison == ComparisonOperator.EQUAL) {
                                sb.append("listId=" + StringUtil.urlEncode(valueRight) + "&");
                            } else {
                                for (String v : fiRight.values) {
                                    sb.append("listId=" + StringUtil.urlEncode(v) + "&");
                                }
                            }
                        }
                    }
                    else if(name.equalsIgnoreCase("IsDynamic") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE)
                    {
                        // The value is read as a boolean with false as the fallback, so anything
                        // not read as true selects static lists.
                        boolean isDynamic = StringUtil.toBoolean(valueRight, false);
                        if (isDynamic) {
                            queryType = HubspotOperation.SELECT_DYNAMIC_CONTACT_LISTS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                        else {
                            queryType = HubspotOperation.SELECT_STATIC_CONTACT_LISTS;
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                    }
                }
                else if (tableName.equalsIgnoreCase("DealAssociations")) {
                    // DealAssociations reads one deal by id with the same operation as Deals.
                    if (name.equalsIgnoreCase("DealId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_DEAL_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("DealPipelines") || tableName.equalsIgnoreCase("DealPipelineStages")) {
                    // Both pipeline tables take a DealId = filter as the pipeline path segment.
                    if (name.equalsIgnoreCase("DealId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_DEAL_PIPELINE_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("Deals") || tableName.equalsIgnoreCase("DealStages")) {
                    if (name.equalsIgnoreCase("DealId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_DEAL_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if ((name.equalsIgnoreCase("Last Modified Date") || name.equalsIgnoreCase("hs_lastmodifieddate")) &&
                            (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) && queryType == HubspotOperation.NONE) {
                        sb.append(buildRecentQuery(valueRight, HubspotOperation.RECENTLY_MODIFIED_DEALS, true, type, comparison));
                    }
                    else if ((name.equalsIgnoreCase("Create Date") || name.equalsIgnoreCase("createdate")) &&
                            (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) && queryType == HubspotOperation.NONE) {
                        sb.append(buildRecentQuery(valueRight, HubspotOperation.RECENTLY_CREATED_DEALS, true, type, comparison));
                    }
                }
                else if (tableName.equalsIgnoreCase("DealProperties")) {
                    if(name.equalsIgnoreCase("GroupName") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_DEAL_PROPERTY_GROUPNAME;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_DEAL_PROPERTY_NAME;
                        // Deal properties by name use an extra named segment before the encoded
                        // name.
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/named/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("DealPropertyGroups")) {
                    if(name.equalsIgnoreCase("Name") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_DEAL_PROPERTY_GROUP_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("EmailSubscriptions")) {
                    if (name.equalsIgnoreCase("Email") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_EMAIL_SUBSCRIPTIONS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("Engagements")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_ENGAGEMENT_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if ((name.equalsIgnoreCase("Updated At") || name.equalsIgnoreCase("UpdatedAt")) && (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) && queryType == HubspotOperation.NONE) {
                        sb.append(buildRecentQuery(valueRight, HubspotOperation.RECENTLY_MODIFIED_ENGAGEMENTS, true, type, comparison));
                    }
                }
                else if (tableName.equalsIgnoreCase("EngagementScheduledTasks")) {
                    if (name.equalsIgnoreCase("EngagementId") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_ENGAGEMENTSCHEDULEDTASKS_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("Files")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_FILE_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_FILES;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("Folders")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_FOLDER_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_FOLDERS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if (tableName.equalsIgnoreCase("Forms")) {
                    // Forms and FormFields both key on a form id: Forms appends it as a path
                    // segment, FormFields fills it into the endpoint template.
                    if (name.equalsIgnoreCase("GUID") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_FORMS_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("FormFields")) {
                    if (name.equalsIgnoreCase("FormGuid") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_ALL_FORMFIELDS;
                        sb.append(String.format(HubspotEndpoints.getUrl(queryType),StringUtil.urlEncode(valueRight)) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("Owners")) {
                    // Owners always start from the list endpoint and move originalLen past it;
                    // only Email = and IncludeInactive = add parameters, so any other Owners
                    // comparison is reported unsupported.
                    if(queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_ALL_OWNERS;
                        sb.append(HubspotEndpoints.getUrl(queryType)).append("?");
                        originalLen = sb.length();
                    }
                    // apply equality comparison only
                    if(comparison == ComparisonOperator.EQUAL) {
                        if (name.equalsIgnoreCase("Email")) {
                            sb.append("email=").append(StringUtil.urlEncode(valueRight)).append("&");
                        } else if (name.equalsIgnoreCase("IncludeInactive")) {
                            sb.append("includeInactive=").append(StringUtil.urlEncode(valueRight)).append("&");
                        }
                    }
                }
                else if(tableName.equalsIgnoreCase("Pages")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_PAGE_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_PAGES;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if (tableName.equalsIgnoreCase("SocialMediaChannels")) {
                    if (name.equalsIgnoreCase("ChannelGuid") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_SOCIAL_MEDIA_CHANNEL_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if (tableName.equalsIgnoreCase("SocialMediaMessages")) {
                    // MessageGuid = reads one message while no operation is set.
                    if ((name.equalsIgnoreCase("MessageGuid") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE)) {
                        queryType = HubspotOperation.SELECT_SOCIAL_MEDIA_MESSAGE_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if(((
                                name.equalsIgnoreCase("Status") ||
                                name.equalsIgnoreCase("ChannelGuid")
                            ) && comparison == ComparisonOperator.EQUAL) ||
                            (
                                name.equalsIgnoreCase("TriggerAt") &&
                                (comparison == ComparisonOperator.BIGGER || comparison == ComparisonOperator.BIGGER_EQUAL) &&
                                (queryType == HubspotOperation.NONE || queryType == HubspotOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES)
                            )
                           ) {
                        // Status = and ChannelGuid = take this branch whatever queryType was and
                        // overwrite it; TriggerAt needs the operation unset or already the message
                        // list. TriggerAt becomes a since parameter holding its epoch value.
                        queryType = HubspotOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES;
                        // The endpoint is written only when sb is empty, so the parameters of
                        // several filters share one endpoint.
                        if (sb.length() == 0) {
                            sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        }
                        if(name.equalsIgnoreCase("Status")) {
                            sb.append("status=" + StringUtil.urlEncode(valueRight) + "&");
                        }
                        else if(name.equalsIgnoreCase("ChannelGuid")) {
                            sb.append("channelGuid=" + StringUtil.urlEncode(valueRight) + "&");
                        }
                        else if(name.equalsIgnoreCase("TriggerAt")) {
                            sb.append("since=" + PropertyJsonBuilder.parseTimestamp(valueRight, false) + "&");
                        }
                    }
                }
                else if(tableName.equalsIgnoreCase("Templates")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_TEMPLATE_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SEARCH_TEMPLATES;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("UrlMappings")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_URL_MAPPING_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                    else if(queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SEARCH_URL_MAPPINGS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("Workflows")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_WORKFLOW_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    }
                }
                else if(tableName.equalsIgnoreCase("ContactFormSubmissions")) {
                    if (name.equalsIgnoreCase("ContactVID") && comparison == ComparisonOperator.EQUAL &&
                            queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_FORM_SUBMISSIONS_BY_ID;
                        // The contact id is appended as given, without URL encoding, followed by
                        // /profile?. Once this sets the operation, the default branch below is
                        // skipped.
                        sb.append(HubspotEndpoints.getUrl(queryType) + valueRight + "/profile?");
                    }
                    // Any other first comparison falls back to the list endpoint and moves
                    // originalLen past it; no later code adds a parameter for this table, so those
                    // comparisons are reported unsupported.
                    if(queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_FORM_SUBMISSIONS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("ContactIdentityProfiles")) {
                    if (name.equalsIgnoreCase("ContactVID") && comparison == ComparisonOperator.EQUAL &&
                            queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_IDENTITY_PROFILES_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + valueRight + "/profile?");
                    }
                    if(queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_CONTACT_IDENTITY_PROFILES;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("Tasks")) {
                    // Tasks start from the list endpoint; their filters are written by the generic
                    // block below, which also tracks StartDate and EndDate.
                    if(queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_ALL_TASKS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if (tableName.equalsIgnoreCase("ContactPropertiesHistory")) {
                    // Applies while the operation is unset or is the plain history list. VID =
                    // reads one contact, VID IN switches to the batch endpoint with one vid
                    // parameter per value, and any other first comparison picks the plain list.
                    // The local queryString hides the field of the same name.
                    if(queryType == HubspotOperation.NONE || queryType == HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY) {
                        String queryString = "";
                        if (name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.EQUAL) {
                            queryType = HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY_BY_ID;
                            queryString = HubspotEndpoints.getUrl(queryType) + valueRight + "/profile?";
                        }
                        else if (name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.IN) {
                            queryType = HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY_IN_LIST;
                            queryString = HubspotEndpoints.getUrl(queryType) + "?";
                        }
                        else if (queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY;
                            queryString = HubspotEndpoints.getUrl(queryType) + "?";
                            originalLen = sb.length();
                        }

                        if(!StringUtil.isEmpty(queryString)) {
                            // sb is replaced only when a new endpoint was chosen, so a later
                            // PropertyName filter keeps what is already there.
                            sb.delete(0, sb.length());
                        }
                        sb.append(queryString);
                        
                        if(queryType == HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY_IN_LIST) {
                            for(String v : fiRight.values) {
                                sb.append("vid=" + StringUtil.urlEncode(v) + "&");
                                // Each id is also kept in vids in filter order.
                                this.vids.add(v);
                            }
                        }
                    }

                    //Retrieve PropertyName filter values if available
                    if(name.equalsIgnoreCase("PropertyName")) {
                        if(comparison.equals(ComparisonOperator.EQUAL)) {
                            this.propertyNames.add(valueRight);
                        }
                        else if(comparison.equals(ComparisonOperator.NOT_EQUAL)) {
                            this.excludedPropertyNames.add(valueRight);
                        }
                        else if(comparison.equals(ComparisonOperator.IN)) {
                            for(String pn : fiRight.values) {
                                this.propertyNames.add(pn);
                            }
                        }
                        else if(comparison.equals(ComparisonOperator.NOT_IN)) {
                            for(String pn : fiRight.values) {
                                this.excludedPropertyNames.add(pn);
                            }
                        }
                    }
                }
                else if (tableName.equalsIgnoreCase("DealPropertiesHistory")) {
                    // DealPropertiesHistory mirrors the contact version without PropertyName
                    // handling.
                    if(queryType == HubspotOperation.NONE || queryType == HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY) {
                        String queryString = "";
                        if (name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.EQUAL) {
                            queryType = HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY_BY_ID;
                            queryString = HubspotEndpoints.getUrl(queryType) + valueRight + "/profile?";
                        }
                        else if (name.equalsIgnoreCase("VID") && comparison == ComparisonOperator.IN) {
                            queryType = HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY_IN_LIST;
                            queryString = HubspotEndpoints.getUrl(queryType) + "?";
                        }
                        else if (queryType == HubspotOperation.NONE) {
                            queryType = HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY;
                            queryString = HubspotEndpoints.getUrl(queryType) + "?";
                            // Equals the length of sb after the replacement below, so the plain
                            // endpoint alone is reported unsupported.
                            originalLen = queryString.length();
                        }

                        if(!StringUtil.isEmpty(queryString)) {
                            sb.delete(0, sb.length());
                        }
                        sb.append(queryString);

                        if(queryType == HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY_IN_LIST) {
                            for(String v : fiRight.values) {
                                sb.append("vid=" + StringUtil.urlEncode(v) + "&");
                                this.vids.add(v);
                            }
                        }
                    }
                }
                else if(tableName.equalsIgnoreCase("MarketingEmails")) {
                    // MarketingEmails by id ends with the encoded id and no ?, unlike the other
                    // by-id paths.
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_MARKETING_EMAILS_BY_ID;
                        sb.setLength(0);
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight));
                    }
                    else if (queryType == HubspotOperation.NONE)
                    {
                        queryType = HubspotOperation.SELECT_MARKETING_EMAILS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if(tableName.equalsIgnoreCase("Products")) {
                    // Products and LineItems choose once: Id = appends the raw id directly to the
                    // endpoint, and any other comparison picks the list endpoint. Both operations
                    // are in the generic filter list below, so that block can still add a
                    // parameter for the same comparison.
                    if (queryType == HubspotOperation.NONE) {
                        String queryString;
                        if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                            queryType = HubspotOperation.SELECT_PRODUCT_BY_ID;
                            queryString = HubspotEndpoints.getUrl(queryType) + valueRight + "?";
                        }
                        else {
                            queryType = HubspotOperation.SELECT_PRODUCTS;
                            queryString = HubspotEndpoints.getUrl(queryType) + "?";
                            originalLen = queryString.length();
                        }

                        sb.append(queryString);
                    }
                }
                else if(tableName.equalsIgnoreCase("LineItems")) {
                    if (queryType == HubspotOperation.NONE) {
                        String queryString;
                        if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL) {
                            queryType = HubspotOperation.SELECT_LINE_ITEM_BY_ID;
                            queryString = HubspotEndpoints.getUrl(queryType) + valueRight + "?";
                        }
                        else {
                            queryType = HubspotOperation.SELECT_LINE_ITEMS;
                            queryString = HubspotEndpoints.getUrl(queryType) + "?";
                            originalLen = queryString.length();
                        }

                        sb.append(queryString);
                    }
                }
                else if(tableName.equalsIgnoreCase("CRMAssociations")) {
                    // FromObjectId = and DefinitionId = only collect ids and write nothing to sb.
                    // Example: DefinitionId = 4 AND FromObjectId = 9 first stores [4], then
                    // rebuilds the list as [9, 4].
                    if ((name.equalsIgnoreCase("FromObjectId") || name.equalsIgnoreCase("DefinitionId")) && comparison == ComparisonOperator.EQUAL) {
                        queryType = HubspotOperation.SELECT_CRM_ASSOCIATIONS;
                        if(name.equalsIgnoreCase("FromObjectId") && crmAssociationIds.size() == 1) {
                            // DefinitionId came first, so the new FromObjectId is put in front of
                            // it.
                            String definitionId = crmAssociationIds.get(0);
                            crmAssociationIds.clear();
                            crmAssociationIds.add(valueRight);
                            crmAssociationIds.add(definitionId);                            
                        }
                        else {
                            crmAssociationIds.add(valueRight);
                        }
                        // Saved for translate, which builds the path after the whole WHERE tree
                        // has been walked.
                        crmAssociationsFormat = HubspotEndpoints.getUrl(queryType);
                    }
                }  
                else if(StringUtil.startsWith(tableName, "analytics", true)) {
                    // Analytics tables write the endpoint once and rely on the generic block for
                    // every filter.
                    if(queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_ANALYTICS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "?");
                        originalLen = sb.length();
                    }
                }
                else if (tableName.equalsIgnoreCase("Tickets")) {
                    if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.EQUAL && queryType == HubspotOperation.NONE) {
                        queryType = HubspotOperation.SELECT_TICKET_BY_ID;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                    } else if (name.equalsIgnoreCase("Id") && comparison == ComparisonOperator.IN && queryType == HubspotOperation.NONE) {
                        // Id IN sends the ids in a JSON body built from the list's text form:
                        // values 1 and 2 give { "ids": [1, 2] }.
                        queryType = HubspotOperation.SELECT_TICKET_IDS;
                        sb.append(HubspotEndpoints.getUrl(queryType) + "/" + StringUtil.urlEncode(valueRight) + "?");
                        requestBody = "{ \"ids\": " + fiRight.values.toString() + " }";
                    }
                }

                // Generic parameter translation for the search and list operations named here. The
                // column's other:filters attribute lists the operators it accepts, separated by
                // commas, and other:relativexpath gives the parameter name with slashes turned
                // into underscores and one leading underscore removed, so /a/b becomes a_b. A
                // comparison whose operator is not listed, or whose column has no filters, writes
                // nothing here.
                if(queryType == HubspotOperation.SEARCH_BLOG_AUTHORS ||
                        queryType == HubspotOperation.SEARCH_BLOG_POSTS ||
                        queryType == HubspotOperation.SEARCH_BLOG_TOPICS ||
                        queryType == HubspotOperation.SEARCH_BLOGS ||
                        queryType == HubspotOperation.SEARCH_COMMENTS ||
                        queryType == HubspotOperation.SEARCH_DOMAINS ||
                        queryType == HubspotOperation.SEARCH_FILES ||
                        queryType == HubspotOperation.SEARCH_FOLDERS ||
                        queryType == HubspotOperation.SEARCH_PAGES ||
                        queryType == HubspotOperation.SEARCH_TEMPLATES ||
                        queryType == HubspotOperation.SELECT_ALL_TASKS ||
                        queryType == HubspotOperation.SEARCH_URL_MAPPINGS ||
                        queryType == HubspotOperation.SELECT_PRODUCTS ||
                        queryType == HubspotOperation.SELECT_PRODUCT_BY_ID ||
                        queryType == HubspotOperation.SELECT_LINE_ITEMS ||
                        queryType == HubspotOperation.SELECT_LINE_ITEM_BY_ID ||
                        queryType == HubspotOperation.SELECT_MARKETING_EMAILS ||
                        queryType == HubspotOperation.SELECT_ANALYTICS) {
                    //filters for the above types
                    String filters = "";
                    String paramName = "";
                    // Stays at this value when no column is found, which matches neither TIMESTAMP
                    // nor DATE in the checks below.
                    int columnType = -99;
                    ColumnMetadata column = ParameterLookup.findColumn(name, propertyList);
                    if (column != null) {
                        columnType = column.getType();
                        filters = column.getAttribute("other:filters");
                        paramName = column.getAttribute("other:relativexpath");
                        paramName = paramName.replace("/", "_");
                        if (paramName.startsWith("_"))
                            paramName = paramName.substring(1);
                    }

                    //Check if filter operator can be applied for the specific type
                    if (!StringUtil.isEmpty(filters)) {
                        String[] filterList = StringUtil.split(filters, ",");
                        boolean found = false;
                        for (int i = 0; i < filterList.length; i++) {
                            if (operatorMatches(comparison, filterList[i])) {
                                found = true;
                                break;
                            }
                        }

                        //append filter for the specific column
                        if (found) {
                            // Operators other than = are expressed by a suffix on the parameter
                            // name: > gives __gt, >= __gte, < __lt, <= __lte and <> __ne, so
                            // created >= 10 becomes created__gte=10. LIKE drops % and uses
                            // __contains, except the comment column of Comments, which maps to
                            // query. IN gets __in below; other allowed operators keep the bare
                            // name.
                            if (comparison != ComparisonOperator.EQUAL) {
                                if (comparison == ComparisonOperator.BIGGER) {
                                    paramName+="__gt";
                                } else if (comparison == ComparisonOperator.BIGGER_EQUAL) {
                                    paramName+="__gte";
                                } else if (comparison == ComparisonOperator.SMALLER) {
                                    paramName+="__lt";
                                } else if (comparison == ComparisonOperator.SMALLER_EQUAL) {
                                    paramName+="__lte";
                                } else if (comparison == ComparisonOperator.NOT_EQUAL)  {
                                    paramName+="__ne";
                                } else if (comparison == ComparisonOperator.LIKE) {
                                    valueRight = valueRight.replace("%", "");
                                    if(queryType == HubspotOperation.SEARCH_COMMENTS && paramName.equals("comment")){
                                        paramName = "query";
                                    }
                                    else {
                                        paramName+="__contains";
                                    }
                                }
                            }

                            //format date fields for certain query types
                            if(columnType == java.sql.Types.TIMESTAMP) {
                                valueRight = "" + PropertyJsonBuilder.parseTimestamp(valueRight, false);

                                if(tableName.equalsIgnoreCase("Tasks")) {
                                    if(name.equalsIgnoreCase("StartDate"))
                                    {
                                        startTimestamp = StringUtil.toLong(valueRight, 0);
                                        // With a filter setting containing false, a StartDate
                                        // filter is dropped: the return skips both the parameter
                                        // and the supported check at the end of this method.
                                        if(filterParam.contains("false"))
                                            return;
                                    }
                                    else if(name.equalsIgnoreCase("EndDate"))
                                        endTimestamp = StringUtil.toLong(valueRight, 0);

                                    // The range is checked only when both ends are known, meaning
                                    // non-zero.
                                    if(startTimestamp != 0 && endTimestamp != 0) {
                                        if (endTimestamp < startTimestamp) {
                                            throw ErrorFactory.create("500", "StartDate can not be greater than EndDate.");
                                        }
                                    }
                                }
                            }
                            else if(columnType == java.sql.Types.DATE && StringUtil.startsWith(tableName, "analytics", true)) {
                                // DATE columns of analytics tables are sent as yyyyMMdd text.
                                DateValue date = DateValue.parse(valueRight, false, true);
                                valueRight = date.format("yyyyMMdd");
                            }

                            // IN writes one parameter with the values joined by commas, each
                            // encoded and, for TIMESTAMP columns, converted first: a IN (1, 2)
                            // gives a__in=1,2&. An empty list writes nothing.
                            if (comparison == ComparisonOperator.IN) {
                                List<String> values = fiRight.getValues();
                                int vl = values.size();

                                if (vl > 0) {
                                    sb.append(paramName).append("__in=");
                                    for (int i = 0; i < vl; i++) {
                                        String v = values.get(i);
                                        if(columnType == java.sql.Types.TIMESTAMP) {
                                            v = "" + PropertyJsonBuilder.parseTimestamp(v, false);
                                        }
                                        sb.append(StringUtil.urlEncode(v));
                                        if (i < vl - 1) sb.append(",");
                                    }
                                    sb.append("&");
                                }
                            } else {
                                sb.append(paramName + "=" + StringUtil.urlEncode(valueRight) + "&");
                            }

                            //Required filter has been dealt with.
                            if(requiredFilters.contains(column.getName())) {
                                requiredFilters.remove(column.getName());
                            }
                        }
                    }
                }
            }

            // Any comparison that added nothing to the query after originalLen was taken marks the
            // query unsupported. Search-style branches reset originalLen after writing their
            // endpoint, so the endpoint alone does not count as a translated filter. One that
            // added to it has given its column, in the table's own branches too.
            if(originalLen == sb.length())
                supported = false;
            else
                requiredFilters.remove(ParameterLookup.findColumn(((PropertyReference)c.getLeft()).getName(), propertyList).getName());
        }
        else {
            // Anything other than a logical node or a comparison cannot be translated.
            supported = false;
        }
    }

    /**
     * Returns the field map that every named comparison fills, not the per-call map the
     * EmailCampaignEvents branch uses.
     */
    public Hashtable<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * Empty unless a Tickets Id IN filter was translated.
     */
    public String getRequestBody() {
        return requestBody;
    }

    /**
     * Builds the recent-items URL for a date lower bound. The value is taken as a number when the
     * column is TIMESTAMP and the text is numeric; otherwise it is parsed as a date. Only a bound
     * no older than thirty days selects the operation; an older one returns empty text and leaves
     * queryType alone, so appendFilter writes nothing. An empty value clears supported and returns
     * empty text.
     */
    private String buildRecentQuery(String valueRight, HubspotOperation type, boolean filterSinceDate, int origType, ComparisonOperator comparison) throws MetadataException
    {
        String q = "";
        if(!StringUtil.isEmpty(valueRight)) {
            long since = 0;
            boolean formatDate = true;
            // TIMESTAMP: value already given in milliseconds
            if (origType == java.sql.Types.TIMESTAMP && StringUtil.isNumeric(valueRight)) {
                since = StringUtil.toLong(valueRight, 0);
                formatDate = false;
            } else {
                since = DateValue.parse(valueRight, false, true).getTime();
            }
            // only values within the last 30 days use the recent endpoint
            if (since >= DateValue.now().getTime() - HubspotQueryTranslator.THIRTY_DAYS_MS)
            {
                queryType = type;
                // With filterSinceDate the bound follows as since, run through parseTimestamp
                // unless it was already numeric, so a numeric value N gives endpoint?since=N&;
                // without it only the endpoint and ? are returned.
                q = HubspotEndpoints.getUrl(queryType) + "?" +
                        (filterSinceDate ? "since=" + (formatDate ? PropertyJsonBuilder.parseTimestamp(valueRight, false) : since) + "&" : "");
                // The endpoint is still returned, but when there is no since parameter, or the
                // bound is a strict >, supported is cleared.
                if(!filterSinceDate || comparison == ComparisonOperator.BIGGER)
                    supported = false;
            }
        }
        else {
            supported = false;
        }
        return q;
    }

    /**
     * Tests whether a comparison is allowed by one token from a column's other:filters list.
     * Symbol tokens must match exactly, word tokens such as IN, LIKE or NOT IN match regardless of
     * case, and both <> and != allow NOT_EQUAL. Unknown tokens or operators give false.
     */
    private boolean operatorMatches(ComparisonOperator comparison, String op)
    {
        boolean opMatches = false;
        if(comparison == ComparisonOperator.BIGGER && op.equals(">")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.BIGGER_EQUAL && op.equals(">=")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.CONTAINS && op.equalsIgnoreCase("CONTAINS")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.EQUAL && op.equals("=")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.IN && op.equalsIgnoreCase("IN")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.IS && op.equalsIgnoreCase("IS")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.IS_NOT && op.equalsIgnoreCase("IS NOT")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.LIKE && op.equalsIgnoreCase("LIKE")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.NOT_EQUAL && (op.equalsIgnoreCase("<>") || op.equalsIgnoreCase("!="))) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.NOT_IN && op.equalsIgnoreCase("NOT IN")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.SMALLER && op.equals("<")) {
            opMatches = true;
        } else if (comparison == ComparisonOperator.SMALLER_EQUAL && op.equals("<=")) {
            opMatches = true;
        }

        return opMatches;
    }

    /**
     * Describes a filter column. With no matching column the name is left unset, which
     * appendFilter treats as unsupported. Otherwise the name is other:selectname for selectable
     * columns and other:filtername for the rest, falling back to other:selectname when empty, and
     * finally to the property name with underscores turned into dots when still empty or *, so a_b
     * becomes a.b.
     */
    private FilterInfo describeFilter(
            PropertyReference pr) throws MetadataException
    {
        FilterInfo fi = new FilterInfo();

        ColumnMetadata c = ParameterLookup.findColumn(pr.getName(), propertyList);
        fi.column = c;

        if (c != null)
        {
            fi.whereClause = StringUtil.toBoolean(c.getAttribute("other:whereclause"), false);
            fi.name = c.isSelectable() ? c.getAttribute("other:selectname") : c.getAttribute("other:filtername");
            if (fi.name == null || fi.name.equals(""))
            	fi.name = c.getAttribute("other:selectname");
            if (fi.name == null || fi.name.equals("") || fi.name.equals("*"))
            	fi.name = pr.getName().replace('_', '.');
        }

        return fi;
    }
    
    /**
     * Stores the filter setting; its only effect in this class is the contains-false check on
     * Tasks dates.
     */
    public void setFilter(String filter)
    {
    	filterParam = filter;
    }

    public String getFilter()
    {
        return filterParam;
    }
    
    /**
     * Carries either a column description or a resolved literal, and adds a flag copied from the
     * column's other:whereclause attribute.
     */
    class FilterInfo extends BaseValues {
        public boolean whereClause = false;
    }
}
