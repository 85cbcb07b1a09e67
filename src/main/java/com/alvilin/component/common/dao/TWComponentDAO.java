package com.alvilin.component.common.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 *
 *
 * TWComponentDAO is an interface  for DAO which is used to
 * persist the POs
 *
 *
 */
public interface TWComponentDAO
<T extends POType.Component<T>,
 P extends TWComponentPO<T>> {

    //returns the po type for this dao
    public T getPOType();

    /**
     * Persists a po
     *
     * @param po
     * @param context
     * @throws AlraNoException
     */
    public void save(P po, Map context) throws AlraNoException;

    /**
     * Batch form of save(P, Map). No context map is passed in, and a list of maps comes back.
     */
    public List<Map> save(Collection<P> POList)
    throws AlraNoException;

    /**
     * Deletes the po
     *
     * @param id
     * @param processId
     * @throws AlraNoException
     */
    public void remove(ID<T> id, ID<POType.ProcessItem> processId)
    throws AlraNoException;

    /**
     * Finds a PO by its id
     *
     * @param id
     * @throws AlraNoException
     */
    public P findByPrimaryKey(ID<T> id)
    throws AlraNoException;


    /**
     * Loads several POs in one call. TWComponentDAOImpl gives a default that calls
     * findByPrimaryKey once per id.
     */
    public List<P> findByPrimaryKeys(List<ID<T>> ids) throws AlraNoException;

}
