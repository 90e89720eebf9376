package ValvaNix;

import java.util.ArrayList;

/** Reads each result a ResultWriter writes, while it is the context's result (ExecutionContext.getResults). */
public interface ResultListener {
  /**
   * An exception thrown here stops the writer from passing on the remaining elements.
   */
  void readResult(ExecutionContext context) throws MetadataException;

  /** The rows the results go to. */
  void setTargets(ArrayList<MetadataRow> target) throws MetadataException;
}
