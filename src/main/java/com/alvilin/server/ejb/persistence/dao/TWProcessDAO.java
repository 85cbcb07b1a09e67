/*
 * Persists process objects and keeps their in-memory references in step with the ID columns the
 * database stores. Before a save, preSave copies the IDs of the start and error handler items into
 * their ID fields. After a load, postLoad turns those IDs and each link's endpoint IDs back into
 * item references, using a per-process map of items by ID. It also renders a process as a small
 * XML summary of its version, and answers process-type filters with a single-column query.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByTWProcessTypeFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.TWProcessDAOAutoGen;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWProcessDAO extends TWProcessDAOAutoGen {
    public TWProcessDAO() {
    }

    public TWProcessDAO(SimpleJdbcTemplate jdbc, TWProcessParameterDAO tWProcessParameterDAO,
                        TWProcessVariableDAO tWProcessVariableDAO, TWProcessLabelDAO tWProcessLabelDAO,
                        TWProcessItemDAO tWProcessItemDAO, TWProcessLinkDAO tWProcessLinkDAO,
                        EpvProcessLinkDAO epvProcessLinkDAO, ResourceProcessLinkDAO resourceProcessLinkDAO) {
        super(jdbc, tWProcessParameterDAO, tWProcessVariableDAO, tWProcessLabelDAO, tWProcessItemDAO, tWProcessLinkDAO, epvProcessLinkDAO,
              resourceProcessLinkDAO);
    }

    @Override
    protected String getXMLStringForPOVersionSummary(TWProcess po) {
        // Children are added in list order, with every param element placed before any endState
        // element.
        Element xml = new Element("service");
        {
            xml.setAttribute("tracked", String.valueOf(po.getIsTrackingEnabled()));
            xml.setAttribute("type", String.valueOf(po.getProcessType()));
            // Exposure attributes appear only when a participant reference is set. A missing
            // exposed type is then written as the NOT_EXPOSED database value rather than left out.
            if (po.getParticipantRef() != null) {
                xml.setAttribute("exposedParticipantRef", Reference.toExternalString(po.getParticipantRef()));
                Integer exposedType = po.getExposedType();
                if (exposedType == null) {
                    exposedType = TWProcess.ExposedType.NOT_EXPOSED.getDbValue();
                }
                xml.setAttribute("exposedServiceType", String.valueOf(exposedType));
            }

            // Each parameter becomes a param child. Name and desc are omitted when null, while
            // type, id, classId, hasDefault and isArray are always written. For example, two
            // parameters give two param children in list order.
            for (TWProcessParameter param : po.getProcessParameters()) {
                Element child = new Element("param");
                xml.addContent(child);
                if (param.getName() != null) {
                    child.setAttribute("name", param.getName());
                }
                if (param.getDescription() != null) {
                    child.setAttribute("desc", param.getDescription());
                }
                child.setAttribute("type", String.valueOf(param.getParameterType()));
                child.setAttribute("id", ID.toExternalString(param.getId()));
                child.setAttribute("classId", Reference.toExternalString(param.getClassId()));
                child.setAttribute("hasDefault", String.valueOf(param.getHasDefault()));
                child.setAttribute("isArray", String.valueOf(param.getIsArrayOf()));
            }

            for (TWProcessItem processItem : po.getProcessItems()) {
                // Only items whose component name is exactly ExitPoint are listed, as endState
                // children that carry their guid and name when those are set. Other items add
                // nothing.
                if ("ExitPoint".equals(processItem.getTWComponentName())) {
                    Element child = new Element("endState");
                    xml.addContent(child);
                    if (processItem.getGuid() != null) {
                        child.setAttribute("guid", processItem.getGuid());
                    }
                    if (processItem.getName() != null) {
                        child.setAttribute("name", processItem.getName());
                    }
                }
            }
        }
        return XMLUtilities.getXMLAsString(xml, false, false, true);
    }

    @Override
    protected void preSave(ID<POType.User> userId, Collection<TWProcess> pos, List<Map> results) throws AlraNoException {
        super.preSave(userId, pos, results);
        // This runs after the base preSave. A missing start or error handler item sets the
        // matching ID field to null, so no stale ID is kept.
        for (TWProcess po : pos) {
            TWProcessItem startItem = po.getStartProcessItem();
            po.setStartingProcessItemId(startItem == null ? null : startItem.getId());
            TWProcessItem errorItem = po.getErrorHandlerItem();
            po.setErrorHandlerItemId(errorItem == null ? null : errorItem.getId());
            // Parameter mappings are refreshed only for processes that are already stored and have
            // been changed locally. New processes skip this step.
            if (!po.isNew() && po.isLocallyModified()) {
                po.refreshComponentParameterMappings();
            }
        }
    }

    @Override
    public void postLoad(List<TWProcess> pos) throws AlraNoException {
        super.postLoad(pos);
        for (TWProcess po : pos) {
            // The map holds only this process's own items. A start, error handler or link endpoint
            // ID that names no item here resolves to null.
            Map<ID<POType.ProcessItem>, TWProcessItem> processItemsById = CollectionsFactory.buildMap(po.getProcessItems(), AbstractPO.getPoToIdFunction());
            po.setStartProcessItem(processItemsById.get(po.getStartingProcessItemId()), po.getStartLink());
            // The error handler is looked up only when its ID is set. A process without one keeps
            // whatever reference it already had.
            if (po.getErrorHandlerItemId() != null) {
                po.setErrorHandlerItem(processItemsById.get(po.getErrorHandlerItemId()));
            }
            // Both ends of each link are resolved from the same map. The stored IDs are only read
            // here, not changed.
            for (TWProcessLink link : po.getProcessLinks()) {
                ID<POType.ProcessItem> fromId = link.getFromProcessItemId();
                link.setFromItem(processItemsById.get(fromId), false);
                ID<POType.ProcessItem> toId = link.getToProcessItemId();
                link.setToItem(processItemsById.get(toId), false);
            }
        }
    }

    @Override
    public List<TWProcess> findByFilter(Filter filter) throws AlraNoException {
        // A process-type filter becomes an equality match on the PROCESS_TYPE column. Every other
        // filter is passed to the base class.
        if (filter instanceof FindByTWProcessTypeFilter) {
            return find(Collections.singletonMap("PROCESS_TYPE", ((FindByTWProcessTypeFilter)filter).getProcessType()));
        } else {
            return super.findByFilter(filter);
        }
    }
}
