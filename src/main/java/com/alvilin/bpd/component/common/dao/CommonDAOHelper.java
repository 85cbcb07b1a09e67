/*
 * Turns stored parameter mappings into BPD activity parameter mappings. A mapping DAO taken from
 * the Registry loads the mappings of one type for a parent. Each loaded mapping is attached to the
 * caller's cached BPD mapping for its parameter id, or wrapped in a new one. Name, class id, array
 * flag and input flag are then copied from the matching process parameter. Callers supply two maps
 * keyed by process parameter id: the cached BPD mappings and the process parameters. Mappings
 * whose process parameter is not found are logged and left out of the result.
 */
package com.alvilin.bpd.component.common.dao;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMappingImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Contains common methods that are needed by multiple DAOs
 *
 */
public class CommonDAOHelper
{
    private static final Logger log = Logger.getLogger(CommonDAOHelper.class);

    /**
     * Returns the BPD mappings in the order the DAO lists them, or an empty list when there are
     * none. New mappings are not put into mappingsByProcessParameterId, so the caller's cache is
     * only read here.
     */
    protected List processParameterMappings(BigDecimal parameterMappingType, BPDBeanPropertiesImpl parameterMappingParent, HashMap mappingsByProcessParameterId, HashMap processParametersByProcessParameterId) throws AlraNoException, BpmnException
    {
        if (log.isDebugEnabled()) log.debug("processParameterMappings(...)");

        List processedBpdMappings = new ArrayList();
        ParameterMappingDAO parameterMappingDAO = Registry.getInstance().getObject(PsRegistryConstants.DAO_PARAMETER_MAPPING);

        // The parent is cast to ParameterMappingParent, so an object that does not implement it
        // fails here with a ClassCastException.
        List parameterMappings = parameterMappingDAO.getParameterMappings(parameterMappingType, (ParameterMappingParent) parameterMappingParent);

        for (int i = 0; i < parameterMappings.size(); i++)
        {
            // Get the next parameter mapping
            ParameterMapping parameterMapping = (ParameterMapping) parameterMappings.get(i);

            // Mark parameters as unmodified since they have just been loaded
            parameterMapping.clearLocalModificationState();

            // See if we have cached this mapping or otherwise need to create it
            BPDActivityParameterMapping mapping = (BPDActivityParameterMapping) mappingsByProcessParameterId.get(parameterMapping.getParameterId());
            // On a cache hit the existing BPD mapping object is kept and only its underlying
            // ParameterMapping is replaced. References the caller already holds therefore see the
            // newly loaded data.
            if (mapping != null)
            {
                if (log.isDebugEnabled()) log.debug("processParameterMappings(...) found existing mapping for parameter mapping "+parameterMapping.getParameterMappingId());

                // Just associate the loaded parameter mapping with the existing mapping
                ((BPDActivityParameterMappingImpl) mapping).setParameterMapping(parameterMapping);
            }
            else
            {
                // Create a new mapping
                if (log.isDebugEnabled()) log.debug("processParameterMappings(...) creating new mapping for parameter mapping "+parameterMapping.getParameterMappingId());
                // A new mapping takes a fresh id from the diagram factory, so each one created
                // here gets its own id.
                mapping = new BPDActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), parameterMappingParent, parameterMapping);
            }

            // The process parameter is looked up by the mapping's parameter id. This is the only
            // gate on whether the mapping is returned.
            TWProcessParameter processParameter = (TWProcessParameter) processParametersByProcessParameterId.get(mapping.getParameterId());
            if (processParameter != null)
            {
                // Copy name and type details from the process parameter
                ((BPDActivityParameterMappingImpl) mapping).setName(processParameter.getName());
                ((BPDActivityParameterMappingImpl) mapping).setClassId(processParameter.getClassId());
                ((BPDActivityParameterMappingImpl) mapping).setArray(processParameter.getIsArrayOf());
                ((BPDActivityParameterMappingImpl) mapping).setInput(processParameter.getParameterType().equals(TWProcessParameter.PARAMETER_TYPE_INPUT));

                // Keep track of the mapping
                processedBpdMappings.add(mapping);
            }
            else
            {
                // Inconsistent state: the mapping refers to an unknown process parameter
                log.error("processParameterMappings(...) no process parameter found for parameter id "+mapping.getParameterId());
            }
        }

        return processedBpdMappings;
    }

}
