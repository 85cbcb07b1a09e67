package com.alvilin.streaming.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Receives into a client file the data the server writes for a streaming call (packets of
 * {@link com.alvilin.streaming.StreamingChannel#OUTPUT_CHANNEL}). The file stays on the client; the
 * server side sees only the receiver.
 */
public class OutputStreamReceiver implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized copy on the server has no file and its receive throws
     * IllegalStateException.
     */
    private transient File file;
    private transient OutputStream out;

    private OutputStreamReceiver(File file)
    {
        this.file = file;
    }

    public static OutputStreamReceiver create(File file)
    {
        return new OutputStreamReceiver(file);
    }

    /** Appends a packet's data to the file (opened, and emptied, on the first packet). */
    public synchronized void receive(byte[] data) throws IOException
    {
        if (file == null)
            throw new IllegalStateException("Receiver has no client file");
        if (out == null)
            out = new FileOutputStream(file);
        out.write(data);
    }

    /** Closes the file; called when the call's result arrives. */
    public synchronized void close() throws IOException
    {
        if (out != null)
        {
            out.close();
            // Cleared so that a later receive opens the file again, emptying it.
            out = null;
        }
    }
}
