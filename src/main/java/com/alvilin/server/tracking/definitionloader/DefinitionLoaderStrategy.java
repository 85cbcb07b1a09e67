/*
 * Runs a tracking definition load as a LoaderStrategy while holding a database lock on the
 * definition's system. startLoad locks the system, gets a loader from DefinitionLoaderFactory,
 * records the definition and the loader in the inherited state, and hands off to doLoad.
 * resumeLoad locks again on the stored definition before the inherited resume runs. The lock is
 * taken by running the configured system definition lock statement with the system name.
 */
package com.alvilin.server.tracking.definitionloader;

import com.alvilin.api.tracking.LoadResult;
import com.alvilin.api.tracking.definition.SystemDef;
import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.LoaderConfig;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.tracking.loader.LoaderStrategy;
import com.alvilin.utility.db.ConnectionFactory;
import com.alvilin.utility.db.SpringConnectionFactory;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class DefinitionLoaderStrategy extends LoaderStrategy implements Serializable
{
  private static final Logger logger = Logger.getLogger( DefinitionLoaderStrategy.class );
  final static long serialVersionUID = -430340953523876713l;
  private static final ConnectionFactory connectionFactory = new SpringConnectionFactory();

  public LoadResult startLoad( TrackingDefinition definition ) throws AlraNoException
  {
    // Locking comes first, so the rest of the load runs with the system already locked.
    lockSystem( definition ); //lock the table for this transaction


    final DefinitionLoader definitionLoader = DefinitionLoaderFactory.getInstance().newDefinitionLoader();
    definitionLoader.setData( definition );
    // dataBeingLoaded and loader must be set before doLoad, and dataBeingLoaded is what resumeLoad
    // later locks on.
    dataBeingLoaded = definition;
    loader = definitionLoader;
    return doLoad();
  }

  public LoadResult resumeLoad() throws AlraNoException
  {
    // If dataBeingLoaded is null, lockSystem skips the lock.
    lockSystem( (TrackingDefinition) dataBeingLoaded ); //re-lock the table for this transaction

    return super.resumeLoad();
  }

  protected LoaderConfig getLoaderConfig()
  {
    return TWConfiguration.getInstance().getPerformanceServer().getLoadTrackingDefinition();
  }

  public int getQueueNumber()
  {
    // Definition loads always report queue 0.
    return 0;
  }

  private void lockSystem( TrackingDefinition def )
  {
    if ( def != null )
    {
      // Only the first SystemDef's name is used for the lock.
      SystemDef systemDef = def.getSystemDef( 0 );
      lockSystemByName( systemDef.getName() );
    }
  }

  private SimpleJdbcTemplate getJdbcTemplate()
  {
        // The Spring SimpleJdbcTemplate comes from the shared Registry.
        return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
  }

  private void lockSystemByName( String systemName )
  {
    //lock the table for this transaction
    logger.debug( "locking system: " + systemName );
    // The query runs only for its locking effect: systemName is the single bind parameter, the row
    // mapper returns null for every row, and the resulting list is discarded.
    getJdbcTemplate().query( TWConfiguration.getInstance().getPerformanceServer().getLockStatements().getSystemDefinitionLock(),
                             new ParameterizedRowMapper<Object>()
                             {
                               public Object mapRow( ResultSet rs, int rowNum ) throws SQLException
                               {
                                 return null;
                               }
                             }, systemName );
  }
}
