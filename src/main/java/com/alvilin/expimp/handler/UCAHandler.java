/*
 * Imports under-cover agent definitions from XML elements, either creating a new one or
 * overwriting one found by its database ID. Both paths first pass the element through
 * fixQueueForElement, which rewrites its queue child to a queue id and may create a queue on the
 * way, so the agent's own overlay always reads an id rather than a name. create then renames the
 * element, sets GUID and ID and saves; overlay first removes every parameter of the stored agent,
 * then overlays and saves.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.SyncQueue;
import com.alvilin.client.persistence.SyncQueueFactory;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.UnderCoverAgentParm;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/**
 * Export / import handler for {@link UnderCoverAgentDef}s
 */
public class UCAHandler extends SimpleExportHandler<POType.UCA, UnderCoverAgentDef> {
    public UCAHandler() throws ExportImportException {
        super(UnderCoverAgentDefFactory.getInstance().getAdapter(), POType.UCA);
    }

    /**
     * Resolves the queue of the given element: numbers from 0 to 3 are kept as queue ids,
     * any other value is treated as a queue name, which is looked up and created if missing.
     *
     * @param element the element containing queue element
     * @param warnings receives a message when a new queue was created
     * @throws com.alvilin.core.AlraNoException if something went wrong
     */
    private void fixQueueForElement(Element element, List<String> warnings) throws AlraNoException {
        // A missing queue child gives null here, and Integer.parseInt(null) throws
        // NumberFormatException, so that case takes the name-lookup path below.
        String queueName = element.getChildText("queue");
        String queueId = null;

        try {
            int id = Integer.parseInt(queueName);
            // For example "2" stays "2", while "7" or "-1" falls through and is looked up as a
            // queue name.
            if (id < 0 || id > 3) {
                // out of range, treat it as a queue name
                queueId = null;
            } else {
                // keep it as a queue id
                queueId = Integer.toString(id);
            }
        } catch (NumberFormatException nfe) {
        }

        if (queueId == null) {
            SyncQueue queue = SyncQueueFactory.getInstance().findByName(queueName);

            // The name "Async Queue" maps to id "0" whether or not findByName found a queue with
            // that name.
            if ("Async Queue".equals(queueName)) {
                queueId = "0";
            } else if (queue == null) {
                // Any other unknown name gets a new queue whose description holds that name, and a
                // warning is added to the list.
                SyncQueue newQueue = SyncQueueFactory.getInstance().createSyncQueue();
                newQueue.setDescription(queueName);
                SyncQueueFactory.getInstance().save(newQueue);
                queueId = ID.getBigDecimal(newQueue.getId()).toString();
                warnings.add(
                        "New queue '" + queueName + "' was created during '" +
                         element.getAttributeValue("name") + "' UCA import."
                );
            } else {
                queueId = ID.getDBValue(queue.getId()).toString();
            }
        }

        // The original queue child is replaced by one holding the resolved id, so the element
        // carries an id however it arrived.
        element.removeChild("queue");
        element.addContent(ExportImportUtil.exportToElement("queue", queueId));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ID<POType.UCA> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        List<String> warnings = new ArrayList<String>();
        try {
            UnderCoverAgentDef agent = UnderCoverAgentDefFactory.getInstance().createUCA(false);
            element.getAttribute("name").setValue(newName);
            // The queue is resolved before the agent overlay so that the overlay sees the id.
            fixQueueForElement(element, warnings);
            agent.overlay(element, getExportImportContext());
            // The new GUID is set after the overlay, so the overlay cannot replace it.
            if (generateNewGUIDs) {
            	agent.setGuid(GUID.generateGUID());
            }
            agent.setId(ExportImportUtil.getID(POType.UCA, element, "ucaId"));
            UnderCoverAgentDefFactory.getInstance().save(
                    getVersioningContext(), agent);

            return agent.getId();
        }
        catch (AlraNoException e) {
            // Only AlraNoException is wrapped here; unchecked exceptions leave create as they are.
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void overlay(ID<POType.UCA> dbId, Element element) throws ExportImportException {
        List<String> warnings = new ArrayList<String>();
        try {
            UnderCoverAgentDef agent = UnderCoverAgentDefFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            // Parameters are copied to a separate list before removal so that remove() does not
            // change the collection the first loop walks; none of the old parameters survive into
            // the overlay.
            List<UnderCoverAgentParm> paramsToRemove = new LinkedList<UnderCoverAgentParm>();
            for (UnderCoverAgentParm param : agent.getUnderCoverAgentParms()) {
                paramsToRemove.add(param);
            }
            for (UnderCoverAgentParm param : paramsToRemove) {
                param.remove();
            }
            fixQueueForElement(element, warnings);
            agent.overlay(element, getExportImportContext());
            UnderCoverAgentDefFactory.getInstance().save(getVersioningContext(), agent);
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
