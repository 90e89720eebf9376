/*
 * Callback interface with six methods for reporting errors, routines, indexes, table column lists,
 * tables and plain messages to an implementer, with each item's fields passed as separate
 * arguments.
 */
package ValvaNix;

public interface ResultHandler
{
    void handleError(final int code, final String message);
    
    void handleRoutine(final String catalog, final String schema, final String name, final String type, final String definition, final String comment, final int kind, final int position);
    
    void handleIndex(final String catalog, final String table, final String indexName, final boolean unique, final String columnName, final int position);
    
    void handleColumns(final String catalog, final String table, final String[] columnNames);
    
    void handleTable(final String catalog, final String schema, final String tableName, final int type, final int flags, final String owner, final String remarks, final String definition, final boolean view);
    
    void handleMessage(final String message);
}
