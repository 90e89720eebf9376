package ValvaNix;

/** Rewrites the expressions of a parsed statement that it matches; QueryRewriter runs it. */
interface ExpressionRewriter {
  /**
   * Decides whether a node is replaced; rewrite is meant for the nodes that match.
   */
  boolean matches(QueryNode node);

  /** The expression to put in place of a node that matches. */
  ParameterValue rewrite(QueryNode node) throws Exception;
}
