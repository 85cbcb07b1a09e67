/*
 * Start events use type codes in the 1000 range. They can be scheduled, fired into a given process
 * instance, and switched active or inactive.
 */
package com.alvilin.simulation.bpd.worker;

import com.alvilin.simulation.bpd.SimBPDProcessInstance;

public interface StartEvent extends Event
{
    public static final int TYPE_NORMAL = 1000;
    public static final int TYPE_MESSAGE = 1001;
    public static final int TYPE_INJECTION = 1002;
    
    public void            schedule ();
    public void            fire (SimBPDProcessInstance simProcessInstance);
    public void            setActive (boolean active);
    public boolean         getActive ();
    
}
