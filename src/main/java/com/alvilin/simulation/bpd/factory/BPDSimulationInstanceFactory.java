/*
 * Abstract factory for every object a BPD simulation model is built from: the Simulation itself,
 * processes, flow objects and flows, and the activity, event, gateway, worker pool and worker
 * types. Callers obtain instances through it rather than by constructing implementation classes,
 * so swapping the factory swaps every runtime class at once. Apart from createSimulation, no
 * creation method takes model data, so anything model-specific has to be set on the returned
 * objects afterwards.
 */
package com.alvilin.simulation.bpd.factory;

import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.worker.Activity;
import com.alvilin.simulation.bpd.worker.AttachedEvent;
import com.alvilin.simulation.bpd.worker.EndEvent;
import com.alvilin.simulation.bpd.worker.IntermediateEvent;
import com.alvilin.simulation.bpd.worker.Join;
import com.alvilin.simulation.bpd.worker.Split;
import com.alvilin.simulation.bpd.worker.StartEvent;
import com.alvilin.simulation.bpd.worker.SubProcessActivity;

import java.util.Random;

/**
 * Factory creating the simulation objects a BPD simulation model is built from.
 */
public interface BPDSimulationInstanceFactory
{
     /**
      * This is the only creation method that takes arguments: the random source and the sink that
      * receives timeline content are fixed when the simulation is created.
      */
     public Simulation createSimulation(Random random,
                                        TimelineContentSink sink);

     public SimBPDProcess createBPDProcess();

     public SimBPDFlowObject createFlowObject();

     public SimBPDFlow createFlow();

     /**
      * Task, script and null activities share the Activity return type. Only sub-process
      * activities get a dedicated type, because they carry a link to another simulated process.
      */
     public Activity createTaskActivity();

     public SubProcessActivity createSubProcessActivity();

     public Activity createScriptActivity();

     public Activity createNullActivity();

     public StartEvent createNormalStartEvent();

     public StartEvent createMessageStartEvent();

     public StartEvent createInjectionStartEvent();

     public IntermediateEvent createNullIntermediateEvent();

     public IntermediateEvent createTimerIntermediateEvent();

     public IntermediateEvent createMessageIntermediateEvent();

     public EndEvent createNormalEndEvent();

     public EndEvent createTerminateEndEvent();

     public EndEvent createExceptionEndEvent();

     public AttachedEvent createNullAttachedEvent();

     public AttachedEvent createExceptionAttachedEvent();

     public AttachedEvent createMessageAttachedEvent();

     public AttachedEvent createTimerAttachedEvent();

     public Split createANDSplit();

     public Split createORSplit();

     public Split createXORSplit();

     public Join createANDJoin();

     public Join createORJoin();

     public Join createXORJoin();

     /**
      * The pool and a single worker come from separate calls;
      * BPDSimulationConfigurer.configureTaskWorkerPool receives this factory together with the
      * pool.
      */
     public BPDTaskWorkerPool createTaskWorkerPool();

     public BPDTaskWorker createTaskWorker();
}
