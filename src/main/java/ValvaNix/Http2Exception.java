package ValvaNix;

/**
 * An HTTP/2 error with its RFC 7540 error code (1 PROTOCOL_ERROR, 9 COMPRESSION_ERROR).
 */
class Http2Exception extends RuntimeException {
    public final int code;

    /**
     * Unchecked, so HeaderTable methods throw it without declaring it.
     */
    public Http2Exception(int code, String message) {
        super(message);
        this.code = code;
    }
}
