/*
 * Rewrites a two-argument EXTRACT call into DATEPART groups and arithmetic. matches accepts only a
 * GroupNode named EXTRACT, in any case, with exactly two children, so rewrite can cast the node
 * and read children 0 and 1 without checks. A single unit becomes one DATEPART group over the
 * date. A compound unit becomes one DATEPART per component, folded left to right by multiplying
 * the running value by a factor and adding the next component. The outermost result carries the
 * call's alias, or the name EXTRACT when there is none.
 */
package ValvaNix;

/**
 * Holds no per-call state; its literal fields are static instances, so the same objects are placed
 * into every tree it builds.
 */
final class ExtractFunction implements ExpressionRewriter {
    private static final String EXTRACT_NAME = "EXTRACT";
    /**
     * Unit literals used as the first DATEPART argument; each holds the upper-case unit name as a
     * string value, and datePartOf hands out the same instance every time that unit is asked for.
     */
    private static final NumericLiteral SECOND_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "SECOND"));
    private static final NumericLiteral MINUTE_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "MINUTE"));
    private static final NumericLiteral HOUR_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "HOUR"));
    private static final NumericLiteral DAY_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "DAY"));
    private static final NumericLiteral WEEK_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "WEEK"));
    private static final NumericLiteral MONTH_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "MONTH"));
    private static final NumericLiteral QUARTER_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "QUARTER"));
    private static final NumericLiteral YEAR_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "YEAR"));
    private static final NumericLiteral MICROSECOND_UNIT = new NumericLiteral(new ValueHolder(ValueType.STRING, "MICROSECOND"));
    /**
     * Fold factors: 100 shifts the running value two decimal places before the next component is
     * added, and 1000000 leaves six places for the microsecond component.
     */
    private static final NumericLiteral MILLION_FACTOR = new NumericLiteral(new ValueHolder(ValueType.NUMBER, "1000000"));
    private static final NumericLiteral HUNDRED_FACTOR = new NumericLiteral(new ValueHolder(ValueType.NUMBER, "100"));
    
    @Override
    public ParameterValue rewrite(final QueryNode node) throws Exception {
        // The cast depends on matches having returned true for this node first.
        final GroupNode groupNode = (GroupNode)node;
        // The first parameter holds the unit name; it is upper-cased, so the matching below takes
        // the unit in any case.
        final String partName = ((ParameterValue)groupNode.getChildren().get(0)).getValue().asString("").toUpperCase();
        final ParameterValue date = (ParameterValue)groupNode.getChildren().get(1);
        // For minute 5, second 30 and microsecond 250000 this gives (5*100+30)*1000000+250000 =
        // 530250000; the six-digit microsecond part is why the last factor is 1000000 rather than
        // 100.
        if (partName.equals("MINUTE_MICROSECOND")) {
            final GroupNode minute = this.datePart("MINUTE", date);
            final GroupNode second = this.datePart("SECOND", date);
            final GroupNode microsecond = this.datePart("MICROSECOND", date);
            if (groupNode.hasAlias()) {
                // Inner folds go through multiplyAdd and stay unnamed; only the outermost
                // expression is wrapped in an ExpressionColumn, so the result is a single named
                // column.
                return this.multiplyAddWrapped(this.multiplyAdd(minute, second, ExtractFunction.HUNDRED_FACTOR), microsecond, ExtractFunction.MILLION_FACTOR, groupNode.getAlias());
            }
            return this.multiplyAddWrapped(this.multiplyAdd(minute, second, ExtractFunction.HUNDRED_FACTOR), microsecond, ExtractFunction.MILLION_FACTOR, "EXTRACT");
        }
        else if (partName.equals("HOUR_MICROSECOND")) {
            final GroupNode hour = this.datePart("HOUR", date);
            final GroupNode minute = this.datePart("MINUTE", date);
            final GroupNode second = this.datePart("SECOND", date);
            final GroupNode microsecond = this.datePart("MICROSECOND", date);
            if (groupNode.hasAlias()) {
                return this.multiplyAddWrapped(this.multiplyAdd(this.multiplyAdd(hour, minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR), microsecond, ExtractFunction.MILLION_FACTOR, groupNode.getAlias());
            }
            return this.multiplyAddWrapped(this.multiplyAdd(this.multiplyAdd(hour, minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR), microsecond, ExtractFunction.MILLION_FACTOR, "EXTRACT");
        }
        else if (partName.equals("HOUR_SECOND")) {
            // For hour 10, minute 5 and second 30 the value is (10*100+5)*100+30 = 100530.
            final GroupNode hour = this.datePart("HOUR", date);
            final GroupNode minute = this.datePart("MINUTE", date);
            final GroupNode second = this.datePart("SECOND", date);
            if (groupNode.hasAlias()) {
                return this.multiplyAddWrapped(this.multiplyAdd(hour, minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR, groupNode.getAlias());
            }
            return this.multiplyAddWrapped(this.multiplyAdd(hour, minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR, "EXTRACT");
        }
        else if (partName.equals("DAY_MICROSECOND")) {
            // Three hundred-folds come before the million-fold:
            // ((day*100+hour)*100+minute)*100+second, then that times 1000000 plus microsecond.
            final GroupNode day = this.datePart("DAY", date);
            final GroupNode hour = this.datePart("HOUR", date);
            final GroupNode minute = this.datePart("MINUTE", date);
            final GroupNode second = this.datePart("SECOND", date);
            final GroupNode microsecond = this.datePart("MICROSECOND", date);
            if (groupNode.hasAlias()) {
                return this.multiplyAddWrapped(this.multiplyAdd(this.multiplyAdd(this.multiplyAdd(day, hour, ExtractFunction.HUNDRED_FACTOR), minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR), microsecond, ExtractFunction.MILLION_FACTOR, groupNode.getAlias());
            }
            return this.multiplyAddWrapped(this.multiplyAdd(this.multiplyAdd(this.multiplyAdd(day, hour, ExtractFunction.HUNDRED_FACTOR), minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR), microsecond, ExtractFunction.MILLION_FACTOR, "EXTRACT");
        }
        else if (partName.equals("DAY_SECOND")) {
            final GroupNode day = this.datePart("DAY", date);
            final GroupNode hour = this.datePart("HOUR", date);
            final GroupNode minute = this.datePart("MINUTE", date);
            final GroupNode second = this.datePart("SECOND", date);
            if (groupNode.hasAlias()) {
                return this.multiplyAddWrapped(this.multiplyAdd(this.multiplyAdd(day, hour, ExtractFunction.HUNDRED_FACTOR), minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR, groupNode.getAlias());
            }
            return this.multiplyAddWrapped(this.multiplyAdd(this.multiplyAdd(day, hour, ExtractFunction.HUNDRED_FACTOR), minute, ExtractFunction.HUNDRED_FACTOR), second, ExtractFunction.HUNDRED_FACTOR, "EXTRACT");
        }
        else if (partName.equals("DAY_MINUTE")) {
            final GroupNode day = this.datePart("DAY", date);
            final GroupNode hour = this.datePart("HOUR", date);
            final GroupNode minute = this.datePart("MINUTE", date);
            if (groupNode.hasAlias()) {
                return this.multiplyAddWrapped(this.multiplyAdd(day, hour, ExtractFunction.HUNDRED_FACTOR), minute, ExtractFunction.HUNDRED_FACTOR, groupNode.getAlias());
            }
            return this.multiplyAddWrapped(this.multiplyAdd(day, hour, ExtractFunction.HUNDRED_FACTOR), minute, ExtractFunction.HUNDRED_FACTOR, "EXTRACT");
        }
        else {
            // A name without an underscore is a single unit; datePartOf checks it and throws for
            // any name outside its nine units, so MILLISECOND, for example, fails there.
            if (partName.indexOf("_") == -1) {
                if (groupNode.hasAlias()) {
                    // Here the DATEPART group itself carries the name, since no arithmetic wraps
                    // it.
                    return this.datePartOf(groupNode.getAlias(), partName, date);
                }
                return this.datePartOf("EXTRACT", partName, date);
            }
            else {
                // Any other compound part is split into exactly two units
                final String[] strings = StringUtil.split(partName, "_");
                // A split that does not yield exactly two pieces raises the same invalid-part
                // error that datePartOf uses.
                if (strings.length != 2) {
                    throw ErrorFactory.create(null, "The '{0}' value for parameter {1} in function '{2}' is invalid.", new Object[] { partName, "part", "EXTRACT" });
                }
                // Each piece goes through datePartOf, so an unknown unit on either side throws
                // there.
                final GroupNode leftPart = this.datePart(strings[0], date);
                final GroupNode rightPart = this.datePart(strings[1], date);
                // Only a MICROSECOND right side takes the million factor; MINUTE_SECOND with
                // minute 5 and second 30 gives 5*100+30 = 530.
                final NumericLiteral factor = "MICROSECOND".equals(strings[1]) ? ExtractFunction.MILLION_FACTOR : ExtractFunction.HUNDRED_FACTOR;
                if (groupNode.hasAlias()) {
                    return this.multiplyAddWrapped(leftPart, rightPart, factor, groupNode.getAlias());
                }
                return this.multiplyAddWrapped(leftPart, rightPart, factor, "EXTRACT");
            }
        }
    }
    
    /**
     * Gives an unnamed DATEPART, used as an operand inside the folded arithmetic.
     */
    private GroupNode datePart(final String part, final ParameterValue date) throws Exception {
        return this.datePartOf(null, part, date);
    }
    
    /**
     * Builds a DATEPART group whose children are the unit literal followed by the date, in that
     * order; a null name gives an unnamed group. Matching is exact and case-sensitive, so units
     * must arrive upper-case, which rewrite ensures by upper-casing the part before splitting it.
     */
    private GroupNode datePartOf(final String name, final String part, final ParameterValue date) throws Exception {
        final NodeList elements = new NodeList<>();
        if (part.equals("MICROSECOND")) {
            elements.add(ExtractFunction.MICROSECOND_UNIT);
        }
        else if (part.equals("SECOND")) {
            elements.add(ExtractFunction.SECOND_UNIT);
        }
        else if (part.equals("MINUTE")) {
            elements.add(ExtractFunction.MINUTE_UNIT);
        }
        else if (part.equals("HOUR")) {
            elements.add(ExtractFunction.HOUR_UNIT);
        }
        else if (part.equals("DAY")) {
            elements.add(ExtractFunction.DAY_UNIT);
        }
        else if (part.equals("WEEK")) {
            elements.add(ExtractFunction.WEEK_UNIT);
        }
        else if (part.equals("MONTH")) {
            elements.add(ExtractFunction.MONTH_UNIT);
        }
        else if (part.equals("QUARTER")) {
            elements.add(ExtractFunction.QUARTER_UNIT);
        }
        else {
            // YEAR is the last accepted unit; anything else ends in the invalid-part error.
            if (!part.equals("YEAR")) {
                throw ErrorFactory.create(null, "The '{0}' value for parameter {1} in function '{2}' is invalid.", new Object[] { part, "part", "EXTRACT" });
            }
            elements.add(ExtractFunction.YEAR_UNIT);
        }
        elements.add(date);
        if (name != null) {
            return new GroupNode("DATEPART", name, elements);
        }
        return new GroupNode("DATEPART", elements);
    }
    
    /**
     * Unnamed variant, used for the inner folds of a compound unit.
     */
    private ParameterValue multiplyAdd(final ParameterValue left, final ParameterValue right, final NumericLiteral factor) {
        return this.multiplyAddWrapped(left, right, factor, null);
    }
    
    // Builds (left * factor) + right, aliased when a name is given
    private ParameterValue multiplyAddWrapped(final ParameterValue left, final ParameterValue right, final NumericLiteral factor, final String functionName) {
        final BinaryExpression multiply = new BinaryExpression(BinaryOperator.MULTIPLY, left, factor);
        final BinaryExpression add = new BinaryExpression(BinaryOperator.PLUS, multiply, right);
        if (functionName == null) {
            return add;
        }
        return new ExpressionColumn(functionName, add);
    }
    
    @Override
    public boolean matches(final QueryNode node) {
        if (node instanceof GroupNode) {
            final GroupNode groupNode = (GroupNode)node;
            // The child count check guarantees that both children rewrite reads exist.
            return StringUtil.equalsIgnoreCase("EXTRACT", groupNode.getName()) && 2 == groupNode.getChildren().size();
        }
        return false;
    }
}
