package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Custom DAO interface for persistence object services.  This provides services for
 * a particular type, independent of any DAO specifics.
 *
 * @param <T> Type of POType which identifies the PO
 * @param <P> Type of PO to be managed
 */
public interface PersistenceServicesDAO<T extends POType<T>, P extends AbstractPO<T>>
{
  /**
   * Find all persisted objects of type, (P).
   *
   * @return A list of all references to the persisted objects, (P)
   * @throws AlraNoException
   */
  public abstract List<P> findAll() throws AlraNoException;

  /**
   * Find a persisted object from its ID.
   *
   * @return A reference to a P object, having the given ID.
   * @throws AlraNoException
   */
  public P findByPrimaryKey(ID<T> id) throws AlraNoException;

  /**
   * Find quietly a persisted object from its ID.
   *
   * @return A reference to a P object, having the given ID.
   * @throws AlraNoException
   */
  public P findQuietlyByPrimaryKey(ID<T> id) throws AlraNoException;

  /**
   * Find persisted objects from a collection of IDs.
   *
   * @return A map of ID->P references for the primary keys given in <code>ids</code>.
   * @throws AlraNoException
   */
  public Map<ID<T>, P> findByPrimaryKeys(final Collection<ID<T>> ids) throws AlraNoException;

  /**
   * Find persisted objects using a given filter.
   *
   * @param filter Source parameters for the filter
   * @return List of P objects matching the given filter.
   * @throws AlraNoException
   */
  public List<P> findByFilter(Filter filter) throws AlraNoException;

  /**
   * Saves the given objects to persistent storage.
   *
   * @param objects A collection of Persistent Objects to save
   * @param ensureIds IDs to ensure for objects in the given collection
   * @return A list of maps for the objects that were saved.
   * @throws AlraNoException
   */
  public List<Map> save(ID<POType.User> userId, Collection<P> objects, Map<AbstractPO, ID> ensureIds) throws AlraNoException;

  /**
   * Remove persistent objects given their IDs.
   *
   * @throws AlraNoException
   */
  public void removePOs(List<ID<T>> idsToRemove) throws AlraNoException;

  /**
   * Get the version number of a P object.
   *
   * @param id The unique ID of the P object
   * @return The object's version number
   * @throws AlraNoException
   */
  public BigDecimal getVersionNumber(ID<T> id) throws AlraNoException;

  /**
   * Get the version numbers for a collection of P objects.
   *
   * @param ids A collection of unique IDs
   * @return A map of ID->BigDecimal with each object's version number.
   * @throws AlraNoException
   */
  public Map<ID<T>, BigDecimal> getVersionNumbers(Collection<ID<T>> ids) throws AlraNoException;

  /**
   * Find which persistent objects are where-used for a given P object.
   *
   * @param id The ID of the P object to check where-used on.
   * @throws AlraNoException
   */
  public Collection<PODependency> whereUsed(ID<T> id) throws AlraNoException;

  /**
   * Get an ID by name.
   *
   * @return ID for the name
   * @throws AlraNoException
   */
  public ID<T> getIdByName(String name) throws AlraNoException;

  /**
   * Get IDs for all known names.
   *
   * @param names The collection of names
   * @return A map of names->IDs of all requested name-ID pairs.
   * @throws AlraNoException
   */
  public Map<String, ID<T>> getIdsByName(Collection<String> names) throws AlraNoException;

  /**
   * Get the name of a P object.
   *
   * @return The P object's name
   * @throws AlraNoException
   */
  public String getName(P po) throws AlraNoException;

  /**
   * Returns a name for the kind of PO this DAO handles, not for any single object; getName gives
   * the name of a given instance.
   */
  public String getPOName();
}
