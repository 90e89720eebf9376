package ValvaNix;

import java.util.ArrayDeque;

/** The queue of further pages ("url|offset") an operation asks to be fetched after the current one. */
public class PageProvider {
  private final ArrayDeque<String> pages = new ArrayDeque<String>();

  public void addPage(String page) {
    // ArrayDeque rejects a null page with NullPointerException.
    pages.add(page);
  }

  /** The next queued page, or null. */
  public String nextPage() {
    // On an empty queue poll returns null instead of throwing.
    return pages.poll();
  }
}
