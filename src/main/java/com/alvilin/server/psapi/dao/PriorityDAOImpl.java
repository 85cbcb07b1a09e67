package com.alvilin.server.psapi.dao;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.delegate.PersistenceServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.Priority;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Data access object implementation of the PriorityDAO interface.
 * It uses the PersistenceServicesDelegate to ask the server to
 * query the database and return Priority objects.
 * 
 * @see com.alvilin.client.delegate.PersistenceServicesDelegate
 */
public class PriorityDAOImpl implements PriorityDAO
{

  /** Log4j logger */
  private static final Logger log = Logger.getLogger(PriorityDAOImpl.class);
  
  /** Persistence services delegate, refer to PersistenceServicesDelegateFactory on how to get an instance. */
  private static PersistenceServicesDelegate psDelegate = PersistenceServicesDelegateFactory.getInstance().newInstance();

  /** Portal configuration */
  private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

  /** Find priority by id query. */
  private static final String findPriorityByIdQuery;

  /** Find all priorities query. */
  private static final String findPrioritiesQuery;

  /** Load portal configuration and instantiate queries. */
  static {    
    // portalConfig is declared above this block, so it is already set when this runs. The queries
    // are read once, at class load.
    findPriorityByIdQuery = portalConfig.getFindPriorityByIdQuery();
    findPrioritiesQuery = portalConfig.getFindPrioritiesQuery();
  }  
  
  /**
   * {@inheritDoc}
   */
  public Priority findPriorityById(ID<POType.Priority> id) throws DAOException, AlraNoException
  {
    // The guard skips building the message string when debug is off.
    if (log.isDebugEnabled())
    {
      log.debug("findPriorityById: Using query:" + findPriorityByIdQuery);
    }

    // The ID is bound as a BigDecimal, the only query parameter.
    Object[] parameters = new Object[] { ID.getBigDecimal(id) };
    return psDelegate.findObject(Priority.class, findPriorityByIdQuery, parameters);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Priority> findPriorities() throws DAOException,
      AlraNoException
  {
    if (log.isDebugEnabled())
    {
      log.debug("findPriorities: Using query:" + findPrioritiesQuery);
    }
 
    // This query takes no parameters, so an empty array is passed.
    return psDelegate.findListOfObjects(Priority.class, findPrioritiesQuery, new Object[] {});
  }
}
