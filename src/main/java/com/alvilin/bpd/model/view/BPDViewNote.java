/*
 * Describes a note in the view, placed by position and size and assigned to a lane;
 * PROPERTY_DIAGRAM is its diagram key.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.runtime.BPDNote;

/**
 * Keeps Track of positional stuff too
 */
public interface BPDViewNote extends BPDViewObject,BPDViewPosition,BPDViewDimension,BPDNote
{
    public static final String PROPERTY_DIAGRAM = "diagram";
    public BPDViewLane getLane();
    void setLane(BPDViewLane parentLane);    
}
