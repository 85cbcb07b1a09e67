package com.alvilin.streaming.handlers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;

/**
 * Carries the content of a client file to the server as an argument of a streaming call; the
 * server reads it through {@link #getInputStream()}.
 */
public class InputStreamSender implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final byte[] data;

    private InputStreamSender(String name, byte[] data)
    {
        this.name = name;
        this.data = data;
    }

    public static InputStreamSender create(File file) throws IOException
    {
        // The whole file is read into memory here, so changes to the file afterwards are not sent.
        return new InputStreamSender(file.getName(), FileUtils.readFileToByteArray(file));
    }

    public String getName()
    {
        return name;
    }

    public InputStream getInputStream()
    {
        // Each call gives a fresh stream that starts at the first byte.
        return new ByteArrayInputStream(data);
    }
}
