package ValvaNix;

// issue 9 replaces this file: the layers of a connection's pipeline.
/** A layer of a connection's pipeline, the next one under it. */
public interface ConnectionLayer {
  ConnectionLayer getNext() throws Exception;
}
