/*
 * Callback invoked on a timeout, receiving the time as a long.
 */
package ValvaNix;

interface TimeoutListener
{
  void onTimeout(long time);
}
