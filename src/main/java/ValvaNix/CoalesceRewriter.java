package ValvaNix;

/**
 * Rewrites COALESCE calls as CASE expressions.
 */
final class CoalesceRewriter implements ExpressionRewriter
{
	private static final String COALESCE_NAME = "COALESCE";

	public CoalesceRewriter()
	{
		super();
	}
	
	/**
	 * Rewrites a COALESCE call as a CASE expression that returns the first argument
	 * that is not null. Any other expression is returned unchanged.
	 * 
	 * @param expr an expression accepted by {@link #matches}.
	 * @return the rewritten expression, otherwise {@code expr}
	 */
	@Override
	public ParameterValue rewrite(QueryNode expr) throws Exception
	{
		if (!StringUtil.equalsIgnoreCase(COALESCE_NAME, expr.getName()))
		{
			return expr;
		}

		NodeList children = new NodeList();
		// The first CASE slot is left null.
		children.add(null);

		GroupNode coalesceGroup = (GroupNode)expr;
		// Every argument except the last adds an "arg IS NOT NULL" test followed by that arg. For
		// example, COALESCE(a,b,c) becomes CASE with a IS NOT NULL, a, b IS NOT NULL, b, and then
		// c as the final value.
		for (int i = 0; i < coalesceGroup.getChildren().size() - 1; i++)
		{
			ParameterValue val = (ParameterValue)coalesceGroup.getChildren().get(i);
			children.add(new Comparison(
				val,
				ComparisonOperator.IS_NOT,
				new NamedParameter(ValueHolder.nullValue())));

			children.add(val);
		}
		// The last argument is added without a test, so it is the value used when every earlier
		// argument is null.
		children.add(coalesceGroup.getChildren().get(coalesceGroup.getChildren().size() - 1));

		// Any alias is carried over so the output column keeps its name.
		if (coalesceGroup.hasAlias())
		{
			return new GroupNode("CASE", coalesceGroup.getAlias(), children);
		}
		return new GroupNode("CASE", children);
	}

	/**
	 * Returns true if the expression is a COALESCE call with more than one argument.
	 */
	@Override
	public boolean matches(QueryNode expr)
	{
		if (!(expr instanceof GroupNode))
		{
			return false;
		}
		GroupNode group = (GroupNode)expr;
		if (StringUtil.equalsIgnoreCase(COALESCE_NAME, group.getName()) &&
			  group.getChildren().size() > 1)
		{
			return true;
		}
		return false;
	}
}
