package ValvaNix;

/** The setting of a ChainedCodec's third element: the tag it must carry. */
class CodecConfig {
    final int tag;

    CodecConfig(int tag) {
        // Stored as given; nothing checks the tag.
        this.tag = tag;
    }
}
