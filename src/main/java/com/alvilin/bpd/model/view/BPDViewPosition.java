/*
 * Lets flow objects and notes expose their placement as a BPDViewLocation.
 */
package com.alvilin.bpd.model.view;

public interface BPDViewPosition
{
    public BPDViewLocation getPosition();    
}
