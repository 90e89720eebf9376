package ValvaNix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds a JSON document from path-value pairs: /json/properties/email/value set to "a@b" gives
 * {"properties":{"email":{"value":"a@b"}}}; a step name[i] is the i-th element of the array name. The
 * first step /json (or json) is the document itself. The value is written by its DataCategory: quoted text, a
 * number, a boolean, or JSON as it is (AGGREGATE).
 */
public class JsonPathBuilder {
  private final JSONObject root = new JSONObject();

  /**
   * Split on '/' after one leading /json or json and slash: "/json/a[1]/b" gives steps a[1] and b.
   * Every step but the last is an object, made when absent.
   */
  public void add(String path, String value, int category) {
    JSONObject node = root;
    String[] steps = path.replaceFirst("^/?json", "").replaceFirst("^/", "").split("/");
    for (int i = 0; i < steps.length - 1; i++) {
      // A member that is not an object reads as null, so it is replaced by a new object.
      JSONObject child = (JSONObject) get(node, steps[i]);
      if (child == null) {
        child = new JSONObject();
        put(node, steps[i], child);
      }
      node = child;
    }
    put(node, steps[steps.length - 1], toJson(value, category));
  }

  /** The object at a step: a member, or with name[i] the i-th element of the array name. */
  private static Object get(JSONObject node, String step) {
    int bracket = step.indexOf('[');
    if (bracket < 0) return node.optJSONObject(step);
    JSONArray array = node.optJSONArray(step.substring(0, bracket));
    // i counts from 0 and must be a number inside the brackets, as in tags[0].
    return array == null ? null : array.optJSONObject(Integer.parseInt(step.substring(bracket + 1, step.length() - 1)));
  }

  private static void put(JSONObject node, String step, Object value) {
    int bracket = step.indexOf('[');
    if (bracket < 0) {
      node.put(step, value);
      return;
    }
    String name = step.substring(0, bracket);
    if (node.optJSONArray(name) == null) node.put(name, new JSONArray());
    // org.json pads the array with nulls up to the index: items[2] into an empty array gives
    // [null,null,value].
    node.getJSONArray(name).put(Integer.parseInt(step.substring(bracket + 1, step.length() - 1)), value);
  }

  /**
   * A null value is JSON null; any category but NUMBER, BOOLEAN and AGGREGATE stays text, so "42"
   * as text is written quoted.
   */
  private static Object toJson(String value, int category) {
    if (value == null) return JSONObject.NULL;
    try {
      if (category == DataCategory.NUMBER || category == DataCategory.BOOLEAN || category == DataCategory.AGGREGATE) {
        Object parsed = new JSONTokener(value).nextValue();
        // A value that parses to text is kept as text: NUMBER "42" gives 42, NUMBER "n/a" gives
        // "n/a".
        if (parsed instanceof Number || parsed instanceof Boolean || parsed instanceof JSONObject || parsed instanceof JSONArray) return parsed;
      }
    } catch (RuntimeException e) {
      // not JSON: written as text
    }
    return value;
  }

  public String toString() {
    return root.toString();
  }
}
