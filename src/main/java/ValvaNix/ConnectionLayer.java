package ValvaNix;

/** A layer of a connection's pipeline, between its statements and HubSpot (HubSpotConnection.getPipeline). */
public abstract class ConnectionLayer {
  /** The layer after this one; null for the last. */
  public ConnectionLayer getNext() {
    // A walk along getNext stops at null, so a layer that does not override this is the last.
    return null;
  }
}
