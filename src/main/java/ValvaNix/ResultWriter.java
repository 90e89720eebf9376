package ValvaNix;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONTokener;

/**
 * Writes a reply as the results of a context (ExecutionContext.getResults): each element along the
 * repeat path, its fields named as the REST engine names them, is the result the listener reads.
 */
public class ResultWriter {
  private final ExecutionContext context;
  private ResultListener listener;
  private MetadataRow result = new MetadataRow();

  public ResultWriter(ExecutionContext context) {
    this.context = context;
    // Registered in the constructor, so the context can reach the writer before any listener is
    // set.
    context.setAttribute("results", this);
  }

  public void setListener(ResultListener listener) {
    this.listener = listener;
  }

  /** Writes an error as a result whose message is the text. */
  public void writeError(String message) throws MetadataException {
    // A fresh row, so no field of an earlier result carries over into the error.
    result = new MetadataRow();
    result.setValue("message", message);
    if (listener != null) listener.readResult(context);
  }

  /** Writes a JSON reply (the headers and the last flag are not used for JSON). */
  public void writeResponse(String data, Hashtable headers, String repeat, boolean json) throws MetadataException {
    // Each element replaces the current result before the listener runs, and the last one stays
    // current afterwards. If the path matches nothing, the previous result stays.
    for (Object element : ResponseParser.select(new JSONTokener(data).nextValue(), repeat)) {
      Map<String, Object> fields = new LinkedHashMap<String, Object>();
      ResponseParser.flatten(element, "", fields);
      result = new MetadataRow();
      for (Map.Entry<String, Object> field : fields.entrySet()) result.setValue(field.getKey(), field.getValue());
      if (listener != null) listener.readResult(context);
    }
  }

  /** A field of the current result, or null. */
  public String getValue(String name) {
    // Reads only the current result, the last one written.
    return result.getValue(name);
  }

  /** Copies the fields of the current result whose names match the mask ('*': all) into the output row. */
  public void setColumns(String mask) {
    for (String name : result.getNames()) if (StringUtil.matches(name, mask)) context.setOutput(name, result.getValue(name));
  }
}
