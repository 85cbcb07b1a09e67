/*
 * Declares a simulated activity worker: how long it takes, whether it uses worker time, the events
 * attached to it, its task worker pool and its resources. It also has a null-activity flag. It
 * extends SimBPDFlowObjectWorker, as the event, split and join workers do.
 */
package com.alvilin.simulation.bpd.worker;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.data.analysis.Distribution;
import com.alvilin.simulation.Token;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDFlowObjectWorker;

import java.util.Collection;

public interface Activity extends SimBPDFlowObjectWorker
{
    public void        setExecTimeDistribution (Distribution distribution);
    public Distribution   getExecTimeDistribution ();

    public boolean     getConsumesWorkerTime   ();
    public void        setConsumesWorkerTime   (boolean consumesWorkerTime);

    public void        addAttachedEvent        (AttachedEvent attachedEvent);
    public AttachedEvent  getAttachedEvent     (BpmnObjectId id);
    /**
     * Returns a raw Collection, so callers must cast its elements themselves.
     */
    public Collection  getAttachedEvents       ();
    /**
     * Receives the attached event that fired, that event's root token and the activity's own
     * token, plus a resume flag that is passed on to implementations.
     */
    public void        attachedEventFired      (AttachedEvent attachedEvent, 
                                                   Token attachedRootToken,
                                                   Token activityToken, 
                                                   boolean resume);

    public void        setTaskWorkerPool       (BPDTaskWorkerPool taskWorkerPool);
    public BPDTaskWorkerPool getTaskWorkerPool ();

    public void        addResource             (String resourceName, 
                                                   double productivity, 
                                                   String category, 
                                                   boolean isProductivityDistribution);

    public boolean     isNullActivity          ();
    public void        setNullActivity         (boolean nullActivity);

}
