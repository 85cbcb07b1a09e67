package com.alvilin.bpd.component.flowcomponent.activity.model.injectionactivity;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDAbstractActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.ID;

import java.util.List;
import java.util.Map;

/**
 * BPDInjectionActivityImpl class which provides the implementation for the BPDInjectionActivity interface.
 */
public class BPDInjectionActivityImpl
        extends BPDAbstractActivityImplementation
        implements BPDInjectionActivity {
    /**
     * Element name returned by getElementName for this activity implementation.
     */
    private static final String ELEMENT_NAME = "ProcessInjection";

    /**
     * Construct an-instance of the class.
     * @param id The ID for the new object.
     * @param activityObject The activity object which the activity implementation belongs to.
     */
    public BPDInjectionActivityImpl(BPDObjectIdImpl id, BPDActivityImpl activityObject) {
        super(id, activityObject);
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        // The diagram is reached through the owning activity, so this needs the activity passed to
        // the constructor to be non-null.
        return getActivity().getDiagram();
    }

    public Integer getType() {
        // No type code is given for an injection activity; callers must accept null here.
        return null;
    }

    public void internalFindDependencies(ID sourceId, String location, List l) {
    }

    public boolean updateExternalDependencies(Map dependencyUpdates) {
        // Holds no references, so there is nothing to rewrite and this always reports that nothing
        // changed.
        return false;
    }
}
