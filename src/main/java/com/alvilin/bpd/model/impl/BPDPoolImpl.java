/*
 * Models a pool in a process diagram: an ordered set of lanes and milestones held in LaneContainer
 * and MilestoneContainer, plus the pool's private variables, input and output parameters, tracked
 * and searchable fields and EPV references from BPDPoolImplAG. The pool's height is derived, not
 * set: recalculatePoolSize copies laneContainer.calculateHeight() into a PoolSize after lane or
 * milestone changes, on every getDimension call and when a child it listens to reports a "height"
 * or "width" change. Lane and milestone additions in this class all end in add(x, index), which
 * inserts, fires an added event, registers the pool as the child's listener and recomputes the
 * height. The createForRestore* methods and visitLane rebuild or reconcile children from XML
 * elements, and isUnique lets UniqueNameGenerator check candidate names against the siblings that
 * share this pool.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnLane;
import com.alvilin.bpd.model.bpmn.BpmnLaneContainer;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDEpvReference;
import com.alvilin.bpd.model.runtime.BPDLane;
import com.alvilin.bpd.model.runtime.BPDLocalVariable;
import com.alvilin.bpd.model.runtime.BPDMilestone;
import com.alvilin.bpd.model.runtime.BPDParameter;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.view.BPDViewLane;
import com.alvilin.bpd.model.view.BPDViewMilestone;
import com.alvilin.bpd.model.view.BPDViewPool;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.BpdParameterPOFactory;
import com.alvilin.client.persistence.common.EventSwitch;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.UniqueNameGenerator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class BPDPoolImpl extends BPDPoolImplAG implements BPDViewPool, PropertyChangeListener, BPDLaneContainerIface, BPDMilestoneContainerIface, Cloneable, Serializable, UniqueNameContext {

    /**
     * Name returned by getElementName for this kind of object.
     */
    static final String ELEMENT_NAME = "Pool";
    /**
     * Owning diagram; getIndex, moveUp, moveDown and addPoolAfter call straight into it, so it
     * must be set before they are used.
     */
    private BPDBusinessProcessDiagramImpl diagram = null;
    /**
     * Ordered lanes of the pool; its calculateHeight() is the only source of the pool's height.
     */
    private LaneContainer laneContainer = new LaneContainer();
    /**
     * Ordered milestones of the pool; their widths are balanced against the pool width by
     * recalculateMilestoneSize.
     */
    private MilestoneContainer milestoneContainer = new MilestoneContainer();

    /**
     * Replaces the inherited dimension with a PoolSize so that the height can only be changed
     * through recalculatePoolSize.
     */
    BPDPoolImpl(BPDObjectIdImpl id, BPDBusinessProcessDiagramImpl diagram) {
        super(id);
        this.diagram = diagram;
        dimension = new PoolSize();
    }

    @Override
    public boolean isUnique(String name, Object source, String propertyName) {
        if (source instanceof BPDLocalVariable) {
            BPDLocalVariable localVariable = (BPDLocalVariable) source;
            if (localVariable instanceof BPDParameterImpl) {
                BPDParameterImpl param = (BPDParameterImpl) localVariable;
                if (param.getIsInput()) {
                    // For example, naming a new input "amount" fails if an input or a private
                    // variable already has that name, but not if only an output does.
                    return isVariableUnique(getInputParameters(), localVariable, name) && isVariableUnique(getPrivateVariables(), localVariable, name);
                } else {
                    return isVariableUnique(getOutputParameters(), localVariable, name) && isVariableUnique(getPrivateVariables(), localVariable, name);
                }
            } else {
                return isVariableUnique(getPrivateVariables(), localVariable, name)
                        && isVariableUnique(getInputParameters(), localVariable, name)
                        && isVariableUnique(getOutputParameters(), localVariable, name);
            }
        } else if (source instanceof BPDLane) {
            // A lane with a null name never clashes, because the name is tested for null before
            // equals.
            for (Iterator iter = getLanes().iterator(); iter.hasNext();) {
                BPDLane lane = (BPDLane) iter.next();
                if (source != lane) {  // don't flag name as non-unique with itself
                    if (lane.getName() != null && lane.getName().equals(name)) {
                        return false;
                    }
                }
            }
            return true;
        } else if (source instanceof BPDMilestone) {
            for (Iterator iter = getMilestones().iterator(); iter.hasNext();) {
                BPDMilestone milestone = (BPDMilestone) iter.next();
                if (source != milestone) {  // don't flag name as non-unique with itself
                    if (milestone.getName() != null && milestone.getName().equals(name)) {
                        return false;
                    }
                }
            }
            return true;
        } else if (source instanceof BPDPool && propertyName.equals("restrictedName")) {
            return true;
        }
        return true;
    }

    /**
     * Returns false on the first other entry, compared by identity, whose name equals the
     * candidate; a null list counts as unique. Each entry in the list must have a non-null name,
     * since equals is called on it.
     */
    private boolean isVariableUnique(List variables, BPDLocalVariable localVariable, String name) {
        if (variables != null) {
            Iterator iterator = variables.iterator();
            while (iterator.hasNext()) {
                BPDLocalVariable current = (BPDLocalVariable) iterator.next();
                if (current != localVariable) {
                    if (current.getName().equals(name)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * Always returns null; lanes are held by the pool's own laneContainer rather than the pool
     * being held in a lane container.
     */
    @Override
    public BpmnLaneContainer getLaneContainer() {
        return null;
    }

    /**
     * Recomputes the height first, so callers always see the sum the lane container reports for
     * the current lanes, even if a lane changed without notifying the pool.
     */
    @Override
    public BPDViewSize getDimension() {
        recalculatePoolSize();
        return dimension;
    }

    @Override
    public int getIndex() {
        // Position of this pool in the diagram, as reported by the diagram.
        return diagram.getIndex(this);
    }

    /**
     * Wraps the checked BpmnException so that getDimension, propertyChange and the removal
     * methods, which do not declare it, can call this.
     */
    private void recalculatePoolSize() {
        try {
            ((PoolSize) dimension).internalSetHeight(laneContainer.calculateHeight());
        } catch (BpmnException e) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
        }
    }

    /**
     * Subtracts every milestone's width from the pool width and gives any positive leftover to the
     * last milestone. For example, pool width 600 with milestones 200 and 250 leaves 150, so the
     * last becomes 400. If the milestones are as wide or wider than the pool, nothing shrinks;
     * with no milestones nothing happens, since milestone stays null.
     */
    private void recalculateMilestoneSize() {
        BPDMilestoneImpl milestone = null;
        int deltaWidth = dimension.getWidth();
        for (Iterator it = milestoneContainer.getMilestones().iterator(); it.hasNext();) {
            milestone = (BPDMilestoneImpl) it.next();
            deltaWidth -= milestone.getWidth();
        }
        if (deltaWidth > 0 && milestone != null) {
            // increase the width of the last milestone to fill up extra space.
            milestone.setWidth(milestone.getWidth() + deltaWidth);
        }
    }

    @Override
    public BpmnBusinessProcessDiagram getDiagram() {
        return diagram;
    }

    @Override
    public void setDiagram(BpmnBusinessProcessDiagram diagram) throws BpmnException {
        if (diagram.getPool(getBpmnId()) != null) {
            throw new BpmnException("DIAGRAM_CONTAINS_POOL");
        }

        BpmnBusinessProcessDiagram oldDiagram = getDiagram();
        try {
            EventSwitch.off();
            remove();
            ((BPDBusinessProcessDiagramImpl) diagram).add(this);
        } finally {
            EventSwitch.on();
        }

        firePropertyChange("diagram", oldDiagram, getDiagram());
    }

    /**
     * Sets the back-reference only, without events or membership changes; used when the diagram
     * itself manages the pool list.
     */
    void internalSetDiagram(BPDBusinessProcessDiagramImpl diagram) {
        this.diagram = diagram;
    }

    @Override
    public void remove() {
        if (getDiagram() != null) {
            ((BPDBusinessProcessDiagramImpl) getDiagram()).remove(this);
        }
    }

    @Override
    public BpmnLane createLane() {
        BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
        safeAdd(lane);
        return lane;
    }

    @Override
    protected BPDLaneImpl createForRestoreLane(BPDObjectIdImpl id, Element element) {
        return createForRestoreLane(id, element, null, null);
    }

    /**
     * Places a restored lane next to lanes that already exist. Integer.MIN_VALUE marks "no
     * position found". The lane after the known preceding lane is preferred; otherwise the index
     * of the known following lane is taken; the result is clamped to 0..size. For example, with 3
     * lanes and the preceding lane at index 2, insertIndex becomes 3, which equals size and
     * appends. With no usable hint the lane is appended.
     */
    protected BPDLaneImpl createForRestoreLane(BPDObjectIdImpl id, Element element, BPDObjectIdImpl nearestKnownLaneBeforeId, BPDObjectIdImpl nearestKnownLaneAfterId) {
        BPDLaneImpl lane = new BPDLaneImpl(id);
        int insertIndex = Integer.MIN_VALUE;
        if (nearestKnownLaneBeforeId != null) {
            BPDLaneImpl knownLane = laneContainer.getLane(nearestKnownLaneBeforeId);
            if (knownLane != null) {
                int knownLaneIndex = laneContainer.getIndex(knownLane);
                insertIndex = knownLaneIndex + 1;
            }
        }
        if (insertIndex == Integer.MIN_VALUE && nearestKnownLaneAfterId != null) {
            BPDLaneImpl knownLane = laneContainer.getLane(nearestKnownLaneAfterId);
            if (knownLane != null) {
                insertIndex = laneContainer.getIndex(knownLane);
            }
        }
        if (insertIndex != Integer.MIN_VALUE) {
            if (insertIndex >= laneContainer.size()) {
                insertIndex = laneContainer.size();
            } else if (insertIndex < 0) {
                insertIndex = 0;
            }
            safeAdd(lane, insertIndex);
        } else {
            safeAdd(lane);
        }
        return lane;
    }

    @Override
    public BPDViewLane createLane(String name, int height) throws BpmnException {
        BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
        lane.setName(name);
        try {
            lane.setHeight(height);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
        safeAdd(lane);
        return lane;
     }

    @Override
    public BPDViewLane createLane(String name, int height, int laneIndex) throws BpmnException {
        BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
        lane.setName(name);
        try {
            lane.setHeight(height);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
        safeAdd(lane, laneIndex);
        return lane;
    }

      /**
       * The name is generated with this pool as context, so UniqueNameGenerator relies on the
       * BPDLane branch of isUnique; the lane is not yet in the pool, which does not matter because
       * that branch skips source by identity anyway.
       */
      public BPDViewLane createLane(int height) throws BpmnException {
        BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
        lane.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, lane, "name"));
        try {
            lane.setHeight(height);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
        safeAdd(lane);
        return lane;
     }

     /**
      * Same as createLane(int) but inserts at laneindex, passed on without clamping.
      */
     public BPDViewLane createLane(int height, int laneindex) throws BpmnException {
        BPDLaneImpl lane = new BPDLaneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId());
        lane.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, lane, "name"));
        try {
            lane.setHeight(height);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
        safeAdd(lane, laneindex);
        return lane;
     }

    // appends the lane at the end of the pool
    private void safeAdd(BPDLaneImpl lane) {
        try {
            add(lane);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
    }

    /**
     * The index is passed through unchanged; unlike createForRestoreLane, no clamping happens
     * here.
     */
    private void safeAdd(BPDLaneImpl lane, int index) {
        try {
            add(lane, index);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
    }


    @Override
    public BpmnLane getLane(BpmnObjectId laneId) {
        return laneContainer.getLane(laneId);
    }

    @Override
    public List<BPDLaneImpl> getLanes() {
        return laneContainer.getLanes();
    }


     @Override
     public boolean remove(BPDLaneImpl lane) throws BpmnException {
        if (laneContainer.isOnlyLane(lane)) {
            throw new BpmnException("ATTEMPT_TO_REMOVE_LAST_LANE");
        }

        if (laneContainer.removeLane(lane.getBpmnId())) {
            fireObjectRemoved(lane);
            recalculatePoolSize();
            return true;
        }
        return false;
    }

    @Override
    public void add(BPDLaneImpl lane) throws BpmnException {
        int index = (laneContainer != null && laneContainer.getLanes() != null) ? laneContainer.size() : 0;
        add(lane, index);
    }

     @Override
     public void add(BPDLaneImpl preceedingLane, BPDLaneImpl laneToAdd) throws BpmnException {
        // Inserting at the index right after the preceding lane places the new lane directly
        // after it.
        add(laneToAdd, preceedingLane.getIndex() + 1); //Index after the preceding lane;
    }

    /**
     * Order matters: the container insertion may throw, and in that case no event, listener or
     * size change follows. Registering the pool as listener makes later height changes of the lane
     * trigger propertyChange and so recalculatePoolSize.
     */
    public void add(BPDLaneImpl lane, int index) throws BpmnException {
        laneContainer.add(this, lane, index);
        fireObjectAdded(lane);
        lane.addPropertyChangeListener(this);
        recalculatePoolSize();
    }

    @Override
    public void moveUp(BPDLaneImpl lane) {
        laneContainer.moveUp(lane);
    }

    @Override
    public void moveDown(BPDLaneImpl lane) {
        laneContainer.moveDown(lane);
    }

    @Override
    public int getIndex(BPDLaneImpl lane) {
        return laneContainer.getIndex(lane);
    }

      @Override
      public void add(BPDMilestoneImpl milestone) throws BpmnException {
        int index = (milestoneContainer != null && milestoneContainer.getMilestones() != null) ? milestoneContainer.size() : 0;
        add(milestone, index);
    }

     @Override
     public void add(BPDMilestoneImpl preceedingMilestone, BPDMilestoneImpl milestoneToAdd) throws BpmnException {
        add(milestoneToAdd, preceedingMilestone.getIndex());  //Index of the preceding milestone;
    }

    /**
     * Same sequence as for lanes. The height recomputed here comes only from the lanes, and the
     * pool width is not adjusted to the milestones.
     */
    public void add(BPDMilestoneImpl milestone, int index) throws BpmnException {
        milestoneContainer.add(this, milestone, index);
        fireObjectAdded(milestone);
        milestone.addPropertyChangeListener(this);
        recalculatePoolSize();
    }

    @Override
    public boolean remove(BPDMilestoneImpl milestone) {
        if (milestoneContainer.removeMilestone(milestone.getBpmnId())) {
            fireObjectRemoved(milestone);
            recalculatePoolSize();
            recalculateMilestoneSize();
            return true;
        }
        return false;
    }

    @Override
    public void moveLeft(BPDMilestoneImpl milestone) {
        milestoneContainer.moveLeft(milestone);
    }

    @Override
    public void moveRight(BPDMilestoneImpl milestone) {
        milestoneContainer.moveRight(milestone);
    }

    @Override
    public int getIndex(BPDMilestoneImpl milestone) {
        return milestoneContainer.getIndex(milestone);
    }

    @Override
    public List getMilestones() {
        return milestoneContainer.getMilestones();
    }

     @Override
     public BPDViewMilestone createMilestone(String name, int width) {
        BPDMilestoneImpl milestone = new BPDMilestoneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        milestone.setName(name);
        milestone.setWidth(width);
        safeAdd(milestone);
        return milestone;
    }

     @Override
     public BPDViewMilestone createMilestone(String name, int width, int index) {
        BPDMilestoneImpl milestone = new BPDMilestoneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        milestone.setName(name);
        milestone.setWidth(width);
        safeAdd(milestone, index);
        return milestone;
    }

     /**
      * The generated name is checked through the BPDMilestone branch of isUnique against the other
      * milestones.
      */
     public BPDViewMilestone createMilestone(int width) {
        BPDMilestoneImpl milestone = new BPDMilestoneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        milestone.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, milestone, "name")); //Setting of the unique name
        milestone.setWidth(width);
        safeAdd(milestone);
        return milestone;
    }

    public BPDViewMilestone createMilestone(int width, int index) {
        BPDMilestoneImpl milestone = new BPDMilestoneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        milestone.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, milestone, "name")); //Setting of the unique name
        milestone.setWidth(width);
        safeAdd(milestone, index);
        return milestone;
    }

    // appends the milestone at the end of the pool
    private void safeAdd(BPDMilestoneImpl milestone) {
        try {
            add(milestone);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
    }

    private void safeAdd(BPDMilestoneImpl milestone, int index) {
        try {
            add(milestone, index);
        } catch (BpmnException e) {
            throw new  RuntimeException(e.getMessageKey());
        }
    }

        @Override
        public void addPoolAfter(BPDViewPool poolToAdd) throws BpmnException {
        diagram.add(this, (BPDPoolImpl) poolToAdd);
    }

    @Override
    public void moveDown() {
        int oldIndex = getIndex();
        diagram.moveDown(this);
        firePropertyChange("index", oldIndex, getIndex());
    }

    @Override
    public void moveUp() {
        int oldIndex = getIndex();
        diagram.moveUp(this);
        firePropertyChange("index", oldIndex, getIndex());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("height") || propertyName.equals("width")) {
            recalculatePoolSize();
        }
    }

    /**
     * Fills the caller's list, lane by lane in pool order; each lane adds its own flow objects.
     */
    void getAllFlowObjects(List flowObjects) {
        List lanes = getLanes();
        for (int i = 0; i < lanes.size(); i++) {
            BPDLaneImpl bpdLane = (BPDLaneImpl) lanes.get(i);
            bpdLane.getAllFlowObjects(flowObjects);
        }
    }

    /**
     * Returns the first match, searching lanes in pool order, or null when no lane has one.
     */
    BPDFlowObjectImpl findFirstMatchingFilter(BPDFlowObjectFilter filter) {
        List lanes = getLanes();
        for (int i = 0; i < lanes.size(); i++) {
            BPDLaneImpl lane = (BPDLaneImpl) lanes.get(i);
            BPDFlowObjectImpl flowObject = lane.findFirstMatchingFilter(filter);
            if (flowObject != null) {
                return flowObject;
            }
        }
        return null;
    }

      /**
       * Asks each lane in order and returns the first non-null result, or null if none matches or
       * the lane list is null.
       */
      public BpmnLane findLaneWithId(BpmnObjectId laneId) {
        List lanes = getLanes();
        if (lanes != null) {
            for (int i = 0; i < lanes.size(); i++) {
                BPDLaneImpl currentLane = (BPDLaneImpl) lanes.get(i);
                BpmnLane temp = currentLane.findLaneWithId(laneId);
                if (temp != null) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Restores the pool's dimension from the "dimension" child of the given
     * element. If there is no such child, the current dimension is kept.
     *
     * @param element the element storing the pools dimension
     */
    @Override
    protected void dimensionFromXML(Element element) throws BpmnException {
        // The restored size is wrapped in a new PoolSize so the height stays read-only; the stored
        // height is replaced by the lane total on the next getDimension call.
        Element child = element.getChild("dimension");
        if (child != null) {
            BPDViewSize restoredSize = XMLHelper.bPDViewSizeFromXML(this, child);
            dimension = new PoolSize(restoredSize.getWidth(), restoredSize.getHeight());
        }
    }

    @Override
    public List getPrivateVariables() {
        return  privateVariables;
    }

    @Override
    public List getInputParameters() {
        return  inputParameters;
    }

    @Override
    public List getOutputParameters() {
        return  outputParameters;
    }

    @Override
    protected BPDLocalVariableImpl createForRestorePrivateVariable(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDLocalVariableImpl variable = new BPDLocalVariableImpl(id, this);
        addPrivateVariable(variable);
        return variable;
    }

    @Override
    public BPDLocalVariable createPrivateVariable(String name, Reference<POType.TWClass> classId) throws BpmnException {
        BPDLocalVariableImpl privateVariable = new BPDLocalVariableImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        privateVariable.setName(name);
        privateVariable.setClassId(classId);
        addPrivateVariable(privateVariable);
        return privateVariable;
    }

    @Override
    public BPDLocalVariable createPrivateVariable(Reference<POType.TWClass> classId) throws BpmnException {
        BPDLocalVariableImpl privateVariable = new BPDLocalVariableImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        privateVariable.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, privateVariable, "name"));
        privateVariable.setClassId(classId);
        addPrivateVariable(privateVariable);
        return privateVariable;
    }

    /**
     * Creates and adds a variable with neither a name nor a class.
     */
    public BPDLocalVariable createPrivateVariable() throws BpmnException {
        BPDLocalVariableImpl privateVariable = new BPDLocalVariableImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        addPrivateVariable(privateVariable);
        return privateVariable;
    }

    /**
     * No duplicate check is made before the variable is appended and announced.
     */
    public void addPrivateVariable(BPDLocalVariableImpl privateVariable) {
        privateVariables.add(privateVariable);
        fireObjectAdded(privateVariable);
    }

    @Override
    protected BPDLocalVariableImpl getPrivateVariable(BpmnObjectId id) {
        for (int i = 0; i < privateVariables.size(); i++) {
            BPDLocalVariableImpl variable = (BPDLocalVariableImpl) privateVariables.get(i);
            if (variable.getBpmnId().equals(id)) {
                return variable;
            }
        }
        return null;
    }

    @Override
    protected BPDParameterImpl createForRestoreInputParameter(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDParameterImpl inputParameter = new BPDParameterImpl(id, this);
        addInputParameter(inputParameter);
        return inputParameter;
    }

    @Override
    public BPDParameter createInputParameter(String name, Reference<POType.TWClass> classId) throws BpmnException {
        BPDParameterImpl inputParameter = new BPDParameterImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        inputParameter.setParameterPO(BpdParameterPOFactory.getInstance().createBpdParameterPO());
        inputParameter.setName(name);
        inputParameter.setClassId(classId);
        inputParameter.setIsInput(Boolean.TRUE);
        addInputParameter(inputParameter);
        return inputParameter;
    }

    @Override
    public BPDParameter createInputParameter(Reference<POType.TWClass> classId) throws BpmnException {
        BPDParameterImpl inputParameter = new BPDParameterImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        inputParameter.setParameterPO(BpdParameterPOFactory.getInstance().createBpdParameterPO());
        inputParameter.setIsInput(Boolean.TRUE);
        inputParameter.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, inputParameter, "name")); //Setting of the unique name
        inputParameter.setClassId(classId);

        addInputParameter(inputParameter);
        return inputParameter;
    }

    /**
     * Creates and adds an input parameter with no PO, name, class or input flag set.
     */
    public BPDParameter createInputParameter() throws BpmnException {
        BPDParameterImpl inputParameter = new BPDParameterImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        addInputParameter(inputParameter);
        return inputParameter;
    }

    /**
     * No duplicate check is made before the parameter is appended and announced.
     */
    public void addInputParameter(BPDParameterImpl inputParameter) {
        inputParameters.add(inputParameter);
        fireObjectAdded(inputParameter);
    }

    @Override
    protected BPDParameterImpl getInputParameter(BpmnObjectId id) {
        for (int i = 0; i < inputParameters.size(); i++) {
            BPDParameterImpl variable = (BPDParameterImpl) inputParameters.get(i);
            if (variable.getBpmnId().equals(id)) {
                return variable;
            }
        }
        return null;
    }

    @Override
    protected BPDParameterImpl createForRestoreOutputParameter(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDParameterImpl outputParameter = new BPDParameterImpl(id, this);
        addOutputParameter(outputParameter);
        return outputParameter;
    }

    @Override
    public BPDParameter createOutputParameter(String name, Reference<POType.TWClass> classId) throws BpmnException {
        BPDParameterImpl outputParameter = new BPDParameterImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        outputParameter.setParameterPO(BpdParameterPOFactory.getInstance().createBpdParameterPO());
        outputParameter.setName(name);
        outputParameter.setClassId(classId);
        outputParameter.setIsInput(Boolean.FALSE);

        addOutputParameter(outputParameter);
        return outputParameter;
    }

    @Override
    public BPDParameter createOutputParameter(Reference<POType.TWClass> classId) throws BpmnException {
        BPDParameterImpl outputParameter = new BPDParameterImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        outputParameter.setParameterPO(BpdParameterPOFactory.getInstance().createBpdParameterPO());
        outputParameter.setIsInput(Boolean.FALSE);
        outputParameter.setName(UniqueNameGenerator.getInstance().generateUniqueName(this, outputParameter, "name")); //Setting of the unique name
        outputParameter.setClassId(classId);

        addOutputParameter(outputParameter);
        return outputParameter;
    }

     public BPDParameter createOutputParameter() throws BpmnException {
        BPDParameterImpl outputParameter = new BPDParameterImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        addOutputParameter(outputParameter);
        return outputParameter;
    }

    public void addOutputParameter(BPDParameterImpl outputParameter) {
        outputParameters.add(outputParameter);
        fireObjectAdded(outputParameter);
    }

    @Override
    protected BPDParameterImpl getOutputParameter(BpmnObjectId id) {
        for (int i = 0; i < outputParameters.size(); i++) {
            BPDParameterImpl variable = (BPDParameterImpl) outputParameters.get(i);
            if (variable.getBpmnId().equals(id)) {
                return variable;
            }
        }
        return null;
    }

    /**
     * Lists are tried in order (private, input, output) and the search stops at the first one that
     * held the variable. Only when something was removed are the dependent tracked fields dropped
     * and the removal event fired; an unknown variable changes nothing.
     */
    void remove(BPDLocalVariableImpl localVariable) {
        boolean removed = false;
        if (privateVariables.remove(localVariable)) {
            removed = true;
        } else if (inputParameters.remove(localVariable)) {
            removed = true;
        } else if (outputParameters.remove(localVariable)) {
            removed = true;
        }
        if (removed) {
            removeDependentTrackedFields(localVariable);
            fireObjectRemoved(localVariable);
        }
    }

    /**
     * The dependent fields are collected first, so removing them does not change a list that is
     * still being iterated.
     */
    private void removeDependentTrackedFields(BPDLocalVariableImpl localVariable) {
        List trackedFieldsToRemove = getDependentTrackedFields(localVariable);

        // Remove all the tracked fields in the list
        for (int i = 0; i < trackedFieldsToRemove.size(); i++) {
            BPDTrackedFieldImpl bpdTrackedField = (BPDTrackedFieldImpl) trackedFieldsToRemove.get(i);
            remove(bpdTrackedField);
        }
    }

    /**
     * Matches a tracked field when its expression is "tw.local.<name>" exactly or continues with a
     * '.'. For a variable named order, "tw.local.order" and "tw.local.order.total" match, but
     * "tw.local.orderId" does not, since the character after the prefix is 'I'. The matches are
     * returned, not removed.
     */
    public List getDependentTrackedFields(BPDLocalVariableImpl localVariable) {
        String expressionPrefix = "tw.local." + localVariable.getName();
        int prefixLength = expressionPrefix.length();

        List trackedFieldsToRemove = new ArrayList(getTrackedFields().size());
        Iterator it = getTrackedFields().iterator();
        while (it.hasNext()) {
            BPDTrackedFieldImpl tf = (BPDTrackedFieldImpl) it.next();
            String expression = tf.getExpression().getExpression();
            /**
             * Look for expressions that begin with "tw.local.<variable
             * name>" Expressions that begin with this prefix will either match
             * the prefix exactly, or the prefix will be followed by a '.'
             * character
             */
            if (expression.startsWith(expressionPrefix)
                    && ((expression.length() == prefixLength)
                    || (expression.charAt(prefixLength) == '.'))
                    ) {
                trackedFieldsToRemove.add(tf);
            }
        }
        return trackedFieldsToRemove;
    }

    @Override
    public List getTrackedFields() {
        return Collections.unmodifiableList(trackedFields);
    }

    @Override
    public List getSearchableFields() {
        return Collections.unmodifiableList(searchableFields);
    }

    @Override
    protected BPDTrackedFieldImpl getTrackedField(BpmnObjectId id) {
        for (int i = 0; i < trackedFields.size(); i++) {
            BPDTrackedFieldImpl trackedField = (BPDTrackedFieldImpl) trackedFields.get(i);
            if (trackedField.getBpmnId().equals(id)) {
                return trackedField;
            }
        }
        return null;
    }

    @Override
    protected BPDSearchableFieldImpl getSearchableField(BpmnObjectId id) {
        for (int i = 0; i < searchableFields.size(); i++) {
            BPDSearchableFieldImpl searchableField = (BPDSearchableFieldImpl) searchableFields.get(i);
            if (searchableField.getBpmnId().equals(id)) {
                return searchableField;
            }
        }
        return null;
    }

    @Override
    public BPDTrackedField createTrackedField(String name, Integer type, String valueExpression) throws BpmnException {
        BPDTrackedFieldImpl trackedField = new BPDTrackedFieldImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        trackedField.setName(name);
        trackedField.getValueExpression().setExpression(valueExpression);
        trackedField.setType(type);
        add(trackedField);
        return trackedField;
    }

    @Override
    protected BPDTrackedFieldImpl createForRestoreTrackedField(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDTrackedFieldImpl trackedField = new BPDTrackedFieldImpl(id, this);
        add(trackedField);
        return trackedField;
    }

    public BPDSearchableFieldImpl createSearchableField(String name, Integer type, String valueExpression) throws BpmnException {
        // Same as createTrackedField but for searchable fields, which have their own list and
        // duplicate check.
        BPDSearchableFieldImpl searchableFieldImpl = new BPDSearchableFieldImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        searchableFieldImpl.setName(name);
        searchableFieldImpl.getValueExpression().setExpression(valueExpression);
        searchableFieldImpl.setType(type);
        add(searchableFieldImpl);
        return searchableFieldImpl;
    }

    @Override
    protected BPDSearchableFieldImpl createForRestoreSearchableField(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDSearchableFieldImpl searchableField = new BPDSearchableFieldImpl(id, this);
        add(searchableField);
        return searchableField;
    }

    /**
     * Rejects duplicates by id, then sets the field's pool back-reference before appending and
     * firing the added event.
     */
    public void add(BPDTrackedFieldImpl trackedField) throws BpmnException {
        if (getTrackedField(trackedField.getBpmnId()) != null) {
            throw new BpmnException("TRACKED_FIELD_ALREADY_EXISTS", trackedField.getBpmnId().getObjectId());
        }
        trackedField.internalSetPool(this);
        trackedFields.add(trackedField);
        fireObjectAdded(trackedField);
    }

    /**
     * Matches by id rather than identity, clears the stored field's back-reference and removes
     * only the first match, which is the only one since add rejects duplicate ids.
     */
    void remove(BPDTrackedFieldImpl trackedField) {
        for (Iterator it = trackedFields.iterator(); it.hasNext();) {
            BPDTrackedFieldImpl field = (BPDTrackedFieldImpl) it.next();
            if (trackedField.getBpmnId().equals(field.getBpmnId())) {
                field.internalSetPool(null);
                it.remove();
                fireObjectRemoved(trackedField);
                return;
            }
        }
    }

    /**
     * Rejects a duplicate id, then links the field to this pool, appends it and fires the added
     * event.
     */
    public void add(BPDSearchableFieldImpl searchableField) throws BpmnException {
        if (getSearchableField(searchableField.getBpmnId()) != null) {
            throw new BpmnException("SEARCHABLE_FIELD_ALREADY_EXISTS", searchableField.getBpmnId().getObjectId());
        }
        searchableField.internalSetPool(this);
        searchableFields.add(searchableField);
        fireObjectAdded(searchableField);
    }

    /**
     * Removes the first field with the same id, clearing its pool reference; does nothing if no
     * field has that id.
     */
    void remove(BPDSearchableFieldImpl searchableField) {
        for (Iterator it = searchableFields.iterator(); it.hasNext();) {
            BPDSearchableFieldImpl field = (BPDSearchableFieldImpl) it.next();
            if (searchableField.getBpmnId().equals(field.getBpmnId())) {
                field.internalSetPool(null);
                it.remove();
                fireObjectRemoved(searchableField);
                return;
            }
        }
    }

    @Override
    public List getEpvs() {
        return Collections.unmodifiableList(epvs);
    }

    @Override
    protected BPDEpvReferenceImpl getEpv(BpmnObjectId id) {
        for (int i = 0; i < epvs.size(); i++) {
            BPDEpvReferenceImpl reference = (BPDEpvReferenceImpl) epvs.get(i);
            if (reference.getBpmnId().equals(id)) {
                return reference;
            }
        }
        return null;
    }

    @Override
    protected BPDEpvReferenceImpl createForRestoreEpv(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDEpvReferenceImpl reference = new BPDEpvReferenceImpl(id, this);
        epvs.add(reference);
        return reference;
    }

    /**
     * Matches by id and fires the removal event with the stored instance; does nothing if the id
     * is not present.
     */
    void remove(BPDEpvReferenceImpl reference) {
        for (int i = 0; i < epvs.size(); i++) {
            BPDEpvReferenceImpl epvReference = (BPDEpvReferenceImpl) epvs.get(i);
            if (epvReference.getBpmnId().equals(reference.getBpmnId())) {
                epvs.remove(i);
                fireObjectRemoved(epvReference);
                return;
            }
        }
    }

    /**
     * A reference whose id is already present is rejected with an exception instead of being added
     * twice.
     */
    public void add(BPDEpvReferenceImpl reference) throws BpmnException {
        if (getEpv(reference.getBpmnId()) == null) {
            epvs.add(reference);
            fireObjectAdded(reference);
        } else {
            throw new BpmnException("EPV_REFERENCE_ALREADY_EXISTS", reference.getBpmnId().getObjectId());
        }
    }

    @Override
    public BPDEpvReference createEpvReference(Reference<POType.Epv> epvRef) throws BpmnException {
        BPDEpvReferenceImpl reference = new BPDEpvReferenceImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        reference.setEpvId(epvRef);
        add(reference);
        return reference;
    }

    /**
     * Set up a clone so it isn't too tightly connected to the original
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() copies fields one to one, so both containers are cloned to keep the
        // clone's lane and milestone order apart from the original's.
        BPDPoolImpl clone = (BPDPoolImpl) super.clone();

        clone.milestoneContainer = (MilestoneContainer) clone.milestoneContainer.clone();

        clone.laneContainer = (LaneContainer) clone.laneContainer.clone();
        // Each lane in the cloned container is pointed at the clone and reports its height and
        // width changes to it.
        List lanes = clone.laneContainer.getLanes();
        for (int i = 0; i < lanes.size(); i++) {
            BPDLaneImpl bpdLane = (BPDLaneImpl) lanes.get(i);
            bpdLane.internalSetLaneContainer(clone);
            bpdLane.addPropertyChangeListener(clone);
        }
        // BPDLocalVariable's must have their parents set to the new pool.
        for (int i = 0; i < clone.inputParameters.size(); i++) {
            BPDLocalVariableImpl variable = (BPDLocalVariableImpl) clone.inputParameters.get(i);
            variable.setParent(clone);
        }
        for (int i = 0; i < clone.outputParameters.size(); i++) {
            BPDLocalVariableImpl variable = (BPDLocalVariableImpl) clone.outputParameters.get(i);
            variable.setParent(clone);
        }
        for (int i = 0; i < clone.privateVariables.size(); i++) {
            BPDLocalVariableImpl variable = (BPDLocalVariableImpl) clone.privateVariables.get(i);
            variable.setParent(clone);
        }
        return clone;
    }

    /**
     * Size whose height can only be changed from within the pool; the public setter throws.
     */
    private class PoolSize extends BPDSizeImpl implements Serializable {

        /**
         * Passes the enclosing pool as owner; the width and height constructor does not, and the
         * getDiagram override resolves the diagram through the pool in both cases.
         */
        public PoolSize() {
            super(BPDPoolImpl.this);
        }

        public PoolSize(int width, int height) {
            super(width, height);
        }

        @Override
        public void setHeight(int height) {
            // Blocks outside changes so the height always reflects the lanes.
            throw new UnsupportedOperationException(
                    "You can't set the height of a pool." +
                    " The height is calculated based on the " +
                    "height of the lanes in the pool");
        }

        /**
         * Private to this class but callable from the enclosing pool; it bypasses the public guard
         * by calling the parent setter.
         */
        private void internalSetHeight(int height) throws BpmnException {
            super.setHeight(height);
        }

        @Override
        public BpmnBusinessProcessDiagram getDiagram() {
            return BPDPoolImpl.this.getDiagram();
        }
    }

    /**
     * Returns the first lane whose name equals laneName, or null. laneName must be non-null, since
     * equals is called on it; a lane with a null name never matches.
     */
    public BPDViewLane getLaneByName(String laneName) {
         if (this.getLanes() != null) {
            for (Iterator iterator = this.getLanes().iterator(); iterator.hasNext();) {
                BPDViewLane current = (BPDViewLane) iterator.next();
                if (laneName.equals(current.getName())) {
                    return current;
                }
            }
        }
        return null;
    }

    @Override
    protected BPDMilestoneImpl getMilestone(BpmnObjectId id) {
        return milestoneContainer.getMilestone(id);
    }

    @Override
    protected BPDMilestoneImpl createForRestoreMilestone(BPDObjectIdImpl id, Element element) throws BpmnException {
        BPDMilestoneImpl milestone = new BPDMilestoneImpl(id, this);
        safeAdd(milestone);
        return milestone;
    }

    /**
     * Creates a milestone with this pool as parent but does not add it; the caller must add it.
     */
    public BPDMilestoneImpl createMilestone() {
        return new BPDMilestoneImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
    }

    @Override
    protected void visitLane(Element element, BPDVisitor visitor) throws BpmnException {
        Set existingIds = getIdsOfExistingObjects(getLanes());
        List children = element.getChildren("lane");
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            visitor.setParentElement(child);
            BPDObjectIdImpl objectId = getOrCreateObjectId(child);
            BPDLaneImpl lane = (BPDLaneImpl) getLane(objectId);
            if (lane != null) {
                existingIds.remove(lane.getBpmnId());
                lane.accept(child, visitor);
            } else {
                // With a single child there are no neighbours to search, so the new lane is simply
                // appended.
                if (size > 1) {
                    BPDObjectIdImpl nearestKnownLaneBeforeId = findNearestKnownLane(children, i, true, existingIds);
                    BPDObjectIdImpl nearestKnownLaneAfterId = findNearestKnownLane(children, i, false, existingIds);
                    lane = createForRestoreLane(objectId, child, nearestKnownLaneBeforeId, nearestKnownLaneAfterId);
                } else {
                    lane = createForRestoreLane(objectId, child);
                }
                if (lane != null) {
                    lane.accept(child, visitor);
                }
            }
        }
        // remove objects which weren't in the "keep" list.
        for (Iterator iterator = existingIds.iterator(); iterator.hasNext();) {
            BpmnObjectId objectId = (BpmnObjectId) iterator.next();
            BPDLaneImpl bpmnObjectImpl = (BPDLaneImpl) getLane(objectId);
            if (bpmnObjectImpl != null) {
                bpmnObjectImpl.remove(false);
            }
        }
        visitor.setParentElement(element);
    }

    /**
     * Looks for the nearest element before (if backward) or after
     * currElementIndex in elements whose id is listed in existingLaneIds.
     * Returns that id, or null if none is found in that direction.
     */
    protected BPDObjectIdImpl findNearestKnownLane(List elements, int currElementIndex, boolean backward, Collection existingLaneIds) {
        // Elements without an object id are skipped, and each loop stops at its first hit because
        // it tests nearestKnownLaneId for null.
        BPDObjectIdImpl nearestKnownLaneId = null;
        if (backward) {
            for (int i = currElementIndex - 1; i >= 0 && nearestKnownLaneId == null; i--) {
                Element element = (Element) elements.get(i);
                BPDObjectIdImpl laneId = getObjectId(element);
                if (laneId != null) {
                    if (existingLaneIds.contains(laneId)) {
                        nearestKnownLaneId = laneId;
                    }
                }
            }
        } else {
            int size = elements.size();
            for (int i = currElementIndex + 1; i < size && nearestKnownLaneId == null; i++) {
                Element element = (Element) elements.get(i);
                BPDObjectIdImpl laneId = getObjectId(element);
                if (laneId != null) {
                    if (existingLaneIds.contains(laneId)) {
                        nearestKnownLaneId = laneId;
                    }
                }
            }
        }
        return nearestKnownLaneId;
    }

    /**
     * Matches on the parameter's BPD parameter id, not its object id; parameterId must be
     * non-null, since equals is called on it. Returns null if no input parameter matches.
     */
    public BPDParameterImpl findInputParameter(ID<POType.BpdParameter> parameterId) {
        for (BPDParameterImpl parameter : (List<BPDParameterImpl>) getInputParameters()) {
            if (parameterId.equals(parameter.getBpdParameterID())) {
                return parameter;
            }
        }
        return null;
    }
}
