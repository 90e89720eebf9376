/*
 * Holds one header's name and value, as the HPACK header table stores and searches them.
 */
package ValvaNix;

/**
 * A header name and value; two are equal when both are.
 */
class HeaderField {
    private final String name;

    private final String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeaderField && ((HeaderField)o).name.equals(this.name) && ((HeaderField)o).value.equals(this.value);
    }

    @Override
    public int hashCode() {
        // Hashes both parts, matching equals, so equal fields hash alike.
        return this.name.hashCode() * 31 + this.value.hashCode();
    }
}
