/*
 * Declares an event attached to an activity. It links back to its Activity, has one outgoing
 * SimBPDFlow, a BPMN id and a tracking id. It carries flags for repeating, for closing the
 * activity when it fires, for simulating and for real simulation. handleActivityException and
 * activityClosed both take the activity's token. The flow-on-activity-complete flag is set
 * separately from its int percentage.
 */
package com.alvilin.simulation.bpd.worker;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.SimBPDFlow;

public interface AttachedEvent extends Event
{
    /**
     * Attached event type codes sit in the 4000 range, apart from the start (1000s), intermediate
     * (2000s) and end (3000s) codes, so one getType value tells the kinds apart.
     */
    public static final int TYPE_NULL = 4000;
    public static final int TYPE_NORMAL = 4001;
    public static final int TYPE_MESSAGE = 4002;
    public static final int TYPE_EXCEPTION = 4003;
    public static final int TYPE_TIMER = 4004;
    
    public void            setOutFlow (SimBPDFlow outFlow);
    public SimBPDFlow         getOutFlow ();
    public Activity        getActivity ();
    public void            setActivity (Activity activity);
    public boolean         getRepeatable ();
    public void            setRepeatable (boolean repeatable);
    public boolean         getCloseActivityOnFire ();
    public void            setCloseActivityOnFire (boolean closeActivity);
    public BpmnObjectId    getBpmnId ();
    public void            setBpmnId (BpmnObjectId bpmnId);
    public String          getTrackingId ();
    public void            setTrackingId (String trackingId);
    public void            setSimulate (boolean simulate);
    public boolean         getSimulate ();

    // Returns true if exception has been handled
    public boolean         handleActivityException (Token activityToken);
    
    public boolean         getRealSimulation ();
    public void            setRealSimulation (boolean realSimulation);

    public void            setFlowOnActivityComplete (boolean flowOnActivityComplete);
    public boolean         getFlowOnActivityComplete ();

    public void            setFlowOnActivityCompletePercentage (int flowOnActivityCompletePercentage);
    public int             getFlowOnActivityCompletePercentage ();

    public void            activityClosed (Token activityToken);
}
