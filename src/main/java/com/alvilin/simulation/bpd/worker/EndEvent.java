/*
 * Adds end event type codes in the 3000 range.
 */
package com.alvilin.simulation.bpd.worker;

public interface EndEvent extends Event
{
    public static final int TYPE_NORMAL = 3000;
    public static final int TYPE_EXCEPTION = 3001;
    public static final int TYPE_TERMINATE = 3002;
    
}
