/*
 * Serves the virtual sys_* metadata tables of a connection. getTableData picks a fixed column
 * layout by table name. executeQuery reads filter values from the SELECT's WHERE clause,
 * dispatches on the table name to a row builder, and wraps the resulting MetadataRow list in a
 * MetadataQueryResult. Column layouts are built lazily, once per process, into static lists under
 * one shared lock, with optional extra columns taken from the Customized* provider settings.
 * executeQuery first stores the schema, table, column and procedure filter text in instance
 * fields. The row builders it then calls read those fields and apply the raw text as list filters
 * when it was not passed down as a plain name.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * One instance wraps one connection. The column layouts and custom column lists it builds are
 * static, so every instance shares them.
 */
public class HubSpotMetadataProvider extends AbstractMetadataProvider {
    /**
     * Stays null if the constructor or setConnection receives any other ProviderConnection type.
     * The row builders call it directly, so they need a HubSpotConnection to have been supplied.
     */
    private HubSpotConnection _connection;

    /**
     * Taken from the connection once, in the constructor. getColumnRows asks it for a type name
     * first and falls back to TypeNames when it is null or gives an empty name.
     */
    private DataTypeMapper dataTypeMapper;

    /**
     * The one monitor for every lazy column-list builder below, so two threads asking for the same
     * sys table build its static list only once.
     */
    private static Object lock = new Object();

    // catalog columns
    private static List<ColumnMetadata> catalogColumns;
    // schema columns
    private static List<ColumnMetadata> schemaColumns;
    // tablesviews columns
    private static List<ColumnMetadata> tablesViewsColumns;
    // tables columns
    private static List<ColumnMetadata> tableColumns;
    // views columns
    private static List<ColumnMetadata> viewColumns;
    // sys_tablecolumns columns
    private static List<ColumnMetadata> tableColumnsMetadata;
    // sys_viewcolumns columns
    private static List<ColumnMetadata> viewColumnsMetadata;
    // procedure columns
    private static List<ColumnMetadata> procedureColumns;
    // procedure parameter columns
    private static List<ColumnMetadata> procedureParameterColumns;
    // key column columns
    private static List<ColumnMetadata> keyColumnColumns;
    // foreignKey columns
    private static List<ColumnMetadata> foreignKeyColumns;
    // connection properties columns
    private static List<ColumnMetadata> connectionPropColumns;
    // sql info columns
    private static List<ColumnMetadata> sqlInfoColumns;
    // query stats columns
    private static List<ColumnMetadata> queryStatsColumns;
    // sys sync status columns
    private static List<ColumnMetadata> syncStatusColumns;
    // identity columns
    private static List<ColumnMetadata> identityColumns;
    // index columns
    private static List<ColumnMetadata> indexColumns;
    // options columns
    private static List<ColumnMetadata> optionColumns;
    // sys information columns
    private static List<ColumnMetadata> informationColumns;

    /**
     * Maps each lowercased sys_tablesviews column name to its position. getTablesViewsTable builds
     * it, and getTablesViewsRows hands it to MetadataRowFactory.create, so that table's column
     * list must be built before rows are made.
     */
    private static HashMap columnIndexMap;

    // for the customizable SysTables/Views/TableColumns/ViewColumns tables
    private static List<CustomColumn> customTableColumns, customViewColumns, customTables, customViews, customTablesViews, customCatalogs;

    /**
     * Column-list modes for getColumnRows and getKeyColumnRows. getColumnRows treats any value of
     * 2 or more as a key-column request, so ALL_COLUMNS, KEY_COLUMNS and FOREIGN_KEY_COLUMNS all
     * read getKeyColumns there, while PLAIN_COLUMNS reads getColumns.
     */
    private static final int PLAIN_COLUMNS = 1;
    private static final int ALL_COLUMNS = 2;
    private static final int KEY_COLUMNS = 3;
    private static final int FOREIGN_KEY_COLUMNS = 4;
    /**
     * Foreign-key directions for getForeignKeyRows. Imports are the fallback there, and only
     * EXPORTED_KEYS takes the export branch.
     */
    private static final int IMPORTED_KEYS = 5;
    private static final int EXPORTED_KEYS = 6;

    private static String FK_NAME_FORMAT = "FK_{0}_{1}_REF_{2}_{3}";

    /**
     * Per-query filter state. executeQuery overwrites these on each call and the row builders it
     * invokes read them back. procedureFilter is refreshed only by the two procedure branches, so
     * other tables leave whatever the last procedure query stored.
     */
    private String schemaFilter;
    private String tableFilter;
    private String columnFilter;
    private String procedureFilter;

    /**
     * Passes null as the second base argument. When connection is not a HubSpotConnection, both
     * _connection and dataTypeMapper stay null.
     */
    public HubSpotMetadataProvider(ProviderConnection connection) {
        super(connection, null);

        if (connection instanceof HubSpotConnection) {
            _connection = (HubSpotConnection)connection;

            // Read only here. setConnection later swaps the connection but leaves this mapper as
            // it was.
            dataTypeMapper = _connection.getDataTypeMapper();
        }
    }

    @Override
    public void setConnection(ProviderConnection connection)
    {
        // Any other connection type is ignored and the previous _connection is kept.
        if (connection instanceof HubSpotConnection) {
            _connection = (HubSpotConnection)connection;
        }
    }

    /**
     * Each call returns a fresh ResultCursor over the request; no metadata lookup happens here.
     */
    @Override
    public ResultCursor createStatement(QueryRequest request) throws Exception {
        return new ResultCursor(request);
    }

    @Override
    public ProviderConnection getConnection() {
        return _connection;
    }

    /**
     * Delegates to the JDBC metadata of the wrapped connection, so _connection must be set.
     */
    @Override
    public java.sql.DatabaseMetaData getConnectionInfo() {
        return _connection.getMetaData();
    }

    /**
     * The table name alone picks the column layout. sys_connection_props and
     * sys_connection_properties share one layout, and any unknown name raises a MetadataException
     * that names the table.
     */
    @Override
    public ColumnMetadata[] getTableData(String catalog, String schema, String table) throws Exception {
        MetadataResultSet result;

        if (StringUtil.isEqual("sys_catalogs", table))
            result = getCatalogsTable();
        else if (StringUtil.isEqual("sys_schemas", table))
            result = getSchemasTable();
        else if (StringUtil.isEqual("sys_tables", table))
            result = getTablesTable();
        else if (StringUtil.isEqual("sys_views", table))
            result = getViewsTable();
        else if (StringUtil.isEqual("sys_tablesviews", table))
            result = getTablesViewsTable();
        else if (StringUtil.isEqual("sys_tablecolumns", table))
            result = getTableColumnsTable();
        else if (StringUtil.isEqual("sys_viewcolumns", table))
            result = getViewColumnsTable();
        else if (StringUtil.isEqual("sys_procedures", table))
            result = getProceduresTable();
        else if (StringUtil.isEqual("sys_procedureparameters", table))
            result = getProcedureParametersTable();
        else if (StringUtil.isEqual("sys_keycolumns", table))
            result = getKeyColumnsTable();
        else if (StringUtil.isEqual("sys_foreignkeys", table))
            result = getForeignKeysTable();
        else if (StringUtil.isEqual("sys_connection_props", table)
                || StringUtil.isEqual("sys_connection_properties", table))
            result = getConnectionPropsTable();
        else if (StringUtil.isEqual("sys_sqlinfo", table))
            result = getSqlInfoTable();
        else if (StringUtil.isEqual("sys_querystats", table))
            result = getQueryStatsTable();
        else if (StringUtil.isEqual("sys_syncstatus", table))
            result = getSyncStatusTable();
        else if (StringUtil.isEqual("sys_identity", table))
            result = getIdentityTable();
        else if (StringUtil.isEqual("sys_indexes", table))
            result = getIndexesTable();
        else if (StringUtil.isEqual("sys_options", table))
            result = getOptionsTable();
        else if (StringUtil.isEqual("sys_information", table))
            result = getInformationTable();
        else
            throw new MetadataException("", StringUtil.format("The table [{0}] does not exist.", new Object[] { table }));

        // executeQuery uses this column array to seed the filter's temporary table.
        return result.getColumns();
    }

    /**
     * Runs a SELECT against one sys table. It resolves the FROM table's columns and filter, then
     * reads WHERE values by column name and hands them to the matching row builder. A request
     * without a parsed statement is rejected with code 400. An empty-result flag returns a result
     * with no rows that still carries the command.
     */
    @Override
    public MetadataCursor executeQuery(QueryRequest request, ColumnList columns, int additionalOptions) throws Exception {
        CommandContext ctx = request.getContext();
        MetadataCommand command;
        List rows = null;
        // The null check comes before any lookup, so everything after it can use the statement
        // freely.
        if (ctx.getStatement() == null) {
            throw ErrorFactory.create("400", "Only SELECT queries can be executed on metadata tables.");
        }

        command = ctx.getStatement();

        TableName fromTable = command.getTable();
        Hashtable tempTables = new Hashtable();
        // Only a FROM table with a non-empty name gets a column layout and a filter. Dispatch
        // further down still runs on the command's own table name either way.
        if (fromTable != null && !StringUtil.isEmpty(fromTable.getName())) {
            ColumnMetadata[] cols = getTableData(fromTable.getCatalog(), fromTable.getSchema(), fromTable.getName());

            // Registers the layout under the lowercased command table name for
            // MetadataFilter.apply. With an empty name the map stays empty.
            if (!StringUtil.isEmpty(command.getTableName())) {
                tempTables.put(command.getTableName().toLowerCase(), new MetadataResultSet(cols));
            }

            MetadataFilter filter = new MetadataFilter(_connection);

            filter.apply(ctx, tempTables);
            // The filter has just been applied to the context with the temp tables. It is now
            // attached to the command together with the FROM table's catalog, schema and name.
            command.setFilter(new MetadataFilterCommand(_connection, filter, fromTable.getCatalog(), fromTable.getSchema(), fromTable.getName(), tempTables));
        }

        // This check comes after the filter is attached, so an empty-result request still gets a
        // command that knows its columns and filter, yet makes no backend call.
        if (QueryFlags.isEmptyResult(additionalOptions)) {
            return new MetadataQueryResult(new ArrayList(), command, _connection, null);
        }

        String catalog = null;
        String schema = null;
        String table = null;
        String procedureName = null;
        String column = null;
        String procedureType = null;

        String qsConnectionId = null;
        String qsId = null;

        boolean onlyPseudoColumns = false;

        StringBuilder tempString = new StringBuilder();

        // IsPseudoColumn defaults to false when absent, which keeps the normal column set.
        onlyPseudoColumns = StringUtil.toBoolean(this.getParameterValue(command, "IsPseudoColumn", columns), false);

        catalog = this.getParameterValue(command, "CatalogName", columns);

        // These three lookups use onlyExactMatch true, and the raw text is kept in the fields for
        // the row builders. A null result falls back to the looser getParameterValue lookup below.
        schemaFilter = this.resolveColumnValue(command, "SchemaName", columns, true);
        tableFilter = this.resolveColumnValue(command, "TableName", columns, true);
        columnFilter = this.resolveColumnValue(command, "ColumnName", columns, true);

        // For an exact filter, unquoteInto decides how the value is used. If it reports true, the
        // name passed to the connection is null and the builders filter on the raw text instead.
        // If it reports false, the unquoted text left in tempString becomes the name.
        if (schemaFilter == null)
            schema = this.getParameterValue(command, "SchemaName", columns);
        else
            schema = StringUtil.unquoteInto(schemaFilter, tempString) ? null : tempString.toString();

        if (tableFilter == null)
            table = this.getParameterValue(command, "TableName", columns);
        else
            table = StringUtil.unquoteInto(tableFilter, tempString) ? null : tempString.toString();

        if (columnFilter == null)
            column = this.getParameterValue(command, "ColumnName", columns);
        else
            column = StringUtil.unquoteInto(columnFilter, tempString) ? null : tempString.toString();

        // The WHERE clause's limit value gates all row fetching below.
        ValueHolder limitValue = command.getWhere() == null ? null : command.getWhere().getLimit();

        // Rows are fetched when there is no WHERE clause, or when its limit value is present and
        // not equal to Boolean false. In every other case rows stays null and an empty list is
        // returned; for example, a WHERE whose getLimit() is null skips every builder.
        if (command.getWhere() == null || limitValue != null && !limitValue.equals(Boolean.valueOf(false))) {
            // Dispatch is on the command's own table name, and an unmatched name leaves rows null.
            // sys_tables collects every TableType value through getParameterValues. The two column
            // tables pass KEY_COLUMNS when IsKey is true and PLAIN_COLUMNS otherwise, and differ
            // only in their custom column lists.
            if (StringUtil.isEqual("sys_catalogs", command.getTableName())) {
                // customCatalogs is filled only once getCatalogsTable has run. Before that it is
                // null and the rows carry CatalogName alone.
                rows = getCatalogRows(customCatalogs);
            }
            else if (StringUtil.isEqual("sys_schemas", command.getTableName()))
                rows = getSchemaRows(catalog);
            else if (StringUtil.isEqual("sys_tables", command.getTableName()))
                rows = getTableRows(catalog, schema, table, this.getParameterValues(command, "TableType", columns), customTables);
            else if (StringUtil.isEqual("sys_views", command.getTableName()))
                rows = getViewRows(catalog, schema, table, customViews);
            else if (StringUtil.isEqual("sys_tablesviews", command.getTableName()))
                rows = getTablesViewsRows(catalog, schema, table);
            else if (StringUtil.isEqual("sys_indexes", command.getTableName()))
                rows = getIndexRows(catalog, schema, table);
            else if (StringUtil.isEqual("sys_tablecolumns", command.getTableName()))
                rows = getColumnRows(catalog, schema, table, column, StringUtil.toBoolean(this.getParameterValue(command, "IsKey", columns), false) ? KEY_COLUMNS : PLAIN_COLUMNS, onlyPseudoColumns, customTableColumns);
            else if (StringUtil.isEqual("sys_viewcolumns", command.getTableName()))
                rows = getColumnRows(catalog, schema, table, column, StringUtil.toBoolean(this.getParameterValue(command, "IsKey", columns), false) ? KEY_COLUMNS : PLAIN_COLUMNS, onlyPseudoColumns, customViewColumns);
            else if (StringUtil.isEqual("sys_procedures", command.getTableName())) {
                // Procedure lookups re-read catalog and schema with the looser getParameterValue,
                // replacing the values derived above. schemaFilter still holds the exact text for
                // the list filter in the builder.
                catalog = this.getParameterValue(command, "CatalogName", columns);
                schema = this.getParameterValue(command, "SchemaName", columns);
                procedureName = this.getParameterValue(command, "ProcedureName", columns);
                procedureType = this.getParameterValue(command, "ProcedureType", columns);

                // procedureFilter keeps the raw ProcedureName text for the builder's list filter.
                // The name passed down follows the same unquoteInto rule as schema and table, and
                // a missing ProcedureName leaves procedureFilter null.
                procedureFilter = procedureName;
                procedureName = StringUtil.unquoteInto(procedureFilter, tempString) ? null : tempString.toString();

                rows = getProcedureRows(catalog, schema, procedureName, procedureType);
            }
            else if (StringUtil.isEqual("sys_procedureparameters", command.getTableName())) {
                catalog = this.getParameterValue(command, "CatalogName", columns);
                schema = this.getParameterValue(command, "SchemaName", columns);
                procedureName = this.getParameterValue(command, "ProcedureName", columns);
                // Here ColumnName is the parameter name. It is read loosely and added as a further
                // ColumnName filter in getProcedureParameterRows.
                column = this.getParameterValue(command, "ColumnName", columns);

                procedureFilter = procedureName;
                procedureName = StringUtil.unquoteInto(procedureFilter, tempString) ? null : tempString.toString();

                rows = getProcedureParameterRows(catalog, schema, procedureName, column);
            }
            else if (StringUtil.isEqual("sys_keycolumns", command.getTableName())) {
                // IsForeignKey wins over IsKey. IsForeignKey true gives FOREIGN_KEY_COLUMNS,
                // otherwise IsKey true gives KEY_COLUMNS, otherwise ALL_COLUMNS gives primary keys
                // followed by imported foreign keys. For example, IsForeignKey true with IsKey
                // true still returns foreign keys only.
                boolean isForeignKeyCol = StringUtil.toBoolean(this.getParameterValue(command, "IsForeignKey", columns), false);

                int keyResultColsType = ALL_COLUMNS;

                if (isForeignKeyCol)
                    keyResultColsType = FOREIGN_KEY_COLUMNS;
                else if (StringUtil.toBoolean(this.getParameterValue(command, "IsKey", columns), false))
                    keyResultColsType = KEY_COLUMNS;

                rows = getKeyColumnRows(catalog, schema, table, column, keyResultColsType, onlyPseudoColumns, null);
            }
            else if (StringUtil.isEqual("sys_foreignkeys", command.getTableName())) {
                // Imports are the default. Only a ForeignKeyType equal to FOREIGNKEY_TYPE_EXPORT
                // switches to exported keys; any other text stays on imports.
                int type = IMPORTED_KEYS;

                String foreignKeyType = this.getParameterValue(command, "ForeignKeyType", columns);

                if (StringUtil.isEqual("FOREIGNKEY_TYPE_EXPORT", foreignKeyType)) {
                    type = EXPORTED_KEYS;
                }

                rows = getForeignKeyRows(catalog, schema, table, column, type, onlyPseudoColumns, null);
            }
            else if (StringUtil.isEqual("sys_connection_props", command.getTableName()) || StringUtil.isEqual("sys_connection_properties", command.getTableName())) {
                // Starts from the provider's full property descriptor list and fills in a live
                // value only for properties the connection actually has.
                PropertyDescriptors props = ProviderInfo.buildConnectionProperties();
                List connProps = _connection.getPropertyNames();

                for (int i = 0; i < props.getCount(); i++) {
                    String name = StringUtil.nullToEmpty(props.getDescriptor(i).getValue("PropertyName"));

                    // RTK, OAuthClientId and OAuthClientSecret are matched ignoring case and never
                    // get their live value copied here, so their Value stays as the descriptor
                    // built it.
                    if (!name.equalsIgnoreCase("RTK") && !name.equalsIgnoreCase("OAuthClientId") && !name.equalsIgnoreCase("OAuthClientSecret")) {
                        // List.contains is an exact match, so the descriptor name must equal the
                        // connection's stored property name character for character.
                        if (connProps.contains(name)) {
                            props.getDescriptor(i).setValue("Value", _connection.getProperty(name));
                        }
                    }
                }

                // Adds one extra row per connection property whose lowercased name starts with
                // _persist_. Names containing rtk, oauthclientid or oauthclientsecret anywhere are
                // skipped.
                for (int i = 0; i < connProps.size(); i++) {
                    String name = ((String)connProps.get(i)).toLowerCase();

                    if (name.startsWith("_persist_") && !name.contains("rtk") && !name.contains("oauthclientid") && !name.contains("oauthclientsecret")) {
                        // The row is a fixed string sequence: the lowercased name, a fixed
                        // description, String, two empty strings, Session, false, the current
                        // value, True, True and the name again.
                        ArrayList sessionDescriptor = new ArrayList();

                        sessionDescriptor.add(name);
                        sessionDescriptor.add("This is a session property, used to save information about this connection.");
                        sessionDescriptor.add("String");
                        sessionDescriptor.add("");
                        sessionDescriptor.add("");
                        sessionDescriptor.add("Session");
                        sessionDescriptor.add("false");
                        sessionDescriptor.add(_connection.getProperty(name));
                        sessionDescriptor.add("True");
                        sessionDescriptor.add("True");
                        sessionDescriptor.add(name);

                        props.addRow((String[])sessionDescriptor.toArray(new String[sessionDescriptor.size()]), PropertyDescriptors.INSERT_MODE);
                    }
                }

                // finish() runs after every insert and before toList(), so the returned list
                // includes the session rows.
                props.finish();

                rows = props.toList();
            }
            else if (StringUtil.isEqual("sys_sqlinfo", command.getTableName())) {
                // Receives the whole WHERE node. Only a single simple comparison narrows the
                // sql-info rows.
                rows = getFilteredSqlInfoRows(command.getWhere(), _connection);
            }
            else if (StringUtil.isEqual("sys_querystats", command.getTableName())) {
                // Either value may be null; readStats receives both as given.
                qsId = this.getParameterValue(command, "Id", columns);
                qsConnectionId = this.getParameterValue(command, "ConnectionId", columns);

                rows = getQueryStatRows(qsConnectionId, qsId);
            }
            else if (StringUtil.isEqual("sys_syncstatus", command.getTableName())) {
                // A given Query value is parsed as a command only to extract its replicate filter.
                rows = getSyncStatusRows(this.getParameterValue(command, "Query", columns));
            }
            else if (StringUtil.isEqual("sys_identity", command.getTableName())) {
                // Reports the outcome of the last batch run on this connection; no WHERE values
                // are read.
                rows = getBatchResultRows();
            }
            else if (StringUtil.isEqual("sys_options", command.getTableName())) {
                // Reads ConnectionSettings.current rather than this connection's own options.
                rows = getConnectionPropertyRowsStatic(command.getWhere());
            }
            else if (StringUtil.isEqual("sys_information", command.getTableName())) {
                rows = getSysInformationRows();
            }
        }

        // A null rows list, from an unmatched table or a closed WHERE gate, becomes an empty list.
        return new MetadataQueryResult(rows == null ? new ArrayList() : rows, command, _connection, null);
    }

    /**
     * Builds one row per catalog from the connection. A failing getCatalogs is rethrown as a
     * MetadataException tagged GetCatalogs, and a null array gives an empty list. Each custom
     * column takes the catalog property named by its referenceName.
     */
    private List<MetadataRow> getCatalogRows(List<CustomColumn> customColumns) throws MetadataException {
        CatalogInfo[] catalogs;

        try {
            catalogs = _connection.getCatalogs();
        }
        catch (Exception ex) {
            throw new MetadataException("GetCatalogs", StringUtil.getMessage(ex), ex);
        }

        List<MetadataRow> rowSet = new ArrayList();

        if (catalogs != null) {
            for (CatalogInfo catalog :
                    catalogs) {
                MetadataRow row = MetadataRowFactory.create();

                row.setValue("CatalogName", catalog.getName());

                if (customColumns != null) {
                    for (CustomColumn column :
                            customColumns) {
                        row.setValue(column.name, catalog.getProperty(column.referenceName));
                    }
                }

                rowSet.add(row);
            }
        }

        return rowSet;
    }

    /**
     * Same shape as getCatalogRows, for the schemas of one catalog. The catalog name may be null
     * and is passed through unchanged, and failures become a MetadataException tagged GetSchemas.
     */
    private List<MetadataRow> getSchemaRows(String catalogName) throws MetadataException {
        SchemaInfo[] schemas = null;

        try {
            schemas = _connection.getSchemas(catalogName);
        }
        catch (Exception ex) {
            throw new MetadataException("GetSchemas", StringUtil.getMessage(ex), ex);
        }

        List<MetadataRow> rowSet = new ArrayList();

        if (schemas != null) {
            for (SchemaInfo schema :
                    schemas) {
                MetadataRow row = MetadataRowFactory.create();

                row.setValue("CatalogName", schema.getCatalogName());
                row.setValue("SchemaName", schema.getSchemaName());

                rowSet.add(row);
            }
        }

        return rowSet;
    }

    /**
     * Lists tables through the connection and copies five fixed fields plus custom attributes into
     * each row. When the CustomizedTableTypes setting has any value, listCustomTables is used
     * instead of listTables. A failure from either becomes a MetadataException with an empty
     * operation name.
     */
    private List<MetadataRow> getTableRows(String catalog, String schema, String table, String[] tableTypes, List<CustomColumn> customColumns) throws MetadataException {
        TableMetaDataList tables = null;

        TableQueryOptions tableOptions = new TableQueryOptions();
        // expandCatalogSchemas comes from the connection's option and sortTables from
        // ConnectionSettings.current, both defaulting to true. skipCache is forced to false.
        tableOptions.expandCatalogSchemas = _connection.getBooleanOption(ProviderOption.ExpandCatalogSchemas, true);
        tableOptions.skipCache = false;
        tableOptions.sortTables = ConnectionSettings.current.getBoolean(ProviderOption.SortTables, true);
        try {
            if (ConnectionSettings.current.getValue(ProviderOption.CustomizedTableTypes, null) != null)
                tables = _connection.listCustomTables(catalog, schema, table, tableTypes, tableOptions);
            else
                tables = _connection.listTables(catalog, schema, table, tableTypes, tableOptions);
        }
        catch (Exception ex) {
            throw new MetadataException("", StringUtil.getMessage(ex), ex);
        }

        // Reapplies the raw filter text to the returned list only when unquoteInto reports true,
        // the same case in which executeQuery passed a null name. The null check covers queries
        // that had no exact filter.
        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            tables.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(tableFilter, (StringBuilder) null) && tableFilter != null)
            tables.addFilter(5, tableFilter, "TableName");

        List<MetadataRow> rowSet = new ArrayList();

        for (int i = 0; i < tables.getCount(); i++) {
            MetadataRow row = MetadataRowFactory.create();
            TableMetadataRow tableRow = tables.getItem(i);

            row.setValue("CatalogName", tableRow.getCatalog());
            row.setValue("SchemaName", tableRow.getSchema());
            row.setValue("TableName", tableRow.getTableName());
            row.setValue("TableType", tableRow.getTableType());
            row.setValue("Description", tableRow.getDescription());

            // Custom columns are filled from the table attributes named by referenceName, in the
            // order the layout appended them.
            if (customColumns != null) {
                for (CustomColumn column :
                        customColumns) {
                    row.setValue(column.name, tableRow.getAttribute(column.referenceName));
                }
            }

            rowSet.add(row);
        }

        return rowSet;
    }

    /**
     * Like getTableRows but for views: no option handling and no exception wrapping, plus an
     * IsUpdateable value.
     */
    private List<MetadataRow> getViewRows(String catalog, String schema, String view, List<CustomColumn> customColumns) throws MetadataException {
        TableMetaDataList views = _connection.getViews(catalog, schema, view);

        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            views.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(tableFilter, (StringBuilder) null) && tableFilter != null)
            views.addFilter(5, tableFilter, "TableName");

        List<MetadataRow> rowSet = new ArrayList();

        for (int i = 0; i < views.getCount(); i++) {
            MetadataRow row = MetadataRowFactory.create();
            TableMetadataRow viewRow = views.getItem(i);

            row.setValue("CatalogName", viewRow.getCatalog());
            row.setValue("SchemaName", viewRow.getSchema());
            row.setValue("TableName", viewRow.getTableName());
            row.setValue("TableType", viewRow.getTableType());
            row.setValue("Description", viewRow.getDescription());
            // Passing VIEW makes the default false, so a view reports updateable only when its
            // IsUpdateable attribute is true.
            row.setValue("IsUpdateable", isUpdateable(viewRow, "VIEW"));

            if (customColumns != null) {
                for (CustomColumn column : customColumns)
                    row.setValue(column.name, viewRow.getAttribute(column.referenceName));
            }

            rowSet.add(row);
        }

        return rowSet;
    }

    /**
     * Turns the last batch result into one row per record with Id, Batch, Operation and an
     * optional Message; no last batch yields an empty list. Records come from the batch's own row
     * list when it has one, otherwise from the LastResultInfo cursor of the last result store.
     */
    private List<MetadataRow> getBatchResultRows() throws Exception {
        ProviderInfoResult result = _connection.getLastBatch();
        List<MetadataRow> rowSet = new ArrayList<>();

        if (result != null) {
            // The Id column is the first key column of the batch's table. It is empty when no key
            // is found or the lookup fails.
            String idColumn = getPrimaryKeyColumnName(result.getBatchId(), _connection);

            List rows = result.getRows();
            String name = result.getBatchName();
            CommandContext oprCtx = result.getRequest();
            // Operation stays UNKNOWN when the request is missing or its type is none of insert,
            // update, delete or upsert.
            String operation = "UNKNOWN";

            if (oprCtx != null) {
                if (oprCtx.getOperationType() == OperationType.INSERT) {
                    operation = "INSERTED";
                }
                else if (oprCtx.getOperationType() == OperationType.UPDATE) {
                    operation = "UPDATED";
                }
                else if (oprCtx.getOperationType() == OperationType.DELETE) {
                    operation = "DELETED";
                }
                else if (oprCtx.getOperationType() == OperationType.UPSERT) {
                    operation = "UPSERTED";
                }
            }

            if (rows != null) {
                for (int i = 0; i < rows.size(); i++) {
                    MetadataRow row = (MetadataRow)rows.get(i);
                    MetadataRow resultRow = MetadataRowFactory.create();

                    // With no key column found, a column literally named Id is read instead.
                    resultRow.setValue("Id", row.getValue(StringUtil.isEmpty(idColumn) ? "Id" : idColumn));
                    resultRow.setValue("Batch", name);
                    resultRow.setValue("Operation", operation);

                    // A missing Success counts as failure. Message is written only for failed
                    // records with a non-empty ErrorMessage: errorCode:errorMsg, or just FAILED
                    // when the code is empty. For example, code E1 with message Bad gives E1:Bad,
                    // while an empty code with message Bad gives FAILED.
                    if (!StringUtil.toBoolean(row.getValue("Success"), false)) {
                        String errorMsg = row.getValue("ErrorMessage");
                        String errorCode = row.getValue("ErrorStatusCode");

                        if (!StringUtil.isEmpty(errorMsg)) {
                            resultRow.setValue("Message", StringUtil.isEmpty(errorCode) ? "FAILED" : errorCode + ":" + errorMsg);
                        }
                    }

                    rowSet.add(resultRow);
                }
            }
            else {
                // Fallback source, used when the batch kept no row list.
                ResultStore response = _connection.getLastResultStore();
                MetadataCursor cursor = null;
                MetadataResultSet rdr = null;

                // Any failure opening the cursor or reading its columns returns the list as
                // collected so far, which is empty at this point.
                try {
                    cursor = response.getCursor("LastResultInfo");
                    rdr = new MetadataResultSet(cursor.getColumns());
                }
                catch (Exception ex) {
                    return rowSet;
                }

                try {
                    // Column positions are looked up once by name. idIdx stays -1 without a key
                    // column, and Id is then left unset.
                    int successIdx = rdr.getColumnIndex("Success", null);
                    int errCodeIdx = rdr.getColumnIndex("ErrorStatusCode", null);
                    int errMsgIdx = rdr.getColumnIndex("ErrorMessage", null);
                    int idIdx = StringUtil.isEmpty(idColumn) ? -1 : rdr.getColumnIndex(idColumn, null);

                    while (cursor.next()) {
                        MetadataRow row = MetadataRowFactory.create();

                        if (idIdx > -1) {
                            row.setValue("Id", (String)cursor.getValue(idIdx, java.sql.Types.VARCHAR));
                        }
                        row.setValue("Batch", name);
                        row.setValue("Operation", operation);
                        // Success is read as a Boolean, and false triggers the same Message rule
                        // as the row-list path.
                        if (!((Boolean)cursor.getValue(successIdx, java.sql.Types.BOOLEAN)).booleanValue()) {
                            String errorMsg = (String)cursor.getValue(errMsgIdx, java.sql.Types.VARCHAR);
                            String errorCode = (String)cursor.getValue(errCodeIdx, java.sql.Types.VARCHAR);

                            if (!StringUtil.isEmpty(errorMsg)) {
                                row.setValue("Message", StringUtil.isEmpty(errorCode) ? "FAILED" : errorCode + ":" + errorMsg);
                            }
                        }
                        rowSet.add(row);
                    }

                }
                finally {
                    // The cursor is closed even when reading fails. Errors from close are
                    // swallowed so they cannot replace an exception from the read loop.
                    try {
                        cursor.close();
                    }
                    catch (Exception exception) {
                    }
                }
            }
        }
        return rowSet;
    }

    /**
     * One row per index column from the connection, with the same raw-filter reapplication as
     * getTableRows. Booleans and numbers become text by concatenation, so IsUnique is true or
     * false and Type is the decimal value.
     */
    private List<MetadataRow> getIndexRows(String catalog, String schema, String table) throws MetadataException {
        IndexMetadataRow indexRow = null;

        IndexMetadataCursor indexes = _connection.getIndexes(catalog, schema, table);

        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            indexes.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(tableFilter, (StringBuilder) null) && tableFilter != null) {
            indexes.addFilter(5, tableFilter, "TableName");
        }
        List<MetadataRow> rowSet = new ArrayList();
        for (int i = 0; i < indexes.getCount(); i++) {
            indexRow = indexes.getItem(i);

            MetadataRow row = MetadataRowFactory.create();

            row.setValue("CatalogName", indexRow.getCatalogName());
            row.setValue("SchemaName", indexRow.getSchemaName());
            row.setValue("TableName", indexRow.getTableName());
            row.setValue("IndexName", indexRow.getIndexName());
            row.setValue("ColumnName", indexRow.getColumnName());
            row.setValue("IsUnique", indexRow.isUnique() + "");
            row.setValue("IsPrimary", indexRow.isPrimary() + "");
            row.setValue("Type", indexRow.getType() + "");
            row.setValue("SortOrder", indexRow.getSortOrder());
            row.setValue("Ordinal_Position", indexRow.getOrdinalPosition() + "");

            rowSet.add(row);
        }

        return rowSet;
    }

    /**
     * Builds sys_tablesviews rows by position rather than by name, so each Vector must follow the
     * column order of getTablesViewsTable. MetadataRowFactory maps names to positions through
     * columnIndexMap. Sorting follows the connection's SortTables option, default true.
     */
    private List<MetadataRow> getTablesViewsRows(String catalog, String schema, String table) throws MetadataException {
        TableMetaDataList tablesViews = _connection.getTablesViews(catalog, schema, table, false);

        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            tablesViews.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(tableFilter, (StringBuilder) null) && tableFilter != null)
            tablesViews.addFilter(5, tableFilter, "TableName");

        if (_connection.getBooleanOption(ProviderOption.SortTables, true)) {
            tablesViews.sort();
        }

        List rowSet = new ArrayList();

        for (int i = 0; i < tablesViews.getCount(); i++) {
            // The six fixed values come first, in layout order: catalog, schema, name, type,
            // description and IsUpdateable.
            Vector row = new Vector(columnIndexMap.size());
            TableMetadataRow tablesViewsRow = tablesViews.getItem(i);
            row.add(tablesViewsRow.getCatalog());
            row.add(tablesViewsRow.getSchema());
            row.add(tablesViewsRow.getTableName());
            row.add(tablesViewsRow.getTableType());
            row.add(tablesViewsRow.getDescription());
            // A null table type makes isUpdateable use the row's own type, so views default to
            // false and everything else to true.
            row.add(isUpdateable(tablesViewsRow, null));

            // Decides which custom block gets real values. TABLE rows fill the table block and
            // null the view block, and every other type does the reverse. For example, with one
            // custom table column and one custom view column, a TABLE row ends value, null and a
            // VIEW row ends null, value.
            boolean isTable = StringUtil.isEqual("TABLE", tablesViewsRow.getTableType());

            // getTablesViewsTable loads customTables and customViews through
            // getCustomizedTablesViews. Appending them in that order keeps the Vector aligned with
            // the merged custom column list.
            if (customTables != null)
                for (CustomColumn column : customTables)
                    if (isTable) {
                        row.add(tablesViewsRow.getAttribute(column.referenceName));
                    } else {
                        row.add(null);
                    }
            if (customViews != null) {
                for (CustomColumn column : customViews) {
                    if (isTable) {
                        row.add(null); continue;
                    }
                    row.add(tablesViewsRow.getAttribute(column.referenceName));
                }
            }

            // columnIndexMap must already exist. getTablesViewsTable creates it, and executeQuery
            // reaches that method through getTableData for a FROM table.
            rowSet.add(MetadataRowFactory.create(columnIndexMap, row));
        }

        return rowSet;
    }

    /**
     * Shared by sys_tablecolumns and sys_viewcolumns. Fetches column metadata for one table, keeps
     * the columns that pass the pseudo-column, key and name checks, and writes one row per kept
     * column. Lookup failures are logged, not thrown, and leave an empty result set, so the query
     * returns no rows instead of failing.
     */
    private List<MetadataRow> getColumnRows(String catalog, String schema, String table, String column, int colsListType, boolean onlyPseudoColumns, List<CustomColumn> customColumns) throws MetadataException {
        MetadataResultSet resultSet = new MetadataResultSet();

        // Modes 2 and above take the key-column path.
        if (colsListType >= 2) {
            try {
                resultSet = _connection.getKeyColumns(catalog, schema, table);
            }
            catch (Exception ex) {
                _connection.logMessage(StringUtil.getMessage(ex), 1);
            }
        }
        else {
            // A plain listing asks for expanded keys and descriptions but not hidden columns. The
            // API call column is added only when the ShowAPICallColumn property is true.
            ColumnQueryOptions options = new ColumnQueryOptions();
            options.expandKeys = true;
            options.includeHidden = false;
            options.includeDescriptions = true;
            if (_connection.getBooleanProperty("ShowAPICallColumn", false)) {
                options.showApiCallColumn = true;
            }

            try {
                resultSet = new MetadataResultSet(_connection.getColumns(catalog, schema, table, options));
            }
            catch (Exception ex) {
                _connection.logMessage(StringUtil.getMessage(ex), 1);
            }
        }

        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            resultSet.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(tableFilter, (StringBuilder) null) && tableFilter != null)
            resultSet.addFilter(5, tableFilter, "TableName");
        if (StringUtil.unquoteInto(columnFilter, (StringBuilder) null) && columnFilter != null) {
            resultSet.addFilter(5, columnFilter, "ColumnName");
        }
        // Pseudo columns that the PseudoColumns connection property names for this table are let
        // through even in a normal listing.
        List pseudoColumns = ColumnMetadataFactory.parsePseudoColumns(_connection.getProperty("PseudoColumns"), table);

        List<MetadataRow> rowSet = new ArrayList();

        for (int i = 0; i < resultSet.size(); i++) {
            MetadataRow row = MetadataRowFactory.create();
            ColumnMetadata col = resultSet.get(i);

            // A column counts as pseudo only when its IsPseudoColumn attribute reads as true;
            // absent means false.
            boolean isPseudoColumn = StringUtil.toBoolean(col.getAttribute("IsPseudoColumn"), false);

            // With onlyPseudoColumns, only pseudo columns survive. Otherwise regular columns
            // survive, plus pseudo columns listed in PseudoColumns. For example, a pseudo column X
            // is dropped from a normal listing unless PseudoColumns names it for this table.
            if (!(onlyPseudoColumns ? isPseudoColumn : ((!isPseudoColumn) || (ColumnMetadataFactory.containsColumn(pseudoColumns, col.getName()))))) {
                continue;
            }
            // This check depends on the KEY_COLUMNS path having filled resultSet from
            // getKeyColumns. Non-key columns are dropped there.
            if (colsListType == KEY_COLUMNS && !resultSet.isKeyAt(i)) {
                continue;
            }
            // A non-null column name from executeQuery keeps only entries whose reported value at
            // this index equals it; null keeps all.
            if (column != null && !StringUtil.isEqual(column, resultSet.getColumnValue(i))) {
                continue;
            }
            row.setValue("CatalogName", col.getCatalogName());
            row.setValue("SchemaName", col.getSchemaName());
            row.setValue("TableName", col.getTableName());
            row.setValue("ColumnName", col.getName());

            int dataType = col.getType();
            row.setValue("DataType", dataType + "");

            String name = null;

            if (dataTypeMapper != null)
                name = dataTypeMapper.mapName(col);

            // The mapper's name wins. A null mapper or an empty mapped name falls back to the
            // generic TypeNames name for the numeric type.
            if (StringUtil.isEmpty(name))
                name = TypeNames.getTypeName(dataType);
            row.setValue("DataTypeName", name);

            // Negative sizes leave Length, NumericScale and NumericPrecision unset rather than
            // written as -1.
            if (col.getLength() > -1) {
                row.setValue("Length", col.getLength() + "");
            }
            if (col.getNumericScale() > -1) {
                row.setValue("NumericScale", col.getNumericScale() + "");
            }
            row.setValue("IsNullable", col.isNullable() + "");

            row.setValue("Description", col.getDescription());
            row.setValue("Ordinal", col.getOrdinal() + "");
            row.setValue("IsAutoIncrement", col.isAutoIncrement() + "");
            row.setValue("IsGeneratedColumn", col.isGenerated() + "");
            row.setValue("IsOwnedByDb", col.isOwnedByDb() + "");
            row.setValue("IsReadOnly", col.isReadOnly() + "");
            row.setValue("IsKey", col.isKey() + "");

            // PrimaryKeyName is copied only for key columns.
            if (col.isKey()) {
                row.setValue("PrimaryKeyName", col.getAttribute("PrimaryKeyName"));
            }

            row.setValue("IsArray", StringUtil.toBoolean(col.getAttribute("IsArray"), false) ? "true" : "false");

            row.setValue("IsPseudoColumn", isPseudoColumn ? "true" : "false");
            if (col.getNumericPrecision() > -1) {
                row.setValue("NumericPrecision", col.getNumericPrecision() + "");
            }
            if (customColumns != null) {
                for (CustomColumn customColumn :
                        customColumns) {
                    row.setValue(customColumn.name, col.getAttribute(customColumn.referenceName));
                }
            }

            row.setValue("IsHidden", col.isHidden() + "");

            // In KEY_COLUMNS mode the flags are forced after the generic copy, overriding the
            // IsKey value set above.
            if (colsListType == KEY_COLUMNS) {
                row.setValue("IsKey", "true");
                row.setValue("IsForeignKey", "false");
            }

            rowSet.add(row);
        }

        return rowSet;
    }

    /**
     * Chooses the sys_keycolumns rows by mode: foreign keys only, primary keys only, or primary
     * keys followed by imported foreign keys. The combined case appends to the list from
     * getPrimaryKeyRows, which buildPrimaryKeyRows creates as an ArrayList.
     */
    private List<MetadataRow> getKeyColumnRows(String catalog, String schema, String table, String column, int columnType, boolean onlyPseudoColumns, List<CustomColumn> customColumns) throws Exception {
        List<MetadataRow> rowSet = null;

        if (columnType == FOREIGN_KEY_COLUMNS) {
            rowSet = getForeignKeyRows(catalog, schema, table, column, IMPORTED_KEYS, onlyPseudoColumns, customColumns);
        }
        else if (columnType == KEY_COLUMNS) {
            rowSet = getPrimaryKeyRows(catalog, schema, table);
        }
        else {
            rowSet = getPrimaryKeyRows(catalog, schema, table);
            rowSet.addAll(getForeignKeyRows(catalog, schema, table, column, IMPORTED_KEYS, onlyPseudoColumns, customColumns));
        }
        return rowSet;
    }

    /**
     * Narrows getKeyColumns to the columns flagged as keys and builds one row per key column.
     * Unlike getColumnRows, exceptions from getKeyColumns are not caught here.
     */
    private List<MetadataRow> getPrimaryKeyRows(String catalog, String schema, String table) throws MetadataException {
        MetadataResultSet resultSet = _connection.getKeyColumns(catalog, schema, table);
        MetadataResultSet primaryKeySet = new MetadataResultSet();

        for (ColumnMetadata col : resultSet.getColumns()) {
            if (col.isKey()) {
                primaryKeySet.add(col);
            }
        }
        return buildPrimaryKeyRows(primaryKeySet.getColumns());
    }

    /**
     * Passes 2 to getForeignKeys in the export branch and 1 otherwise, and tags each row
     * FOREIGNKEY_TYPE_EXPORT or FOREIGNKEY_TYPE_IMPORT to match. A failing lookup is logged, and
     * the empty starting array then yields an empty list.
     */
    private List<MetadataRow> getForeignKeyRows(String catalog, String schema, String table, String column, int keyMode, boolean onlyPseudoColumns, List<CustomColumn> customColumns) throws MetadataException {
        ForeignKeyRow[] foreignKeys = new ForeignKeyRow[0];

        if (keyMode == EXPORTED_KEYS) {
            try {
                foreignKeys = _connection.getForeignKeys(catalog, schema, table, 2);
            }
            catch (Exception ex) {
                _connection.logMessage(StringUtil.getMessage(ex), 1);
            }

            return buildForeignKeyRows(foreignKeys, "FOREIGNKEY_TYPE_EXPORT");
        }

        try {
            foreignKeys = _connection.getForeignKeys(catalog, schema, table, 1);
        }
        catch (Exception ex) {
            _connection.logMessage(StringUtil.getMessage(ex), 1);
        }

        return buildForeignKeyRows(foreignKeys, "FOREIGNKEY_TYPE_IMPORT");
    }

    /**
     * Lists procedures and narrows them with up to three list filters. These are the raw schema
     * text, the raw procedure text when unquoteInto reports true, and a non-empty ProcedureType.
     */
    private List<MetadataRow> getProcedureRows(String catalog, String schema, String procedure, String procedureType) throws MetadataException {
        ProcedureMetadataCursor procedures = _connection.getProcedures(catalog, schema, procedure, false);

        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            procedures.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(procedureFilter, (StringBuilder) null) && procedureFilter != null)
            procedures.addFilter(5, procedureFilter, "ProcedureName");
        if (!StringUtil.isEmpty(procedureType))
            procedures.addFilter(5, procedureType, "ProcedureType");
        List<MetadataRow> rowSet = new ArrayList();

        for (int p = 0; p < procedures.getCount(); p++) {
            MetadataRow row = MetadataRowFactory.create();

            ProcedureInfo procedureRow = procedures.getItem(p);

            row.setValue("CatalogName", procedureRow.getCatalogName());
            row.setValue("SchemaName", procedureRow.getSchemaName());
            row.setValue("ProcedureName", procedureRow.getProcedureName());
            row.setValue("Description", procedureRow.getDescription());
            row.setValue("ProcedureType", procedureRow.getType());

            rowSet.add(row);
        }

        return rowSet;
    }

    /**
     * Same pattern for parameters. Both the raw ColumnName filter and the parameter name from
     * executeQuery can be added as ColumnName filters.
     */
    private List<MetadataRow> getProcedureParameterRows(String catalog, String schema, String procedure, String parameter) throws MetadataException {
        ProcedureParameterCursor parameters = _connection.getProcedureParameters(catalog, schema, procedure);

        if (StringUtil.unquoteInto(schemaFilter, (StringBuilder) null) && schemaFilter != null)
            parameters.addFilter(5, schemaFilter, "SchemaName");
        if (StringUtil.unquoteInto(procedureFilter, (StringBuilder) null) && procedureFilter != null)
            parameters.addFilter(5, procedureFilter, "ProcedureName");
        if (StringUtil.unquoteInto(columnFilter, (StringBuilder) null) && columnFilter != null)
            parameters.addFilter(5, columnFilter, "ColumnName");
        if (!StringUtil.isEmpty(parameter))
            parameters.addFilter(5, parameter, "ColumnName");
        List<MetadataRow> rowSet = new ArrayList();

        for (int k = 0; k < parameters.getCount(); k++) {
            MetadataRow row = MetadataRowFactory.create();

            ColumnMeta paramRow = parameters.getItem(k);

            row.setValue("CatalogName", paramRow.getCatalogName());
            row.setValue("SchemaName", paramRow.getSchemaName());
            row.setValue("ProcedureName", paramRow.getProcedureName());
            row.setValue("ColumnName", paramRow.getName());
            row.setValue("Direction", paramRow.getDirection() + "");
            row.setValue("DataType", paramRow.getDataType() + "");
            row.setValue("DataTypeName", paramRow.getTypeName());
            row.setValue("NumericPrecision", paramRow.getPrecision() + "");
            row.setValue("Length", paramRow.getLength() + "");
            // The key NumbericScale is written as spelled so it matches the column declared in
            // getProcedureParametersTable.
            row.setValue("NumbericScale", paramRow.getScale() + "");
            row.setValue("IsNullable", paramRow.isNullable() + "");
            row.setValue("IsRequired", paramRow.isRequired() + "");
            row.setValue("IsArray", StringUtil.toBoolean(paramRow.getAttribute("IsArray"), false) ? "true" : "false");
            row.setValue("Description", paramRow.getDescription());
            row.setValue("Ordinal", paramRow.getOrdinal() + "");

            rowSet.add(row);
        }

        return rowSet;
    }

    /**
     * One row per record from QueryStatReader, converted by toQueryStatRow.
     */
    private List<MetadataRow> getQueryStatRows(String connectionId, String queryId) throws MetadataException {
        List<MetadataRow> rows = new ArrayList();
        for (QueryStatRecord record : QueryStatReader.readStats(connectionId, queryId)) {
            rows.add(toQueryStatRow(record));
        }
        return rows;
    }

    /**
     * Reads every sync status record from the connection's sync status source and copies each
     * record into one row. A parsed query's replicate filter can narrow the records.
     */
    private List<MetadataRow> getSyncStatusRows(String syncQuery) throws Exception {
        List<MetadataRow> rows = new ArrayList();

        ReplicationFilter filter = null;

        if (!StringUtil.isEmpty(syncQuery)) {
            CommandContext ctx = CommandContext.parse(syncQuery);
            filter = ctx.getReplicateFilter();
        }

        // The filter is set after opening and before the first next(). With no query it is null
        // and passed as is.
        SyncStatusCursor cursor = SyncStatusCursor.open(_connection, _connection.getSyncStatusSource());

        cursor.setFilter(filter);

        while (cursor.next()) {
            MetadataRow row = MetadataRowFactory.create();

            row.setValue("ReplicateId", cursor.getReplicateId());
            row.setValue("Query", cursor.getQuery());
            row.setValue("Source", cursor.getSource());
            row.setValue("Destination", cursor.getDestination());
            row.setValue("Other", cursor.getOther());

            // Timestamps are written as yyyy-MM-dd'T'HH:mm:ssZ with a zone offset. A null time
            // leaves the value unset, as do a null Info and a null Status.
            if (cursor.getLastModTime() != null) {
                row.setValue("LastModTime", cursor.getLastModTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
            }

            if (cursor.getLastRunTime() != null) {
                row.setValue("LastRunTime", cursor.getLastRunTime().format("yyyy-MM-dd'T'HH:mm:ssZ"));
            }

            row.setValue("AffectedRows", cursor.getAffectedRows() + "");

            if (cursor.getInfo() != null) {
                row.setValue("Info", cursor.getInfo());
            }

            if (cursor.getStatus() != null) {
                row.setValue("Status", cursor.getStatus());
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * StartTime uses yyyy-MM-dd HH:mm:ss without a zone and stays null when absent. Booleans and
     * counts become text.
     */
    private static MetadataRow toQueryStatRow(QueryStatRecord record) throws MetadataException {
        MetadataRow row = MetadataRowFactory.create();
        row.setValue("Id", record.id);
        row.setValue("ConnectionId", record.connectionId);
        row.setValue("Sql", record.sql);
        row.setValue("IsRunning", record.isRunning ? "true" : "false");
        row.setValue("StartTime", (record.startTime == null) ? null : record.startTime.format("yyyy-MM-dd HH:mm:ss"));
        row.setValue("AffectedRows", record.affectedRows + "");
        return row;
    }

    /**
     * Builds the sys_catalogs layout once per process: CatalogName at position 0, then one string
     * column per custom catalog entry. The static list is created and filled inside the lock, and
     * later calls reuse it.
     */
    private MetadataResultSet getCatalogsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (catalogColumns == null) {
                catalogColumns = new ArrayList<>();

                // colIndex++ gives each column its ordinal in add order, starting at 0.
                catalogColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_catalogs", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));

                // Loading here, before the append, is also what gives getCatalogRows a non-null
                // custom list later.
                loadCustomCatalogs();

                if (customCatalogs != null) {
                    for (CustomColumn col :
                            customCatalogs) {
                        catalogColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_catalogs", col.name, "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                    }

                }
            }

        }

        // Each call builds a new MetadataResultSet over an array copy of the shared list.
        return new MetadataResultSet(catalogColumns.toArray(new ColumnMetadata[catalogColumns.size()]));
    }

    /**
     * A fixed two-column layout, built once and reused.
     */
    private MetadataResultSet getSchemasTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (schemaColumns == null) {
                schemaColumns = new ArrayList<>();

                schemaColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_schemas", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                schemaColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_schemas", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(schemaColumns.toArray(new ColumnMetadata[schemaColumns.size()]));
    }

    /**
     * Builds the sys_tablesviews layout and, in the same locked step, columnIndexMap. The custom
     * columns come from getCustomizedTablesViews: all custom table columns followed by all custom
     * view columns.
     */
    private MetadataResultSet getTablesViewsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (tablesViewsColumns == null) {
                tablesViewsColumns = new ArrayList<>();

                tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", "TableType", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", "Description", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", "IsUpdateable", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));

                customTablesViews = getCustomizedTablesViews();

                if (customTablesViews != null) {
                    for (CustomColumn col :
                            customTablesViews) {
                        tablesViewsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tablesviews", col.name, "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                    }

                }

                // colIndex equals the final column count here, so the map covers every column,
                // custom ones included. For example, with two custom columns colIndex is 8 and the
                // map holds positions 0 to 7.
                columnIndexMap = new HashMap();
                for (int i = 0; i < colIndex; i++) {
                    columnIndexMap.put(tablesViewsColumns.get(i).getName().toLowerCase(), Integer.valueOf(i));
                }
            }
        }

        return new MetadataResultSet(tablesViewsColumns.toArray(new ColumnMetadata[tablesViewsColumns.size()]));
    }

    /**
     * Five fixed columns, then the custom table columns.
     */
    private MetadataResultSet getTablesTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (tableColumns == null) {
                tableColumns = new ArrayList<>();

                tableColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tables", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tableColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tables", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tableColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tables", "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tableColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tables", "TableType", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                tableColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tables", "Description", "512", colIndex++, "string", false, true, "true", "", "", "", false, null, false));

                // The loader reads its setting only while the static list is still null.
                if (customTables == null) loadCustomTables();

                if (customTables != null) {
                    for (CustomColumn col :
                            customTables) {
                        tableColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_tables", col.name, "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                    }
                }

            }
        }

        return new MetadataResultSet(tableColumns.toArray(new ColumnMetadata[tableColumns.size()]));
    }

    /**
     * Same as the tables layout, with an extra IsUpdateable boolean at position 5 and then the
     * custom view columns.
     */
    private MetadataResultSet getViewsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (viewColumns == null) {
                viewColumns = new ArrayList<>();

                viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", "TableType", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", "Description", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", "IsUpdateable", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));

                // Loads the custom view entries on first use, as getTablesTable does for tables.
                if (customViews == null) loadCustomViews();

                if (customViews != null) {
                    for (CustomColumn col :
                            customViews) {
                        viewColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_views", col.name, "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                    }

                }

            }

        }

        return new MetadataResultSet(viewColumns.toArray(new ColumnMetadata[viewColumns.size()]));
    }

    /**
     * Ten fixed string columns matching the keys written by getSysInformationRows.
     */
    private MetadataResultSet getInformationTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (informationColumns == null) {
                informationColumns = new ArrayList<>();

                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "Product", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "Version", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "Datasource", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "NodeId", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "HelpURL", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "License", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "Location", "4096", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "Environment", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "DataSyncVersion", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                informationColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_information", "DataSyncCategory", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(informationColumns.toArray(new ColumnMetadata[informationColumns.size()]));
    }

    /**
     * Loads the custom table-column entries, then builds the shared column-listing layout under
     * the name sys_tablecolumns.
     */
    private MetadataResultSet getTableColumnsTable() throws MetadataException {
        synchronized (lock) {
            if (tableColumnsMetadata == null) {
                tableColumnsMetadata = new ArrayList<>();

                loadCustomTableColumns();
                addTableColumns(tableColumnsMetadata, "Contoso", "HubSpot", "sys_tablecolumns", customTableColumns);
            }
        }

        return new MetadataResultSet(tableColumnsMetadata.toArray(new ColumnMetadata[tableColumnsMetadata.size()]));
    }

    /**
     * Same as getTableColumnsTable, with the custom view-column entries and the name
     * sys_viewcolumns.
     */
    private MetadataResultSet getViewColumnsTable() throws MetadataException {
        synchronized (lock) {
            if (viewColumnsMetadata == null) {
                viewColumnsMetadata = new ArrayList<>();

                loadCustomViewColumns();
                addTableColumns(viewColumnsMetadata, "Contoso", "HubSpot", "sys_viewcolumns", customViewColumns);
            }
        }
        return new MetadataResultSet(viewColumnsMetadata.toArray(new ColumnMetadata[viewColumnsMetadata.size()]));
    }

    /**
     * Appends the 19 fixed column definitions shared by both column-listing tables, ending with
     * IsPseudoColumn, then custom columns at ordinals 19 and up. Row keys written by getColumnRows
     * must match these names.
     */
    private static void addTableColumns(List<ColumnMetadata> columns, String catalog, String schema, String table, List<CustomColumn> customColumns) throws MetadataException {
        int colIndex = 0;

        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "ColumnName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "DataType", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "DataTypeName", "32", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "Length", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "NumericScale", "5", colIndex++, "int", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsNullable", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "Description", "1024", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "Ordinal", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsAutoIncrement", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsGeneratedColumn", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsReadOnly", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsKey", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "NumericPrecision", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsHidden", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsArray", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));

        // IsPseudoColumn uses the longer overload with an attribute table that sets IsPseudoColumn
        // to true, the same attribute getColumnRows tests on each column.
        Hashtable pseudoTable = new Hashtable();
        pseudoTable.put("IsPseudoColumn", "true");
        columns.add(ColumnMetadataFactory.create(catalog, schema, table, "IsPseudoColumn", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false, false, null, pseudoTable));

        if (customColumns != null) {
            for (CustomColumn column :
                    customColumns) {
                columns.add(ColumnMetadataFactory.create(catalog, schema, table, column.name, "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }
    }

    /**
     * Four string columns matching the Id, Batch, Operation and Message keys written by
     * getBatchResultRows.
     */
    private MetadataResultSet getIdentityTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (identityColumns == null) {
                identityColumns = new ArrayList<>();

                identityColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_identity", "Id", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                identityColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_identity", "Batch", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                identityColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_identity", "Operation", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                identityColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_identity", "Message", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(identityColumns.toArray(new ColumnMetadata[identityColumns.size()]));
    }

    /**
     * Ten columns matching getIndexRows' keys, Ordinal_Position included with its underscore.
     */
    private MetadataResultSet getIndexesTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (indexColumns == null) {
                indexColumns = new ArrayList<>();

                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "IndexName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "ColumnName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "IsUnique", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "IsPrimary", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "Type", "12", colIndex++, "short", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "SortOrder", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                indexColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_indexes", "Ordinal_Position", "12", colIndex++, "short", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(indexColumns.toArray(new ColumnMetadata[indexColumns.size()]));
    }

    /**
     * Five columns matching the keys written by getProcedureRows.
     */
    private MetadataResultSet getProceduresTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (procedureColumns == null) {
                procedureColumns = new ArrayList<>();

                procedureColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedures", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedures", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedures", "ProcedureName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedures", "Description", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedures", "ProcedureType", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(procedureColumns.toArray(new ColumnMetadata[procedureColumns.size()]));
    }

    /**
     * Fifteen columns matching getProcedureParameterRows, including the NumbericScale name used
     * there.
     */
    private MetadataResultSet getProcedureParametersTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (procedureParameterColumns == null) {
                procedureParameterColumns = new ArrayList<>();

                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "ProcedureName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "ColumnName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "Direction", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "DataType", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "DataTypeName", "32", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "NumericPrecision", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "Length", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "NumbericScale", "5", colIndex++, "int", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "IsNullable", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "IsRequired", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "IsArray", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "Description", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                procedureParameterColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_procedureparameters", "Ordinal", "12", colIndex++, "int", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(procedureParameterColumns.toArray(new ColumnMetadata[procedureParameterColumns.size()]));
    }

    /**
     * Twelve columns written by buildPrimaryKeyRows and buildForeignKeyRows. Primary-key rows
     * leave the ForeignKeyName and Referenced* columns unset.
     */
    private MetadataResultSet getKeyColumnsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (keyColumnColumns == null) {
                keyColumnColumns = new ArrayList<>();

                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ColumnName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "IsKey", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "IsForeignKey", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "PrimaryKeyName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ForeignKeyName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedCatalogName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedSchemaName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedTableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                keyColumnColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedColumnName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(keyColumnColumns.toArray(new ColumnMetadata[keyColumnColumns.size()]));
    }

    /**
     * This table uses the twelve columns of sys_keycolumns, in the same order, then ForeignKeyType.
     */
    private MetadataResultSet getForeignKeysTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (foreignKeyColumns == null) {
                foreignKeyColumns = new ArrayList<>();

                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "CatalogName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "SchemaName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "TableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ColumnName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "IsKey", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "IsForeignKey", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "PrimaryKeyName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ForeignKeyName", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedCatalogName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedSchemaName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedTableName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_keycolumns", "ReferencedColumnName", "512", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                // Only this last column is created with the sys_foreignkeys table name.
                foreignKeyColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_foreignkeys", "ForeignKeyType", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(foreignKeyColumns.toArray(new ColumnMetadata[foreignKeyColumns.size()]));
    }

    /**
     * Ten columns for the connection property listing. executeQuery fills its rows from
     * PropertyDescriptors, not from MetadataRow keys.
     */
    private MetadataResultSet getConnectionPropsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (connectionPropColumns == null) {
                connectionPropColumns = new ArrayList<>();

                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Name", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "ShortDescription", "2000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Type", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Values", "2000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Default", "2000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Category", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Required", "3", colIndex++, "boolean", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "Value", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "IsSessionProperty", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                connectionPropColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_connection_props", "IsSensitive", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(connectionPropColumns.toArray(new ColumnMetadata[connectionPropColumns.size()]));
    }

    /**
     * NAME and VALUE in upper case, matching createSqlInfoRow.
     */
    private MetadataResultSet getSqlInfoTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (sqlInfoColumns == null) {
                sqlInfoColumns = new ArrayList<>();

                sqlInfoColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_sqlinfo", "NAME", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                sqlInfoColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_sqlinfo", "VALUE", "2000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(sqlInfoColumns.toArray(new ColumnMetadata[sqlInfoColumns.size()]));
    }

    /**
     * Six columns matching toQueryStatRow. StartTime is declared as a timestamp, while the row
     * value is formatted text.
     */
    private MetadataResultSet getQueryStatsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (queryStatsColumns == null) {
                queryStatsColumns = new ArrayList<>();

                queryStatsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_querystats", "Id", "255", colIndex++, "string", true, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_querystats", "ConnectionId", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_querystats", "Sql", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_querystats", "StartTime", "255", colIndex++, "timestamp", false, true, null, "", "", "", false, null, false));
                queryStatsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_querystats", "IsRunning", "3", colIndex++, "boolean", false, false, null, "", "", "", false, null, false));
                queryStatsColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_querystats", "AffectedRows", "255", colIndex++, "long", false, false, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(queryStatsColumns.toArray(new ColumnMetadata[queryStatsColumns.size()]));
    }

    /**
     * Ten columns matching the keys written by getSyncStatusRows.
     */
    private MetadataResultSet getSyncStatusTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (syncStatusColumns == null) {
                syncStatusColumns = new ArrayList<>();

                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "ReplicateId", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "Source", "4000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "Destination", "4000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "Query", "4000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "LastModTime", "255", colIndex++, "timestamp", false, true, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "LastRunTime", "255", colIndex++, "timestamp", false, true, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "Status", "255", colIndex++, "string", false, false, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "Info", "255", colIndex++, "string", false, false, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "AffectedRows", "255", colIndex++, "long", false, false, null, "", "", "", false, null, false));
                syncStatusColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_syncstatus", "Other", "4000", colIndex++, "string", true, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(syncStatusColumns.toArray(new ColumnMetadata[syncStatusColumns.size()]));
    }

    /**
     * Name and Value, matching createConnectionPropRow.
     */
    private MetadataResultSet getOptionsTable() throws MetadataException {
        synchronized (lock) {
            int colIndex = 0;

            if (optionColumns == null) {
                optionColumns = new ArrayList<>();

                optionColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_options", "Name", "255", colIndex++, "string", false, true, null, "", "", "", false, null, false));
                optionColumns.add(ColumnMetadataFactory.create("Contoso", "HubSpot", "sys_options", "Value", "2000", colIndex++, "string", false, true, null, "", "", "", false, null, false));
            }
        }

        return new MetadataResultSet(optionColumns.toArray(new ColumnMetadata[optionColumns.size()]));
    }

    /**
     * Returns the name of the first key column the connection reports for the table. It returns an
     * empty string when the name is null, no column is a key, or the lookup throws. For example,
     * columns Id (key) and Email give Id.
     */
    public static String getPrimaryKeyColumnName(TableName name, ProviderConnection connection) {
        String idCol = "";
        try {
            if (name != null) {
                ColumnMetadata[] columns = connection.getColumns(name.getName());
                for (ColumnMetadata column : columns) {
                    if (column.isKey()) return column.getName();
                }
                return idCol;
            }
        }
        catch (Exception exception) {
        }
        return idCol;
    }

    /**
     * One Customized* entry: name is the extra output column, and referenceName is the attribute
     * or property read from each source row to fill it. It is a non-static inner class, so
     * creating one needs a provider instance.
     */
    private class CustomColumn {
        public String name;
        public String referenceName;

        public CustomColumn(String name, String referenceName) {
            this.name = name;
            this.referenceName = referenceName;
        }

        /**
         * Compares names through StringUtil.isEqual; referenceName takes no part.
         */
        public boolean matchesColumn(HubSpotMetadataProvider.CustomColumn column) {
            if (StringUtil.isEqual(this.name, column.name)) return true;
            return false;
        }
    }

    /**
     * Parses each entry of a string-array setting as name = reference. Entries with an empty side
     * are skipped, and trailing tokens or any parse error become a MetadataException with an empty
     * operation name.
     */
    private static List<CustomColumn> getCustomizedColumns(ProviderOption optionName) throws MetadataException {
        String[] list = ConnectionSettings.current.getStringArray(optionName);
        // A missing setting gives an empty list, never null, so the load* caches stop asking after
        // the first call.
        if (list == null) return new ArrayList<>();

        List<CustomColumn> columns = new ArrayList();

        for (String strCol : list) {
            ColumnReferenceParser parser = new ColumnReferenceParser(strCol);
            try {
                String name = parser.readToken().value;
                parser.expect("=");
                String reference = parser.readToken().value;

                if (!parser.isAtEnd()) {
                    // Thrown inside the try, so the catch below rewraps it.
                    throw new MetadataException("ParseReference", StringUtil.format("CustomizedSysTableOrViewColumns value is invalid."));
                }

                if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(reference)) {
                    // The static method has no enclosing instance, so a throwaway provider with a
                    // null connection serves as the outer object for the inner class.
                    columns.add(new HubSpotMetadataProvider(null). new CustomColumn(name, reference));
                }

            }
            catch (Exception ex) {
                throw new MetadataException("", StringUtil.getMessage(ex), ex);
            }
        }
        return columns;
    }

    /**
     * One sys_foreignkeys row per key, marked IsKey false and IsForeignKey true, and tagged with
     * fkType.
     */
    private List<MetadataRow> buildForeignKeyRows(ForeignKeyRow[] fkeys, String fkType) throws MetadataException {
        List<MetadataRow> rows = new ArrayList();

        for (ForeignKeyRow fkrow : fkeys) {
            MetadataRow row = MetadataRowFactory.create();

            row.setValue("CatalogName", fkrow.getCatalog());
            row.setValue("SchemaName", fkrow.getSchema());
            row.setValue("TableName", fkrow.getTable());
            row.setValue("ColumnName", fkrow.getColumn());

            row.setValue("IsKey", "false");
            row.setValue("IsForeignKey", "true");

            row.setValue("PrimaryKeyName", fkrow.getPrimaryKeyName());
            row.setValue("ForeignKeyName", fkrow.getForeignKeyName());

            // A null referenced catalog or schema is replaced by the connection's current catalog
            // or schema.
            String referencedCatalog = fkrow.getReferencedCatalog();
            referencedCatalog = referencedCatalog != null ? referencedCatalog : _connection.getCatalog();
            row.setValue("ReferencedCatalogName", referencedCatalog);

            String referencedSchema = fkrow.getReferencedSchema();
            referencedSchema = referencedSchema != null ? referencedSchema : _connection.getSchema();
            row.setValue("ReferencedSchemaName", referencedSchema);

            row.setValue("ReferencedTableName", fkrow.getReferencedTable());
            row.setValue("ReferencedColumnName", fkrow.getReferencedColumn());

            row.setValue("ForeignKeyType", fkType);

            rows.add(row);
        }

        return rows;
    }

    /**
     * One row per key column, marked IsKey true. PrimaryKeyName is set only when the attribute is
     * non-empty.
     */
    private static List<MetadataRow> buildPrimaryKeyRows(ColumnMetadata[] keys) throws MetadataException {
        List<MetadataRow> rows = new ArrayList();

        for (ColumnMetadata pkrow : keys) {
            MetadataRow row = MetadataRowFactory.create();

            row.setValue("CatalogName", pkrow.getCatalogName());
            row.setValue("SchemaName", pkrow.getSchemaName());
            row.setValue("TableName", pkrow.getTableName());
            row.setValue("ColumnName", pkrow.getName());

            row.setValue("IsKey", "true");
            row.setValue("IsForeignKey", "false");

            String pkName = pkrow.getAttribute("PrimaryKeyName");
            if (!StringUtil.isEmpty(pkName)) {
                row.setValue("PrimaryKeyName", pkName);
            }

            rows.add(row);
        }

        return rows;
    }

    /**
     * Keeps the rows whose value in columnName matches cValue. LIKE, in any case, uses
     * RowEvaluator.like; = compares ignoring case; any other operator keeps nothing. For example,
     * = with count matches a NAME of COUNT, while > returns an empty list.
     */
    private static List<MetadataRow> filterRows(String columnName, String operator, String cValue, List<MetadataRow> rows) throws MetadataException {
        List<MetadataRow> result = new ArrayList();

        for (MetadataRow row : rows) {
            String value = row.getValue(columnName);
            // Rows lacking the column are always dropped, whatever the operator.
            if (value == null)
                continue;
            boolean include = false;

            if (operator.equalsIgnoreCase("LIKE")) {
                include = RowEvaluator.like(value, cValue);
            }
            else if (operator.equals("=")) {
                include = value.equalsIgnoreCase(cValue);
            }
            if (include) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Builds every sql-info row, then narrows them only when the WHERE node is one comparison with
     * a column reference on the left, an operator and a right side. For example, NAME = 'COUNT'
     * keeps one row, while any other WHERE shape returns all rows.
     */
    private List<MetadataRow> getFilteredSqlInfoRows(ConnectionContext reqCtx, HubSpotConnection connection) throws MetadataException {
        List<MetadataRow> rows = getSqlInfoRows(connection);

        if (reqCtx instanceof Comparison) {
            Comparison comparison = (Comparison)reqCtx;

            if (!(comparison.getLeft() instanceof PropertyReference))
                return rows;
            if (comparison.getOperator() == null)
                return rows;
            if (comparison.getRight() == null) {
                return rows;
            }
            try {
                // The right side is taken as a string, and conversion errors become a
                // MetadataException.
                return filterRows(comparison.getLeftName(), comparison.getOperatorText(), comparison.getRight().getValue().asString((String) null), rows);
            }
            catch (Exception ex) {
                throw new MetadataException("", StringUtil.getMessage(ex), ex);
            }
        }

        return rows;
    }

    /**
     * Looks up sql-info rows by Name with = and returns the first match's Value, or null when
     * nothing matches.
     */
    private String getSessionPropertyValue(HubSpotConnection connection, String propertyName) throws MetadataException {
        List<MetadataRow> rows = getSqlInfoRows(connection);

        rows = filterRows("Name", "=", propertyName, rows);

        if (rows.size() > 0) {
            MetadataRow row = rows.get(0);
            return row.getValue("Value");
        }

        return null;
    }

    /**
     * This works like getFilteredSqlInfoRows, but over every provider option that has a raw
     * value in ConnectionSettings.current.
     */
    private static List<MetadataRow> getConnectionPropertyRowsStatic(ConnectionContext reqCtx) throws MetadataException {
        // The rows come from ConnectionSettings.current rather than any connection instance, which
        // lets this method be static.
        List<MetadataRow> rows = getConnectionProperties();

        if (reqCtx instanceof Comparison) {
            Comparison comparison = (Comparison)reqCtx;

            if (!(comparison.getLeft() instanceof PropertyReference))
                return rows;
            if (comparison.getOperator() == null)
                return rows;
            if (comparison.getRight() == null) {
                return rows;
            }
            try {
                return filterRows(comparison.getLeftName(), comparison.getOperatorText(), comparison.getRight().getValue().asString((String) null), rows);
            }
            catch (Exception ex) {
                throw new MetadataException("", StringUtil.getMessage(ex), ex);
            }
        }

        return rows;
    }

    /**
     * Always returns exactly one row, each value read from ProviderInfo.getProductInfo under the
     * column's own name.
     */
    private List<MetadataRow> getSysInformationRows() throws MetadataException {
        List<MetadataRow> rows = new ArrayList();

        MetadataRow row = MetadataRowFactory.create();
        row.setValue("Product", ProviderInfo.getProductInfo("Product"));
        row.setValue("Version", ProviderInfo.getProductInfo("Version"));
        row.setValue("Datasource", ProviderInfo.getProductInfo("Datasource"));
        row.setValue("NodeId", ProviderInfo.getProductInfo("NodeId"));
        row.setValue("HelpURL", ProviderInfo.getProductInfo("HelpURL"));
        row.setValue("License", ProviderInfo.getProductInfo("License"));
        row.setValue("Location", ProviderInfo.getProductInfo("Location"));
        row.setValue("Environment", ProviderInfo.getProductInfo("Environment"));
        row.setValue("DataSyncVersion", ProviderInfo.getProductInfo("DataSyncVersion"));
        row.setValue("DataSyncCategory", ProviderInfo.getProductInfo("DataSyncCategory"));

        rows.add(row);

        return rows;
    }

    /**
     * Describes the SQL the connection supports as NAME/VALUE rows, each value derived from
     * connection features or options. Feature checks go through hasFeature, which asks
     * _connection. SUPPORTSENHANCEDSQL instead inspects the pipeline of the connection argument.
     */
    private List<MetadataRow> getSqlInfoRows(HubSpotConnection connection) throws MetadataException {
        List<MetadataRow> rows = new ArrayList();

        String supportFuncs = "";

        // Without the aggs feature, AGGREGATE_FUNCTIONS is an empty string, not NO.
        if (hasFeature("aggs")) {
            supportFuncs = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
        }

        rows.add(createSqlInfoRow("AGGREGATE_FUNCTIONS", supportFuncs));
        rows.add(createSqlInfoRow("COUNT", hasFeature("count") ? "YES" : "NO"));
        // The quote characters default to [ and ] when the options are unset.
        rows.add(createSqlInfoRow("IDENTIFIER_QUOTE_OPEN_CHAR", _connection.getStringOption(ProviderOption.IdentifierOpenQuote, "[")));
        rows.add(createSqlInfoRow("IDENTIFIER_QUOTE_CLOSE_CHAR", _connection.getStringOption(ProviderOption.IdentifierCloseQuote, "]")));

        StringBuilder ops = new StringBuilder();
        // Operators are joined with a comma and a space, and a null operator array gives an empty
        // string.
        if (getSupportedOperators() != null) {
            for (String op : getSupportedOperators()) {
                if (ops.length() > 0) ops.append(", ");
                ops.append(op);
            }
        }

        rows.add(createSqlInfoRow("SUPPORTED_OPERATORS", ops.toString()));

        // Without the groupby feature the value is NO. With it, groupbynorelation gives
        // NO_RELATION, otherwise EQUALS_SELECT, and groupbycollate appends SQL_GB_COLLATE. For
        // example, groupby plus groupbycollate gives EQUALS_SELECT, SQL_GB_COLLATE.
        String res = "NO";

        if (hasFeature("groupby")) {
            if (hasFeature("groupbynorelation")) {
                res = "NO_RELATION";
            }
            else {
                res = "EQUALS_SELECT";
            }

            if (hasFeature("groupbycollate")) {
                res = res + ", SQL_GB_COLLATE";
            }
        }

        rows.add(createSqlInfoRow("GROUP_BY", res));

        String ojCapabilities = "";

        // joins wins over joinsfull when both are present, so the longer capability list appears
        // only with joinsfull alone.
        if (hasFeature("joins")) {
            ojCapabilities = "LEFT, RIGHT, FULL, INNER";
        }
        else if (hasFeature("joinsfull")) {
            ojCapabilities = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
        }

        // Both join rows say NO only when neither join feature is present.
        rows.add(createSqlInfoRow("OJ_CAPABILITIES", !hasFeature("joins") && !hasFeature("joinsfull") ? "NO" : ojCapabilities));
        rows.add(createSqlInfoRow("OUTER_JOINS", !hasFeature("joins") && !hasFeature("joinsfull") ? "NO" : "YES"));

        String subQueries = "";
        // Same precedence for subqueries: the basic list wins over subqueriesfull.
        if (hasFeature("subqueries")) {
            subQueries = "COMPARISON, EXISTS, IN";
        } else if (hasFeature("subqueriesfull")) {
            subQueries = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
        }

        rows.add(createSqlInfoRow("SUBQUERIES", !hasFeature("subqueries") && !hasFeature("subqueriesfull") ? "NO" : subQueries));

        // The function lists come from options normalized by the helpers below, or from their
        // built-in defaults when empty.
        rows.add(createSqlInfoRow("STRING_FUNCTIONS", getStringFunctions(_connection.getStringOption(ProviderOption.StringFunctions))));
        rows.add(createSqlInfoRow("NUMERIC_FUNCTIONS", getNumericFunctions(_connection.getStringOption(ProviderOption.NumericFunctions))));
        rows.add(createSqlInfoRow("TIMEDATE_FUNCTIONS", getTimeDateFunctions(_connection.getStringOption(ProviderOption.TimeDateFunctions))));

        rows.add(createSqlInfoRow("REPLICATION_SKIP_TABLES", _connection.getStringOption(ProviderOption.ReplicationSkipTables, (String) null)));
        rows.add(createSqlInfoRow("REPLICATION_TIMECHECK_COLUMNS", _connection.getStringOption(ProviderOption.ReplicationTimeCheckColumns, (String) null)));
        rows.add(createSqlInfoRow("IDENTIFIER_PATTERN", _connection.getStringOption(ProviderOption.IdentifierPattern, (String) null)));
        rows.add(createSqlInfoRow("SUPPORT_TRANSACTION", _connection.getBooleanOption(ProviderOption.SupportTransaction, false) ? "YES" : "NO"));

        Object dialect = _connection.getRawOption(ProviderOption.Dialect);
        // A DIALECT row is added only when the raw option is set and is not a SqlDialect object;
        // the value is then cast to String.
        if (dialect != null && !(dialect instanceof SqlDialect)) {
            rows.add(createSqlInfoRow("DIALECT", (String)dialect));
        }

        rows.add(createSqlInfoRow("KEY_PROPERTIES", _connection.getStringOption(ProviderOption.KeyProperties, (String) null)));

        rows.add(createSqlInfoRow("SUPPORTS_MULTIPLE_SCHEMAS", _connection.getBooleanOption(ProviderOption.SupportsMultipleSchemas, false) ? "YES" : "NO"));
        rows.add(createSqlInfoRow("SUPPORTS_MULTIPLE_CATALOGS", _connection.getBooleanOption(ProviderOption.SupportsMultipleCatalogs, false) ? "YES" : "NO"));

        rows.add(createSqlInfoRow("DataSyncVersion".toUpperCase(), ProviderInfo.getProductInfo("DataSyncVersion")));
        rows.add(createSqlInfoRow("DataSyncCategory".toUpperCase(), ProviderInfo.getProductInfo("DataSyncCategory")));

        rows.add(createSqlInfoRow("SUPPORTSENHANCEDSQL", supportsEnhancedSql(connection) ? "true" : "false"));

        String batchOperations = "NO";
        // YES when any one of bulkinsert, bulkupdate or bulkdelete is supported.
        if (_connection.supportsFeature("bulkinsert") || _connection.supportsFeature("bulkupdate") || _connection.supportsFeature("bulkdelete")) {
            batchOperations = "YES";
        }
        rows.add(createSqlInfoRow("SUPPORTS_BATCH_OPERATIONS", batchOperations));
        rows.add(createSqlInfoRow("SQL_CAP", getSqlCapabilities()));
        // The raw option is cast to String, so an unset option gives a null VALUE.
        rows.add(createSqlInfoRow("PREFERRED_CACHE_OPTIONS", (String)_connection.getRawOption(ProviderOption.PreferredCacheOptions)));

        rows.add(createSqlInfoRow("ENABLE_EF_ADVANCED_QUERY", ConnectionSettings.current.getBoolean(ProviderOption.EnableEFAdvancedQuery, false) ? "YES" : "NO"));

        return rows;
    }

    /**
     * One Name/Value row per ProviderOption, in enum order, whose raw value in
     * ConnectionSettings.current is non-null.
     */
    private static List<MetadataRow> getConnectionProperties() throws MetadataException {
        List<MetadataRow> list = new ArrayList();

        ProviderOption[] options = ProviderOption.values();

        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                ProviderOption option = options[i];

                Object value = ConnectionSettings.current.getRawValue(option);
                if (value == null)
                    continue;
                // Only String, Boolean, Integer and String array values produce rows; values of
                // any other type are left out.
                if ((value instanceof String) || (value instanceof Boolean) || (value instanceof Integer)) {
                    list.add(createConnectionPropRow(option.name(), value.toString()));
                }
                else if (value instanceof String[]) {
                    StringBuffer sb = new StringBuffer();
                    String[] arr = (String[])value;

                    for (int k = 0; k < arr.length; k++) {
                        if (k != 0) sb.append(",");
                        sb.append(arr[k]);
                        }
                    list.add(createConnectionPropRow(option.name(), sb.toString()));
                }
            }
        }

        return list;
    }

    /**
     * Walks the connection's layer chain from getPipeline through getNext until it reaches null,
     * and reports true when any layer is a CachingLayer.
     */
    private static boolean supportsEnhancedSql(HubSpotConnection connection) {
        boolean result = false;
        ConnectionLayer layer = connection.getPipeline();

        while (layer != null) {
            if (layer instanceof CachingLayer) {
                result = true;
            }

            try {
                layer = layer.getNext();
            }
            catch (Exception ex) {
            }
        }

        return result;
    }

    /**
     * Normalizes a comma-separated option value: each entry is trimmed, upper-cased and rejoined
     * with bare commas. For example, ' left , substring' becomes LEFT,SUBSTRING. An empty value
     * returns the default list.
     */
    private static String getStringFunctions(String connectionValue) {
        if (StringUtil.isEmpty(connectionValue)) {
            return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
        }

        StringBuilder result = new StringBuilder();

        String[] names = StringUtil.split(connectionValue, ',');
        for (String s : names) {
            String val = s.trim();

            if (result.length() > 0) result.append(",");

            result.append(val.toUpperCase());
        }
        return result.toString();
    }

    /**
     * Same normalization as getStringFunctions, with its own default list.
     */
    private static String getNumericFunctions(String connectionValue) {
        if (StringUtil.isEmpty(connectionValue)) {
            return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
        }

        StringBuilder result = new StringBuilder();

        String[] names = StringUtil.split(connectionValue, ',');
        for (String s : names) {
            String val = s.trim();

            if (result.length() > 0) result.append(",");

            result.append(val.toUpperCase());
        }
        return result.toString();
    }

    /**
     * Same normalization as getStringFunctions, with its own default list.
     */
    private static String getTimeDateFunctions(String connectionValue) {
        if (StringUtil.isEmpty(connectionValue)) {
            return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
        }

        StringBuilder result = new StringBuilder();

        String[] names = StringUtil.split(connectionValue, ',');
        for (String s : names) {
            String val = s.trim();

            if (result.length() > 0) result.append(",");

            result.append(val.toUpperCase());
        }
        return result.toString();
    }

    /**
     * The NAME and VALUE keys must match the sys_sqlinfo column names.
     */
    private static MetadataRow createSqlInfoRow(String name, String value) throws MetadataException {
        MetadataRow row = MetadataRowFactory.create();
        row.setValue("NAME", name);
        row.setValue("VALUE", value);

        return row;
    }

    /**
     * The Name and Value keys match the sys_options layout.
     */
    private static MetadataRow createConnectionPropRow(String name, String value) throws MetadataException {
        MetadataRow row = MetadataRowFactory.create();
        row.setValue("Name", name);
        row.setValue("Value", value);

        return row;
    }

    /**
     * Always asks the instance's connection, not the one passed to getSqlInfoRows.
     */
    private boolean hasFeature(String featureFlag) {
        return _connection.supportsFeature(featureFlag);
    }

    private static String getSqlCapabilities() {
        return ProviderInfo.getKeywords();
    }

    /**
     * Returns true or false as text. The row's IsUpdateable attribute decides when present;
     * otherwise views default to false and every other type to true.
     */
    private static String isUpdateable(TableMetadataRow row, String tableType) throws MetadataException {
        // An empty tableType means the row's own type is used, so a TABLE row without the
        // attribute gives true.
        if (StringUtil.isEmpty(tableType)) {
            tableType = row.getTableType();
        }
        boolean defaultVal = StringUtil.isEqual("VIEW", tableType) ? false : true;

        return StringUtil.toBoolean(row.getAttribute("IsUpdateable"), defaultVal) ? "true" : "false";
    }

    private static String[] getSupportedOperators() {
        return ProviderInfo.getOperators();
    }

    /**
     * Both loaders run first, so customTables and customViews are non-null lists here even when
     * their settings are absent.
     */
    private static List<CustomColumn> getCustomizedTablesViews() throws MetadataException {
        loadCustomTables();
        loadCustomViews();

        List<CustomColumn> merged = new ArrayList();

        for (CustomColumn col : customTables) merged.add(col);

        // every view column is appended, matching the values written per row in getTablesViewsRows
        for (CustomColumn viewCol : customViews) {
            for (CustomColumn tableCol : merged) {
                if (tableCol.matchesColumn(viewCol)) {
                }

            }

            merged.add(viewCol);
        }
        return merged;
    }

    /**
     * Each loader reads its setting only while its static list is null. Its first result, even an
     * empty list, is then kept for the life of the process.
     */
    private static void loadCustomCatalogs() throws MetadataException {
        if (customCatalogs == null)
            customCatalogs = getCustomizedColumns(ProviderOption.CustomizedSysCatalogs);
    }

    private static void loadCustomTables() throws MetadataException {
        if (customTables == null)
            customTables = getCustomizedColumns(ProviderOption.CustomizedSysTables);
    }

    private static void loadCustomViews() throws MetadataException {
        if (customViews == null)
            customViews = getCustomizedColumns(ProviderOption.CustomizedSysViews);
    }

    private static void loadCustomTableColumns() throws MetadataException {
        if (customTableColumns == null)
            customTableColumns = getCustomizedColumns(ProviderOption.CustomizedSysTableColumns);
    }

    private static void loadCustomViewColumns() throws MetadataException {
        if (customViewColumns == null)
            customViewColumns = getCustomizedColumns(ProviderOption.CustomizedSysViewColumns);
    }

    /**
     * Collects, as strings, every WHERE value ParameterLookup finds for the column, resolving
     * named parameters against the supplied ColumnList. Returns null when none are found. A named
     * parameter missing from the list raises a 400 error that names it.
     */
    private String[] getParameterValues(MetadataCommand command, String columnName, ColumnList parameters) throws Exception {
        ParameterValue[] values = ParameterLookup.findParameters(command.getWhere(), columnName);

        if (values == null || values.length == 0) {
            return null;
        }

        String[] valArray = new String[values.length];

        for (int i = 0; i < values.length; i++) {
            // A named parameter takes its value from the ColumnList item of the same name, not
            // from the WHERE text.
            if (NamedParameterKinds.isNamed(values[i])) {
                ParameterItem item = ParameterLookup.findItem(parameters, ((NamedParameter)values[i]).getName());
                if (item == null)
                    throw ErrorFactory.create("400", "Parameter {0} was not found in the parameter collection.", new Object[] { ((NamedParameter)values[i]).getName() });
                valArray[i] = item.getValue();
            }
            else {
                ValueHolder value = values[i].getValue();
                if (value.getType() == ValueType.NULL) {
                    valArray[i] = null;
                }
                valArray[i] = value.asString((String) null);
            }

        }

        return valArray;
    }

    /**
     * The loose lookup: resolveColumnValue with onlyExactMatch false.
     */
    private String getParameterValue(MetadataCommand command, String columnName, ColumnList parameters) throws Exception {
        return resolveColumnValue(command, columnName, parameters, false);
    }

    /**
     * Maps a column to the name used in the WHERE clause through the command's aliases. The first
     * alias node whose alias or name equals the column, ignoring case, supplies both names. The
     * underlying name is tried first, then the alias when it differs; for example, with alias sn
     * for SchemaName, SchemaName is tried and then sn.
     */
    private String resolveColumnValue(MetadataCommand command, String columnName, ColumnList parameters, boolean onlyExactMatch) throws Exception {
        String resolvedName = columnName;
        String aliasMatch = columnName;

        for (PropertyReference node : command.getAliases()) {
            if (columnName.equalsIgnoreCase(node.getAlias()) || columnName.equalsIgnoreCase(node.getName())) {
                resolvedName = node.getName();
                aliasMatch = node.getAlias();
                break;
            }
        }

        String rvalue = resolveParameterValue(command, resolvedName, parameters, onlyExactMatch);

        // The second lookup runs only when the first found nothing and the alias differs from the
        // underlying name.
        if (rvalue == null) {
            if (!resolvedName.equalsIgnoreCase(aliasMatch)) {
                rvalue = resolveParameterValue(command, aliasMatch, parameters, onlyExactMatch);
            }
        }
        return rvalue;
    }

    /**
     * Returns the WHERE value for one name. It gives null when nothing is found or the value is a
     * NULL literal, the item's value for a named parameter, and otherwise the literal as a string.
     * A named parameter absent from the ColumnList raises a 400 error.
     */
    private String resolveParameterValue(MetadataCommand command, String resolvedName, ColumnList parameters, boolean onlyExactMatch) throws Exception {
        ParameterValue rawValue = ParameterLookup.findParameter(command.getWhere(), resolvedName, onlyExactMatch);

        if (rawValue == null) {
            return null;
        }

        if (NamedParameterKinds.isNamed(rawValue)) {
            ParameterItem item = ParameterLookup.findItem(parameters, ((NamedParameter)rawValue).getName());
            if (item == null)
                throw ErrorFactory.create("400", "Parameter {0} was not found in the parameter collection.", new Object[] { ((NamedParameter)rawValue).getName() });
            return item.getValue();
        }

        ValueHolder value = rawValue.getValue();
        if (value.getType() == ValueType.NULL) {
            return null;
        }

        return value.asString((String) null);
    }

}
