package ValvaNix;

import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;

/**
 * The channel a FrameBuffer collects packets for. It writes the packets it produces into the buffer it is given;
 * outside ProtocolState.IDLE_STATE it takes the incoming bytes itself.
 */
interface Channel
{
	void setOutputBuffer(ByteArrayOutputStream buffer);

	int getState();

	/**
	 * Handles length bytes of data starting at offset.
	 */
	void processFrameData(byte[] data, int offset, int length) throws ProtocolException;
}
