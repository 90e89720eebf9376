/*
 * Stores one call on a DbStatement together with its arguments and runs it later. Each prepare
 * method fills the argument fields and sets an operation code, and invoke dispatches on that code
 * and then releases lockOwner.
 */
package ValvaNix;

class DeferredCall {

  private DbStatement statement = null;

  private Object lockOwner = null;

  /**
   * Operation code: 0 none, 1 flush, 2 execute, 3 write, 4 release; isDone tests for 0.
   */
  private int pendingOp = 0;

  private int intArg = 0;

  private String textArg1 = "";

  private String textArg2 = "";

  private boolean flagArg = false;

  private long longArg1 = 0;

  private long longArg2 = 0;

  private byte [] bytesArg = ZeroBytes.EMPTY;

  private String textArg3 = "";

  DeferredCall(DbStatement target, Object owner) {
    super();
    this.statement = target;
    this.lockOwner = owner;
  }

  void invoke() {
    final int code = pendingOp;
    // The code is cleared before the call, so a throwing call still leaves the object done. The
    // finally releases lockOwner whether or not the call succeeds, even when nothing was pending.
    pendingOp = 0;
    try {
    switch (code) {
      case 1:
        statement.flush(intArg);
        break;
      case 2:
        statement.execute(textArg1, textArg2, flagArg, longArg1, textArg3);
        break;
      case 3:
        statement.write(intArg, longArg2, bytesArg);
        break;
      case 4:
        statement.release(intArg);
        break;
      default:
    }
    } finally {
    Resources.release(lockOwner);
    }
  }

  boolean isDone() {
    return pendingOp == 0;
  }

  void prepareFlush(int count) {
    intArg = count;
    pendingOp = 1;
  }

  void prepareExecute(String text1, String text2, boolean asRowset,
                      long placeholder, String text3) {
    textArg1 = text1;
    textArg2 = text2;
    flagArg = asRowset;
    longArg1 = placeholder;
    textArg3 = text3;
    pendingOp = 2;
  }

  void prepareWrite(int count, long placeholder, byte [] data) {
    intArg = count;
    longArg2 = placeholder;
    bytesArg = data;
    pendingOp = 3;
  }

  void prepareRelease(int count) {
    intArg = count;
    pendingOp = 4;
  }
}
