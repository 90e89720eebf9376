package ValvaNix;

/**
 * The HPACK state of one direction: its header table and, for the blocks it encodes, whether strings are
 * Huffman coded. A connection keeps one for the blocks it sends and one for the blocks it receives.
 */
class HeaderBlockContext {
    /**
     * 4096 octets is the HPACK default header table size, and also this table's limit.
     */
    public HeaderTable headerTable = new HeaderTable(4096);

    public boolean huffman = true;
}
