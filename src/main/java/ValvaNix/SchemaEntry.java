package ValvaNix;

/** A schema of a SchemaManager: its name, and the provider of its stored procedures. */
class SchemaEntry {
  final String name;
  /**
   * The manager that made the entry, which lists its procedures.
   */
  final SchemaManager provider;

  SchemaEntry(String name, SchemaManager provider) {
    this.name = name;
    this.provider = provider;
  }
}
