package ValvaNix;

/** The definition of a field (NamedField); no caller reads a member of it. */
interface FieldDefinition {
}
