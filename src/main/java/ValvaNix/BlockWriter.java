package ValvaNix;

/**
 * Interface for writing blocks.
 */
public interface BlockWriter {
    /**
     * Write block.
     * @param param The command context.
     * @throws Exception If writing fails.
     */
    public void write(CommandContext param) throws Exception;

    /**
     * Write block with columns.
     * @param param1 The command context.
     * @param param2 The column list.
     * @throws Exception If writing fails.
     */
    public void writeWithContext(CommandContext param1, ColumnList param2) throws Exception;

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
     * @param param The index.
     * @return The size.
     */
    public int getSize(int param);

    /**
     * Get an error.
     * @param param The index.
     * @return The error.
     */
    public Exception getError(int param);

    /**
     * Get a count.
     * @return The count.
     */
    public int count();
}
