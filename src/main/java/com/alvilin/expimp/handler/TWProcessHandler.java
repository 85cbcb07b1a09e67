/*
 * Imports processes from JDOM elements, matching parameters by a "type:name" key and process items
 * by GUID. create builds a new process field by field, adds its parameters and only its Exit Point
 * items, and lets process.overlay apply the rest. prepareOverlay copies the ids of existing
 * parameters into the element. overlay reconciles an existing process with the element: it updates
 * or adds parameters, deletes dependent objects and rebuilds Exit Points. In both create and
 * overlay, items carry their XML element from setElementForImport until clearElementForImport runs
 * after process.overlay and before the save.
 */
package com.alvilin.expimp.handler;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.EpvProcessLink;
import com.alvilin.client.persistence.ResourceProcessLink;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLabel;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.expimp.PSExportImportContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class TWProcessHandler extends SimpleExportHandler<POType.TWProcess, TWProcess> {
    /**
     * Used only for debug tracing, and each message is built only when debug is enabled.
     */
    private static Category logCat = Logger.getLogger(TWProcessHandler.class);

    public TWProcessHandler() throws ExportImportException {
        super(TWProcessFactory.getInstance().getAdapter(), POType.TWProcess);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public ID<POType.TWProcess> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            if (logCat.isDebugEnabled())
                logCat.debug("BEGIN: create, name = " + getName(element) + ", newName = " + newName);
            TWProcess process = TWProcessFactory.getInstance().createProcess(false);
            // A null newName keeps the name stored in the element.
            if (newName == null)
                process.setName(getName(element));
            else
                process.setName(newName);
            process.setDescription(ExportImportUtil
                .getChildElement(element, "description").getText());
            // The GUID is either newly generated or read from the "guid" child text.
            if (generateNewGUIDs)
                process.setGuid(GUID.generateGUID());
            else
                process.setGuid(ExportImportUtil.getChildElement(
                    element, "guid").getText());
            process.setParticipantRef(ExportImportUtil.getReference(
                POType.Participant, element, "participantRef"));
            process.setExposedType(ExportImportUtil.getInteger(element, "exposedType"));

            // Each processParameter child becomes a new parameter; its id is read from the
            // processParameterId child after the overlay, so the id from the XML wins over
            // anything the overlay set.
            for (Iterator i = element.getChildren("processParameter").iterator(); i.hasNext();) {
                Element currentElement = (Element) i.next();
                TWProcessParameter current = process.addProcessParameter();
                current.overlay(currentElement, getManager().getExportImportContext());
                ID<POType.ProcessParameter> newParameterId =
                    ExportImportUtil.getID(
                        POType.ProcessParameter, ExportImportUtil.getChildElement(
                            currentElement, "processParameterId"));
                current.setId(newParameterId);
            }

            for (Iterator i = element.getChildren("item").iterator(); i.hasNext();) {
                Element currentElement = (Element) i.next();
                // Only Exit Points are created here; other item types are not created by this loop.
                if ("ExitPoint".equals(
                    ExportImportUtil.getChildElement(currentElement, "tWComponentName").getText().trim())) {
                    // The element stays attached to the item until clearElementForImport runs
                    // after process.overlay below.
                    TWProcessItem current =
                        process.createProcessItemForTWComponent("ExitPoint", "Untitled");
                    current.overlay(currentElement, getManager().getExportImportContext());
                    current.setId(ExportImportUtil.getID(POType.ProcessItem, currentElement, "processItemId"));
                    current.setElementForImport(currentElement);
                }
            }
            // Only items created so far get new GUIDs; the cast fails with a ClassCastException,
            // wrapped below, if the manager's context is not a PSExportImportContext.
            if (generateNewGUIDs)
                process.generateNewGUIDsForNewProcessItems((PSExportImportContext) getManager().getExportImportContext());
            process.setGenerateNewGuids(generateNewGUIDs);
            process.overlay(element, getManager().getExportImportContext());
            // The process id comes from the "processId" child and is set after process.overlay, so
            // it overrides the overlay.
            process.setId(ExportImportUtil.getID(POType.TWProcess, element, "processId"));
            clearElementForImport(process);
            TWProcessFactory.getInstance().save(getVersioningContext(), process);
            if (logCat.isDebugEnabled())
                logCat.debug("END: create, name = " + getName(element) + ", newName = " + newName);

            return process.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Detaches the import element from every current item; both create and overlay call it after
     * process.overlay and before saving.
     */
    private void clearElementForImport(TWProcess process) {
        for (Iterator i = process.getProcessItems().iterator(); i.hasNext();) {
            TWProcessItem item = (TWProcessItem) i.next();
            item.setElementForImport(null);
        }
    }

    private Map<String, Element> createGuidToItemsMapFromXML(Element element) throws ExportImportException {
        List<Element> processItemElements = element.getChildren("item");
        // Keys are the raw "guid" text of each item element; if two items share a GUID, the later
        // element replaces the earlier one.
        final Map<String, Element> itemsInXML = CollectionsFactory.newHashMapToFit(processItemElements.size());
        for (Iterator i = processItemElements.iterator(); i.hasNext();) {
            Element currentElement = (Element) i.next();
            String guid = ExportImportUtil.getChildElement(currentElement, "guid").getText();
            itemsInXML.put(guid, currentElement);
        }
        return itemsInXML;
    }

    /**
     * Builds the "type:name" key for a parameter element; must match the keys of makeProcessParamMap(...).
     */
    private String makeParamMapKey(Element currentElement) {
        // For example, parameterType "1" and name "count" give "1:count". String concatenation
        // turns a null part into the text "null" on both sides, so such keys still match.
        String parameterNameInXML = ExportImportUtil.getString(currentElement, "name");
        String parameterTypeInXML = ExportImportUtil.getString(currentElement, "parameterType");
        return parameterTypeInXML + ":" + parameterNameInXML;
    }

    /**
     * Maps "type:name" to each parameter of the process.
     */
    private Map<String, TWProcessParameter> makeProcessParamMap(TWProcess process) {
        // If two parameters share type and name, only the last is kept, so the earlier one is
        // never matched and is never removed by overlay.
        Map<String, TWProcessParameter> typeAndNameToProcessParameters = CollectionsFactory.newHashMap();
        for (Iterator i = process.getProcessParameters().iterator(); i.hasNext();) {
            TWProcessParameter twProcessParameter = (TWProcessParameter) i.next();
            typeAndNameToProcessParameters.put(
                twProcessParameter.getParameterType() + ":" + twProcessParameter.getName(), twProcessParameter);
        }
        return typeAndNameToProcessParameters;
    }

    @Override
    public List<String> prepareOverlay(ID<POType.TWProcess> dbId, Element element) throws ExportImportException {
        TWProcess process = null;
        try {
            process = TWProcessFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
        } catch (AlraNoException e) {
            throw ExportImportException.asExportImportException(e);
        }
        if (process != null) {
            final Map<String, TWProcessParameter> typeAndNameToProcessParameters = makeProcessParamMap(process);

            for (Iterator i = element.getChildren("processParameter").iterator(); i.hasNext();) {
                Element currentElement = (Element) i.next();
                String typeAndName = makeParamMapKey(currentElement);
                final TWProcessParameter current = typeAndNameToProcessParameters.get(typeAndName);
                if (current == null) {
                    // no matching parameter in the database
                } else {
                    // Writing the database id into the element lets a later overlay of that
                    // element refer to the existing parameter.
                    ExportImportUtil.setID(ExportImportUtil.getChildElement(
                        currentElement, "processParameterId"), current.getId());
                }
            }
        }
        return Collections.EMPTY_LIST;
    }

    @Override
    public void overlay(ID<POType.TWProcess> dbId, Element element) throws ExportImportException {
        if (logCat.isDebugEnabled())
            logCat.debug("BEGIN: overlay, dbId = " + dbId + ", name = " + getName(element));
        try {
            TWProcess process = TWProcessFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            // Matched entries are removed from this map in the loop below, so whatever remains
            // afterwards are parameters absent from the XML.
            final Map<String, TWProcessParameter> typeAndNameToProcessParameters = makeProcessParamMap(process);

            for (Iterator i = element.getChildren("processParameter").iterator(); i.hasNext();) {
                Element currentElement = (Element) i.next();
                String typeAndName = makeParamMapKey(currentElement);
                TWProcessParameter current = typeAndNameToProcessParameters.get(typeAndName);
                if (current == null) {
                    // A parameter missing from the database is added, and its new id is written
                    // into the element's processParameterId child before the overlay below.
                    current = process.addProcessParameter();
                    ExportImportUtil.setID(ExportImportUtil.getChildElement(
                        currentElement, "processParameterId"), current.getId());
                } else typeAndNameToProcessParameters.remove(typeAndName);
                current.overlay(currentElement, getManager().getExportImportContext());
            }
            // These parameters were not named in the XML, so they are deleted.
            for (Iterator i = typeAndNameToProcessParameters.values().iterator(); i.hasNext();) {
                TWProcessParameter twProcessParameter = (TWProcessParameter) i.next();
                twProcessParameter.remove();
            }

            // labels, links and variables are deleted rather than overlaid one by one
            for (Iterator i = ExportImportUtil.makeIteratorOverCopy(
                process.getProcessLabels()); i.hasNext();) {
                TWProcessLabel current = (TWProcessLabel) i.next();
                current.remove();
            }

            // Each of these loops walks a copy from makeIteratorOverCopy, so remove() cannot
            // interfere with the iteration.
            for (Iterator i = ExportImportUtil.makeIteratorOverCopy(
                process.getProcessLinks()); i.hasNext();) {
                TWProcessLink link = (TWProcessLink) i.next();
                link.remove();
            }

            for (Iterator i = ExportImportUtil.makeIteratorOverCopy(
                process.getProcessVariables()); i.hasNext();) {
                TWProcessVariable variable = (TWProcessVariable) i.next();
                variable.remove();
            }

            for (Iterator i = ExportImportUtil.makeIteratorOverCopy(
                process.getEpvProcessLinks()); i.hasNext();) {
                EpvProcessLink link = (EpvProcessLink) i.next();
                link.remove();
            }

            for (Iterator i = ExportImportUtil.makeIteratorOverCopy(
                process.getResourceProcessLinks()); i.hasNext();) {
                ResourceProcessLink link = (ResourceProcessLink) i.next();
                link.remove();
            }

            // Items of the incoming XML, keyed by GUID, drive the item reconciliation below.
            final Map<String, Element> itemsInXML = createGuidToItemsMapFromXML(element);
            HashSet<String> guidsOfProcessItems = new HashSet<String>();
            // A copy is iterated because items are removed along the way. Items whose GUID is
            // absent from the XML are removed, matched Exit Points are overlaid, other matched
            // items are left unchanged here, and every kept GUID is recorded.
            for (TWProcessItem current : CollectionsFactory.newArrayList(process.getProcessItems())) {
                Element currentInXML = itemsInXML.get(current.getGuid());
                if (currentInXML == null) {
                    current.remove();
                } else {
                    if ("ExitPoint".equals(current.getTWComponentName())) {
                        current.overlay(currentInXML, getManager().getExportImportContext());
                    }
                    guidsOfProcessItems.add(current.getGuid());
                }
            }
            // create Exit Points that are in the XML but not yet in the process
            for (Element element1 : itemsInXML.values()) {
                String guid = ExportImportUtil.getChildElement(element1, "guid").getText();
                String typeInXML = ExportImportUtil.getChildElement(element1, "tWComponentName").getText().trim();
                if ("ExitPoint".equals(typeInXML) && !guidsOfProcessItems.contains(guid)) {
                    // Creation depends only on the recorded GUIDs, so an Exit Point already
                    // present in the process is never created twice.
                    TWProcessItem newItem = process.createProcessItemForTWComponent(typeInXML, "Untitled");
                    newItem.overlay(element1, getManager().getExportImportContext());
                }
            }

            // This pass runs after the creations above and attaches the XML element to each
            // current item whose GUID is in the map, so process.overlay sees it.
            for (Iterator i = process.getProcessItems().iterator(); i.hasNext();) {
                TWProcessItem processItem = (TWProcessItem) i.next();
                Element currentInXML = itemsInXML.get(processItem.getGuid());
                if (currentInXML != null) {
                    processItem.setElementForImport(currentInXML);
                }
            }
            process.overlay(element, getManager().getExportImportContext());
            clearElementForImport(process);
            TWProcessFactory.getInstance().save(getVersioningContext(), process);
            if (logCat.isDebugEnabled())
                logCat.debug("END: overlay, dbId = " + dbId + ", name = " + getName(element));
        } catch (Exception e) {
            // The stack trace goes to standard error in addition to the wrapped exception that is
            // thrown.
            e.printStackTrace();
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Returns the text of the named child element.
     */
    private String getTextFromTag(Element element, String tagName) throws ExportImportException {
        return ExportImportUtil.getChildElement(element, tagName).getText();
    }
}
