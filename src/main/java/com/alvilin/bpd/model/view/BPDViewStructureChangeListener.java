/*
 * Receives BPDViewStructureChangeEvent callbacks, with one method for added view objects and one
 * for removed ones.
 */
package com.alvilin.bpd.model.view;

import java.util.EventListener;

public interface BPDViewStructureChangeListener extends EventListener
{
    public void objectAdded(BPDViewStructureChangeEvent event);    
    public void objectRemoved(BPDViewStructureChangeEvent event);    
}
