/*
 * Lists ProcedureInfo items through MetaDataList. Each item is named by its procedure name, and a
 * column value is picked by matching the column name without regard to case.
 */
package ValvaNix;

/** The stored procedures of a listing. */
public class ProcedureMetadataCursor extends MetaDataList<ProcedureInfo> {
  public ProcedureMetadataCursor(ProcedureInfo[] procedures) {
    super(procedures);
  }

  @Override
  protected String getName(ProcedureInfo procedure) {
    return procedure.getProcedureName();
  }

  @Override
  protected String getColumnValue(ProcedureInfo procedure, String columnName) {
    if ("CatalogName".equalsIgnoreCase(columnName)) return procedure.getCatalogName();
    if ("SchemaName".equalsIgnoreCase(columnName)) return procedure.getSchemaName();
    if ("ProcedureType".equalsIgnoreCase(columnName)) return procedure.getType();
    // Any other column name, ProcedureName or an unknown one, falls back to the procedure's name.
    return procedure.getProcedureName();
  }
}
