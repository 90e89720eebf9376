/*
 * Lists the comparison operators a Comparison holds, each with the SQL spelling getOperatorText
 * returns.
 */
package ValvaNix;

public enum ComparisonOperator {
  EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="),
  /**
   * IN and NOT IN compare against a list, IS and IS NOT against NULL.
   */
  LIKE("LIKE"), IN("IN"), NOT_IN("NOT IN"), CONTAINS("CONTAINS"), IS("IS"), IS_NOT("IS NOT");

  private final String text;

  ComparisonOperator(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
