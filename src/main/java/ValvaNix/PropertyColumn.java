package ValvaNix;

import java.util.Hashtable;

/** A column that HubSpotTableSchema builds from one property of a HubSpot object. */
public class PropertyColumn extends NamedItem {
  /**
   * These are public fields with no defaults, so options stays null until it is set.
   */
  public String dataType;
  public String selectName;
  public String xpath;
  public String description;
  /** Option labels to their values. */
  public Hashtable<String, String> options;
}
