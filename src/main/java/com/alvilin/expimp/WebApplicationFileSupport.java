package com.alvilin.expimp;

import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Resolves a path inside the web application, either from the configured EAR file or from the web
 * application directory on disk.
 */
public class WebApplicationFileSupport
{
    private final static String TW_WAR_FILE = "alrano.war";

    /**
     * Returns the whole file as an in-memory stream, so the caller gets the same kind of stream
     * whichever source is used.
     */
    public static InputStream getInputStream(String url) throws IOException
    {
        // The EAR is used only when its configured location is an existing file; a directory or a
        // missing path falls back to the web application directory.
        if (WebApplicationFileSupport.isEarFile())
        {
            return getInputStreamFromEarFile(url);
        }
        else
        {
            String dir = TWConfiguration.getInstance().getServer().getExportImport().getWebApplicationDirectory();                        
            // The url is appended to the directory with the platform separator, so it is expected
            // to be relative to that directory.
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(dir + File.separator + url));

            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            try
            {
                UtilityAllCore.copyStream(inputStream, byteStream); //Copy content into byte array.
            }
            finally
            {
                inputStream.close();
            }
            return new ByteArrayInputStream(byteStream.toByteArray());
        }
    }

    /*
     * Indicate whether or not the configured EAR location is an existing EAR file.
     */
    private static boolean isEarFile() {
        File file = new File(WebApplicationFileSupport.getEarLocation());
        return ( file.exists() && (file.isDirectory() == false) );
    }
    
    
    
    /**
     * Looks for the url as an entry name inside alrano.war, which is itself an entry of the
     * EAR. Names are compared exactly, so the url must match the entry path inside the war.
     */
    private static InputStream getInputStreamFromEarFile(String url) throws IOException
    {
        final ZipFile zipFile = new ZipFile(WebApplicationFileSupport.getEarLocation());
        try
        {
            final ZipEntry webAppEntry = zipFile.getEntry(TW_WAR_FILE);
            final InputStream webApp = zipFile.getInputStream(webAppEntry);
            final ZipInputStream webAppZip = new ZipInputStream(webApp);
            try
            {
                ZipEntry zipEntry;
                // The nested war can only be read as a stream, so its entries are scanned in order until
                // the name matches.
                while ((zipEntry = webAppZip.getNextEntry()) != null)
                {
                    if (zipEntry.getName().equals(url))
                    {
                        // The ZipInputStream is positioned at the matching entry here, so loadFile reads
                        // only that entry's bytes.
                        return loadFile(webAppZip);
                    }
                }
                // Reached when no entry in the war has this name.
                throw new IOException("No such file: " + url);        
            }
            finally
            {
                webAppZip.close();
            }
        }
        finally
        {
            zipFile.close();
        }
    }
    
    /*
     * Create an InputStream holding the current entry of a ZipInputStream:
     * 1. Create ByteArrayOutputStream 
     * 2. Copy content from zip input stream into ByteArrayOutputStream
     * 3. Return ByteArrayInputStream that wraps readable byte array.
     */
    private static InputStream loadFile (ZipInputStream zipInput) throws IOException
    {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        UtilityAllCore.copyStream(zipInput, byteStream); //Copy content into byte array.
        return new ByteArrayInputStream(byteStream.toByteArray());
    }

    private static String getEarLocation() {
        return TWConfiguration.getInstance().getServer().getExportImport().getEarLocation();
    }


}
