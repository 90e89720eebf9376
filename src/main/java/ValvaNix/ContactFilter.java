/*
 * Decides how queries are run. execute translates the incoming command, with the table's property
 * metadata, into a query helper and then hands off to the parent. The overrides then consult that
 * helper and the stored request, so execute must run first. isValid records in accepted whether
 * the helper supports the query, and isPageable reuses that flag.
 */
package ValvaNix;

import java.util.List;

public class ContactFilter extends QueryProcessor {

	private HubspotQueryTranslator queryHelper; //查询助手
	private MetadataCommand request;

	/**
	 * Shared between isValid and isPageable; it stays true if isValid is never called.
	 */
	private Boolean accepted = true; //是否通过验证, 默认通过
	private MetadataResultSet propertyMap; //表的属性元数据
	
	@Override
	protected ResultCursor execute(MetadataCommand request) {
		try {

			this.request = request;
			this.queryHelper = new HubspotQueryTranslator(); //初始化查询助手,此时查询还是空的
			
			// Any failure here or in translation is swallowed, so the parent still runs, possibly
			// with a helper lacking properties or a translated query.
			this.propertyMap = ParameterLookup.lookup(connectionProperties,this.request.getTableName());
			
			queryHelper.setProperties(this.propertyMap);
			
			queryHelper.translate(this.request); //设置查询命令
		} catch (Exception ignored) {}

		//调用父类实现
		return super.execute(request);	
	}
	
	
	//通过验证则返回true
	@Override
	protected boolean isValid(ParameterValue v){
		try {
			accepted = queryHelper.isSupported(); //调用查询助手的验证方法 验证是否是支持的查询类型
		} catch (Exception ignore) {
			accepted = false;
		}
		return accepted;
	}
	
	@Override
	protected boolean isPageable(ParameterValue v)
	{	
		//向查询助手中设置命令
		if (request.getOrderBy() == null) {
			// Translates again only when there is no ORDER BY; a failure leaves the earlier
			// translation in place.
			try {
				queryHelper.translate(request);
			} catch (MetadataException ignore) {}
		}

		HubspotEndpoints.HubspotOperation op = queryHelper.getQueryType(); //获取操作类型
		
		Boolean useParallel = false;  //是否使用并行,默认不用并行
		
		// Property-history operations are never pageable and go straight to false.
		if(op != HubspotEndpoints.HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY 
			&& op != HubspotEndpoints.HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY){

			if(HubspotSelect.isEmailCampaignQuery(op, queryHelper.getQueryString(), request)){
				useParallel = true;
			}else{
				String contactPropFile = connectionProperties.getProperty("ContactPropertiesFile");
				String dealPropFile = connectionProperties.getProperty("DealPropertiesFile");
				String companyPropFile = connectionProperties.getProperty("CompanyPropertiesFile");
				
				// The size check applies only when no property files are configured and the
				// operation is one of the listed selects.
				if (StringUtil.isNullOrEmpty(contactPropFile) && StringUtil.isNullOrEmpty(dealPropFile) && StringUtil.isNullOrEmpty(companyPropFile) &&
				    (op == HubspotEndpoints.HubspotOperation.SELECT_ALL_CONTACTS ||
				     op == HubspotEndpoints.HubspotOperation.RECENT_CONTACTS ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_IDS || 
				     op == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_EMAILS ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_USERTOKENS ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_LIST ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_ALL_DEALS ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_ALL_COMPANIES ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_PRODUCTS ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_PRODUCT_BY_ID ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_CONTACTS_IN_COMPANY ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_CONTACT_PROPERTIES_HISTORY ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_DEAL_PROPERTIES_HISTORY ||
				     op == HubspotEndpoints.HubspotOperation.SELECT_ALL_TICKETS)) {
					
					// Build the property list to measure its length
					StringBuilder sb = new StringBuilder();
					List<ColumnMetadata> columns = queryHelper.getColumns();
					
					for (ColumnMetadata column : columns) {
						if (!StringUtil.isNullOrEmpty(column.getAttribute("other:selectname"))) {
							sb.append("&property=" + column.getAttribute("other:selectname"));
						}
					}
		
					// Example: 300 columns, or property text longer than 7500 characters, is too
					// large for one request, but parallel fetching is flagged only with ORDER BY
					// or GROUP BY.
					if (sb.length() > 7500 || columns.size() > 250) {
						if (request.getOrderBy() != null || request.getGroupBy().size() > 0) {
							// too many properties for a single request
							useParallel = true;
						}
					}
					
				}
			}
			
			// Example: a parallel query with LIMIT 10 and ORDER BY returns false; with no limit,
			// or with no ordering or grouping, accepted is returned.
			if (useParallel && request.getLimit() > 0) {
				if (request.getOrderBy() != null || request.getGroupBy().size() > 0) {
					return false;
				}
			}
			
			return accepted;
		}
			
		return false;
	}
	
	@Override
	protected boolean supportsColumn(PropertyReference ce) {
		try {
			// Applies only to tables whose name starts with analytics, case-insensitively, with
			// exactly one GROUP BY and no joins; any exception falls back to the parent's
			// decision.
			if(request.getGroupBy().size() == 1 && request.getJoins().size() == 0 && StringUtil.startsWith(request.getTableName(), "analytics", true)){
				String partialName = ce.getName();
				boolean hasMatch = false;
				
				for (QueryNode dim : request.getNodes()) {
					if(StringUtil.matches(dim.getName(), partialName)){
						hasMatch = true;
					}
				}
				
				String granularity = queryHelper.getUrlParams().get("granularity");
				// Supported only if the name matches some node, the granularity is empty or not a
				// summarize/ value, and the column is neither a pseudo-column nor a dimension.
				return hasMatch && (StringUtil.isNullOrEmpty(granularity) || !StringUtil.startsWith(granularity, "summarize/", true)) && 
						!StringUtil.toBoolean(propertyMap.getColumnAttribute(ce.getName(), "ISPSEUDOCOLUMN"), false) &&
						!StringUtil.toBoolean(propertyMap.getColumnAttribute(ce.getName(), "other:isdimension"), false);
			}
		} catch(Exception e) { }
		
		return super.supportsColumn(ce);
	}
	
	
}
