package ValvaNix;

/**
 * Interface for writing blocks.
 */
public interface BlockWriter {
    /**
     * Write block.
     * @param context The command context.
     * @throws Exception If writing fails.
     */
    public void write(CommandContext context) throws Exception;

    /**
     * Write block with columns.
     * @param context The command context.
     * @param columns The column list.
     * @throws Exception If writing fails.
     */
    public void writeWithContext(CommandContext context, ColumnList columns) throws Exception;

    /**
     * Finish writing.
     * @throws Exception If finishing fails.
     */
    public void finish() throws Exception;

    /**
     * Get lengths.
     * @return The lengths.
     * @throws Exception If the lengths cannot be read.
     */
    public int[] getLengths() throws Exception;

    /**
     * Get a size.
     * @param index The index.
     * @return The size.
     */
    public int getSize(int index);

    /**
     * Get an error.
     * @param index The index.
     * @return The error.
     */
    public Exception getError(int index);

    /**
     * Get a count.
     * @return The count.
     */
    public int count();
}
