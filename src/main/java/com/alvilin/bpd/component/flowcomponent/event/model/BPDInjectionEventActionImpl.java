/*
 * Gives injection event actions an event implementation with no properties of its own. It reports
 * no dependencies and accepts no reference updates.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BPDInjectionEventActionImpl extends BPDEventImplementation implements BPDEventActionInterface, Cloneable, Serializable {

    public BPDInjectionEventActionImpl(BPDObjectIdImpl bpmnObjectid, BPDEventActionImpl action) {
        super(bpmnObjectid, action);
    }

    /**
     * Nothing here refers to another object, so the list is left unchanged.
     */
    public void internalFindDependencies (ID sourceId, String location, List<PODependency> dependencies) {
    }

    /**
     * Returns false because no reference exists to replace.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        return false;
    }
}
