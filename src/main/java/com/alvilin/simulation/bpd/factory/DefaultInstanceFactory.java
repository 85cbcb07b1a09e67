/*
 * Default BPDSimulationInstanceFactory. Each call returns a new instance of a concrete
 * implementation class, and the factory keeps no state, so one instance can serve any number of
 * models. Event, split and join objects differ only by an integer code passed to a shared
 * implementation class, and the three plain activity kinds share one class. The behaviour of those
 * objects therefore depends on that code and on whatever a process configurer later sets on them.
 */
package com.alvilin.simulation.bpd.factory;

import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.impl.BPDSimulationImpl;
import com.alvilin.simulation.bpd.impl.BPDTaskWorkerImpl;
import com.alvilin.simulation.bpd.impl.BPDTaskWorkerPoolImpl;
import com.alvilin.simulation.bpd.impl.SimBPDFlowImpl;
import com.alvilin.simulation.bpd.impl.SimBPDFlowObjectImpl;
import com.alvilin.simulation.bpd.impl.SimBPDProcessImpl;
import com.alvilin.simulation.bpd.impl.worker.ActivityImpl;
import com.alvilin.simulation.bpd.impl.worker.AttachedEventImpl;
import com.alvilin.simulation.bpd.impl.worker.EndEventImpl;
import com.alvilin.simulation.bpd.impl.worker.IntermediateEventImpl;
import com.alvilin.simulation.bpd.impl.worker.JoinImpl;
import com.alvilin.simulation.bpd.impl.worker.SplitImpl;
import com.alvilin.simulation.bpd.impl.worker.StartEventImpl;
import com.alvilin.simulation.bpd.impl.worker.SubProcessActivityImpl;
import com.alvilin.simulation.bpd.worker.Activity;
import com.alvilin.simulation.bpd.worker.AttachedEvent;
import com.alvilin.simulation.bpd.worker.EndEvent;
import com.alvilin.simulation.bpd.worker.IntermediateEvent;
import com.alvilin.simulation.bpd.worker.Join;
import com.alvilin.simulation.bpd.worker.Split;
import com.alvilin.simulation.bpd.worker.StartEvent;
import com.alvilin.simulation.bpd.worker.SubProcessActivity;

import java.util.Random;

public class DefaultInstanceFactory implements BPDSimulationInstanceFactory
{

    public Simulation createSimulation(Random random,
                                       TimelineContentSink sink)
    {
        // Passes the caller's random source and sink straight to the simulation implementation.
        return new BPDSimulationImpl(random, sink);
    }


    public SimBPDProcess createBPDProcess()
    {
        return new SimBPDProcessImpl();
    }


    public SimBPDFlowObject createFlowObject()
    {
        return new SimBPDFlowObjectImpl();
    }


    public SimBPDFlow createFlow()
    {
        return new SimBPDFlowImpl();
    }


    public Activity createTaskActivity()
    {
        // Task, script and null activities all receive an identical ActivityImpl; they differ only
        // through the configure method a process configurer later applies to them.
        return new ActivityImpl();
    }


    public SubProcessActivity createSubProcessActivity()
    {
        return new SubProcessActivityImpl();
    }


    public Activity createScriptActivity()
    {
        return new ActivityImpl();
    }


    public Activity createNullActivity()
    {
        return new ActivityImpl();
    }


    public StartEvent createNormalStartEvent()
    {
        // Start event codes run 1000, 1001 and 1002 for normal, message and injection. Each event
        // family uses its own thousand block, which keeps the codes of different families
        // distinct.
        return new StartEventImpl(1000);
    }


    public StartEvent createMessageStartEvent()
    {
        return new StartEventImpl(1001);
    }


    public StartEvent createInjectionStartEvent()
    {
        return new StartEventImpl(1002);
    }


    public IntermediateEvent createNullIntermediateEvent()
    {
        return new IntermediateEventImpl(2000);
    }


    public IntermediateEvent createTimerIntermediateEvent()
    {
        // Codes in this block do not follow method order: timer gets 2002 and message gets 2001,
        // so when editing, check the code rather than the method's position.
        return new IntermediateEventImpl(2002);
    }


    public IntermediateEvent createMessageIntermediateEvent()
    {
        return new IntermediateEventImpl(2001);
    }


    public EndEvent createNormalEndEvent()
    {
        return new EndEventImpl(3000);
    }


    public EndEvent createTerminateEndEvent()
    {
        // Likewise, terminate uses 3002 and exception uses 3001, out of method order.
        return new EndEventImpl(3002);
    }


    public EndEvent createExceptionEndEvent()
    {
        return new EndEventImpl(3001);
    }


    public AttachedEvent createNullAttachedEvent()
    {
        return new AttachedEventImpl(4000);
    }


    public AttachedEvent createExceptionAttachedEvent()
    {
        // Attached event codes are 4000, 4002, 4003 and 4004 for null, message, exception and
        // timer; this factory never uses 4001.
        return new AttachedEventImpl(4003);
    }


    public AttachedEvent createMessageAttachedEvent()
    {
        return new AttachedEventImpl(4002);
    }


    public AttachedEvent createTimerAttachedEvent()
    {
        return new AttachedEventImpl(4004);
    }


    public Split createANDSplit()
    {
        // Splits and joins use the same codes, 1, 2 and 3 for AND, OR and XOR, in separate
        // classes, so a split and a join of the same gateway type receive the same number.
        return new SplitImpl(1);
    }


    public Split createORSplit()
    {
        return new SplitImpl(2);

    }


    public Split createXORSplit()
    {
        return new SplitImpl(3);

    }


    public Join createANDJoin()
    {
        return new JoinImpl(1);
    }


    public Join createORJoin()
    {
        return new JoinImpl(2);
    }


    public Join createXORJoin()
    {
        return new JoinImpl(3);
    }


    public BPDTaskWorkerPool createTaskWorkerPool()
    {
        // Each call gives a new pool; this factory neither tracks pools nor attaches workers to
        // them.
        return new BPDTaskWorkerPoolImpl();
    }


    public BPDTaskWorker createTaskWorker()
    {
        return new BPDTaskWorkerImpl();
    }
}
