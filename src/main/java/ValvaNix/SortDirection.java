/*
 * Direction of an ORDER BY key; without DESC the parser gives Asc.
 */
package ValvaNix;

public enum SortDirection {
  Asc, Desc
}
