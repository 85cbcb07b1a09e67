package com.alvilin.server.core.managedasset;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import com.alvilin.server.core.ManagedAssetClassLoader;

/**
 * The "managedasset:" URL protocol: managedasset://name is the resource "name" of the managed
 * assets (server files of the process apps) that a ManagedAssetClassLoader serves. The loader is
 * found on the current thread's context class loader chain, where the code that asked for the
 * resource runs.
 */
public class Handler extends URLStreamHandler
{
    public static final String PROTOCOL_PREFIX = "managedasset://";

    /**
     * Each connection reads the resource data once; connect, getInputStream and getContentLength
     * all reuse the same bytes after that.
     */
    protected URLConnection openConnection(final URL url) throws IOException
    {
        return new URLConnection(url)
        {
            private byte[] data;

            public void connect() throws IOException
            {
                if (data == null) {
                    String name = resourceName(url);
                    ManagedAssetClassLoader loader = findLoader();
                    // Having no ManagedAssetClassLoader on the context chain is handled like a
                    // missing resource: FileNotFoundException naming the URL.
                    data = loader == null ? null : loader.getResourceData(name);
                    if (data == null) {
                        throw new FileNotFoundException(url.toExternalForm());
                    }
                    connected = true;
                }
            }

            public InputStream getInputStream() throws IOException
            {
                connect();
                return new ByteArrayInputStream(data);
            }

            public int getContentLength()
            {
                try {
                    connect();
                    return data.length;
                } catch (IOException e) {
                    // getContentLength cannot throw IOException, so a missing resource is reported
                    // as -1, the unknown length.
                    return -1;
                }
            }
        };
    }

    static String resourceName(URL url)
    {
        String s = url.toExternalForm();
        return s.startsWith(PROTOCOL_PREFIX) ? s.substring(PROTOCOL_PREFIX.length()) : url.getPath();
    }

    private static ManagedAssetClassLoader findLoader()
    {
        // Walks from the context loader up through its parents, so the nearest
        // ManagedAssetClassLoader wins. A null context loader gives null.
        for (ClassLoader cl = Thread.currentThread().getContextClassLoader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof ManagedAssetClassLoader) {
                return (ManagedAssetClassLoader) cl;
            }
        }
        return null;
    }
}
