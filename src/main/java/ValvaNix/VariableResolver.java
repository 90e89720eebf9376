package ValvaNix;

/** What gives a function the names it may read (the row's columns); RowEvaluator is one. */
public interface VariableResolver {
}
