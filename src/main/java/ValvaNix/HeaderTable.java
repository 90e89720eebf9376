package ValvaNix;

import java.util.ArrayList;

/**
 * The HPACK header table (RFC 7541 section 2.3): indices 1 to 61 are the static table, the dynamic table follows,
 * newest entry first. An entry counts its name and value lengths plus 32; the oldest entries are evicted while the
 * dynamic table is above its maximum size, which a size update may set up to the limit the table was made with
 * (the SETTINGS_HEADER_TABLE_SIZE).
 */
class HeaderTable {
    /**
     * Each entry is a name, or a name, a space and a value; get splits at the first space, so
     * "accept-encoding gzip, deflate" gives the value "gzip, deflate".
     */
    private static final String[] STATIC_TABLE = { ":authority", ":method GET", ":method POST", ":path /",
        ":path /index.html", ":scheme http", ":scheme https", ":status 200", ":status 204", ":status 206",
        ":status 304", ":status 400", ":status 404", ":status 500", "accept-charset", "accept-encoding gzip, deflate",
        "accept-language", "accept-ranges", "accept", "access-control-allow-origin", "age", "allow", "authorization",
        "cache-control", "content-disposition", "content-encoding", "content-language", "content-length",
        "content-location", "content-range", "content-type", "cookie", "date", "etag", "expect", "expires", "from",
        "host", "if-match", "if-modified-since", "if-none-match", "if-range", "if-unmodified-since", "last-modified",
        "link", "location", "max-forwards", "proxy-authenticate", "proxy-authorization", "range", "referer", "refresh",
        "retry-after", "server", "set-cookie", "strict-transport-security", "transfer-encoding", "user-agent", "vary",
        "via", "www-authenticate" };

    private final ArrayList<HeaderField> entries = new ArrayList<HeaderField>();

    private final int limit;

    private int maxSize;

    private int size = 0;

    public HeaderTable(int limit) {
        this.limit = limit;
        this.maxSize = limit;
    }

    public HeaderField get(int index) {
        // Valid indices run from 1 to 61 plus the dynamic entry count; 0 is out of range too.
        if (index < 1 || index > STATIC_TABLE.length + this.entries.size())
            throw new Http2Exception(9, "COMPRESSION_ERROR: header table index " + index + " is out of range");
        // Index 62 is entries[0], the newest dynamic entry.
        if (index > STATIC_TABLE.length)
            return this.entries.get(index - STATIC_TABLE.length - 1);
        String[] entry = STATIC_TABLE[index - 1].split(" ", 2);
        // An entry without a space has an empty value.
        return new HeaderField(entry[0], entry.length > 1 ? entry[1] : "");
    }

    public int indexOf(HeaderField field) {
        for (int i = 1; i <= STATIC_TABLE.length + this.entries.size(); i++) {
            // Static entries are searched first, so a static match wins over a dynamic duplicate.
            if (get(i).equals(field))
                return i;
        }
        return -1;
    }

    public int indexOfName(String name) {
        for (int i = 1; i <= STATIC_TABLE.length + this.entries.size(); i++) {
            if (get(i).getName().equals(name))
                return i;
        }
        return -1;
    }

    public void add(String name, String value) {
        // Inserting at 0 keeps the newest entry first, matching index order.
        this.entries.add(0, new HeaderField(name, value));
        // Example: name "a" with value "bc" adds 1 + 2 + 32 = 35.
        this.size += name.length() + value.length() + 32;
        // An entry larger than maxSize empties the dynamic table, including that entry.
        evict();
    }

    /** A dynamic table size update; one beyond the limit is a COMPRESSION_ERROR. */
    public void setMaxSize(int maxSize) {
        if (maxSize > this.limit)
            throw new Http2Exception(9, "COMPRESSION_ERROR: table size update " + maxSize + " is beyond the limit " + this.limit);
        this.maxSize = maxSize;
        // Shrinking evicts at once; a size of 0 empties the dynamic table.
        evict();
    }

    private void evict() {
        while (this.size > this.maxSize) {
            // The oldest entry is the last one in the list.
            HeaderField field = this.entries.remove(this.entries.size() - 1);
            this.size -= field.getName().length() + field.getValue().length() + 32;
        }
    }
}
