package ValvaNix;

import java.net.ProtocolException;

/**
 * A packet of the channel protocol: a 4-byte header (the channel number, then the length of the whole packet, two
 * bytes each, big-endian) and the bytes after it. data holds the whole packet, header included.
 */
final class Packet
{
	public final int channel;
	public final int length;
	public final byte[] data;

	public Packet(int channel, byte[] data)
	{
		// The length is the whole array's length, header included.
		this(channel, data.length, data);
	}

	private Packet(int channel, int length, byte[] data)
	{
		this.channel = channel;
		this.length = length;
		this.data = data;
	}

	/**
	 * The header at the start of data, as a packet without its bytes. A length shorter than the header is a
	 * ProtocolException. The frame time is not kept.
	 */
	public static Packet parseHeader(byte[] data, long frameTime) throws ProtocolException
	{
		// Bytes 2 and 3 hold the length. The & 0xFF stops sign extension, so 0x01, 0x00 gives 256;
		// lengths run up to 65535.
		int length = (data[2] & 0xFF) << 8 | data[3] & 0xFF;
		if (length < 4)
			throw new ProtocolException("packet length " + length + " is shorter than its header");
		// No bytes are kept. A data array shorter than four bytes throws
		// ArrayIndexOutOfBoundsException.
		return new Packet((data[0] & 0xFF) << 8 | data[1] & 0xFF, length, null);
	}
}
