package ValvaNix;

import java.sql.Types;
import java.util.Vector;

/**
 * Holds per-call state filled in by init and shared helpers for building HubSpot request JSON.
 */
public class PropertyJsonBuilder {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.fffzzz";
    public static final String DATE_FORMAT = "yyyyMMdd";

    protected Vector<MetadataRow> entries = new Vector<MetadataRow>();
    protected ExecutionContext context = null;
    protected MetadataRow settings = null;
    protected HubSpotConnection connection = null;
    protected CommandContext query;
    protected String tableName;
    protected String requestType;
    protected String requestUrl;
    protected String apiKey;

    // Shared parser instance, created on first use.
    protected static DateValue dateParser = null;

    /**
     * Common initialization from the given context.
     */
    protected void init(ExecutionContext ct) throws MetadataException {
        // init must run before the other instance methods, which read context, settings and
        // connection.
        context = ct;
        settings = ct.getSettings();

        // The cast throws ClassCastException if the attribute holds another type. A missing
        // attribute leaves connection null.
        connection = (HubSpotConnection) ct.getAttribute("connection");

        // The false flag is passed straight to mergeSettings. Its meaning is defined there.
        StringUtil.mergeSettings(ct.getInputSettings(), settings, false);
        StringUtil.setErrorPaths(settings, HubspotEndpoints.messagePaths,
                HubspotEndpoints.errorTypePaths, 
                HubspotEndpoints.errorTypePathsAlt, 
                HubspotEndpoints.rateLimitErrorTypes, 
                "EQUALS");

        query = (CommandContext) ct.getAttribute("query");
        // The table name comes from the query when there is one, otherwise from the "tablename"
        // setting.
        if(query != null && query.getTable() != null) {
        	tableName = query.getTable().getName();
        } else {
        	tableName = settings.getValue("tablename");
        }

        // This runs last so that the connection sees the settings after the input has been merged
        // in.
        ConnectionConfigurator.configure(connection, settings);
    }

    /**
     * Attempt to resolve the API Key property given the connection settings.
     * If neither an API Key nor an OAuth access token is set, an error is thrown.
     * 
     */
    public void resolveApiKey() throws MetadataException {
    	apiKey = connection.getProperty("APIKey");
    	if(!StringUtil.isEmpty(apiKey)) {
        	// Strip any curly apostrophes from the key.
        	apiKey = stripCurlyQuotes(apiKey);
    		// We have an API Key. Set the required setting name and value
    		// properties in our call and turn off the requireaccesstoken setting
    		// since it won't be needed.
    		settings.setValue("paramnames#", "hapikey");
    		// The "#" suffix on these names appears to append a query parameter named hapikey with
    		// the key as its value.
    		settings.setValue("paramvalues#", apiKey);
    		// Only the API-key branch changes requireaccesstoken; with OAuth the setting is left
    		// as it is.
    		settings.setValue("requireaccesstoken", "false");
    	} else {
            // Without an API key an OAuth token must be present. Here the token is only checked,
            // not placed into settings.
            String oauthAccessToken = connection.getProperty("oauthaccesstoken");
            // An empty token fails the same way a missing one does.
            if(StringUtil.isEmpty(oauthAccessToken)) {
            	// The array is empty because the message has no placeholders.
            	throw ErrorFactory.create("Error", "All queries against HubSpot must be authenticated. "+
            			"Please consult the help for information on how to authenticate to HubSpot.",
            			new Object[0]);
            }
    	}
    }

    /**
     * Verify that the given input parameter has a value set.
     *
     * @param name The name of the input parameter to check.
     * 
     * @throws MetadataException Thrown if the parameter value has not been set.
     */
    public void requireValue(String name) throws MetadataException {
        // An empty input counts as not set.
        if (StringUtil.isEmpty(context.getInput(name))) {
            // Please specify a value for {0}.
            throw ErrorFactory.create("500", "Please specify a value for {0}.",
                    new Object[] { name });
        }
    }

    /**
     * Converts a numeric timestamp to milliseconds since
     * January 1, 1970 at midnight GMT.
     *
     * @param timestamp The timestamp to be normalized, in seconds or milliseconds.
     *
     * @return The normalized timestamp in long format, or null if the value is
     *         empty, not numeric or zero.
     */
    protected String normalizeTimestamp(String timestamp) {
        String longTimestamp = null;
        // isNumeric is checked before parseLong. Any text it accepts that parseLong rejects, such
        // as one past the long range, throws NumberFormatException.
        if (!StringUtil.isEmpty(timestamp) && StringUtil.isNumeric(timestamp) &&
             (!timestamp.equals("0"))) {
            long longValue = Long.parseLong(timestamp);
            // Values below 10^10 are taken to be seconds, because 10^10 seconds is in the year
            // 2286. For example, 1600000000 becomes 1600000000000, while 1600000000000 is left as
            // is. Negative values are also multiplied.
            if (longValue < 10000000000L) {
                // This number must be in seconds instead of msecs,
                // so convert it to msecs
                longValue *= 1000;
            }
            // The result is decimal text. "00" passes the "0" test and gives "0".
            longTimestamp = "" + longValue;
        }

        return longTimestamp;
    }

    /**
     * Build a properties structure in JSON format based on the input parameters.
     * Except for tickets, the properties are enclosed in an object with a
     * 'properties' member; deals may also get an 'associations' member.
     * 
     * @param oType The name of the HubSpot object being updated.
     * @param nameKey The JSON key used for each property name.
     * @param valueKey The JSON key used for each property value.
     * @return The properties portion of the message, in JSON format.
     * @throws MetadataException
     *             Thrown if a problem occurs building the list of properties.
     * 
     */
    protected String buildPropertiesJson(String oType, String nameKey, String valueKey)
    		throws MetadataException {
        StringBuilder json = new StringBuilder();

        // Tickets have no enclosing object, so the result is just the bare array.
        if(!StringUtil.equalsIgnoreCase(oType, "tickets")) {
        	/*
	      Example:
	      {
	        "properties": [
	          {
	            "name": "",
	            "value": ""
	          }
	        ]
	      }
        	 */
        	json.append("{\r\n  ");
        }

        // Unlike the tickets test, this calls oType.equalsIgnoreCase, so a null oType throws
        // NullPointerException here. "deals" in any case matches.
        if (oType.equalsIgnoreCase("Deals")) {
        	// Process any associations.
        	String avids = context.getInput("AssociatedVids");
        	String acids = context.getInput("AssociatedCompanyIds");
        	String adids = context.getInput("AssociatedDealIds");
        	if(!StringUtil.isEmpty(avids) || !StringUtil.isEmpty(acids) || !StringUtil.isEmpty(adids)) {
            	// addComma keeps a comma between association members whichever of the three are
            	// present. For example, with only company and deal IDs it gives one comma between
            	// those two.
            	boolean addComma = false;
        		json.append("\"associations\": {");
        		if(!StringUtil.isEmpty(avids)) {
        			addComma = true;
        			// IDs are put inside the brackets as given, so each input must already be
        			// comma-separated JSON values; "1,2" gives [1,2].
        			json.append("\r\n    \"associatedVids\": "+
        				"["+avids+"]");
        		}
        		if(!StringUtil.isEmpty(acids)) {
        			if(addComma) {
        				json.append(",");
        			}
        			addComma = true;
        			json.append("\r\n    \"associatedCompanyIds\": "+
    					"["+acids+"]");
        		}
        		if(!StringUtil.isEmpty(adids)) {
        			if(addComma) {
        				json.append(",");
        			}
        			// addComma is not set after this member because it is always the last one.
        			json.append("\r\n    \"associatedDealIds\": "+
    					"["+adids+"]");
        		}
        		// The trailing comma here relies on the properties array always being appended
        		// after it.
        		json.append("\r\n  },\r\n");
        	}
        }
        // The array name is included, so for non-tickets this gives "properties": [...] inside the
        // braces.
        json.append(buildPropertyArray(oType, nameKey, valueKey, true));

        if(!StringUtil.equalsIgnoreCase(oType, "tickets")) {
        	// Closes the brace opened above. Both use the same tickets test, so they always pair.
        	json.append("\r\n}");
        }
        return json.toString();
    }
    
    /**
     * Builds a JSON-format property array.
     *  
     * @param oType The object type (determines which method to call to get the params).
     * @return A JSON-format array of properties (or an empty array if no properties);
     */
    protected String buildPropertyArray(String oType, String nameKey, String valueKey, Boolean includeArrayName)
    		throws MetadataException {
    	StringBuffer json = new StringBuffer();
    	
        // Name the array "properties" unless the object is a ticket.
        if(includeArrayName && !StringUtil.equalsIgnoreCase(oType, "tickets")) {
        	json.append("  \"properties\":");
        }
        json.append(" [\r\n");

        // The columns come from the object type, so oType must name a table the connection knows.
        ColumnMetadata[] cols = ParameterLookup.getColumns(context, oType);
        for (int i = 0; i < cols.length; i++) {
            String paraName = cols[i].getName();
            String propName = cols[i].getAttribute("other:selectname");
            int type = cols[i].getType();
            // A column is sent only if it has a value, is writable and has a selectname that maps
            // to the HubSpot property.
            if ((context.getInput(paraName) != null) && !cols[i].isReadOnly()
                    && !StringUtil.isEmpty(propName)) {
                String value = context.getInput(paraName);

                boolean isAggr = StringUtil.toBoolean(cols[i]
                        .getAttribute("other:isaggregate"), false);
                boolean isCsv = StringUtil.toBoolean(cols[i]
                        .getAttribute("other:iscsv"), false);
                int category = ParameterLookup
                        .getCategory((isAggr || isCsv ? "aggregate" : ColumnMetadataFactory
                                .getTypeName(type)), DataCategory.DEFAULT);
                // Formatting runs before option translation, so options are matched against the
                // formatted text, for example a boolean already turned to true/false.
                value = formatValue(value, type, isAggr, isCsv);
                String optVals = cols[i].getAttribute("other:optionvalues");
                if (!StringUtil.isEmpty(optVals)) {
                    // With false, a match on the part before ':' is replaced by the part after it.
                    value = translateOptionValue(value, cols[i], false);
                }
                // Aggregate values are inserted as raw JSON and are not quoted. CSV values are
                // wrapped in brackets by formatValue and are not quoted either.
                if (category == DataCategory.STRING && !isAggr) {
                    value = StringUtil.quote(value);
                }
                // A comma is added only when the previous entry closed with '}'. The header "
                // [\r\n" does not end in '}', so the first entry gets none.
                if (json.length() > 0 && json.lastIndexOf("}") == json.length()-1) {
                    json.append(",\r\n");
                }
                json.append("    {\r\n");
                // propName is quoted but nameKey is not, so nameKey must need no escaping.
                json.append("      \"" + nameKey + "\": "
                        + StringUtil.quote(propName) + ",\r\n");
                // An empty value is written as "" so that the JSON stays valid.
                json.append("      \"" + valueKey + "\": "
                        + (value.equals("") ? "\"\"" : value) + "\r\n");
                json.append("    }");
            }
        }
        // With no sendable columns, only the header and this bracket remain: an empty array.
        json.append("\r\n  ]");
    	return  json.toString();
    }

    /**
     * Translate an option value into a corresponding select name that matches
     * the label. 
     * 
     * @param value The option value sent for a corresponding label.
     * @param cm The ColumnMetadata itself.
     * @param reverseTrans reverse the meaning of from and to
     * 
     * @return The corresponding option label value, if the label exists in the optionvalues,
     *         Otherwise, the original value passed in.
     */
    public String translateOptionValue(String value, ColumnMetadata cm,
    		Boolean reverseTrans) throws MetadataException {

        // UseDropdownLabels defaults to true when unset. With false the value comes back
        // untranslated.
        Boolean useLabels = StringUtil.toBoolean(
                settings.getValue("UseDropdownLabels"), true);
        if (useLabels) {
        	String optVals = cm.getAttribute("other:optionvalues");
            // A quick substring check is done before splitting. Entries have the form "from:to",
            // and the first exact match wins.
            if (optVals.contains(value)) {
            	// Entries split on ',' and then ':'. An entry with an extra ':' gives more than
            	// two parts and is skipped.
            	String[] optValArray = StringUtil.split(optVals,
                        ",");
            	for(String optValEntry : optValArray) {
                	String[] vals = StringUtil.split(optValEntry, ":");
                	// This should always be true
                	if(vals.length == 2) {
                		// With true the mapping is reversed: a match on the part after ':' gives
                		// the part before it.
                		if(reverseTrans) {
                			if(vals[1].equals(value)) {
                				value = vals[0];
                				break;
                			}
                		} else {
                    		if(vals[0].equals(value)) {
                    			value = vals[1];
                    			break;
                    		}
                		}
                	}
            	}
            }
        }
        return value;
    }
    
    protected String buildVidsJson() throws MetadataException {
        StringBuffer json = new StringBuffer();
        
        // The output is a single vids array that holds the vid input as its contents.
        json.append("{\r\n  \"vids\": [\r\n");
        // The vid parameter is inserted unquoted, so it must already be a valid JSON number or
        // list.
        json.append("    " + context.getInput("vid"));
        json.append("\r\n  ]\r\n}");
        
        return json.toString();
    }

    /**
     * Builds a list of JsonPath entries based on the input parameters.
     *  
     * @param oType The name of the HubSpot object (e.g. "Contacts")
     * @return A JSON-format array of JsonPath entries.
     * 
     * @throws MetadataException Thrown if any problem occurs building the json paths.
     */
    protected String buildJsonPaths(String oType) throws MetadataException {
        JsonPathBuilder jsonPaths = new JsonPathBuilder();
        
        ColumnMetadata[] cms = ParameterLookup.getColumns(context, oType);
        for (int i = 0; i < cms.length; i++) {
            String paraName = cms[i].getName();
            // Unlike buildPropertyArray, an empty input is skipped here, and no selectname is
            // needed.
            if (!cms[i].isReadOnly() && !StringUtil.isEmpty(context.getInput(paraName))) {
                String jsonPath = cms[i].getAttribute("other:relativexpath");
                int type = cms[i].getType();
                boolean isAggr = StringUtil.toBoolean(cms[i].getAttribute(
                        "other:isaggregate"), false);
                boolean isCsv = StringUtil.toBoolean(cms[i].getAttribute(
                        "other:iscsv"), false);
                String catTypeName = (isAggr || isCsv ? "aggregate" : ColumnMetadataFactory
                        .getTypeName(type));
    
                String value = context.getInput(paraName);
                
                int category = ParameterLookup.getCategory(catTypeName, DataCategory.DEFAULT);
    
                // There is no option translation or quoting here; the category passed to add
                // carries the type instead.
                value = formatValue(value, type, isAggr, isCsv);

                // The literal string "null" is dropped, but a real null value is still added.
                if(value == null || !value.equals("null")) {
                    // Build the JSON path.
                    jsonPaths.add("/json" + jsonPath, value, category);
                }
            }
        }
        
        return jsonPaths.toString();
    }
    
    /**
     * Formats a parameter value.
     *  
     * @param value The raw value of the parameter.
     * @param type The data type of the parameter.
     * @param isAggr Is the parameter aggregated?
     * @param isCsv Is the parameter meant to be a CSV array.
     * @return The formatted value, suitable for inclusion in a JSON path entry.
     * 
     * @throws MetadataException Thrown if any problem occurs formatting the parameter
     *         value.
     */
    protected String formatValue(String value, int type, boolean isAggr, boolean isCsv)
    		throws MetadataException {
        // Aggregate values are passed through untouched.
        if(!isAggr) {
            // "a,b" gives "[a,b]". An empty CSV value gets no brackets and goes on to the type
            // checks below.
            if(isCsv && !StringUtil.isEmpty(value)) {
                value = "[" + value + "]";
            } else
            // Date and time types are sent as epoch milliseconds.
            if(type == Types.TIMESTAMP) {
                value = "" + parseTimestamp(value, false);
            } else
            if(type == Types.DATE) {
                value = ""+parseTimestamp(value, true);
            } else {
                value = ParameterLookup.convertValue(value, type, "word");
            }
        }
        
        return value;
    }
    
    /**
     * Translate a database compatible name to the HubSpot name. For example,
     * "first_name" to "FirstName"
     *  
     * @param name The database compatible name.
     * @return The corresponding HubSpot name. If no mapping is needed, the name is returned
     *         intact.
     */
    protected String toCamelCase(String name) throws MetadataException {
    	// ':' and '-' count as '_', so "deal-stage" becomes "DealStage".
    	String hsName = name.replace(":", "_").replace("-", "_");
    	// Names with no separator, or whose only separator is at index 0, come back unchanged. For
    	// example, "first_name" becomes "FirstName".
    	if(hsName.indexOf("_") > 0) {
        	String[] segments = StringUtil.split(hsName, "_");
        	hsName = "";
        	for (int i=0;i<segments.length;i++) {
        		if (!StringUtil.isEmpty(segments[i])) {
        			// Only the first letter is upper-cased and the rest keep their case. Empty
        			// segments from doubled separators are dropped, so "a__b" gives "AB".
        			hsName += segments[i].substring(0, 1).toUpperCase() + segments[i].substring(1);
        		}
        	}
    	}
    	return hsName;
    }        

	// Given a string which may or may not contain a curly quote
	// return the string without it.
	
	public static String stripCurlyQuotes(String arg) {
		// Only U+2019 is removed. Other quote characters are kept.
		if (arg.contains("\u2019")) {
			arg = StringUtil.replaceAll(arg, "\u2019", "");
		}
		return arg;
	}

	/**
     * Converts a timestamp string into an equivalent long value
     * (milliseconds since January 1, 1970 at midnight GMT).
     * When parsing a date only, a zone offset starting at position 23 is dropped.
     *
     * @param timestamp The timestamp to be converted, in the format
     *          [yyyy-MM-dd]T[HH:mm:ss.SSSZ].
     * @param dateOnly True if the value should be parsed
     *          as a DATE (the time of day dropped) and false if it should be parsed as a DATETIME.
     * 
     * @return The converted timestamp.
     * 
     * @throws MetadataException Thrown if a problem occurs converting the timestamp.
     */
    public static long parseTimestamp(String timestamp, boolean dateOnly) 
    		throws MetadataException {
    	if(dateParser == null) {
    		dateParser = new DateValue();
    	}
    	
    	// Position 23 follows "yyyy-MM-ddTHH:mm:ss.SSS", so "2020-01-02T03:04:05.678+05:00"
    	// becomes "2020-01-02T03:04:05.678" and the offset is ignored.
    	if(dateOnly && timestamp.length() > 23 && 
    			(timestamp.charAt(23) == '-' || timestamp.charAt(23) == '+')) {
    		// Only a '+' or '-' exactly at index 23 is cut. A 'Z' suffix, or an offset after a
    		// shorter fraction, is left in.
    		timestamp = timestamp.substring(0, 23);
    	}
    	DateValue dv = dateParser.parse(timestamp, dateOnly, true);

    	return dv.getTime();
    }
}
