package ValvaNix;

import java.io.ByteArrayOutputStream;
import java.net.ProtocolException;

/**
 * Assembles one or more frames that, taken
 * together, contain a single data packet.
 */
final class FrameBuffer
{
	/**
	 * The channel is told to write into the same buffer, so packets it produces outside the idle
	 * state are read back by nextPacket.
	 */
	private final Channel channel;
	private final ByteArrayOutputStream buffer;
	private long frameTime;

	public FrameBuffer(Channel channel)
	{
		this.buffer = new ByteArrayOutputStream();
		this.frameTime = 0;
		
		this.channel = channel;
		this.channel.setOutputBuffer(buffer);
	}
	
	public void setFrameTime(long frameTime)
	{
		this.frameTime = frameTime;
	}
	
	public void feed(byte[] inBuff, int inOffset, int inLen) throws ProtocolException
	{
		//outside the idle state the channel takes the data itself
		if (channel.getState() != ProtocolState.IDLE_STATE)
			channel.processFrameData(inBuff, inOffset, inLen);
		else
    	buffer.write(inBuff, inOffset, inLen);
	}
	
	public Packet nextPacket() throws Exception
	{
		// Fewer than 4 bytes cannot hold the size field, so the header is not parsed yet.
		if (buffer.size() < 4)
		{
			//we need at least 4 bytes to retrieve packet size information
			return null;
		}
		
		byte[] data = buffer.toByteArray();
		Packet p = Packet.parseHeader(data, frameTime);
		int pktSize, remaining;
		
		pktSize = p.length;
		// A negative value means the packet is still incomplete; the buffer is left untouched so
		// later feeds can append to it.
		remaining = data.length - pktSize;
		if (remaining < 0)
		{
			//buffer doesn't contain the full packet yet
			return null;
		}
		else
		{
			//create new packet from byte array of whatever length we found
			//the first packet header to be
			byte[] pktData = new byte[pktSize];
			System.arraycopy(data, 0, pktData, 0, pktSize);
			Packet pkt = new Packet(p.channel, pktData);
			// The bytes after the packet are kept. For example, with 10 bytes buffered and a
			// 6-byte packet, 4 bytes remain for the next call.
			buffer.reset();
			buffer.write(data, pktSize, remaining);
			return pkt;
		}
	}
}
