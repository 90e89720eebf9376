/*
 * The four arithmetic operations a BinaryExpression holds between its operands.
 */
package ValvaNix;

public enum BinaryOperator {
  PLUS, MINUS, MULTIPLY, DIVIDE
}
