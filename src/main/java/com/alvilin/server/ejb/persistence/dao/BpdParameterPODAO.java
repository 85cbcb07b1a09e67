/*
 * Reads and removes the parameter rows that belong to one BPD, on top of the generated base DAO. A
 * FindByBpdIdFilter is sent to a BPD_ID query ordered by SEQ, and every other filter goes to the
 * base class. Removal and the id-set lookup share one private id query. Removal hands the found
 * ids to the mutable snapshot context of the current thread instead of deleting through this DAO.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByBpdIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.BpdParameterPODAOAutoGen;
import com.alvilin.server.ejb.persistence.versioning.MutableSnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class BpdParameterPODAO extends BpdParameterPODAOAutoGen {
    private static final Logger log = Logger.getLogger(BpdParameterPODAO.class);

    public BpdParameterPODAO() {
    }

    public BpdParameterPODAO(SimpleJdbcTemplate jdbc) {
        super(jdbc);
    }

    @Override
    protected BpdParameterPO createNewPOInstance() {
        return new BpdParameterPO();
    }

    @Override
    public List<BpdParameterPO> findByFilter(Filter filter) throws AlraNoException {
        if (filter instanceof FindByBpdIdFilter) {
            return findByBpdId(((FindByBpdIdFilter)filter).getBpdId());
        } else {
            return super.findByFilter(filter);
        }
    }

    public List<BpdParameterPO> findByBpdId(ID<POType.BPD> bpdId) throws AlraNoException {
        // Sorting on the SEQ column returns a BPD's parameters in sequence order.
        return findOrdered(Collections.singletonMap("BPD_ID", bpdId), Collections.singletonList("SEQ"));
    }

    public void removeWithBpdId(ID<POType.BPD> bpdId) throws AlraNoException {
        // The context belongs to the calling thread. If the BPD has no parameters, an empty list
        // is passed to delete.
        MutableSnapshotContext sc = VersionedAccess.get().getThreadMutableSnapshotContext();
        List<ID<POType.BpdParameter>> ids = getParameterIdsForBpd(bpdId);
        sc.delete(ids);
    }

    public Set<ID<POType.BpdParameter>> getIdsOfExistingParameters(ID<POType.BPD> bpdId) throws AlraNoException {
        List<ID<POType.BpdParameter>> ids = getParameterIdsForBpd(bpdId);
        // Copying into a hash set drops the query order and collapses any duplicate ids.
        return CollectionsFactory.newHashSet(ids);
    }

    private List<ID<POType.BpdParameter>> getParameterIdsForBpd(ID<POType.BPD> bpdId) throws AlraNoException {
        // Only ids are fetched, not full objects, matching on BPD_ID alone.
        return findIds(Collections.singletonMap("BPD_ID", bpdId));
    }
}
