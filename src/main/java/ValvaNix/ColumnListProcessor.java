/*
 * Rewrites a command's column list, removing expression columns when the column options disallow
 * them. If the result would hold no columns, one replacement is chosen: a constant COLUMN0 of 1
 * when there is no metadata, nothing when there is no table, and otherwise the table's first key
 * column, then its first column, then the constant if the table reports no columns.
 */
package ValvaNix;

final class ColumnListProcessor extends ListRewriter {
    private HubSpotConnection metadata;
    private ColumnOptions columnsInfo;
    private CommandContext source;

    public ColumnListProcessor(CommandContext source, ColumnOptions columnsInfo, HubSpotConnection metadata) {
        this.source = source;
        this.columnsInfo = columnsInfo;
        this.metadata = metadata;
    }

    @Override
    protected <T> NodeList<T> rewrite(NodeList<T> items) throws Exception {
        // Lists of any other kind pass through untouched.
        if (this.listKind != ListRewriter.ListKind.COLUMNS)
            return items;
        NodeList<T> result = new NodeList<T>();
        boolean removed = false;
        for (T item : items) {
            if (item instanceof ExpressionColumn && !this.columnsInfo.allowsExpressions()) {
                removed = true;
                continue;
            }
            result.add(item);
        }
        // The original list object is returned when nothing was removed and it was not empty.
        if (!(removed || items.size() == 0))
            return items;
        // Some columns survived the filter, so no replacement is needed.
        if (result.size() > 0)
            return result;
        TableName tableName = this.source.getStatement().getTable();
        if (this.metadata == null) {
            result.add((T)new ExpressionColumn("COLUMN0", new NumericLiteral(ValueType.NUMBER, "1")));
            return result;
        }
        if (null == tableName)
            return result;
        ColumnMetadata[] columns = this.metadata.getColumns(tableName
                .getCatalog(), tableName.getSchema(), tableName.getName());
        QueryNode column = null;
        int index;
        int count;
        // Only the first column flagged as a key is used, because the loop stops there.
        for (count = columns.length, index = 0; index < count; ) {
            ColumnMetadata columnMetadata = columns[index];
            if (columnMetadata.isKey()) {
                column = new PropertyReference(tableName, columnMetadata
                        .getName(), columnMetadata.getName());
                break;
            }
            index++;
        }
        if (column == null)
            if (columns.length > 0) {
                column = new PropertyReference(tableName, columns[0]
                        .getName(), columns[0].getName());
            } else {
                column = new ExpressionColumn("COLUMN0", new NumericLiteral(ValueType.NUMBER, "1"));
            }
        result.add((T)column);
        return result;
    }
}
