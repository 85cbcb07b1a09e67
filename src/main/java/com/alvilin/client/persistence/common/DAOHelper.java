package com.alvilin.client.persistence.common;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Conversions the DAOs share between PO values and column values: booleans stored as a one
 * character flag ('T' / 'F'), text stored as UTF-8 bytes, and objects stored in serialized form.
 */
public final class DAOHelper
{
    public static final String TRUE_CHAR = "T";
    public static final String FALSE_CHAR = "F";

    private static final String ENCODING = "UTF-8";

    private DAOHelper()
    {
    }

    /**
     * 'T' (or 't') is true; any other value, null included, is false.
     */
    public static boolean charToBoolean(String value)
    {
        // Surrounding spaces are ignored, so " t " is true. "TRUE" is false because the whole
        // trimmed value must match.
        return value != null && TRUE_CHAR.equalsIgnoreCase(value.trim());
    }

    /**
     * true is stored as 'T', false and null as 'F'.
     */
    public static String booleanToChar(Boolean value)
    {
        // Null is stored as 'F', so reading it back gives false, not null.
        return value != null && value.booleanValue() ? TRUE_CHAR : FALSE_CHAR;
    }

    /**
     * The text held as UTF-8 bytes; null for null.
     */
    public static String byteArrayToString(byte[] bytes)
    {
        if (bytes == null)
            return null;
        try
        {
            // Java always supports UTF-8, so the catch below is not reached in practice.
            return new String(bytes, ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AlraNoRuntimeException(e);
        }
    }

    /**
     * The UTF-8 bytes of the text; null for null.
     */
    public static byte[] stringToByteArray(String value)
    {
        if (value == null)
            return null;
        try
        {
            return value.getBytes(ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new AlraNoRuntimeException(e);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it; null for a null stream.
     */
    public static String streamToString(InputStream in)
    {
        if (in == null)
            return null;
        try
        {
            // A fixed 4096-byte buffer. Read failures are rethrown unchecked here, but checked in
            // streamToBytes.
            return byteArrayToString(readFully(in, 4096));
        }
        catch (IOException e)
        {
            throw new AlraNoRuntimeException(e);
        }
    }

    /**
     * Reads the stream to its end, bufferSize bytes at a time, and closes it; null for a null
     * stream.
     */
    public static byte[] streamToBytes(InputStream in, int bufferSize) throws AlraNoException
    {
        if (in == null)
            return null;
        try
        {
            return readFully(in, bufferSize);
        }
        catch (IOException e)
        {
            throw new AlraNoException(e);
        }
    }

    /**
     * The serialized form of the object; null for null.
     */
    public static byte[] serializeObject(Object object) throws AlraNoException
    {
        return serializeObject(object, false, 4096);
    }

    /**
     * The serialized form of the object, gzip compressed if asked (as loadObject reads it back);
     * null for null.
     *
     * @param bufferSize the initial size of the buffer
     */
    public static byte[] serializeObject(Object object, boolean compressed, int bufferSize) throws AlraNoException
    {
        if (object == null)
            return null;
        try
        {
            // A size of zero or less falls back to 4096 bytes.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(bufferSize > 0 ? bufferSize : 4096);
            OutputStream target = compressed ? new GZIPOutputStream(bytes) : bytes;
            ObjectOutputStream out = new ObjectOutputStream(target);
            out.writeObject(object);
            // Closing flushes the object stream and writes the gzip trailer. Taking the bytes
            // before this gives incomplete data.
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            throw new AlraNoException(e);
        }
    }

    /**
     * The object whose serialized form these bytes are (as written by serializeObject, compressed
     * or not: a gzip header is recognized); null for null.
     */
    public static Object loadObject(byte[] data) throws AlraNoException
    {
        if (data == null)
            return null;
        // 0x1f 0x8b is the gzip header. A plain Java serialized stream starts with 0xAC 0xED, so
        // the two cannot be confused.
        boolean compressed = data.length > 1 && data[0] == (byte) 0x1f && data[1] == (byte) 0x8b;
        return loadObject(new ByteArrayInputStream(data), compressed, 4096);
    }

    /**
     * The object whose serialized form these bytes are; null for null.
     *
     * @param compressed true if the serialized form is gzip compressed
     */
    public static Object loadObject(byte[] data, boolean compressed) throws AlraNoException
    {
        if (data == null)
            return null;
        return loadObject(new ByteArrayInputStream(data), compressed, 4096);
    }

    /**
     * Reads one serialized object from the stream and closes it; null for a null stream.
     *
     * @param compressed true if the serialized form is gzip compressed
     * @param bufferSize the size of the read buffer
     */
    public static Object loadObject(InputStream in, boolean compressed, int bufferSize) throws AlraNoException
    {
        if (in == null)
            return null;
        try
        {
            // bufferSize must be positive: BufferedInputStream rejects zero or less. There is no
            // fallback as in serializeObject.
            InputStream source = new BufferedInputStream(in, bufferSize);
            if (compressed)
                source = new GZIPInputStream(source, bufferSize);
            ObjectInputStream objectIn = new ObjectInputStream(source);
            try
            {
                return objectIn.readObject();
            }
            finally
            {
                // Closing the object stream closes the whole chain, including the caller's stream.
                objectIn.close();
            }
        }
        catch (IOException e)
        {
            throw new AlraNoException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new AlraNoException(e);
        }
    }

    private static byte[] readFully(InputStream in, int bufferSize) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A size of zero or less falls back to 4096 bytes.
            byte[] buffer = new byte[bufferSize > 0 ? bufferSize : 4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toByteArray();
        }
        finally
        {
            // The caller's stream is closed even when reading fails.
            in.close();
        }
    }
}
