/*
 * Runs a HubSpot SELECT query or a stored procedure and turns the JSON responses into output rows.
 * For a SELECT, execute translates the statement, fills the shared settings row with the URL,
 * repeat paths and parallel paramnames#/paramvalues# entries, and passes that row to
 * context.processRequest. processRequest calls processRow back for each parsed row. processRow
 * maps column aliases, shapes rows for specific tables, counts rows against the LIMIT and records
 * where the next page starts, either in nextOffset, in the rows@next output or as a page queued on
 * the page provider. Large property selections are instead split into several requests, either
 * through BatchFetcher or through fetchBatches with queued pages.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The fields hold per-run state shared by execute and the processRow callback. Counters such as
 * rowOffset and batchCount are only set or increased during a run, so an instance is meant for a
 * single execute call.
 */
public class HubspotSelect
extends PropertyJsonBuilder
implements Operation, RowProcessor
{
	/**
	 * Name/value pairs that addExtraParams writes as outputs on every row pushed through
	 * processRow or addResults. It also holds the raw ExtraUrlParameters string, so that string is
	 * echoed on each row.
	 */
	private Hashtable<String,String> extraParams = new Hashtable<String, String>();
	/**
	 * Stays true until the first data row has built the column alias map in processRow. For
	 * SELECT_CONTACTS_IN_COMPANY the map is rebuilt on every row, whatever this flag says.
	 */
	private boolean firstPage = true;
	/**
	 * LIMIT from the statement. A value of 0 or less means no limit, and every check below treats
	 * it that way.
	 */
	private int maxRows = 0;
	/**
	 * Counts rows handled in this run. The paging loop in execute only continues while this is
	 * still zero, so it follows childpagingrow tokens only until a data row arrives.
	 */
	private int batchCount = 0;
	/**
	 * Rows consumed so far, across pages. It is restored from the first part of rows@next and
	 * written back as the first part of each new rows@next.
	 */
	private int rowOffset = 0;
	/**
	 * Taken from the first row that has a non-empty "total" field. It lets processRow compute a
	 * numeric next offset when the response carries no has-more or hasMore flag.
	 */
	private int totalCount = 0;
	/**
	 * A negative value means no limit parameter is sent. A value of 0 sends the default of 100.
	 */
	private int pageSize = 0;
	/**
	 * Only used for SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST; processRow drops rows whose listid
	 * differs from it.
	 */
	private String listId = "";
	/**
	 * Paging token for the next request. processRow sets it from childpagingrow and
	 * handleAssociations sets it from the row offset; execute consumes it and clears it before
	 * each follow-up request.
	 */
	private String nextOffset = "";
	private HubspotEndpoints.HubspotOperation selectType = HubspotEndpoints.HubspotOperation.NONE;
	/**
	 * Full column metadata of the table, not just the selected columns. It drives alias mapping
	 * and option value translation in processRow.
	 */
	private ColumnMetadata[] properties = null;
	/**
	 * Columns selected by the query. addHistoryParams appends the history property columns it
	 * picks.
	 */
	private List<ColumnMetadata> propertyList;
	/**
	 * Maps a property's select name to its column name. renameProperties uses it to rewrite
	 * propertyname values, and it is passed to BatchFetcher.
	 */
	protected Hashtable<String,String> propertyAliases = new Hashtable<String,String>();
	private HubspotQueryTranslator queryBuilder; 
	/**
	 * Field-name-to-index map of the current row. processRow adds column-name keys to it that
	 * point at the indexes of their xpath-derived fields.
	 */
	private HashMap rowFields;
	/**
	 * Set by buildAnalyticsParams. When non-null, processRow writes each row's breakdown value
	 * under this output name.
	 */
	private String dimensionName;
	/**
	 * Limit on the length of the selected-properties part of the query string. Above it the select
	 * is split into batches.
	 */
	private int maxUrlLength = 7500;
	/**
	 * Limit on the number of selected columns, checked alongside maxUrlLength.
	 */
	private int maxSelectCount = 250;
	/**
	 * Queue of further pages. Entries have the form "<url>|<offset>", and fetchBatches reads that
	 * form back from rows@next.
	 */
	private PageProvider pageProvider;
	/**
	 * Prefix for every batch built by splitSelectParams. Being empty here, each batch starts with
	 * its first "&name=value".
	 */
	private String baseParams = "";
	/**
	 * Last non-empty dealId seen. History rows that lack one inherit it, so later version rows of
	 * the same deal keep their deal id.
	 */
	private String dealId;
	/**
	 * Same carry-forward as dealId, for CompanyPropertiesHistory rows.
	 */
	private String companyId;
	
	/**
	 * The SELECT branch prepares settings in a fixed order: paging state, repeat paths, property
	 * parameters, extra parameters, paging and limit parameters, and finally the URL. Only then is
	 * the first request sent. Several branches return early after handing the fetch to a batching
	 * helper.
	 */
	@Override
	public void execute(ExecutionContext context) throws MetadataException
	{
		init(context);
		resolveApiKey();
		// Must be read before any request is sent, because fetchBatches and processRow queue pages
		// on it during processing.
		pageProvider = ((PageProvider)context.getAttribute("pageprovider"));
		//if the query is a select query then it parses it and gets the selectType of the HubspotSelectCall and the queryString for that call
		//else if the call is a stored procedure
		if(query.getOperationType() == OperationType.SELECT)
		{
			// A new translator is created for each execute. The rows@next filter and the selected
			// column set must both be given to it before translate runs.
			queryBuilder = new HubspotQueryTranslator();
			//in case of paging we keep the filter from the request in the queryBuilder to build the query
			if(!StringUtil.isNullOrEmpty(context.getInput("rows@next")))
			{
				queryBuilder.setFilter(context.getInput("rows@next"));
			}
			//we need to know the caller's selectedProperties, so as to not need to query for the other unselected one's
			queryBuilder.setProperties(ParameterLookup.getColumnSet(context, query.getStatement().getTableName()));
			// translate produces everything read below: the query string, the operation type, the
			// selected columns, vids, property names and URL parameters.
			queryBuilder.translate(query.getStatement());
			requestUrl = queryBuilder.getQueryString();
			selectType = queryBuilder.getQueryType();
			// These connection properties name files of comma-separated property names. When one
			// is set for a matching operation, addListParams uses the file's list instead of the
			// per-column selection and skips the URL length check.
			String contactPropertiesFile = connection.getProperty("ContactPropertiesFile");
			String dealPropertiesFile = connection.getProperty("DealPropertiesFile");
			String companyPropertiesFile = connection.getProperty("CompanyPropertiesFile");
			String ticketPropertiesFile = connection.getProperty("TicketPropertiesFile");
			//if the call is a Select call
			if (!selectType.equals(HubspotEndpoints.HubspotOperation.NONE))
			{
				//there is an edge case where the query is in fact an Email campaign and in order to find out which campaigns to download we must first 
				//query the Email Events service for the specific subscription types and then perform a batch retrieval for each campaign id of these
				if(isEmailCampaignQuery(selectType, requestUrl, query.getStatement()))
				{
					// Campaign queries are fully handled by BatchFetcher; nothing else in this
					// method runs for them.
					BatchFetcher fetcher = new BatchFetcher();
					fetcher.fetch(selectType, this.context, settings, tableName,queryBuilder.getRecentSince());
				}
				//else if any other case
				else
				{
					// Name of the request parameter that carries the page position. Only the
					// literal name "offset" lets an OFFSET clause set it (see below), and the
					// paging loop looks it up by this name.
					String pagingParam = HubspotEndpoints.getPagingParam(selectType);
					// Adds formSubmissionMode only for the Contacts and ContactsInList tables.
					addFormSubmissionMode(tableName,connection,settings,queryBuilder.isAggregateQuery());
					String repeatPath = HubspotEndpoints.getResultsPath(selectType);
					propertyList = queryBuilder.getColumns();
					//if query returns multiple rows per entity then set the repeatingElements setting accordingly
					if(tableName.equalsIgnoreCase("ContactPropertiesHistory") || tableName.equalsIgnoreCase("dealpropertieshistory") 
							|| tableName.equalsIgnoreCase("companypropertieshistory"))
					{
						// History tables repeat on one element per property
						// (propertyrepeatelement) instead of on a single repeatelement.
						// addHistoryParams also extends propertyList and propertyAliases.
						addHistoryParams(repeatPath);
						//return immediately if there are no properties to fetch
						if(settings.getCount("propertyrepeatelement") == 0)
						{
							// No property survived the include and exclude filters, so no request
							// is made and no rows are returned.
							return;
						}
					}
					else
					{
						settings.setValue("repeatelement", repeatPath);
					}
					//column metadata of the table
					properties = ParameterLookup.getColumns(context,tableName);
					//adds the aggregate columns
					for(ColumnMetadata column : propertyList)
					{
						// Builds the xpath for each selected aggregate column. Each
						// aggregatexpaths# entry is paired by position with an aggregatenames#
						// entry.
						String xpathSuffix = "";
						if(selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_COMPANY)
						{
							// Contacts-in-company results use the column's alternative relative
							// xpath for aggregates.
							xpathSuffix = column.getAttribute("other:alternativerelativexpath");
						}
						else
						{
							xpathSuffix = column.getAttribute("other:relativexpath");
						}
						
						// Example: repeatPath "/json/contacts" and xpathSuffix
						// "/properties/x/value" give the aggregate xpath
						// "/json/contacts/properties/x/value".
						if(StringUtil.toBoolean(column.getAttribute("other:isaggregate"),false))
						{
							settings.setValue("aggregatexpaths#", repeatPath+xpathSuffix);
							settings.setValue("aggregatenames#", column.getName());
						}
					}
					// DealStages sends a fixed set of parameters for the dealstage property with
					// history and without associations. It bypasses the generic property selection
					// below.
					if(StringUtil.equalsIgnoreCase(tableName,"DealStages"))
					{
						settings.setValue("paramnames#", "includeAssociations");
						settings.setValue("paramvalues#", "false");
						settings.setValue("paramnames#", "propertiesWithHistory");
						settings.setValue("paramvalues#", "dealstage");
						settings.setValue("paramnames#", "property");
						settings.setValue("paramvalues#", "dealstage");
					}
					
					else if(selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACTS 
							|| selectType == HubspotEndpoints.HubspotOperation.RECENT_CONTACTS
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_IDS
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_EMAILS 
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_USERTOKENS 
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_LIST 
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_DEALS 
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_COMPANIES
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_PRODUCTS
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_PRODUCT_BY_ID
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_COMPANY
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_LINE_ITEMS
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_LINE_ITEM_BY_ID
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKETS
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_BY_ID
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_IDS
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_COMPANY_PROPERTIES_HISTORY)
					{
						//TODO check these properties for useness
						if(selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_DEALS 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKETS
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_BY_ID 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_IDS)
						{
							// Deals and all three ticket operations ask for associations to be
							// included.
							settings.setValue("paramnames#", "includeAssociations");
							settings.setValue("paramvalues#", "true");
						}
						// The repeated parameter that names each selected property depends on the
						// operation. Example: SELECT_ALL_COMPANIES sends "&properties=...", the
						// deal and company history operations send "&propertiesWithHistory=...",
						// and contacts send "&property=...".
						String selectParameter = "property";
						if(selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_DEALS 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_COMPANIES
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKETS
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_BY_ID 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_IDS)
						{
							selectParameter = "properties";
						}
						else if(selectType == HubspotEndpoints.HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_COMPANY_PROPERTIES_HISTORY)
						{
							selectParameter = "propertiesWithHistory";
						}
						// Contacts queries also request list memberships.
						if(queryBuilder.isContactsQuery())
						{
							settings.setValue("paramnames#", "showListMemberships");
							settings.setValue("paramvalues#", "true");
						}
						//uses the properties file for partial select queries
						if(!StringUtil.isNullOrEmpty(contactPropertiesFile) && (selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACTS 
								|| selectType == HubspotEndpoints.HubspotOperation.RECENT_CONTACTS
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_IDS
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_EMAILS 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_USERTOKENS 
								|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_LIST))
						{
							// The file list applies only to the six contact operations listed;
							// other contact-like operations fall through to column selection.
							addListParams(contactPropertiesFile, selectParameter);
						}
						else if(!StringUtil.isNullOrEmpty(dealPropertiesFile) && selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_DEALS)
						{
							addListParams(dealPropertiesFile, selectParameter);
						}
						else if(!StringUtil.isNullOrEmpty(companyPropertiesFile) && selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_COMPANIES)
						{
							addListParams(companyPropertiesFile, selectParameter);
						}
						else if(!StringUtil.isNullOrEmpty(ticketPropertiesFile) && selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKETS)
						{
							addListParams(ticketPropertiesFile, selectParameter);
						}
						else
						{
							// Products and line items reach this branch with "property", so here
							// they are switched to "properties".
							if(selectType == HubspotEndpoints.HubspotOperation.SELECT_PRODUCTS 
									|| selectType == HubspotEndpoints.HubspotOperation.SELECT_PRODUCT_BY_ID
									|| selectType == HubspotEndpoints.HubspotOperation.SELECT_LINE_ITEMS
									|| selectType == HubspotEndpoints.HubspotOperation.SELECT_LINE_ITEM_BY_ID)
							{
								selectParameter = "properties";
							}
							// verify the max url length
							StringBuilder queryLength = new StringBuilder();
							// Collects only columns that have a select name. The same list is
							// later sent to fetchBatches for batching.
							List<ColumnMetadata> selectedColumns = new ArrayList<ColumnMetadata>();
							for (ColumnMetadata column : propertyList)
							{
								if(!StringUtil.isNullOrEmpty(column.getAttribute("other:selectname")))
								{
									// Example: selectParameter "property" with select names email
									// and firstname gives "&property=email&property=firstname",
									// which is 15 + 19 = 34 characters.
									queryLength.append("&" + selectParameter + "=" + column.getAttribute("other:selectname"));
									selectedColumns.add(column);
								}
							}
							// the max url length has been reached
							if (queryLength.length() >= maxUrlLength || propertyList.size() > maxSelectCount)
							{
								// we need to set the batches
								if(!StringUtil.equalsIgnoreCase(tableName, "DealPropertiesHistory") && !StringUtil.equalsIgnoreCase(tableName, "CompanyPropertiesHistory"))
								{
									// For tables other than the two history tables, BatchFetcher
									// performs the whole batched fetch, with propertyAliases so it
									// can rename properties.
									BatchFetcher batchFetcher = new BatchFetcher();
									batchFetcher.fetch(selectType, this.context, settings, tableName,queryBuilder.getRecentSince(), propertyAliases);
								}
								else
								{
									// The two history tables batch through fetchBatches, which
									// queues the extra batches on the page provider.
									fetchBatches(context, requestUrl, selectedColumns, selectParameter);
								}
								// The batched fetch replaces the single request. Extra, paging and
								// limit parameters below are not added on this path.
								return;
							}
							//standard select of regual properties 
							else
							{
								// Under both limits, each selected property becomes its own
								// paramnames#/paramvalues# pair on the one request.
								for (ColumnMetadata column : propertyList)
								{
									if(!StringUtil.isNullOrEmpty(column.getAttribute("other:selectname")))
									{
										settings.setValue("paramnames#", selectParameter);
										settings.setValue("paramvalues#", column.getAttribute("other:selectname"));
									}
								}
							}
						}
					}
					//if it has selectedProperties add them
					else if(selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACT_LIST_MEMBERSHIPS 
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST
							|| selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS)
					{
						// List membership operations select properties from the static xpaths of
						// every table column, not only the selected ones.
						settings.setValue("paramnames#", "showListMemberships");
						settings.setValue("paramvalues#", "true");
						for (ColumnMetadata column : properties)
						{
							String cAttr = column.getAttribute("other:staticxpath");
							if(!StringUtil.isNullOrEmpty(cAttr))
							{
								if(selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_VIDS && cAttr.startsWith("/json/contacts"))
								{
									// Removes the 14-character "/json/contacts" prefix. Example:
									// "/json/contacts/properties/email/value" becomes
									// "/json/properties/email/value".
									cAttr = "/json" + cAttr.substring(14);
								}
								if(cAttr.contains("/properties"))
								{
									settings.setValue("paramnames#", "property");
									// Takes the text between "/properties/" (12 characters) and
									// the last '/'. Example: "/json/properties/email/value" yields
									// the property name "email".
									settings.setValue("paramvalues#", cAttr.substring(cAttr.indexOf("/properties") + 12, cAttr.lastIndexOf('/')));
								}
							}
						}
						if(selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST)
						{
							// The expected list id comes from the "listid" input; processRow
							// compares each row's listid against it.
							listId = this.context.getInput("listid");
						}
					}
					else if(selectType == HubspotEndpoints.HubspotOperation.SELECT_DEAL_PROPERTY_GROUPNAME)
					{
						settings.setValue("paramnames#", "includeProperties");
						settings.setValue("paramvalues#", "true");
					}
					//if the getOperation is via an Analytics call then set specific query parameters and a specific rsb repeat element
					else if(selectType == HubspotEndpoints.HubspotOperation.SELECT_ANALYTICS)
					{
						// Also sets dimensionName and may change repeatelement, and returns the
						// URL with the breakdown and granularity filled in.
						requestUrl = buildAnalyticsParams(query, requestUrl);
					}
					//applies the extra parameters
					if(!StringUtil.isNullOrEmpty(this.context.getInput("ExtraUrlParameters")))
					{
						//stores the extra parameters in a Hashtable
						extraParams.put("ExtraUrlParameters", this.context.getInput("ExtraUrlParameters"));
						//parsing the parameters by comma
						String[] leftRight = StringUtil.split(this.context.getInput("ExtraUrlParameters"), ',');
						// Example: "a=1, b = 2" yields the pairs (a, 1) and (b, 2) after trimming.
						// Each entry is split at its first '=', so "q=x=y" yields the name q and
						// the value x=y.
						for(String s: leftRight)
						{
							int sIndex = s.indexOf('=');
							// Rejects an entry with no '=', with '=' first (empty name) or with
							// '=' last (empty value). The whole execute fails on the first bad
							// entry.
							if(sIndex == -1 || sIndex == s.length() - 1 || sIndex == 0)
							{
								throw ErrorFactory.create("HubSpotSelect",
										"The input for ExtraUrlParameters is incorrect. The input '{0}' is not a valid name=value pair.", new Object[]
												{ s });
							}
	
							String extraName = s.substring(0, sIndex);
							String extraValue = s.substring(sIndex + 1, s.length());
							settings.setValue("paramnames#", StringUtil.trim(extraName));
							settings.setValue("paramvalues#", StringUtil.trim(extraValue));
						}
					}
	
					// from here the whole offset section begins
					String value = queryBuilder.getVid();
					// The LIMIT only counts when the translator supports this query and the
					// request is not a child request.
					if (queryBuilder.isSupported() && query.getStatement().getLimit() > 0 && !StringUtil.toBoolean(context.getInput("ischild"), false))
					{
						maxRows = query.getStatement().getLimit();
					}
					// Example: "OFFSET 200" on an operation whose paging parameter is "offset"
					// sends offset=200.
					if (query.getStatement().getOffset() > 0 && pagingParam.equals("offset"))
					{
						// replaces the value with that from the offset clause
						value = query.getStatement().getOffset() + "";
					}
					// the case of paging using the rows@next mechanism
					//values is <row count>|<next offset>
					if (!StringUtil.isNullOrEmpty(context.getInput("rows@next")))
					{
						String rowsNext = context.getInput("rows@next");
						// Example: rows@next "100|abc" gives rowOffset 100 and paging value "abc".
						String[] nextParts = StringUtil.tokenize(rowsNext, "|");
						//for the SELECT_DEAL_PROPERTIES_HISTORY its just the offset field not for the vid
						if(!StringUtil.equalsIgnoreCase(tableName, "dealpropertieshistory") && !StringUtil.equalsIgnoreCase(tableName, "companypropertieshistory"))
						{
							// For the two history tables the first part is not a row count
							// (fetchBatches reads it as a URL), so rowOffset stays 0.
							rowOffset = StringUtil.parseInt(nextParts[0]);
						}
						// rows@next is "<row count>|<next offset>"; a value without a '|' has no offset.
						value = nextParts.length > 1 ? nextParts[1] : "";
					}
					// The paging parameter is sent only when both its name and its value are
					// non-empty.
					if (!StringUtil.isNullOrEmpty(value) && !StringUtil.isNullOrEmpty(pagingParam))
					{
						settings.setValue("paramnames#", pagingParam);
						settings.setValue("paramvalues#", "" + value);
					}
					
					// page size of the operation
					pageSize = HubspotEndpoints.getPageSize(selectType);
					// For social media messages a LIMIT replaces the operation's page size
					// entirely, even when it is larger.
					if (selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_SOCIAL_MEDIA_MESSAGES)
					{
						// Verify if max rows is set then set page size to that value
						if (maxRows > 0)
						{
							pageSize = maxRows;
						}
					}
					// Verify if the page size is greater than or equal to zero then apply
					if (pageSize >= 0)
					{
						// Apply the defined limit parameter
						settings.setValue("paramnames#", HubspotEndpoints.getLimitParam(selectType));
						// Apply the page size
						int paramValue = pageSize;
						// DealAssociations keeps the page size as it is
						if (!tableName.equalsIgnoreCase("DealAssociations"))
						{
							// Verify if max rows is set
							if (maxRows > 0 && maxRows < pageSize)
							{
								// Value is set to max rows
								paramValue = maxRows;
							}
							else if (pageSize == 0)
							{
								// Value is set to default
								paramValue = 100;
							}
						}
						// Worked cases: pageSize 250 with maxRows 50 sends 50. pageSize 0 with
						// maxRows 0 sends 100. pageSize 0 with maxRows 30 also sends 100, because
						// 30 < 0 is false. DealAssociations always sends its own page size
						// unchanged.
						settings.setValue("paramvalues#", "" + paramValue);
					}
					// add the query parameters for specific queries
					if (selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_LIST)
					{
						// Values put in extraParams are echoed as outputs on each row.
						// findFilterValue returns "" when the WHERE clause has no matching
						// equality.
						extraParams.put("listid", findFilterValue("listid", query.getStatement().getWhere()));
					}
					else if (selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_FORMFIELDS)
					{
						extraParams.put("formguid", findFilterValue("formguid", query.getStatement().getWhere()));
					}
					//if we are fetching contacts for a specific company
					else if(selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_COMPANY)
					{
						// set a sink for properties and match them
						String s = "associated company id";
						// The input with a space in its name is preferred; the compact name
						// "associatedcompanyid" is the fallback.
						if (StringUtil.isNullOrEmpty(context.getInput(s)))
						{
							s = "associatedcompanyid";
						}
						extraParams.put(s, context.getInput(s));
						settings.setValue("setUseSink", "true");
						settings.setValue("matchProperties", "true");
					}
					else if (selectType == HubspotEndpoints.HubspotOperation.SELECT_EMAIL_SUBSCRIPTIONS)
					{
						extraParams.put("email", findFilterValue("email", query.getStatement().getWhere()));
					}
					else if (selectType == HubspotEndpoints.HubspotOperation.SEARCH_CONTACTS)
					{
						extraParams.put("searchterms", context.getInput("searchterms"));
					}
					else if (selectType == HubspotEndpoints.HubspotOperation.SELECT_ALL_OWNERS)
					{
						// Defaults includeinactive to "false" when the input is empty.
						extraParams.put("includeinactive", StringUtil.defaultIfEmpty(context.getInput("includeinactive"), "false"));
					}
					// CRM Associations: DefinitionId and FromObjectId are taken from the inputs
					else if (selectType == HubspotEndpoints.HubspotOperation.SELECT_CRM_ASSOCIATIONS)
					{
						extraParams.put("DefinitionId", context.getInput("DefinitionId"));
						extraParams.put("FromObjectId", context.getInput("FromObjectId"));
					}
					// Set after every branch above, because the analytics branch may have
					// rewritten requestUrl.
					settings.setValue("url", requestUrl);
					// Apply the extra sub repeat path from inputs first
					if (!StringUtil.isNullOrEmpty(context.getInput("subrepeatpath")))
					{
						// The operation's suffix below is applied after this, so it has the last
						// word whenever both exist.
						settings.setValue("subrepeatpath", repeatPath + context.getInput("subrepeatpath"));
					}
					// Using the getOperation to apply extra sub-repeat path if provided
					String suffix = HubspotEndpoints.getSuffix(selectType);
					if (!StringUtil.isNullOrEmpty(suffix))
					{
						settings.setValue("subrepeatpath", repeatPath + suffix);
					}
					// Using the table name to apply extra sub-repeat path if provided
					if (tableName.equalsIgnoreCase("DealPipelineStages")) settings.setValue("subrepeatpath", repeatPath + "/stages");
					if (tableName.equalsIgnoreCase("EcommerceSettings"))
					{
						// Four indexed sub-repeat paths, one per sync settings kind.
						// applySyncSettings later finds out which kind each row came from.
						settings.setValueAt("subrepeatpath", repeatPath + "/productSyncSettings/properties", 0);
						settings.setValueAt("subrepeatpath", repeatPath + "/lineItemSyncSettings/properties", 1);
						settings.setValueAt("subrepeatpath", repeatPath + "/dealSyncSettings/properties", 2);
						settings.setValueAt("subrepeatpath", repeatPath + "/contactSyncSettings/properties", 3);
					}
					// if the request type is post set the query and fetch results
					if (selectType == HubspotEndpoints.HubspotOperation.SELECT_TICKET_IDS)
					{
						// Ticket id selection is sent as a POST with the translator's request body
						// instead of query parameters.
						settings.setValue("requesttype", "POST");
						settings.setValue("postdata", queryBuilder.getRequestBody());
					}
					// Sends the first request. processRow runs once per parsed row and updates
					// nextOffset, rowOffset and batchCount.
					context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());
					// Holds the last token sent, so a response that returns the same token again
					// ends the loop instead of repeating the request.
					String lastNextOffset = null;
					//the following block covers the case that we have more rows to retrieve from the endpoint
					//or have to fetch more pages
					while(!StringUtil.isNullOrEmpty(nextOffset) && batchCount == 0 && !nextOffset.equals(lastNextOffset))
					{
						// The loop runs only while a new, non-empty token exists and no data row
						// has been counted yet.
						lastNextOffset = nextOffset;
						boolean found = false;
						int i = 0;
						// Overwrites the existing paging parameter in place, so the request never
						// carries two values for it.
						for(i = 0; i <settings.getCount("paramnames"); i++)
						{
							if(settings.getValueAt("paramnames", i).equals(pagingParam))
							{
								settings.setValueAt("paramvalues", nextOffset, i);
								found = true;
								break;
							}
						}
						// The paging parameter was not sent on the first request (for example when
						// it had no initial value), so it is appended.
						if(!found)
						{
							settings.addValue("paramnames", pagingParam);
							settings.addValue("paramvalues", nextOffset);
						}
						// Cleared before the request, so only a token returned by this response
						// keeps the loop going.
						nextOffset = null;
						context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());
					}
				}
			}
		}
		//if the query is an execute query
		else if(query.isExecute())
		{
			// Stored procedures read the table name and sub-repeat path from their inputs.
			settings.setValue("subrepeatpath", context.getInput("subrepeatpath"));
			String table = context.getInput("tablename");
			if(StringUtil.isNullOrEmpty(table))
			{
				throw ErrorFactory.create("Select", "There is a problem with the stored procedure. " +
					"Expected a table name to be specified but instead found none for stored procedure [{0}].", new Object[] { query.getProcedureName() });
			}
			else
			{
				String repeatPath = "";
				String tableUrl = "";
				HubspotEndpoints.HubspotOperation getOperation = HubspotEndpoints.HubspotOperation.NONE;
				// ContactStatistics is the only table name accepted here; any other name leaves
				// the operation NONE and throws below.
				if(table.equalsIgnoreCase("ContactStatistics"))
				{
					getOperation = HubspotEndpoints.HubspotOperation.SELECT_CONTACT_STATISTICS;
					tableUrl = HubspotEndpoints.getUrl(getOperation);
				}
				if(getOperation == HubspotEndpoints.HubspotOperation.NONE)
				{
					throw ErrorFactory.create("Select", "Unable to execute the stored procedure {0}. " + 
						"There is a problem with the defined table name.", new Object[] { query.getProcedureName() });
				}
				else
				{ 
					repeatPath = HubspotEndpoints.getResultsPath(getOperation);
					settings.setValue("url", tableUrl);
					settings.setValue("repeatelement", repeatPath);
					// fetchRows returns the rows directly instead of calling processRow, and only
					// the first row is used.
					MetadataRow sprows[] = context.fetchRows(new ResponseParser(), settings, context.getRequestOptions());
					if(getOperation == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_STATISTICS && sprows.length > 0)
					{
						MetadataRow setrow = sprows[0];
						// One output row is produced, holding the normalized last-new-contact
						// timestamp and the contact count.
						this.context.setOutput("lastnewcontactat", normalizeTimestamp(setrow.getValue("lastnewcontactat")));
						this.context.setOutput("contacts", setrow.getValue("contacts"));
						this.context.pushRow();
					}
				}
			}
		}
	}
	
	/**
	 * Fetches the history tables' property selection in batches. On a continuation page (a filter
	 * from rows@next is set), the URL and offset come from rows@next. On the first call, the
	 * selection is split by splitSelectParams: batch 0 is requested now and each other batch is
	 * queued with offset 0.
	 */
	private void fetchBatches(ExecutionContext context, String url, List<ColumnMetadata> properties, String selectParameter) throws MetadataException
	{
		String first = url;
		//if there is a filter check for a batch number and fetch the first batch
		if(!StringUtil.isNullOrEmpty(queryBuilder.getFilter()))
		{
			String filter = context.getInput("rows@next");
			String[] nextParts = StringUtil.tokenize(filter, "|");
			// On a continuation the first part of rows@next is the full URL of the batch, and the
			// second part is its offset.
			first = nextParts[0];
			settings.setValue("paramnames#", "offset");
			settings.setValue("paramvalues#", "" + nextParts[1]);
		}
		else
		{
			//else build the url
			String[] result = StringUtil.toArray(splitSelectParams(properties, maxUrlLength, maxSelectCount, selectParameter));
			// Example: result ["&a=1", "&b=2"] requests url+"&a=1" now and queues url+"&b=2|0".
			first = url + result[0];
			for (int i = 1; i < result.length; i++)
			{
				// Every batch after the first is queued as "<url><params>|0", the same
				// "<url>|<offset>" form that fetchBatches reads back from rows@next when its page
				// is fetched.
				pageProvider.addPage(url + result[i] + "|0");
			}
		}
		settings.setValue("url", first);
		// Goes through processRow as well, which may queue further pages of the same batch on the
		// page provider.
		context.processRequest(new ResponseParser(), settings, this, context.getRequestOptions());
	}

	/**
	 * Registers one propertyrepeatelement per property column of the parent table. It honours the
	 * translator's excluded names and, when any names were given, includes only those. Each chosen
	 * column is added to propertyList and, when it has a select name, to propertyAliases. It also
	 * asks for value_and_history mode and adds one idlist entry per vid.
	 */
	private void addHistoryParams(String rPath) throws MetadataException
	{
		TableMetadataRow table = ParameterLookup.getTable(context, tableName, true);
		
		// The property columns come from the parent table named in the history table's
		// other:parent attribute, not from the history table itself.
		MetadataResultSet propResultSet = ParameterLookup.getColumnSet(context, table.getAttribute("other:parent"));
		settings.setValue("setUseSink", "true");
		settings.setValue("paramnames#", "propertyMode");
		settings.setValue("paramvalues#", "value_and_history");
		List<String> exclusions = queryBuilder.getExcludedPropertyNames();
		List<String> rows = queryBuilder.getPropertyNames();
		
		// Only columns whose relative xpath starts with "/properties/" are considered.
		for (ColumnMetadata column : propResultSet.getColumns())
		{
			String relXpath = column.getAttribute("other:relativexpath");
			String colSelectName = column.getAttribute("other:selectname");
			String name = column.getName();
			//exclude exclusions
			if(relXpath.startsWith("/properties/") && !exclusions.contains(name))
			{
				//if rows contains properties only include them
				if(rows.size() > 0)
				{
					
					if(!rows.contains(name))
					{
						continue;
					}
				}
				if(!StringUtil.isNullOrEmpty(colSelectName))
				{
					propertyAliases.put(colSelectName, name);
				}
				// Points the repeat at the version list. Example: "/properties/email/value"
				// becomes "/properties/email/versions".
				relXpath = StringUtil.replace(relXpath, "/value","/versions");
				settings.setValue("propertyrepeatelement#", rPath + relXpath);
				propertyList.add(column);
			}
		}
		
		for (String idl : queryBuilder.getVids())
		{
			settings.setValue("idlist#", idl);
		}
	}

	@Override
	public  String getDescription()
	{
		StringBuffer description = new StringBuffer();
		// Wildcard input and output entries, so any input is accepted and any output may be
		// produced.
		description.append("<rsb:info                     desc='Executes a request against Hubspot.'>");
		description.append("<input name='*'               desc='Inputs may vary depending on the request being executed.' />");
		description.append("<output name='*'              desc='Outputs may vary depending on the request being executed.' />");
		description.append("</rsb:info>");
		return description.toString();
	}
	
	// returns the value compared for equality with the given column in the filter
	private String findFilterValue(String columnName, ParameterValue pv)
	{
		// Searches the filter tree depth-first, left side before right, for "column = @param" in
		// either operand order. It looks through every logical node whatever its operator and
		// returns the first value found, or "" when none matches. Example: "x = 1 AND listid = @p"
		// returns the value of @p.
		String value = "";
		if(pv instanceof LogicalFilter)
		{
			LogicalFilter logicalfilter = (LogicalFilter)pv;
			value = findFilterValue(columnName, logicalfilter.getLeft());
			if(value.equals(""))
			{
				value = findFilterValue(columnName, logicalfilter.getRight());
			}
		}
		else if(pv instanceof Comparison)
		{
			Comparison comparisonfilter = (Comparison)pv;
			ComparisonOperator operation = comparisonfilter.getOperator();
			if((comparisonfilter.getLeft() instanceof PropertyReference) && (comparisonfilter.getRight() instanceof NamedParameter) && operation == ComparisonOperator.EQUAL && StringUtil.equalsIgnoreCase(comparisonfilter.getLeftName(), columnName))
			{
				value = ((NamedParameter)comparisonfilter.getRight()).getValue().asString("");
			}
			else if((comparisonfilter.getRight() instanceof PropertyReference) && (comparisonfilter.getLeft() instanceof NamedParameter) && operation == ComparisonOperator.EQUAL && StringUtil.equalsIgnoreCase(comparisonfilter.getRightName(), columnName))
			{
				value = ((NamedParameter)comparisonfilter.getLeft()).getValue().asString("");
			}
		}
		return value;
	}
	
	/**
	 * Returns true only for the all or recent email campaign operations whose URL has no query
	 * string, meaning no '?' or only a trailing one. A SELECT_ALL_EMAILCAMPAIGNS query that
	 * selects only the id column is excluded.
	 */
	public static boolean isEmailCampaignQuery(HubspotEndpoints.HubspotOperation op, String url, MetadataCommand statement)
	{
		boolean flag = false;
		// 63 is the character code of '?'.
		if(url.indexOf(63) == -1 || url.indexOf(63) == url.length() - 1)
		{
			if(op == HubspotEndpoints.HubspotOperation.SELECT_ALL_EMAILCAMPAIGNS && statement.getNodes().size() == 1 && (statement.getNodes().get(0) instanceof PropertyReference) && StringUtil.equalsIgnoreCase(statement.getNodes().get(0).getName(), "id"))
			{
				flag = false;
			}
			else if(op == HubspotEndpoints.HubspotOperation.SELECT_ALL_EMAILCAMPAIGNS || op == HubspotEndpoints.HubspotOperation.SELECT_RECENT_EMAILCAMPAIGNS)
			{
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Turns one deal row into one output row per associated company id and then one per associated
	 * contact vid. Each pushed row counts toward rowOffset and batchCount. Once maxRows is
	 * reached, the remaining ids are skipped and nextOffset is cleared. Example: maxRows 3 with 2
	 * companies and 2 vids pushes both companies and the first vid; the second vid is skipped.
	 */
	private void handleAssociations(MetadataRow row) throws MetadataException
	{
		String correspondingCompanyIds = row.getValue("associations_AssociatedCompanyIds");
		String correspondingVids = row.getValue("associations_AssociatedVids");
		String dealId = row.getValue("dealid");
		// Either spelling of the more-rows flag is accepted, has-more first and then hasMore.
		boolean moreRows = (!StringUtil.isNullOrEmpty(row.getValue("has-more")) && StringUtil.toBoolean(row.getValue("has-more"), false)) ? true: false;
		if(!moreRows)
		{
			moreRows = (!StringUtil.isNullOrEmpty(row.getValue("hasMore")) && StringUtil.toBoolean(row.getValue("hasMore"), false)) ? true: false;
		}
		if(moreRows && (rowOffset < maxRows || maxRows <= 0) && !StringUtil.isNullOrEmpty(row.getValue("offset")))
		{
			// Records where the next page starts, as long as the limit has not been reached.
			nextOffset = row.getValue("offset");
		}
		if(!StringUtil.isNullOrEmpty(correspondingCompanyIds))
		{
			String aCompanyIds[] = StringUtil.splitList(correspondingCompanyIds, true);
			for (String companyId : aCompanyIds)
			{

				context.setOutput("dealid", dealId);
				context.setOutput("AssociatedId", companyId);
				context.setOutput("AssociationType", "COMPANY");
				//in case we need to fetch an extra row for the next offset
				if(rowOffset >= maxRows && maxRows > 0)
				{
					nextOffset = "";
				}
				else
				{
					rowOffset++;
					batchCount++;
					if(moreRows && (rowOffset < maxRows || maxRows <= 0))
					{
						// rows@next is written only while more rows exist and the limit is not yet
						// reached. Example: rowOffset 2 after a push with offset "77" writes
						// "2|77".
						context.setOutput("rows@next", rowOffset + "|" + row.getValue("offset"));
					}
					context.pushRow();
				}
			}
		}
		
		if(!StringUtil.isNullOrEmpty(correspondingVids))
		{
			String aVids[] = StringUtil.splitList(correspondingVids, true);
			for (String vid : aVids)
			{
				context.setOutput("dealid", dealId);
				context.setOutput("AssociatedId", vid);
				context.setOutput("AssociationType", "CONTACT");
				if(rowOffset >= maxRows && maxRows > 0)
				{
					nextOffset = "";
				}
				else
				{
					rowOffset++;
					batchCount++;
					if(moreRows && (rowOffset < maxRows || maxRows <= 0))
					{
						context.setOutput("rows@next", rowOffset + "|" + row.getValue("offset"));
					}
					context.pushRow();
				}
			}
		}
	}

	/**
	 * Called once per parsed response row. A childpagingrow token only updates nextOffset.
	 * DealAssociations, EcommerceSettings and CrmAssociations rows are handled by helpers. All
	 * other rows are copied into the current output row, decorated, counted, used to update paging
	 * outputs and pushed while within the LIMIT.
	 */
	@Override
	public void processRow(MetadataRow row) throws MetadataException
	{
		// A row carrying childpagingrow is only a paging marker: it is not output or counted.
		String nextToken = row.getValue("childpagingrow");
		
		if(!StringUtil.isNullOrEmpty(nextToken))
		{
			nextOffset = nextToken;
			return;
		}

		if(firstPage || selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_COMPANY)
		{
			// Example: column Email with relative xpath "/properties/email/value" gives the key
			// "properties_email_value". When the row has that field, the key "email" is added
			// pointing at the same index, so lookups by column name find the value.
			rowFields = row.getFieldIndexes();
			if(properties != null)
			{
				for(ColumnMetadata c:properties)
				{
					String relXpath = c.getAttribute("other:relativexpath");
					// For contacts in a company, columns whose xpath is outside "/properties/" use
					// their alternative xpath.
					if(selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_COMPANY && !StringUtil.startsWith(relXpath, "/properties/", false))
					{
						relXpath = c.getAttribute("other:alternativerelativexpath");
					}
					// Aggregate columns and columns without an xpath get no alias.
					if(StringUtil.toBoolean(c.getAttribute("other:isaggregate"),false) || StringUtil.isNullOrEmpty(relXpath))
					{
						continue;
					}
					String colName = c.getName().toLowerCase();
					relXpath = relXpath.toLowerCase().substring(1).replace("/", "_");
					if(!StringUtil.equalsIgnoreCase(colName, relXpath) && rowFields.containsKey(relXpath))
					{
						rowFields.put(colName, rowFields.get(relXpath));
					}
				}
			}
			firstPage = false;
		}

		//for the dealassociations
		if(tableName.equalsIgnoreCase("DealAssociations"))
		{
			handleAssociations(row);
			return;	
		}
		else if(tableName.equalsIgnoreCase("EcommerceSettings"))
		{
			applySyncSettings(row, context);
			return;
		}
		else if(tableName.equalsIgnoreCase("ContactPropertiesHistory"))
		{
			renameProperties(row, propertyAliases);
		}
		else if(tableName.equalsIgnoreCase("dealpropertieshistory"))
		{
			if(!StringUtil.isNullOrEmpty(row.getValue("dealId")))
			{
				// History rows without a dealId reuse the last one seen, which relies on rows
				// arriving in document order.
				dealId = row.getValue("dealId");
			}
			row.setValue("dealId", dealId);
			
			renameProperties(row, propertyAliases);
		}
		else if(tableName.equalsIgnoreCase("CompanyPropertiesHistory"))
		{
			if(!StringUtil.isNullOrEmpty(row.getValue("companyId")))
			{
				companyId = row.getValue("companyId");
			}
			row.setValue("companyId", companyId);
			
			renameProperties(row, propertyAliases);
		}
			
			// The row's values and indexes are copied into the current output row. Outputs set
			// after this point apply on top of the copied values.
			context.getCurrentRow().setActive(true);
			context.getCurrentRow().setValues(row.getValues());
			context.getCurrentRow().setFieldIndexes(row.getFieldIndexes());
			
			if(StringUtil.equalsIgnoreCase(tableName, "Pages") && "0".equals(row.getValue("DeletedAt")))
			{
				// A DeletedAt of "0" is output as null.
				context.setOutput("DeletedAt", (String) null);
			}
			else if(StringUtil.equalsIgnoreCase(tableName, "EcommerceSyncErrors"))
			{
				if(!StringUtil.isNullOrEmpty(context.getInput("appid")))
				{
					context.setOutput("AppId", context.getInput("appid"));
				}
			}
			else if (tableName.equalsIgnoreCase("CrmAssociations"))
			{
				// CrmAssociations rows are expanded by addResults and skip the counting and paging
				// below.
				addResults(row);
				return;
			}
			
			// in case we have selected contacts in a specific list, we should only return those who are actually inside
			if (selectType == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_LIST_MEMBERSHIPS_IN_LIST)
			{
				String parentListId = context.getCurrentRow().getValue("listid");
				// Drops membership rows that belong to a different list, before they are counted.
				if (!listId.equals(parentListId))
				{
					return;
				}
			}
			// translate the column members
			if ((StringUtil.equalsIgnoreCase(tableName, "Contacts") || StringUtil.equalsIgnoreCase(tableName, "ContactsInList")) && properties != null)
			{
				for (ColumnMetadata p : properties)
				{
					String pName = StringUtil.normalizeName(p.getName());
					// Only non-empty values of columns that declare option values are translated.
					if(!StringUtil.isNullOrEmpty(row.getValue(pName)) && !StringUtil.isNullOrEmpty(p.getAttribute("other:optionvalues")))
					{
						context.setOutput(pName, translateOptionValue(row.getValue(pName), p, Boolean.valueOf(true)));
					}
				}
			}
			if (dimensionName != null)
			{
				// we need to get from the query, the dimension name
				Hashtable urlParams = this.queryBuilder.getUrlParams();
				// the breakdown needs to be set into the custom field
				context.setOutput(dimensionName, row.getValue("breakdown"));
				// Analytics rows also carry the drilldown URL parameters from the translator.
				context.setOutput("FirstDrilldown", (String)urlParams.get("firstdrilldown"));
				context.setOutput("SecondDrilldown", (String)urlParams.get("seconddrilldown"));
			}
			addExtraParams();
			batchCount++;
			// Counted before the paging checks, so rowOffset here already includes this row.
			rowOffset++;
			// The API names its paging fields has-more and vid-offset (contacts) or hasMore and offset.
			if(StringUtil.isNullOrEmpty(row.getValue("offset"))) row.setValue("offset", row.getValue("vid-offset"));
			// Either spelling of the flag signals more rows.
			boolean moreRows = StringUtil.toBoolean(row.getValue("has-more"),false) || StringUtil.toBoolean(row.getValue("hasMore"),false);
			//immediately set the total count
			if(totalCount == 0 && !StringUtil.isNullOrEmpty(row.getValue("total")))
			{
				// Non-numeric totals become 0, which leaves totalCount unset so a later row can
				// still set it.
				totalCount = StringUtil.toInt(row.getValue("total"),0);
			}
			// update the paging information
			if (moreRows && (rowOffset < maxRows || maxRows <= 0))
			{
				if(!StringUtil.isNullOrEmpty(row.getValue("offset")))
				{
					if(!StringUtil.equalsIgnoreCase(tableName, "DealPropertiesHistory") && !StringUtil.equalsIgnoreCase(tableName, "CompanyPropertiesHistory"))
					{
						// Example: rowOffset 100, no limit and offset "abc" writes rows@next
						// "100|abc".
						context.setOutput("rows@next", rowOffset + "|" + row.getValue("offset"));
					}
					else
					{
						// The history tables page by queuing "<url>|<offset>" on the page
						// provider, which fetchBatches reads back on the next page.
						pageProvider.addPage(settings.getValue("url") + "|" + row.getValue("offset"));
					}
				}
			}
			else
			{
				//we have already received pageSize number of rows
				if(totalCount > 0 && totalCount > rowOffset && (maxRows <= 0 || maxRows> rowOffset))
				{
					// Without a more-rows flag, the next offset is computed from the total.
					// Example: total 250, rowOffset 100, offset 0 and pageSize 100 give "100|100".
					// A non-numeric offset counts as 0.
					context.setOutput("rows@next", rowOffset + "|" + 
							(StringUtil.toInt(row.getValue("offset"), 0) + pageSize));
				}
			}
			//no offset since our limits are driven by dates
			if(StringUtil.equalsIgnoreCase(tableName, "Tasks") && (rowOffset == maxRows || rowOffset == HubspotEndpoints.getPageSize(selectType)))
			{
				// Tasks page by event date: the next page starts one past the last eventDate.
				// Example: eventDate 1000 with rowOffset 50 gives "50|1001|false".
				String tmpDate = (StringUtil.toLong(row.getValue("eventDate"),0L) + 1L) + "";
				context.setOutput("rows@next", rowOffset + "|" + tmpDate + "|" + false);
			}
			//let us not write dealIDs with improper rows
			if(StringUtil.equalsIgnoreCase(tableName, "DealPropertiesHistory") && StringUtil.equalsIgnoreCase(row.getValue("propertyname"), "DealID") && StringUtil.isNullOrEmpty(row.getValue("timestamp")))
			{
				// These rows are still counted in rowOffset and batchCount but are not output.
				return;
			}
			// Rows beyond the LIMIT are counted but not pushed.
			if (rowOffset <= maxRows || maxRows <= 0)
			{
				context.pushRow();
			}
	}

	/**
	 * Builds one output row from an EcommerceSettings row. The sync kind is the first of product,
	 * deal, contact and line item whose propertyname field is non-null, and the row's name, data
	 * type and target property are read from that kind's fields. Enabled and ImportOnInstall are
	 * always output; the other outputs only when non-empty.
	 */
	public static void applySyncSettings(MetadataRow row, ExecutionContext context) throws MetadataException
	{
		//vector
		Vector settingsValues = row.getValues();
		//table
		HashMap settingsHash = row.getFieldIndexes();
		
		// Values are read through the field index map, so each named field must exist in the row's
		// index map.
		String enabled = settingsValues.get((Integer)settingsHash.get("enabled")).toString();
		String importOnInstall = settingsValues.get((Integer)settingsHash.get("importoninstall")).toString();
		String propertyName = null, dataType = null, targetHubSpotProperty = null, settingType = null;
		//determine setting type
		if(row.getObject("productsyncsettings_properties_propertyname") != null)
		{
			settingType = "PRODUCT";
			propertyName = settingsValues.get((Integer)settingsHash.get("productsyncsettings_properties_propertyname")).toString();
			dataType = settingsValues.get((Integer)settingsHash.get("productsyncsettings_properties_datatype")).toString();
			targetHubSpotProperty = settingsValues.get((Integer)settingsHash.get("productsyncsettings_properties_targethubspotproperty")).toString();
		}
		else if(row.getObject("dealsyncsettings_properties_propertyname") != null)
		{
			settingType = "DEAL";
			propertyName = settingsValues.get((Integer)settingsHash.get("dealsyncsettings_properties_propertyname")).toString();
			dataType = settingsValues.get((Integer)settingsHash.get("dealsyncsettings_properties_datatype")).toString();
			targetHubSpotProperty = settingsValues.get((Integer)settingsHash.get("dealsyncsettings_properties_targethubspotproperty")).toString();
		}
		else if(row.getObject("contactsyncsettings_properties_propertyname") != null)
		{
			settingType = "CONTACT";
			propertyName = settingsValues.get((Integer)settingsHash.get("contactsyncsettings_properties_propertyname")).toString();
			dataType = settingsValues.get((Integer)settingsHash.get("contactsyncsettings_properties_datatype")).toString();
			targetHubSpotProperty = settingsValues.get((Integer)settingsHash.get("contactsyncsettings_properties_targethubspotproperty")).toString();
		}
		else if(row.getObject("lineitemsyncsettings_properties_propertyname") != null)
		{
			settingType = "LINE_ITEM";
			propertyName = settingsValues.get((Integer)settingsHash.get("lineitemsyncsettings_properties_propertyname")).toString();
			dataType = settingsValues.get((Integer)settingsHash.get("lineitemsyncsettings_properties_datatype")).toString();
			targetHubSpotProperty = settingsValues.get((Integer)settingsHash.get("lineitemsyncsettings_properties_targethubspotproperty")).toString();
		}
		
		if(!StringUtil.isNullOrEmpty(propertyName))
		{
			context.setOutput("PropertyName", propertyName);
		}
		if(!StringUtil.isNullOrEmpty(dataType))
		{
			context.setOutput("DataType", dataType);
		}
		if(!StringUtil.isNullOrEmpty(targetHubSpotProperty))
		{
			context.setOutput("TargetHubspotProperty", targetHubSpotProperty);
		}
		if(!StringUtil.isNullOrEmpty(settingType))
		{
			context.setOutput("SettingType", settingType);
		}
		if(!StringUtil.isNullOrEmpty(context.getInput("appid")))
		{
			context.setOutput("AppId", context.getInput("appid"));
		}
		context.setOutput("Enabled", enabled);
		context.setOutput("ImportOnInstall", importOnInstall);
		context.pushRow();
	}
	
	/**
	 * Rewrites the row's propertyname value in place, replacing a select name with its column name
	 * from propertyAliases. Example: with an alias firstname → FirstName, a row whose propertyname
	 * is "firstname" becomes "FirstName". Rows without that field, with an empty value or with no
	 * alias are left unchanged.
	 */
	public static void renameProperties(MetadataRow row, Hashtable<String, String> propertyAliases) throws MetadataException
	{
		String propertyName = "propertyname";
		HashMap map = row.getFieldIndexes();
		Vector values = row.getValues();
		
		if(map.containsKey(propertyName))
		{
			int propertyValuesIndex = (Integer) map.get(propertyName);
			String key = "";
			// Guards against an index past the end of the values and against an empty name before
			// the alias lookup.
			if(!(values.size() <= propertyValuesIndex) && !StringUtil.isNullOrEmpty((key = (String)values.get(propertyValuesIndex))) && propertyAliases.containsKey(key))
			{
				values.set(propertyValuesIndex, propertyAliases.get(key));
			}
		}
	}
	
	private void addListParams(String propertiesFile, String selectParameter) throws MetadataException
	{
		// adds every property of the comma separated list as a select parameter
		String[] propertyNames = StringUtil.split(StringUtil.loadText(propertiesFile), ',');
		for (String s : propertyNames)
		{
			settings.setValue("paramnames#", selectParameter);
			settings.setValue("paramvalues#", StringUtil.trim(s));
		}
	}
	
	/**
	 * Applies only to Contacts and ContactsInList. Non-aggregate queries send
	 * formSubmissionMode=none. Aggregate queries send the connection's FormSubmissionMode, or
	 * "newest" when that property is empty.
	 */
	public static void addFormSubmissionMode(String tableName, HubSpotConnection connection, MetadataRow settings, boolean isAggregate) throws MetadataException
	{
		if (tableName.equalsIgnoreCase("Contacts") || tableName.equalsIgnoreCase("ContactsInList"))
		{
			if (!isAggregate)
			{
				settings.setValue("paramnames#", "formSubmissionMode");
				settings.setValue("paramvalues#", "none");
			}
			else
			{
				String formSubmissionMode = connection.getProperty("FormSubmissionMode");
				if (StringUtil.isNullOrEmpty(formSubmissionMode))
				{
					formSubmissionMode = "newest";
				}
				settings.setValue("paramnames#", "formSubmissionMode");
				settings.setValue("paramvalues#", formSubmissionMode);
			}
		}
	}

	// splits the select parameters into batches limited by the url length and the property count
	private ArrayList<String> splitSelectParams(List<ColumnMetadata> cols, int maxUrlLength, int maxSelectCount, String selectParameter)
	{
		// return value
		ArrayList<String> result = new ArrayList<String>();
		// Accumulates "&<param>=<selectname>" pieces and starts a new batch when adding the next
		// piece would exceed maxUrlLength or when the piece count has passed maxSelectCount.
		// Example: with a limit of 40 and pieces of lengths 15, 19 and 18, the first two form one
		// batch (34 characters) and the third starts a second batch. An empty column list yields
		// an empty result.
		String property = "";
		StringBuilder currentBatch = new StringBuilder(baseParams);
		int propertyCount = 0;
		for (int i = 0; i < cols.size(); i++)
		{
			ColumnMetadata col = cols.get(i);
			property = "&" + selectParameter + "=" + col.getAttribute("other:selectname");
			if ((propertyCount > maxSelectCount) || (currentBatch + property).length() > maxUrlLength)
			{
				// get the result out
				result.add(currentBatch.toString());
				// create a new one
				currentBatch = new StringBuilder(baseParams);
				propertyCount=1;
			}
			currentBatch.append(property);
			propertyCount++;
		}
		// for the last batch
		if (currentBatch.length() > 0)
		{
			// The last batch is added only when it is non-empty.
			result.add(currentBatch.toString());
		}
		return result;
	}
	
	/**
	 * Works out the analytics breakdown and dimension from the table and the selected columns,
	 * registers them with AnalyticsRegistry, and fills the breakdown and granularity into the URL.
	 * It also adds sort parameters and defaults missing start or end dates. It throws when more
	 * than one dimension is selected or when no breakdown can be found.
	 */
	private String buildAnalyticsParams(CommandContext command, String url) throws MetadataException
	{
		String breakdown = "";
		int type = -1;
		MetadataResultSet properties = ParameterLookup.getColumnSet(context, tableName);
		int countAggregates = 0;
		int countDimensions = 0;
		for(QueryNode node: command.getStatement().getNodes())
		{
			//in case of aggregate
			if(node instanceof AggregateNode)
			{
				// The first aggregate node stops the scan, so dimension columns after it are not
				// counted.
				countAggregates=1;
				break;
			}
			//in case of dimension
			if(StringUtil.toBoolean(properties.getColumnAttribute(node.getName(), "other:isdimension"),false))
			{
				//count the number of dimensions
				if(countDimensions++ > 0)
				{
					// The post-increment makes the second dimension column throw, while the first
					// is accepted.
					throw new MetadataException("500","You have to specify only one dimension.");
				}
				this.dimensionName = node.getName();
				breakdown = properties.getColumnAttribute(node.getName(), "other:dimensionname");
			}
		}
		
		//granularity specific information
		String granularity = this.settings.getValue("granularity"); 
		// Granularity comes from the settings row and defaults to "total".
		if(StringUtil.isNullOrEmpty(granularity))
		{
			granularity = "total";
		}
		
		//get the breakdowns
		Hashtable urlParams = this.queryBuilder.getUrlParams();
		// Every translator URL parameter name is treated as a breakdown and passed to
		// AnalyticsRegistry.
		List<String> breakdowns = new ArrayList<String>();
		for(Enumeration e = urlParams.keys(); e.hasMoreElements();)
		{
			breakdowns.add(e.nextElement().toString());
		}
		//mark that we need to extract the breakdown attribute
		if(granularity.toLowerCase().startsWith("summarize/"))
		{
			// A "summarize/" granularity repeats over every child of the JSON root and pushes the
			// element name as "breakdown", which processRow outputs under dimensionName.
			this.settings.setValue("repeatelement", "/json/*");
			this.settings.setValue("pushrepeatelementname", "breakdown");
		}
		// get the type if it is an aggregate query and get the default value or if it is a breakdown query and retrieve the breakdown
		if(this.tableName.equalsIgnoreCase("AnalyticsContents") || this.tableName.equalsIgnoreCase("AnalyticsBreakdowns") )
		{
			// For both tables, a query without a dimension or with an aggregate falls back to a
			// fixed breakdown: totals for breakdowns, standard pages for contents.
			if(this.tableName.equalsIgnoreCase("AnalyticsBreakdowns"))
			{
				type = 1;
				if(countDimensions == 0 || countAggregates != 0)
				{
					breakdown = "totals";
					this.dimensionName = "Totals";
				}
			}
			else
			{
				type = 0;
				//normal select
				if(countDimensions == 0 || countAggregates != 0)
				{
					//default value
					breakdown = "standard-pages";
					this.dimensionName = "StandardPages";
				}
			}
		}
		else if(this.tableName.equalsIgnoreCase("AnalyticsSessions"))
		{
			// The remaining analytics tables have fixed breakdowns, whatever columns are selected.
			type = 2;
			breakdown = "sessions";
			this.dimensionName = "Sessions";
		}
		else if(this.tableName.equalsIgnoreCase("AnalyticsEventCompletions"))
		{
			type = 3;
			breakdown = "event-completions";
			this.dimensionName = "EventCompletions";
		}
		else if(this.tableName.equalsIgnoreCase("AnalyticsForms"))
		{
			type = 4;
			breakdown = "forms";
			this.dimensionName = "Forms";
		}
		else if(this.tableName.equalsIgnoreCase("AnalyticsSocialAssists"))
		{
			type = 5;
			breakdown = "social-assists";
			this.dimensionName = "SocialAssists";
		}
		// Any other analytics table with no dimension column selected ends here with an error.
		if(StringUtil.isNullOrEmpty(breakdown))
		{
			throw new MetadataException("500", "You have to specify the dimension.");
		}
	
		AnalyticsRegistry.initialize();
		int intervalIndex = AnalyticsRegistry.getIntervalIndex(granularity);
		AnalyticsRegistry.setBreakdown(type, breakdown);
		AnalyticsRegistry.setBreakdowns(type, intervalIndex, breakdowns);
		
		// fill the breakdown and the granularity into the url
		url = StringUtil.format(url, new String[] { 
			breakdown, granularity });
		
		// sort by clause
		SortList sorts = command.getStatement().getOrderBy();
		// Sorting is sent only for exactly one ORDER BY column. Its relative xpath with every '/'
		// removed becomes the sort field.
		if(sorts != null && sorts.size() == 1)
		{
			settings.setValue("paramnames#", "sort");
			SortClause sort = sorts.get(0);
			settings.setValue("paramvalues#", properties.getColumnAttribute(sort.getColumn(), "other:relativexpath").replace("/", ""));
			settings.setValue("paramnames#", "sortDir");
			settings.setValue("paramvalues#",  sort.getDirection() == SortDirection.Asc? "ASC" : "DESC");
		}

		//retrieve the urlparameters
		String startDate = (String) urlParams.get("startdate");
		// Missing dates are filled in relative to each other. A missing start is the end date (or
		// the current date when both are missing) shifted by -1, and a missing end is the start
		// shifted by 1. Both are sent as yyyyMMdd, and a supplied date is only parsed here, not
		// added as a parameter.
		String endDate = (String) urlParams.get("enddate");
		
		boolean isStartDateMissing = StringUtil.isNullOrEmpty(startDate);
		boolean isEndDateMissing = StringUtil.isNullOrEmpty(endDate);	
		
		DateValue dvstart = null;
		if(isStartDateMissing)
		{
			if(isEndDateMissing)
			{
				dvstart = new DateValue();
			}
			else
			{
				dvstart = DateValue.parse(endDate, false, true);
			}
			dvstart.shift(-1);
			String datestart;
			datestart = DateValue.parse(dvstart.toString(), false,true).format("yyyyMMdd");
			settings.setValue("paramnames#", "start");
			settings.setValue("paramvalues#", datestart);
		}
		else
		{
			dvstart = DateValue.parse(startDate, false, true);
		}
		if(isEndDateMissing)
		{
			DateValue dvend = DateValue.parse(dvstart.toString(),false,true);
			dvend.shift(1);
			String dateend;
			dateend = DateValue.parse(dvend.toString(),true,true).format("yyyyMMdd");
			settings.setValue("paramnames#", "end");
			settings.setValue("paramvalues#", dateend);
		}
		return url;
	}
	
	/**
	 * Splits the comma-separated "results" field and pushes one row per result id, each with the
	 * id as both results and ToObjectId plus the extra parameters.
	 */
	private void addResults(MetadataRow row) throws MetadataException
	{
		String results[] = StringUtil.tokenize(row.getValue("results"), ",");
		for (String result : results)
		{
			context.setOutput("results", result);
			context.setOutput("ToObjectId", result);
			addExtraParams();
			context.pushRow();
		}
	}
	
	/**
	 * Writes every extraParams entry as an output on the current row, so values such as listid or
	 * email from the WHERE clause appear on each returned row.
	 */
	private void addExtraParams() throws MetadataException
	{
		for (Enumeration en = extraParams.keys(); en.hasMoreElements();)
		{
			String key = (String) en.nextElement();
			context.setOutput(key, extraParams.get(key));
		}
	}
}
