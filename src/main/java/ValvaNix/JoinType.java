/*
 * The kind of a JoinClause: inner, left outer, or left semi.
 */
package ValvaNix;

public enum JoinType {
  INNER, LEFT, LEFT_SEMI
}
