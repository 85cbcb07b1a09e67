package com.alvilin.bpd.component.flowcomponent.activity.model;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Marker interface for all activitity implementation objects.
 * Instances of this interface can exist only as children of {@link BPDActivityImpl}s.
 */
public interface BPDActivityImplementation extends TWModelObject
{
    /** Dependency on BPD activity. */
    void setActivity(BPDActivityImpl activity);
    /**
     * Returns the implementation type code; the set of values is defined by the implementing
     * classes.
     */
    Integer getType();
    void prepareSave();
    public void syncWithServer(Map transients);
    /**
     * Writes this implementation into the given activity element; the overlay method reads it back
     * from the same element.
     */
    public void export(Element activityElement, ExportImportContext ctx) throws ExportImportException;
    public void overlay(Element activityElement, ExportImportContext ctx) throws ExportImportException;
    /**
     * Appends to the caller's list rather than returning a new one, so results from several
     * children can be collected in one list.
     */
    void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies);
	boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates);
}
