package com.alvilin.expimp.handler;

import com.google.common.collect.Maps;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.DependencyHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Export / import handler for {@link TrackingGroup}s.
 */

public class TrackingGroupHandler extends
        SimplePerfExportHandler<POType.TrackingGroup, TrackingGroup> {
    private static final Logger log = Logger
            .getLogger(TrackingGroupHandler.class);

    /**
     * The adapter and the POType passed here bind this handler to tracking groups; the superclass
     * uses them for every lookup by name or external id.
     */
    public TrackingGroupHandler() throws ExportImportException {
        super(TrackingGroupFactory.getInstance().getAdapter(), POType.TrackingGroup);
    }

    /**
     * Given a DOM element that describes a business object, return its unique ID to help
     * determine if the object is already in the local database.
     *
     * @param element DOM element that describes a business object
     * @return ID of the object in the local database or null if the client-side ID does not match anything in
     *         the local DB.
     * @throws ExportImportException
     */
    @Override
    public ID<POType.TrackingGroup> getDBId(Element element) throws ExportImportException {
        // The existing group is matched by its external unique id, not by name, so a renamed group
        // still overlays its earlier copy.
        return getDbIdFromEuid(element, "externalUniqueId");
    }

    /**
     * Given a DOM element that describes a business object, create the object in the database.
     *
     * @param element        describes the object that needs to be added to the database and holds the properties that
     *                       need to be set
     * @param newName        the name for the new object
     * @param generateNewGUIDs true if new GUIDs should be generated for the new object as this might be copy
     */
    @Override
    public ID<POType.TrackingGroup> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            TrackingGroupFactory trackingGroupFactory = TrackingGroupFactory.getInstance();
            TrackingGroup trackingGroup = trackingGroupFactory.createTrackingGroup(false);
            // The name is rewritten in the element before any overlay, so the new object takes
            // newName and not the name stored in the file.
            element.getAttribute("name").setValue(newName);
            // Tracked variables are adjusted before the group overlay; a variable still used by a
            // tracking point makes this throw, and nothing is saved.
            overlayTrackedVariables(element, trackingGroup);
            trackingGroup.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
            	trackingGroup.setGuid(GUID.generateGUID());
            }
            
            // The id comes from the element after the GUID choice, so a copy with fresh GUIDs
            // still keeps the id recorded in the file.
            ID<POType.TrackingGroup> id = seedIDs(element);
            trackingGroup.setId(id);
            TrackingGroupFactory.getInstance().save(
                    this.getVersioningContext(), trackingGroup);

            return trackingGroup.getId();
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
    
    /**
     * Makes "externalUniqueId" and "trackingGroupId" in the element agree and returns that id. If
     * only one is set, it is copied into the other. If both are set and differ, this throws. If
     * neither is set, the id is read from "externalUniqueId" with the default lookup and written
     * into "trackingGroupId".
     */
    private ID<POType.TrackingGroup> seedIDs(Element element) throws ExportImportException {
        // The trailing false is passed on every first lookup, so a missing id can come back as
        // null and fall through to the branches below.
        ID<POType.TrackingGroup> externalIDMapping = ExportImportUtil.getID(POType.TrackingGroup, element, "externalUniqueId", false);
        ID<POType.TrackingGroup> trackingGroupIdMapping = ExportImportUtil.getID(POType.TrackingGroup, element, "trackingGroupId", false);
        if (externalIDMapping != null && trackingGroupIdMapping != null) {
            if (externalIDMapping.equals(trackingGroupIdMapping)) {
                return externalIDMapping;
            }
            throw new ExportImportException("Two different IDs have been set for this tracking group");
            
        } else if (externalIDMapping != null) {
            ExportImportUtil.setID(element, "trackingGroupId", externalIDMapping);
            return externalIDMapping;
        } else if (trackingGroupIdMapping != null) {
            ExportImportUtil.setID(element, "externalUniqueId", trackingGroupIdMapping);
            return trackingGroupIdMapping;
        } 
        // This lookup runs without the false flag, unlike the two above, and is relied on to
        // produce the id that is then copied into "trackingGroupId".
        externalIDMapping = ExportImportUtil.getID(POType.TrackingGroup, element, "externalUniqueId");
        ExportImportUtil.setID(element, "trackingGroupId", externalIDMapping);
        return externalIDMapping;
    }

    /**
     * Given a DOM element and a local DB ID for that object, overlay the object
     * in the database with the data from the DOM element.  The object in the
     * database will be completely overwritten with the contents of the DOM element
     *
     * @param dbId existing ID (or null if no match was found)
     * @param element describes the object that needs to be added to the database and holds the properties that
     * need to be set
     */
    @Override
    @SuppressWarnings("unchecked")
    public void overlay(ID<POType.TrackingGroup> dbId, Element element) throws ExportImportException {
        if (log.isDebugEnabled()) {
            log.debug("overlay(" + dbId + ", " + element + ")");
        }
        try {
            TrackingGroup trackingGroup =
                    TrackingGroupFactory.getInstance().findByPrimaryKey(this.getVersioningContext(), dbId, false);
            // As in create, variables are reconciled first so that a variable in use blocks the
            // whole overlay before anything is saved.
            overlayTrackedVariables(element, trackingGroup);
            trackingGroup.overlay(element, getExportImportContext());
            // The returned id is discarded; the call runs only to sync the two id entries in the
            // element or to throw when they disagree.
            seedIDs(element);
            TrackingGroupFactory.getInstance().save(
                    this.getVersioningContext(), trackingGroup);
        }
        catch (ExportImportException e) {
            // re-throw the exception if it is one of ours
            throw e;
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    /**
     * Overlay tracked variables on the tracking group.
     *
     * @param element the element
     * @param trackingGroup the tracking group
     *
     * @throws ExportImportException if tracked variables can not be removed
     */
    private void overlayTrackedVariables(Element element, TrackingGroup trackingGroup) throws ExportImportException, BusinessDelegateException {
        // Entries are keyed by each variable's externalUniqueId text. If two entries share an id,
        // the later one replaces the earlier.
        Iterator trackedVariableElements = element.getChildren("trackedVariable").iterator();
        HashMap<String,Element> trackedVariablesToImport = new HashMap<String, Element>();
        while (  trackedVariableElements.hasNext() ) {
            Element trackedVariableElement = (Element) trackedVariableElements.next();
            trackedVariablesToImport.put(ExportImportUtil.getChildElement(trackedVariableElement, "externalUniqueId").getText(), trackedVariableElement);
        }
        adjustTrackedVariables (trackingGroup, trackedVariablesToImport);
    }

    /**
     * Update the given tracking group's tracked variables according to the variables in the
     * given map. Remove old variables that are not in the given map if they are not referenced
     * by a tracking point. Throws an exception if a variable cannot be removed.
     * The variables in the input map are keyed by tracked variables' external ID.
     *
     * @param trackingGroup the tracking group
     * @param trackedVariablesToImport map of variables to overlay and add
     * @throws ExportImportException if some old variables could not be removed because they are still in use.
     */
    private void adjustTrackedVariables(TrackingGroup trackingGroup, HashMap trackedVariablesToImport) throws ExportImportException, BusinessDelegateException {
        if (log.isDebugEnabled()) {
            log.debug("adjustTrackedVariables(" + trackingGroup + ", " + trackedVariablesToImport + ") " + trackedVariablesToImport.size() + " variables to import");
        }
        boolean errorsFound = false;
        StringBuffer errorMessage = new StringBuffer("Can not remove some TrackedVariables that are not in import file. ");
        // The variables are copied to an array first because remove() is called during the loop
        // and may change the group's collection.
        TrackedVariable [] oldVariables = trackingGroup.getTrackedVariables().toArray(new TrackedVariable[0]);
        for (int i=0; i < oldVariables.length; i++) {
            TrackedVariable trackedVariable = oldVariables[i];
            Element element = (Element) trackedVariablesToImport.get(trackedVariable.getExternalUniqueId());
            if (element != null) {
                trackedVariable.overlay(element, getExportImportContext());
                // A matched entry is taken out of the map, so whatever is left after this loop is
                // a new variable that must be added.
                trackedVariablesToImport.remove(trackedVariable.getExternalUniqueId());
            } else {
                Collection<PODependency> trackingPointsUsingVariable;
                try {
                    trackingPointsUsingVariable =
                            DependencyHelper.getDependencies(trackedVariable.getVersioningContext(),
                            trackedVariable.getTrackedVariableId());
                } catch (AlraNoException e) {
                    throw BusinessDelegateException.asBusinessDelegateException(e);
                }
                // An old variable missing from the file is deleted only when no dependency points
                // at it; otherwise its use is recorded and the loop goes on, so all conflicts are
                // reported together.
                if (trackingPointsUsingVariable.isEmpty()) {
                    trackedVariable.remove();
                } else {
                    errorsFound = true;
                    addToErrorMessage(errorMessage, trackedVariable, trackingPointsUsingVariable);
                }
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("adjustTrackedVariables - there are " + trackedVariablesToImport.values().size() + " to add");
        }

        // New variables are added even when errors were found; the exception is thrown only after
        // all variables have been processed.
        for (Iterator iterator = trackedVariablesToImport.values().iterator(); iterator.hasNext();) {
            Element element = (Element) iterator.next();
            TrackedVariable trackedVariable = trackingGroup.addTrackedVariable();
            trackedVariable.overlay(element, getExportImportContext());

        }

        if (errorsFound) {
            throw new ExportImportException(errorMessage.toString());
        }

    }

    /**
     * Adds one entry per variable in use, such as "TrackedVariable X external id E used by
     * TrackingPoints [id - location]", with one bracket per dependency.
     */
    private void addToErrorMessage(StringBuffer errorMessage, TrackedVariable trackedVariable,
                                   Collection<PODependency> trackingPointsUsingVariable) {
        errorMessage.append("TrackedVariable ");
        errorMessage.append(trackedVariable.getName());
        errorMessage.append(" external id ");
        errorMessage.append(trackedVariable.getExternalUniqueId());
        errorMessage.append(" used by TrackingPoints ");
        for (PODependency searchData : trackingPointsUsingVariable) {
            errorMessage.append("[");
            errorMessage.append(searchData.getSourceId());
            errorMessage.append(" - ");
            errorMessage.append(searchData.getSourceLocation());
            errorMessage.append("]");
        }
    }

    /**
     * Build the namesToIds and euidsToIds maps from all the entries in the local database.
     */
    @Override
    protected void buildMaps() throws ExportImportException {
        Map<String,ID<POType.TrackingGroup>> namesMap = Maps.newHashMap();
        Map<String,ID<POType.TrackingGroup>> euidsMap = Maps.newHashMap();
        populateNamesToIds(namesMap, euidsMap);
        // Both maps are filled off to the side and then swapped in together under the lock, so
        // readers never see a half-built map.
        synchronized(this) {
            namesToIds = Collections.synchronizedMap(namesMap);
            euidsToIds = Collections.synchronizedMap(euidsMap);
        }
    }

    @Override
    protected void populateNamesToIds(Map<String, ID<POType.TrackingGroup>> namesToIds,
                                      Map<String, ID<POType.TrackingGroup>> euidsToIds) throws ExportImportException {
        try {
            List<TrackingGroup> items = TrackingGroupFactory.getInstance().findAll(getVersioningContext());
            for (TrackingGroup item : items) {
                // If two groups share a name or an external id, the one listed last by findAll
                // wins that key.
                namesToIds.put(item.getName(), item.getId());
                euidsToIds.put(item.getExternalUniqueId(), item.getId());
            }
        }
        catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
