/*
 * Picks the definition loader factory class named in the tracking-definition load configuration.
 * It creates that class by reflection the first time getInstance is called and keeps it for later
 * calls. Subclasses only supply newDefinitionLoader and may read their configuration in configure.
 */
package com.alvilin.server.tracking.definitionloader;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.LoaderFactoryConfig;

import org.apache.log4j.Logger;

public abstract class DefinitionLoaderFactory
{
  private final static Logger log = Logger.getLogger( DefinitionLoaderFactory.class );

  public static DefinitionLoaderFactory getInstance()
  {
    // The factory is created lazily and cached in thisInstance, so the configured class name is
    // read only while thisInstance is null.
    if ( thisInstance == null )
      thisInstance = createInstance();
    return thisInstance;
  }
  private static DefinitionLoaderFactory thisInstance;

  private static DefinitionLoaderFactory createInstance()
  {

    if ( log.isDebugEnabled() )
    {
      log.debug( "createInstance()" );
    }

    try
    {
      LoaderFactoryConfig loaderFactoryConfig;
      loaderFactoryConfig = TWConfiguration.getInstance().getPerformanceServer().getLoadTrackingDefinition().getLoaderFactory();
      Class loaderFactory = Class.forName( loaderFactoryConfig.getClassName() );
      // Class.newInstance needs an accessible no-argument constructor, and a class that is not a
      // DefinitionLoaderFactory fails the cast with ClassCastException.
      DefinitionLoaderFactory definitionLoaderFactory = (DefinitionLoaderFactory) loaderFactory.newInstance();
      // configure runs before the factory is returned or cached.
      definitionLoaderFactory.configure( loaderFactoryConfig );
      return definitionLoaderFactory;
    }
    catch ( ClassNotFoundException e )
    {
      log.error( "Cannot find DataLoaderFactory. This is probably a configuration error. Check the class-name attribute on the loader-factory element.", e );
      // Each reflection failure is logged and rethrown as an unchecked AlraNoRuntimeException, so
      // getInstance declares no checked exceptions and thisInstance stays null.
      throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
    }
    catch ( InstantiationException e )
    {
      log.error( e );
      throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
    }
    catch ( IllegalAccessException e )
    {
      log.error( e );
      throw AlraNoRuntimeException.asAlraNoRuntimeException( e );
    }
  }

  /**
   * The default does nothing, and subclasses override it to read the loader-factory configuration.
   */
  protected void configure( LoaderFactoryConfig configuration )
  {
  }

  public abstract DefinitionLoader newDefinitionLoader();
}
