package com.alvilin.server.psapi.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.Priority;

import java.util.Collection;

/**
 * Defines methods for looking up Priority objects in the database.
 */
public interface PriorityDAO
{

  /**
   * Finds a Priority by priority id.
   * If none is found then null will be returned.
   * 
   * @param priorityId - the identifier of the priority to look up
   * @return the Priority, or null if it can not be found.
   * @throws DAOException
   * @throws AlraNoException
   */
  public abstract Priority findPriorityById(ID<POType.Priority> priorityId) throws DAOException, AlraNoException;

  /**
   * Returns all the priorities defined in the system.
   * 
   * @return a collection of all priorities
   * @throws DAOException
   * @throws AlraNoException
   */
  public abstract Collection findPriorities() throws DAOException, AlraNoException;

}
