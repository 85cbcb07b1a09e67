/*
 * Builds a managed asset loader for a versioning context on top of the reloading loader derived
 * from the thread's context loader. executeWithManagedAssetClassLoader makes that loader the
 * thread's context loader for one function call and restores the original afterwards.
 * getManagedAssetClassLoader only returns the loader, first stepping past a
 * ManagedAssetClassLoader found as the context or reloading loader so the new one is not built on
 * top of another. Both rethrow any exception as AlraNoException.
 */
package com.alvilin.server.core;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ClassLoaderUtils;
import com.alvilin.core.AlraNoException;
import com.alvilin.utility.ThunderdomeMarker;

public class ManagedAssetClassLoaderUtil
{
  /**
   * Execute a piece of code with the managed asset ClassLoader in scope
   * @param cl function to be executed
   * @param vc current versioning context
   * @throws AlraNoException
   */
  public static Object executeWithManagedAssetClassLoader(ClassLoaderUtils.ClassLoaderExecuteFunction cl, VersioningContext vc)
  	throws AlraNoException
  {
    try
    { 
      ClassLoader originalClassLoader = Thread.currentThread().
                                         getContextClassLoader();
      ClassLoader reloadingClassLoader =
        ClassLoaderUtils.getInstance().
                         getReloadingClassLoader(originalClassLoader, false);
      // Instances are cached per snapshot and parent, so repeated calls with the same context from
      // the same thread loader return the same instance.
      ClassLoader managedAssetClassLoader = ManagedAssetClassLoader.
                                            getInstance(vc, reloadingClassLoader);
      try
      {
        Thread.currentThread().setContextClassLoader(managedAssetClassLoader);
        // Any exception from the function, checked or not, is rethrown as a AlraNoException.
        return cl.execute(managedAssetClassLoader);
      }
      finally
      {
    	// The original loader was captured before the swap, and restoring it in finally leaves the
    	// thread unchanged even when the function throws.
    	Thread.currentThread().setContextClassLoader(originalClassLoader);
      }
    }
    catch (Exception e)
    {
      throw AlraNoException.asAlraNoException(e);
    }
  }
  
  public static ClassLoader getManagedAssetClassLoader(VersioningContext vc)
  	throws AlraNoException
  {
      try
      {
    	  ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
          
    	  if (originalClassLoader instanceof ManagedAssetClassLoader)
          {
    		  ThunderdomeMarker.todoNeedsIssue("This is rare but it does happen. This require further investigation. This probably should be done when we decide to work on performance");
    		  // A ManagedAssetClassLoader's parent is the loader it was created with, so stepping
    		  // up makes the cache key use that underlying loader.
    		  originalClassLoader = originalClassLoader.getParent();
          }
    	  
          ClassLoader reloadingClassLoader =
            ClassLoaderUtils.getInstance().
                             getReloadingClassLoader(originalClassLoader, false);
          
          if (reloadingClassLoader instanceof ManagedAssetClassLoader)
          {
        	  ThunderdomeMarker.todoNeedsIssue("This is rare but it does happen. This require further investigation.");
        	  // This applies the same step when the reloading loader itself is an asset loader, so
        	  // no asset loader becomes the parent of another.
        	  reloadingClassLoader = reloadingClassLoader.getParent();
          }
          
          return ManagedAssetClassLoader.
                                                getInstance(vc, reloadingClassLoader);
      }
      catch (Exception e)
      {
        throw AlraNoException.asAlraNoException(e);
      }  	
  }
}
