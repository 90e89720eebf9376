package ValvaNix;

/** Maps the type of a column of a table definition to the type name a database takes. */
public interface TypeMapper {
  /**
   * Given one column of a table definition, returns the name for its type.
   */
  String map(ColumnDef column);
}
