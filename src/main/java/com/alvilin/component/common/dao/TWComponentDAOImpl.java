/*
 * Gives component DAOs a batch lookup built on the single-key findByPrimaryKey that each subclass
 * supplies, with shared persistence code inherited from CommonDAO.
 */
package com.alvilin.component.common.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.CommonDAO;

import java.util.List;

public abstract class TWComponentDAOImpl
<T extends POType.Component<T>,
 P extends TWComponentPO<T>> extends CommonDAO<T>
implements TWComponentDAO<T, P> {

   abstract public T getPOType();

   public List<P> findByPrimaryKeys(List<ID<T>> ids) throws AlraNoException {
       List<P> results = CollectionsFactory.newArrayList(ids.size());

       // Results keep the order of ids, and a repeated id is looked up and added again. The first
       // failing lookup aborts the batch with its exception.
       for(ID<T> id: ids) {
           results.add(findByPrimaryKey(id));
       }

       return results;
   }
}
