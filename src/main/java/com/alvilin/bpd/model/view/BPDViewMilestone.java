/*
 * Describes a milestone in the view with an index and a width; it can move left or right and add
 * another milestone after itself.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.runtime.BPDMilestone;

public interface BPDViewMilestone extends BPDViewObject,BPDMilestone,BPDViewDimension
{
    public static final String PROPERTY_INDEX = "index";
    public static final String PROPERTY_WIDTH = "width";

    public void addMilestoneAfter(BPDViewMilestone viewMilestone) throws BpmnException;

    public void moveLeft();
    public void moveRight();

    public int getWidth();
    /**
     * This setter declares no BpmnException, unlike the size setters.
     */
    public void setWidth(int width);
}
