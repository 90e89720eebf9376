/*
 * The operator of a LogicalFilter; with Not only the left operand is used.
 */
package ValvaNix;

public enum LogicalOperator {
  And, Or, Not
}
