/*
 * Loads SubProcess objects with their parameter mappings attached and their end states filled in,
 * on top of the generated DAO. postLoad indexes the loaded objects by ID and queries mappings for
 * at most 100 parent IDs at a time. It files each mapping under its owning SubProcess, then asks
 * every loaded SubProcess to load its end states.
 */
package com.alvilin.component.subprocess.dao;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.subprocess.dao.autogen.SubProcessDAOAutoGen;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SubProcessDAO extends SubProcessDAOAutoGen {
    
    private final ParameterMappingDAO parameterMappingDAO;

    public SubProcessDAO(  SimpleJdbcTemplate simpleJdbcTemplate,  ParameterMappingDAO parameterMappingDAO) {
       super( simpleJdbcTemplate,  parameterMappingDAO);
       this.parameterMappingDAO = parameterMappingDAO;
    }

    /**
     * This replaces the generated postLoad rather than calling it, so the mapping loop is repeated
     * here in full; calling super as well would call addParameterMapping twice per mapping.
     */
    @Override
    public void postLoad(List<SubProcess> pos) throws AlraNoException {
        Map<ID<POType.Component.SubProcess>, SubProcess> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Component.SubProcess>getPoToIdFunction());
        for (Iterator<List<ID<POType.Component.SubProcess>>> chunks =
            BatchListIterator.wrapIterator(posById.keySet().iterator(), 100); chunks.hasNext();) {
            List<ID<POType.Component.SubProcess>> poIdChunk = chunks.next();
            // Each query covers one batch of IDs, so 250 subprocesses take three queries of 100,
            // 100 and 50 IDs.
            List<ParameterMapping> children =
                parameterMappingDAO.find(Collections.singletonMap("PARENT_ID", (Object) poIdChunk), "PARENT_TYPE=1");
            for (ParameterMapping child : children) {
                ID<POType.ParameterMappingParent> parameterMappingParentId = child.getParentId();
                // The mapping's parent ID is rebuilt as a SubProcess ID from the same UUID, so it
                // matches the keys of posById.
                ID<POType.Component.SubProcess> parentId = ID.get(POType.Component.SubProcess, ID.getUUID(parameterMappingParentId));
                SubProcess po = posById.get(parentId);
                po.addParameterMapping(child);
            }
        }
        // End states are loaded only after all mappings are attached, once per loaded SubProcess.
        for (SubProcess po : pos) {
            po.loadEndStatesFromServer();
        }
    }


}
