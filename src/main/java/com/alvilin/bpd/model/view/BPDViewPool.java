/*
 * Describes a pool in the view. It contains lanes and milestones, has a size, and can be moved up
 * or down or add another pool after itself. It also creates private variables and input and output
 * parameters from a class reference, and any of these calls may throw BpmnException.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDLocalVariable;
import com.alvilin.bpd.model.runtime.BPDParameter;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public interface BPDViewPool extends BPDViewObject,BPDViewLaneContainer,BPDViewMilestoneContainer,BPDViewDimension,BPDPool
{
    /**
     * A fixed 200 units are kept free at the end of the pool's width.
     */
    public static final int RESERVED_SPACE_AT_POOL_WIDTH_END = 200;
    public static final String PROPERTY_DIAGRAM = "diagram";
    public static final String PROPERTY_INDEX = "index";
    public static final String PROPERTY_AUTO_TRACKING_ENABLED = "autoTrackingEnabled";

    public void addPoolAfter(BPDViewPool viewPool) throws BpmnException;

    public void moveUp();
    public void moveDown();

    /**
     * The result is a runtime BPDLocalVariable, not the view subtype.
     */
    public BPDLocalVariable createPrivateVariable(Reference<POType.TWClass> classId) throws BpmnException;

    public BPDParameter createInputParameter(Reference<POType.TWClass> classId) throws BpmnException;
    public BPDParameter createOutputParameter(Reference<POType.TWClass> classId) throws BpmnException;
}
