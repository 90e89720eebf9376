package ValvaNix;

/** Gives an operation's settings the connection properties its code reads from them (UseDropdownLabels). */
public class ConnectionConfigurator {
  public static void configure(HubSpotConnection connection, MetadataRow settings) {
    // A value already in the settings wins; only a missing one is copied from the connection.
    if (settings.getValue("UseDropdownLabels") == null) settings.setValue("UseDropdownLabels", connection.getProperty("UseDropdownLabels"));
  }
}
