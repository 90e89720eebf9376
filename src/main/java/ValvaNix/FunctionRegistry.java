package ValvaNix;

import java.util.Map;
import java.util.function.Function;

/** The SQL functions by name (in any case), each made by its class's constructor, and their call. */
final class FunctionRegistry {
  /**
   * Keys are upper case because call upper-cases the name before looking it up. Only TIMEDIFF uses
   * the resolver.
   */
  private static final Map<String, Function<VariableResolver, Object>> FUNCTIONS = Map.of(
      "ATAN", r -> new AtanFunction(),
      "MOD", r -> new ModFunction(),
      "LEFT", r -> new LeftFunction(),
      "TIMEDIFF", TimeDiffFunction::new,
      "DATETIME2FROMPARTS", r -> new Datetime2FromPartsFunction(),
      "DATEPART", r -> new DatePartFunction());

  private FunctionRegistry() {
  }

  /**
   * Calls the function a GroupNode names with the values of its arguments; a date reaches it as a
   * DateValue, and a formatter (ParamsBase) gets the arguments as text. An error that is not the
   * provider's becomes one, naming the function.
   */
  static Object call(GroupNode call, Object[] arguments, VariableResolver resolver) throws MetadataException {
    Function<VariableResolver, Object> constructor = FUNCTIONS.get(call.getName().toUpperCase());
    if (constructor == null) {
      throw new QueryParseException("Unknown function " + call.getName() + ".");
    }
    Object[] values = new Object[arguments.length];
    for (int i = 0; i < values.length; i++) {
      // Dates are wrapped before the call, so formatters and scalar functions both see a
      // DateValue.
      values[i] = arguments[i] instanceof java.util.Date ? new DateValue((java.util.Date)arguments[i]) : arguments[i];
    }
    // A new instance is made for each call, so no function keeps state between calls.
    Object function = constructor.apply(resolver);
    try {
      if (function instanceof ParamsBase) {
        String[] texts = new String[values.length];
        for (int i = 0; i < texts.length; i++) {
          texts[i] = ValueConverter.DEFAULT.toText(values[i]);
        }
        return ((ParamsBase)function).combineAndExecute(null, texts);
      }
      return ((ScalarFunction)function).evaluate(values);
    }
    catch (MetadataException e) {
      // Provider errors pass through unchanged, so they are not wrapped twice.
      throw e;
    }
    catch (Exception e) {
      throw new MetadataException("Function", call.getName().toUpperCase() + ": " + StringUtil.getMessage(e), e);
    }
  }
}
