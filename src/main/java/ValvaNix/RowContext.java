package ValvaNix;

/** The context a RowDescriptorSource applies its descriptor to. */
public interface RowContext {
}
