/*
 * Lists stored procedures as metadata rows in a routine-catalog layout, one row per procedure per
 * scanned schema. execute picks the schemas, asks each schema's provider for its procedures and
 * their parameters, and hands each pair to buildRoutineRow; the rows come back through a
 * RowListCursor. A single RoutineDefinitionBuilder is reused for every row, so its name and
 * parameters are overwritten before each build.
 */
package ValvaNix;

import java.util.ArrayList;
import java.util.List;

final class ProcedureMetadataQuery extends MetadataQuery
{
    /**
     * Shared across all rows of a query; between calls it still holds the previous routine's name
     * and parameters.
     */
    private RoutineDefinitionBuilder routineBody;
    
    public ProcedureMetadataQuery(final MetadataCommand command, final SchemaManager schemaManager, final QueryMessage[] messages) throws Exception {
        super(command, schemaManager, messages);
        this.routineBody = new RoutineDefinitionBuilder();
    }
    
    @Override
    public MetadataCursor execute() throws Exception {
        final List rows = new ArrayList();
        List schemaList = this.schemaManager.schemas;
        // With a schema filter only that schema is scanned; an unknown name leaves the list empty
        // and the cursor has no rows.
        if (this.schemaFilter != null) {
            schemaList = new ArrayList();
            final SchemaEntry theSchema = this.schemaManager.getSchema(this.schemaFilter);
            if (theSchema != null) {
                schemaList.add(theSchema);
            }
        }
        for (final SchemaEntry schema : (List<SchemaEntry>)schemaList) {
            ProcedureInfo[] routines = new ProcedureInfo[0];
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
                    columns = schema.provider.getProcedureParameters(null, null, routine.getProcedureName());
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
    
    private MetadataRow buildRoutineRow(final SchemaEntry schema, final ProcedureInfo routine, final ColumnMeta[] params) throws MetadataException {
        final MetadataRow row = MetadataRowFactory.create();
        row.setValue("SPECIFIC_NAME", routine.getProcedureName());
        // Most columns are fixed constants; only the names, schema, data type, definition and
        // comment come from the routine.
        row.setValue("ROUTINE_CATALOG", "def");
        row.setValue("ROUTINE_SCHEMA", schema.name);
        row.setValue("ROUTINE_NAME", routine.getProcedureName());
        row.setValue("ROUTINE_TYPE", "PROCEDURE");
        row.setValue("DATA_TYPE", routine.getType());
        row.setValue("ROUTINE_BODY", "SQL");
        // Name and parameters must both be set before build, since the shared builder would
        // otherwise reuse the previous routine's values.
        this.routineBody.setName(routine.getProcedureName());
        this.routineBody.setParameters(params);
        row.setValue("ROUTINE_DEFINITION", this.routineBody.build());
        row.setValue("PARAMETER_STYLE", "SQL");
        row.setValue("IS_DETERMINISTIC", "YES");
        row.setValue("SQL_DATA_ACCESS", "CONTAINS SQL");
        row.setValue("SECURITY_TYPE", "INVOKER");
        row.setValue("SQL_MODE", "STRICT_TRANS_TABLES,NO_AUTO_CREATE_USER,NO_ENGINE_SUBSTITUTION");
        row.setValue("ROUTINE_COMMENT", routine.getDescription());
        row.setValue("CHARACTER_SET_CLIENT", "utf8");
        row.setValue("COLLATION_CONNECTION", "utf8_general_ci");
        row.setValue("DATABASE_COLLATION", "utf8_general_ci");
        return row;
    }
}
