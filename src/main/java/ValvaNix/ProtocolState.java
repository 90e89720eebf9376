package ValvaNix;

/**
 * The states of a Channel; in IDLE_STATE the FrameBuffer collects the incoming bytes itself.
 */
interface ProtocolState
{
	/**
	 * The only state declared here; its value is zero.
	 */
	int IDLE_STATE = 0;
}
