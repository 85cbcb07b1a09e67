package com.alvilin.client.persistence.common;

import java.util.EventListener;

/**
 * Told when child objects are added to or removed from a model object.
 */
public interface TWModelObjectStructureChangeListener extends EventListener
{
    /**
     * Which method is called tells the change. The event's isAdded may be null.
     */
    void objectAdded(TWModelObjectStructureChangeEvent event);

    void objectRemoved(TWModelObjectStructureChangeEvent event);
}
