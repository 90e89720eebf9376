package ValvaNix;

/** The description of a script's rows that a RowDescriptorSource supplies. */
public class RowDescriptor {
}
