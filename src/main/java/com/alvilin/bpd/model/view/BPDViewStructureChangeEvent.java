package com.alvilin.bpd.model.view;

import java.util.EventObject;

/**
 * Reports that a view object was added to or removed from the structure.
 */
public class BPDViewStructureChangeEvent extends EventObject
{
    private BPDViewBeanProperties viewObject;
    /**
     * This default is always replaced by the constructor argument.
     */
    private boolean added = true;
    
    public BPDViewStructureChangeEvent(Object source,BPDViewBeanProperties viewObject,boolean added)
    {
        super(source);
        this.viewObject = viewObject;
        this.added = added;
    }
    
    /**
     * The added or removed view object, having a property accessor for convenience
     */
    public BPDViewBeanProperties getViewObject()
    {
        return viewObject;
    }

    /**
     * Removed if false
     */
    public boolean isAdded()
    {
        return added;
    }

}
