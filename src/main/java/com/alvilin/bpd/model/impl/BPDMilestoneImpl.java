/*
 * Models a milestone whose ordering, removal and owning diagram all come from the container it is
 * attached to. Reordering, removal and insertion are passed to that container, and each move fires
 * an "index" property change built from the index read before and after the move. The container is
 * treated as a pool for diagram lookup and name uniqueness, and the name validator is narrowed to
 * 64 characters while width comes from the parent class. Without a container, the view operations
 * do nothing and getIndex reports -1.
 */
package com.alvilin.bpd.model.impl;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.validators.BPDMilestoneNameValidator;
import com.alvilin.bpd.model.view.BPDViewMilestone;
import com.alvilin.bpd.model.view.BPDViewSize;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;

import java.io.Serializable;

public class BPDMilestoneImpl
        extends BPDMilestoneImplAG
        implements BPDViewMilestone, Serializable, UniqueNameContext {

    public static final String ELEMENT_NAME = "Milestone";

    private BPDMilestoneContainerIface milestoneContainer;

    /**
     * The container may be null here and attached later through setMilestoneContainer.
     */
    BPDMilestoneImpl(BPDObjectIdImpl id, BPDMilestoneContainerIface milestoneContainer) {
        super(id);
        this.milestoneContainer = milestoneContainer;
    }

    /* package */BPDMilestoneImpl(BPDObjectIdImpl id) {
        super(id);
    }

    public TWPropertyValidator getPropertyValidator(String propertyName) {

        TWPropertyValidator validator = null;

        // The name gets its own validator, built once and cached in the inherited transient field,
        // with a 64-character limit in place of the parent's 256; it is bound to this milestone
        // through setModelObject, so a clone must drop it.
        if (propertyName.equals("name")) {
            if (nameValidator == null) {
                nameValidator = new BPDMilestoneNameValidator();
                nameValidator.setPropertyName(propertyName);
                nameValidator.setModelObject(this);
                nameValidator.setLength(64);
            }
            validator = nameValidator;
        } else {
            validator = super.getPropertyValidator(propertyName);
        }
        return validator;
    }

    public String getElementName() {
        return ELEMENT_NAME;
    }

    public BPDMilestoneContainerIface getMilestoneContainer() {
        return milestoneContainer;
    }

    public void setMilestoneContainer(BPDMilestoneContainerIface milestoneContainer) {
        this.milestoneContainer = milestoneContainer;
    }

    //Implements Viewable Interface
    public void remove() throws BpmnException {
        BPDMilestoneContainerIface milestoneContainer = getMilestoneContainer();
        if (milestoneContainer != null) {
            milestoneContainer.remove(this);
        }
    }

    //Implements Viewable Interface
    public void addMilestoneAfter(BPDViewMilestone milestoneToAdd) throws BpmnException {
        BPDMilestoneContainerIface milestoneContainer = getMilestoneContainer();
        if (milestoneContainer != null) {
            // The cast means only BPDMilestoneImpl instances can be inserted; the container
            // receives this milestone as the reference point for the new one.
            milestoneContainer.add(this, (BPDMilestoneImpl) milestoneToAdd);
        }
    }

    //Implements Viewable Interface
    public void moveLeft() {
        BPDMilestoneContainerIface milestoneContainer = getMilestoneContainer();
        if (milestoneContainer != null) {
            // The index is read before and after the move so listeners get both values, e.g.
            // moving from position 2 to 1 fires "index" with old 2 and new 1.
            int oldIndex = getIndex();
            milestoneContainer.moveLeft(this);
            firePropertyChange("index", oldIndex, getIndex());
        }
    }

    //Implements Viewable Interface
    public void moveRight() {
        BPDMilestoneContainerIface milestoneContainer = getMilestoneContainer();
        if (milestoneContainer != null) {
            int oldIndex = getIndex();
            // This calls moveRight on the container.
            milestoneContainer.moveRight(this);
            firePropertyChange("index", oldIndex, getIndex());
        }
    }

    public int getIndex() {
        BPDMilestoneContainerIface milestoneContainer = getMilestoneContainer();
        // -1 marks a milestone that has no container.
        return milestoneContainer != null ? milestoneContainer.getIndex(this) : -1;
    }

    public BPDPoolImpl getPool() {
        BPDMilestoneContainerIface milestoneContainer = getMilestoneContainer();
        // Any container other than a BPDPoolImpl makes this cast throw ClassCastException.
        return milestoneContainer == null ? null : (BPDPoolImpl) milestoneContainer;
    }

    public BPDViewSize getDimension() {
        // Height is -1, the same not-set marker the parent uses for width, because only a width is
        // stored.
        return new BPDSizeImpl(getWidth(), -1);
    }

    //Implements BPDViewMilestone Interface
    public BpmnBusinessProcessDiagram getDiagram() {
        BPDPoolImpl pool = getPool();
        return pool == null ? null : pool.getDiagram();
    }

    public Object clone() throws CloneNotSupportedException {
        // Clears the cached name validator so the copy builds one bound to itself rather than to
        // the original.
        BPDMilestoneImpl clone = (BPDMilestoneImpl) super.clone();
        clone.nameValidator = null;
        return clone;
    }

    public boolean isUnique(String name, Object source, String propertyName) {
        // Uniqueness is judged by the owning pool, so a milestone must be attached to a pool
        // before this is called.
        return getPool().isUnique(name, source, propertyName);
    }
}
