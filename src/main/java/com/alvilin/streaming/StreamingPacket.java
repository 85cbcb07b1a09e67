package com.alvilin.streaming;

import java.io.Serializable;

/**
 * One packet of the streaming protocol: its channel, the length of its data and the data.
 */
public class StreamingPacket implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int channel;
    /**
     * Stored as given and never checked against data.length; HttpStreamingClient reads only the
     * data.
     */
    private final int length;
    private final byte[] data;

    public StreamingPacket(int channel, int length, byte[] data)
    {
        this.channel = channel;
        this.length = length;
        this.data = data;
    }

    public int getChannel()
    {
        return channel;
    }

    public int getLength()
    {
        return length;
    }

    public byte[] getData()
    {
        // Returns the array itself, so changes to it are seen by the packet.
        return data;
    }
}
