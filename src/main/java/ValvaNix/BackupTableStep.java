/*
 * Tracks in bit flags whether a table's backup copy may be dropped, and names that copy after its
 * source table. Subclasses supply backup creation and restore, while dropBackup removes the copy
 * only when the drop bit is set in state.
 */
package ValvaNix;

abstract class BackupTableStep {
    public static final int FLAG_CREATE = 1;
    public static final int FLAG_DROP = 2;

    protected ProcessContext context;
    protected LogFile errorLog;
    /**
     * A bit set of the FLAG_ values that hasFlag tests with a bitwise AND; it starts as
     * FLAG_CREATE and goes back to it after a successful drop.
     */
    protected int state;

    public BackupTableStep(ProcessContext context, LogFile errorLog) {
        this.context = context;
        this.errorLog = errorLog;
        this.state = FLAG_CREATE;
    }

    public abstract void createBackup(TableName tableName) throws Exception;
    public abstract void restoreBackup(TableName tableName) throws Exception;

    public void dropBackup(TableName tableName) {
        if (!hasFlag(FLAG_DROP))
            return;
        TableName backupTableName = backupTableOf(tableName);
        try {
            CachingLayer.dropTable(this.context, backupTableName);
            this.state = FLAG_CREATE;
        } catch (Exception ex) {
            if (this.errorLog != null)
                this.errorLog.log(2, "", "Unable to drop the backup table of '{0}'. Error: {1}", new String[] {
                        tableName.getQualifiedName(), StringUtil.getMessage(ex) });
        }
    }

    public boolean hasFlag(int flagValue) {
        return ((flagValue & this.state) > 0);
    }

    protected static TableName backupTableOf(TableName tableName) {
        return new TableName(tableName.getCatalog(), tableName.getSchema(), tableName

                .getName() + "(cdata_backup_table)");
    }
}
