/*
 * Loads classes and resources from the JAR-type managed assets visible in a versioning snapshot,
 * and delegates to the parent loader only when no asset supplies the name. getInstance turns the
 * context into a snapshot and keys a shared loader cache by the snapshot's UUIDListKey plus the
 * parent loader. It reuses or creates a loader under classloadersLock. On first use each loader
 * builds a map from JAR entry name to owning asset by walking the context's dependencies with
 * ReferenceHelper.breadthFirstVisit, and the first asset seen for a name keeps it. getResourceData
 * serves bytes from a static resource cache keyed by asset version UUID and entry name, and
 * rereads the whole JAR on a miss. loadClass, getResource, getResourceAsStream and getResources
 * all go through getResourceData, and timings and live-loader counts are reported to
 * instrumentation counters.
 */
package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.AssetTreeElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.cache.FIFOCache;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.core.managedasset.Handler;
import com.alvilin.utility.io.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.log4j.Logger;

public class ManagedAssetClassLoader extends ClassLoader
{	
  private final static Logger logger = Logger.getLogger(ManagedAssetClassLoader.class);
	
  /**
   * Maps a snapshot context to the UUIDListKey that forms the first half of the loader cache key.
   */
  private static UUIDListKeyLookup keyLookup = new UUIDListKeyLookup();

  /**
   * Maximum number of classloaders to have cached.
   */
  private static final int cacheSize = TWConfiguration.getInstance().getServer().getClassloaderCacheSize();
  /**
   * The currently cached classloaders.
   */
  private static Map<Pair<UUIDListKey,ClassLoader>, ManagedAssetClassLoader> classloaderMap =
    FIFOCache.<Pair<UUIDListKey,ClassLoader>, ManagedAssetClassLoader>createFIFOCache(cacheSize, false);
  /**
   * Maximum number of resources to have cached.
   */
  private static final int resourceMapSize = TWConfiguration.getInstance().getServer().getClassloaderResourceMapSize();
  /**
   * The currently cached resources.
   */
  private static Map<Pair<TWUUID, String>, byte[]> resourceMap =
  	FIFOCache.<Pair<TWUUID, String>, byte[]> createFIFOCache(resourceMapSize, true);
	
  /**
   * Lock used when looking up or adding cached classloaders.
   */
  private static final Object classloadersLock = new Object(); 
	
  /**
   * Guarded by this loader's monitor through the synchronized getter, so only a nested call on the
   * same thread can observe it set.
   */
  private boolean loadingAssets;
  /**
   * Entry name mapped to a path-relative reference to the owning asset and that asset's version
   * UUID. It is assigned once on first use, and if the build throws it stays null so the next call
   * retries.
   */
  private Map<String, Pair<Reference<POType.ManagedAsset>, TWUUID>> owningAssetsByResourceName;
	
  private VersioningContext context;
	
  public static ManagedAssetClassLoader getInstance(VersioningContext context, ClassLoader parent)
    throws AlraNoException
  {
    // The cache key and the loader's stored context are both derived from the snapshot form, not
    // from the caller's original context.
    context = VersioningContext.toSnapshot(context);

    UUIDListKey versionKey = keyLookup.lookup(context);
    // The parent is part of the key, so one snapshot under two different parent loaders yields two
    // separate instances.
    Pair<UUIDListKey, ClassLoader> key = Pair.create(versionKey, parent);

    // Lookup and insert happen under one lock, so concurrent callers with the same key get one
    // shared instance rather than each creating a loader.
    synchronized (classloadersLock)
    {
      ManagedAssetClassLoader classloader = classloaderMap.get(key);
      if (classloader == null)
      {
	classloader = new ManagedAssetClassLoader(context, parent);
	classloaderMap.put(key, classloader);
      }
      return classloader;
    }
  }
	
  protected ManagedAssetClassLoader(VersioningContext context, ClassLoader parent)
    throws AlraNoException
  {
    super(parent);

    this.context = context;
    // The created counter only rises, while the count counter is decremented in finalize, so it
    // tracks loaders not yet collected per snapshot.
    ProcessServerInstrumentations.assetClassloaderCreated.increment(context.getSnapshotId());
    ProcessServerInstrumentations.assetClassloaderCount.increment(context.getSnapshotId());
  }

  protected void finalize() throws Throwable
  {
    super.finalize();
    ProcessServerInstrumentations.assetClassloaderCount.decrement(context.getSnapshotId());
  }

  /**
   * Lookup order is: already defined by this loader, then the assets, then the parent. This is the
   * reverse of the usual parent-first order, so an asset class shadows a parent class of the same
   * name.
   */
  protected synchronized Class loadClass(String name, boolean resolve)
    throws ClassNotFoundException 
  {
    // The period token is closed in finally, so the timing is recorded even when
    // ClassNotFoundException propagates from the parent.
    int period = ProcessServerInstrumentations.assetClassloaderClassLoad.begin(context.getSnapshotId());
    try
    {
      Class c = findLoadedClass(name);
      if (c == null) 
      	c = findClassInAssets(name);
      // The parent is asked not to resolve, because resolution, if requested, is done once below
      // for whichever loader supplied the class.
      if (c == null)
        c = super.loadClass(name, false);
      if (resolve)
	resolveClass(c);
      return c;
    }
    finally 
    {
      ProcessServerInstrumentations.assetClassloaderClassLoad.end(period);
    }
  }


  /**
   * Returns a map of resource names to assets.
   */
  private synchronized Map<String, Pair<Reference<POType.ManagedAsset>, TWUUID>> getOwningAssetsByResourceName()
  {
      if (owningAssetsByResourceName == null)
	  {
    	// Re-entrant calls made while the assets are being loaded (e.g. class
    	// loading triggered by the loading itself) get an empty map.
    	if (loadingAssets)
	      return Collections.emptyMap();
    	loadingAssets = true;
    	try 
    	{
	      // A nested call that arrives while this runs gets an empty map and so falls back to the
	      // parent for that name.
	      owningAssetsByResourceName = createOwningAssetsByResourceName();
    	}
    	finally
    	{
          loadingAssets = false;
    	}
	  }
      return owningAssetsByResourceName;
  }

  private Map<String, Pair<Reference<POType.ManagedAsset>, TWUUID>> createOwningAssetsByResourceName()
  {
    final Map<String, Pair<Reference<POType.ManagedAsset>, TWUUID>> rc = 
                              CollectionsFactory.newHashMap();
    // reusable buffer for readResource()
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // shared buffer for IoUtils() copy method.
    final byte[] tmpBuf = new byte[4096];
    
    // The callback gets each dependency path together with its local context, so assets from
    // referenced contexts are included as well as the root's own.
    ReferenceHelper.breadthFirstVisit(context, new ReferenceHelper.ContextPredicate()
    {
      public boolean visit(DependencyPath path, VersioningContext localContext)
      {
        // Fetches every ManagedAsset tree element of this local context from the registry lookup,
        // keyed by element ID.
        Map<ID,TWTreeElement> elements = getContextAndTypeTreeElementsLookup().
      				lookup(Pair.create(localContext, POType.ManagedAsset));
        List<TWTreeElement> orderedElements = CollectionsFactory.newArrayList(elements.values()); 
        
        for (TWTreeElement element : orderedElements) 
        {
          AssetTreeElement assetTreeElement = (AssetTreeElement)element;
          // Only JAR assets contribute entries, and assets of any other type are skipped.
          if (ManagedAsset.AssetType.JAR.equals(assetTreeElement.getAssetType()))
          {
	        // The reference is built relative to the dependency path so it can later be resolved
	        // from this loader's root context; the version UUID becomes the resource cache key.
	        final Pair<Reference<POType.ManagedAsset>, TWUUID> assetValue = Pair.create(
	    	        	new Reference<POType.ManagedAsset>(path, assetTreeElement.getId()), element.getVersionId());
	    		
	        visitFiles(localContext, assetTreeElement.getId(),
				  new FileVisitor<Void>()
		           	{
		  					public Void visitFile(String fileName, InputStream dataStream)
		        			  throws IOException
		  					{
		  						// First owner wins: a later asset carrying the same entry name is
		  						// neither mapped nor cached for that name.
		  						if (!rc.containsKey(fileName))
		  						{
		  							rc.put(fileName, assetValue);
		  							
		  							Pair<TWUUID, String> resourceKey = Pair.create(assetValue.getSecond(), fileName);
		  							// Bytes are cached eagerly while the JAR stream is positioned
		  							// at this entry. Because the key is the version UUID, loaders
		  							// for different snapshots that share an asset version share
		  							// the cached bytes.
		  							if (null == resourceMap.get(resourceKey))
		  								resourceMap.put(resourceKey, readResource(dataStream, baos, tmpBuf));
		  						}
		  						return null;
		  					}
			           	});
	        }
        }
	        return false;
	      }
	    });
    return rc;
  }

  /**
   * Asset data takes precedence, and the parent is consulted only when no asset owns the name.
   */
  public InputStream getResourceAsStream(String name)
  {
    byte[] resourceData = getResourceData(name);
    if (resourceData == null)
      return super.getResourceAsStream(name);
    return new ByteArrayInputStream(resourceData);
  }

  public URL getResource(String name)
  {
  	logger.debug("ManagedAssetClassLoader.getResource(" + name + ")");
    byte[] resourceData = getResourceData(name);
    // A name no asset owns gets the parent's URL, or null.
    if (resourceData == null)
      return super.getResource(name);
    try
    {
      // return a URL served by the "managedasset:" protocol handler
      return new URL(null, "managedasset://" + name, new Handler());
    }
    catch (MalformedURLException e)
    {
      // The URL constructor's checked exception is rethrown unchecked, because getResource cannot
      // declare it.
      throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
    }
  }

  public Enumeration<URL> getResources(String name) throws IOException
  {
  	logger.debug("ManagedAssetClassLoader.getResources(" + name + ")");	
  	
    // With no owning asset, the result is exactly the parent's enumeration.
    if (getResourceData(name) == null)
      return super.getResources(name);
    List<URL> urls = Collections.list(super.getResources(name));
    // The asset URL is placed first so it precedes any parent matches, which is the same
    // precedence loadClass uses.
    urls.add(0, getResource(name));
    return Collections.enumeration(urls);
  }
  
	/**
	 * Find the data for a resource with a specific name
	 * @param resourceName
	 * @return the resource data, or null if no asset holds the resource
	 */
	public byte[] getResourceData(String resourceName)
	{
		// This may be the empty map while the owner map is still being built, in which case the
		// method returns null and callers fall back to the parent.
		final Map<String, Pair<Reference<POType.ManagedAsset>, TWUUID>> assetsByResourceName = getOwningAssetsByResourceName();
		Pair<Reference<POType.ManagedAsset>, TWUUID> asset = assetsByResourceName.get(resourceName);
		if (asset != null)
		{
			// it may be in the map already
			Pair<TWUUID, String> resourceKey = Pair.create(asset.getSecond(), resourceName);
			// The resource cache is bounded and shared across loaders, so bytes cached during the
			// map build may have been evicted since, which is why a miss is handled below.
			byte[] rc = resourceMap.get(resourceKey);
			
			if (rc == null)
			{
				// reusable buffer for readResource()
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// shared buffer for IoUtils() copy method.
				final byte[] tmpBuf = new byte[4096];
				
				// if not, we need to get the data, and cache all the resources. The whole asset is
				// cached even if only one resource is requested.
				final TWUUID assetUUID = resourceKey.getFirst();
				// Resolves the stored path-relative reference against this loader's context to get
				// the context and ID from which the JAR is read.
				ResolvedID<POType.ManagedAsset> rid = Reference.resolve(context, asset.getFirst());
				// The whole JAR is walked and every entry this asset owns is re-cached, not just
				// the requested one. visitFiles returns the first non-null visitor result, and
				// only the requested name produces one.
				rc = visitFiles(rid.getVersioningContext(), rid.getId(), new FileVisitor<byte[]>()
		        {
					public byte[] visitFile(String fileName, InputStream dataStream)
					  throws IOException
					{
						byte[] rc = null;
						Pair<Reference<POType.ManagedAsset>, TWUUID> assetForThisFile = assetsByResourceName.get(fileName);
						// Entries whose name was claimed by a different asset are skipped, so
						// bytes are never cached under the wrong owner's version UUID.
						if (assetForThisFile.getSecond().equals(assetUUID))
						{
							Pair<TWUUID, String> resourceKey = Pair.create(assetUUID, fileName);
							byte[] resource = resourceMap.get(resourceKey);
							if (resource == null)
							{ 
								resource = readResource(dataStream, baos, tmpBuf);
								resourceMap.put(resourceKey, resource);
							}
							
							if (resourceName.equals(fileName))
								rc = resource;
						}
						return rc;
					}
		        });
			}
			// Null when the JAR could not be read, because visitFiles logs the failure and returns
			// null, or when the entry is no longer in it.
			return rc;
		}
		return null;
	}
	
	/**
	 * Reads the asset's data as a JAR and calls the visitor for each non-directory entry in stream
	 * order, passing the shared JarInputStream positioned at that entry. The visitor must read the
	 * entry before returning, because the next getNextJarEntry moves past it. All entries are
	 * visited even after a non-null result is found. Any exception is logged and swallowed, and
	 * the method returns what was found before the failure, or null.
	 */
	private <A> A visitFiles(VersioningContext context, ID<POType.ManagedAsset> id, FileVisitor<A> visitor)
	{
      int period = ProcessServerInstrumentations.assetClassloaderAssetLoad.begin(context.getSnapshotId());
      try
      {
        A rc = null;
        try
        {
          ManagedAsset.AssetData data = 
                    ManagedAssetHelper.getAssetData(context, id);
          try
          {
            JarInputStream jarInputStream = new JarInputStream(data.getStream());
            for (JarEntry entry = jarInputStream.getNextJarEntry();
            entry != null; entry = jarInputStream.getNextJarEntry())
            {
              if (!entry.isDirectory())
              {
                A result = visitor.visitFile(entry.getName(), jarInputStream);
                // Only the first non-null result is kept, and later ones are discarded.
                if (rc == null)
                  rc = result;
              }
            }
          }
          finally
          {
            data.getStream().close();
          }
        }
        catch (Exception e)
        {
          logger.error("failed to load data for managed asset " + id + " in context " + context + ": " + e + "; ignoring");
        }
        return rc;
      }
      finally
      {
        ProcessServerInstrumentations.assetClassloaderAssetLoad.end(period);
      }
	}
	
	private interface FileVisitor<T>
	{
		T visitFile(String fileName, InputStream dataStream)
		  throws IOException;
	}

  private byte[] readResource(InputStream is, ByteArrayOutputStream baos, byte[] tmpBuf)
    throws IOException
	{
	  int period = ProcessServerInstrumentations.assetClassloaderResourceLoad.begin(context.getSnapshotId());
	  try
	  {
		  // Reset lets one buffer be reused across many entries, and toByteArray returns a fresh
		  // array, so stored resources do not share the buffer.
		  baos.reset();
		  IoUtils.copy(is, baos, tmpBuf);
      return baos.toByteArray();
	  }
	  finally
	  {
	    ProcessServerInstrumentations.assetClassloaderResourceLoad.end(period);
	  }
	}
	
	/**
	 * Look for a class in an asset.  If found, return the class.
	 * If not found, return null.
	 * @param className
	 */
	protected Class findClassInAssets(String className)
	{
		// String.replace here is literal, not a regex, so "com.acme.Foo" becomes
		// "com/acme/Foo.class" and an inner class "a.B$C" becomes "a/B$C.class".
		String name = className.replace(".", "/") + ".class";

		byte[] resourceData = getResourceData(name);
  	// A null name lets the JVM take the class name from the bytes. Since this loader defines the
  	// class, the classes it references are requested through this loader's loadClass and are again
  	// looked up in the assets first.
  	if (resourceData != null)
  		return defineClass(null, resourceData, 0, resourceData.length);
  	
  	return null;
	}

  /**
   * Fetched from the registry on every call rather than being held in a field.
   */
  private static ContextAndTypeTreeElementsLookup getContextAndTypeTreeElementsLookup()
  {
    return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
  }

}
