package com.alvilin.utility.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Stream helpers; commons-io does the copying and reading.
 */
public class IoUtils
{
    /**
     * Copies until the input ends. The count is a long, so sizes over 2 GB are reported; neither
     * stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException
    {
        return IOUtils.copyLarge(in, out);
    }

    /**
     * The buffer is only scratch space, and its length sets the size of each chunk copied.
     */
    public static long copy(InputStream in, OutputStream out, byte[] buffer) throws IOException
    {
        return IOUtils.copyLarge(in, out, buffer);
    }

    /** Closes the stream, ignoring null and any failure. */
    public static void safeClose(Closeable c)
    {
        IOUtils.closeQuietly(c);
    }

    /** The stream's content as UTF-8 text. */
    public static String readAll(InputStream in) throws IOException
    {
        return IOUtils.toString(in, "UTF-8");
    }

    /** Fills the whole array, or throws EOFException when the stream ends first. */
    public static void readFully(InputStream in, byte[] data) throws IOException
    {
        IOUtils.readFully(in, data);
    }

    /** Fills the whole array, or throws EOFException when the reader ends first. */
    public static void readFully(Reader in, char[] data) throws IOException
    {
        IOUtils.readFully(in, data);
    }

    public static byte[] streamToBytes(InputStream in) throws IOException
    {
        if (in == null)
            return null;
        // Otherwise the stream is read to its end and left open.
        return IOUtils.toByteArray(in);
    }

    public static byte[] fileContentsToByteArray(File file) throws IOException
    {
        return FileUtils.readFileToByteArray(file);
    }

    /**
     * A deep copy of the object made by serializing it into the given buffer (reset first; a new
     * one when null) and reading it back with the given class loader (the thread's context loader
     * when null). A failure comes out unchecked: the object is Serializable and the stream in memory.
     */
    public static Object cloneBySerialization(Serializable o, ByteArrayOutputStream buffer, final ClassLoader loader)
    {
        try
        {
            return cloneBySerializationChecked(o, buffer, loader);
        }
        catch (IOException | ClassNotFoundException e)
        {
            // Both checked failures are rethrown unchecked, as the method comment states.
            throw com.alvilin.core.AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    private static Object cloneBySerializationChecked(Serializable o, ByteArrayOutputStream buffer, final ClassLoader loader)
            throws IOException, ClassNotFoundException
    {
        ByteArrayOutputStream baos = buffer != null ? buffer : new ByteArrayOutputStream();
        // Reset first so a reused buffer holds only this object's bytes.
        baos.reset();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        // Closed before toByteArray so all buffered serialized data reaches baos.
        oos.close();
        final ClassLoader cl = loader != null ? loader : Thread.currentThread().getContextClassLoader();
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()))
        {
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                try
                {
                    // initialize=false finds classes without running their static initializers. If
                    // the chosen loader lacks a class, the default resolution is tried.
                    return Class.forName(desc.getName(), false, cl);
                }
                catch (ClassNotFoundException e)
                {
                    return super.resolveClass(desc);
                }
            }
        };
        try
        {
            return ois.readObject();
        }
        finally
        {
            ois.close();
        }
    }
}
