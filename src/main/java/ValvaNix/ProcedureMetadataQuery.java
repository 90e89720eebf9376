package ValvaNix;

import java.util.ArrayList;
import java.util.List;

final class ProcedureMetadataQuery extends MetadataQuery
{
    private RoutineDefinitionBuilder routineBody;
    
    public ProcedureMetadataQuery(final MetadataCommand cmdParam, final SchemaManager schemaManagerParam, final QueryMessage[] messagesParam) throws Exception {
        super(cmdParam, schemaManagerParam, messagesParam);
        this.routineBody = new RoutineDefinitionBuilder();
    }
    
    @Override
    public MetadataCursor execute() throws Exception {
        final List rows = new ArrayList();
        // With no schema filter every schema is listed; an unknown filtered schema gives no rows,
        // not an error.
        List schemaList = this.schemaManager.schemas;
        if (this.schemaFilter != null) {
            schemaList = new ArrayList();
            final SchemaEntry theSchema = this.schemaManager.getSchema(this.schemaFilter);
            if (theSchema != null) {
                schemaList.add(theSchema);
            }
        }
        for (final SchemaEntry schema : (List<SchemaEntry>)schemaList) {
            ProcedureInfo[] routines = new ProcedureInfo[0];
            // A provider failure is only logged, and that schema then adds no rows.
            try {
                routines = schema.provider.getProcedures(null, null);
            }
            catch (Exception ex) {
                if (this.logger != null) {
                    this.logger.log(0, this.logCategory, StringUtil.getMessage(ex));
                }
            }
            for (final ProcedureInfo routine : routines) {
                ColumnMeta[] columns = new ColumnMeta[0];
                try {
                    // If parameters cannot be read, the routine is still listed with an empty
                    // parameter list.
                    columns = schema.provider.getProcedureParameters(null, null, routine.getName());
                }
                catch (Exception ex) {
                    if (this.logger != null) {
                        this.logger.log(0, this.logCategory, StringUtil.getMessage(ex));
                    }
                }
                rows.add(this.buildRoutineRow(schema, routine, columns));
            }
        }
        return new RowListCursor(this.command, rows, this.messages);
    }
    
    /**
     * Most columns are fixed values; only names, schema, data type, comment and definition come
     * from the routine.
     */
    private MetadataRow buildRoutineRow(final SchemaEntry schema, final ProcedureInfo routine, final ColumnMeta[] params) throws MetadataException {
        final MetadataRow row = MetadataRowFactory.create();
        row.set("SPECIFIC_NAME", routine.getName());
        row.set("ROUTINE_CATALOG", "def");
        row.set("ROUTINE_SCHEMA", schema.name);
        row.set("ROUTINE_NAME", routine.getName());
        row.set("ROUTINE_TYPE", "PROCEDURE");
        row.set("DATA_TYPE", routine.getDataType());
        row.set("ROUTINE_BODY", "SQL");
        // One builder is reused for every row, so its name and parameters must be set before each
        // build().
        this.routineBody.setName(routine.getName());
        this.routineBody.setParameters(params);
        row.set("ROUTINE_DEFINITION", this.routineBody.build());
        row.set("PARAMETER_STYLE", "SQL");
        row.set("IS_DETERMINISTIC", "YES");
        row.set("SQL_DATA_ACCESS", "CONTAINS SQL");
        row.set("SECURITY_TYPE", "INVOKER");
        row.set("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        row.set("ROUTINE_COMMENT", routine.getComment());
        row.set("CHARACTER_SET_CLIENT", "utf8");
        row.set("COLLATION_CONNECTION", "utf8_general_ci");
        row.set("DATABASE_COLLATION", "utf8_general_ci");
        return row;
    }
}
