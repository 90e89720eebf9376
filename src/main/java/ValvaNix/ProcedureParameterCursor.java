/*
 * Lists procedure parameters (ColumnMeta items) through MetaDataList, each named by its parameter
 * name. A column value is picked by matching CatalogName, SchemaName or ProcedureName without
 * regard to case.
 */
package ValvaNix;

/** The parameters of the stored procedures of a listing. */
public class ProcedureParameterCursor extends MetaDataList<ColumnMeta> {
  public ProcedureParameterCursor(ColumnMeta[] parameters) {
    super(parameters);
  }

  @Override
  protected String getName(ColumnMeta parameter) {
    return parameter.getName();
  }

  @Override
  protected String getColumnValue(ColumnMeta parameter, String columnName) {
    if ("CatalogName".equalsIgnoreCase(columnName)) return parameter.getCatalogName();
    if ("SchemaName".equalsIgnoreCase(columnName)) return parameter.getSchemaName();
    if ("ProcedureName".equalsIgnoreCase(columnName)) return parameter.getProcedureName();
    // Any other column name, unknown ones included, gives the parameter's own name.
    return parameter.getName();
  }
}
