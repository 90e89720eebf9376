package ValvaNix;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas of a connection (getSchemas: the one it has), each with this manager as the provider of
 * its stored procedures: those OperationRegistry registers, as the connection lists them.
 */
class SchemaManager {
  final HubSpotConnection connection;
  final List<SchemaEntry> schemas = new ArrayList<SchemaEntry>();

  SchemaManager(HubSpotConnection connection) {
    this.connection = connection;
    // Schemas are read once, here; later changes on the connection are not seen.
    for (SchemaInfo schema : connection.getSchemas(null)) schemas.add(new SchemaEntry(schema.getSchemaName(), this));
  }

  /** The schema of a name, in any case, or null. */
  SchemaEntry getSchema(String name) {
    // The first match wins; a null name matches none.
    for (SchemaEntry schema : schemas) if (schema.name.equalsIgnoreCase(name)) return schema;
    return null;
  }

  ProcedureInfo[] getProcedures(String catalog, String schema) throws MetadataException {
    // Each call asks the connection again; nothing is cached here.
    return connection.getProcedures(catalog, schema, null, false).items.toArray(new ProcedureInfo[0]);
  }

  ColumnMeta[] getProcedureParameters(String catalog, String schema, String procedure) throws MetadataException {
    return connection.getProcedureParameters(catalog, schema, procedure).items.toArray(new ColumnMeta[0]);
  }
}
