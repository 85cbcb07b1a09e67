package com.alvilin.server.core;

import com.alvilin.core.AlraNoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

/**
 * URLConnection for connecting to managed assets' resources.
 */
public class ManagedAssetURLConnection extends URLConnection
{
  private final static Logger logger = Logger.getLogger(ManagedAssetURLConnection.class);

  // the name of the resource, e.g. "image/foo.png" for a URL such as "managedasset://image/foo.png"
  private String resourceName; 
  
  public ManagedAssetURLConnection(URL url)
  {
    super(url);
    resourceName = url.getHost()+url.getFile();
  }

  @Override
  public void connect()
    throws IOException
  {
    logger.debug("ManagedAssetURLConnection.connect() . URL = "+url);
  }

  public InputStream getInputStream() throws IOException
  {
    // we need the "managed asset" classloader here so we can return from
    // it the stream for the managed asset resource
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
    // The resource can only be found through the thread's context loader, so it must be a managed
    // asset loader.
    if (classLoader instanceof ManagedAssetClassLoader)
    {
      byte[] data = ((ManagedAssetClassLoader)classLoader).getResourceData(resourceName);
      
      // a missing resource yields an empty stream rather than no stream
      if (data == null)
    	data = new byte[0];
      
      return new ByteArrayInputStream(data);
    }
    else
      throw new AlraNoRuntimeException("can't open a ManagedAssestURLConnection of URL "+url+ 
                                          " with a non-managed asset classloader "+classLoader);
  }
  
  public OutputStream getOutputStream() throws IOException
  {
    return super.getOutputStream();
  }
}
