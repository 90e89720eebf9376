/*
 * Package-private enum naming three object kinds: stored procedure, table and view.
 */
package ValvaNix;

enum ObjectType {
  ST_STORED_PROCEDURE,
  ST_TABLE,
  ST_VIEW
}
