/*
 * Imports timing intervals, finding existing ones by external unique id rather than by name.
 * create builds a new interval under the given name, optionally with a fresh GUID, and saves it
 * with the id from the "timingIntervalId" child. overlay deletes every bound of the stored
 * interval, then applies the element and saves. buildMaps fills name and external-id lookup maps
 * from all intervals in the versioning context and then publishes both together.
 */
package com.alvilin.expimp.handler;

import com.google.common.collect.Maps;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.TimingIntervalFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TimingIntervalHandler extends SimplePerfExportHandler<POType.TimingInterval, TimingInterval> {
    public TimingIntervalHandler() throws ExportImportException {
        super(TimingIntervalFactory.getInstance().getAdapter(), POType.TimingInterval);
    }

    @Override
    public ID<POType.TimingInterval> getDBId(Element element) throws ExportImportException {
        // Lookup goes through the "externalUniqueId" value, not the name.
        return getDbIdFromEuid(element, "externalUniqueId");
    }

    @Override
    public ID<POType.TimingInterval> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            TimingInterval timingInterval = TimingIntervalFactory.getInstance().createTimingInterval(false);
            // The caller's element is changed in place so that the overlay gives the interval
            // newName.
            element.getAttribute("name").setValue(newName);
            timingInterval.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                timingInterval.setGuid(GUID.generateGUID());
            }
            timingInterval.setId(ExportImportUtil.getID(POType.TimingInterval, element, "timingIntervalId"));
            TimingIntervalFactory.getInstance().save(getVersioningContext(), timingInterval);
            return timingInterval.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    @SuppressWarnings({"RedundantThrows"})
    public void overlay(ID<POType.TimingInterval> dbId, Element element) throws ExportImportException {
        try {
            TimingInterval timingInterval = TimingIntervalFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            // iterate over a copy while removing the bounds
            for (TimingIntervalBound timingIntervalBound : new ArrayList<>(timingInterval.getTimingIntervalBounds())) {
                timingIntervalBound.remove();
            }
            // The overlay runs on an interval that has no bounds left.
            timingInterval.overlay(element, getExportImportContext());
            TimingIntervalFactory.getInstance().save(getVersioningContext(), timingInterval);
        } catch (ExportImportException e) {
            throw e;
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    protected void buildMaps() throws ExportImportException {
        // Both maps are filled locally first and then swapped in together under the lock, so the
        // fields never hold half-filled maps.
        Map<String, ID<POType.TimingInterval>> namesMap = Maps.newHashMap();
        Map<String, ID<POType.TimingInterval>> euidsMap = Maps.newHashMap();

        populateNamesToIds(namesMap, euidsMap);

        synchronized (this) {
            namesToIds = Collections.synchronizedMap(namesMap);
            euidsToIds = Collections.synchronizedMap(euidsMap);
        }
    }

    @Override
    protected void populateNamesToIds(Map<String, ID<POType.TimingInterval>> namesToIds, Map<String, ID<POType.TimingInterval>> euidsToIds) throws ExportImportException {
        try {
            List<TimingInterval> items = TimingIntervalFactory.getInstance().findAll(getVersioningContext());
            for (TimingInterval item : items) {
                // On duplicate names or external ids, the interval read later replaces the earlier
                // entry.
                namesToIds.put(item.getName(), item.getId());
                euidsToIds.put(item.getExternalUniqueId(), item.getId());
            }
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
