package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.TWModelObject;

/**
 * A connection drawn on a service diagram: its two ends (ports) and the layout of its line.
 */
public interface TWProcessConnection extends TWModelObject
{
    /** the object that owns the connection */
    TWModelObject getParentModelObject();

    /** the service the connection is drawn in */
    TWProcess getProcess();

    /**
     * Layout of the line drawn between the two ports.
     */
    TWProcessLinkLayoutData getLayoutData();

    /**
     * The end at the item the connection leaves.
     */
    TWProcessConnectionPort getFromItemPort();

    /**
     * The end at the item the connection enters.
     */
    TWProcessConnectionPort getToItemPort();
}
