package com.alvilin.server.ejb.persistence;

import java.io.Serializable;

/**
 * A search criterion handed to a DAO's findByFilter. Each DAO looks at the filter's class (and
 * its fields) to build its where clause; a filter it does not know is refused. Filters cross the
 * remote EJB interfaces, so they are serializable.
 */
public interface Filter extends Serializable
{
}
