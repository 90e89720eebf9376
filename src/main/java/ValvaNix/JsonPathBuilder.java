package ValvaNix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Builds a JSON document from path-value pairs: /json/properties/email/value set to "a@b" gives
 * {"properties":{"email":{"value":"a@b"}}}. The first step /json (or json) is the document itself. The value is
 * written by its DataCategory: quoted text, a number, a boolean, or JSON as it is (AGGREGATE).
 */
public class JsonPathBuilder {
  private final JSONObject root = new JSONObject();

  public void add(String path, String value, int category) {
    JSONObject node = root;
    String[] steps = path.replaceFirst("^/?json", "").replaceFirst("^/", "").split("/");
    for (int i = 0; i < steps.length - 1; i++) {
      JSONObject child = node.optJSONObject(steps[i]);
      if (child == null) {
        child = new JSONObject();
        node.put(steps[i], child);
      }
      node = child;
    }
    node.put(steps[steps.length - 1], toJson(value, category));
  }

  private static Object toJson(String value, int category) {
    if (value == null) return JSONObject.NULL;
    try {
      if (category == DataCategory.NUMBER || category == DataCategory.BOOLEAN || category == DataCategory.AGGREGATE) {
        Object parsed = new JSONTokener(value).nextValue();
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
