/*
 * Strategy interface that copies settings from a parsed business process diagram onto the
 * simulation objects built for it. Each method pairs one freshly created simulation object with
 * its source model element, one method per element kind: process, flow object, flow, the four
 * activity kinds, the four event roles, and split and join. The scenario-based implementation
 * reads its values from a simulation scenario and leaves several methods empty, which is how an
 * implementation limits what gets translated. Every method may raise
 * BPDSimulationConfigurationException to abort building the model.
 */
package com.alvilin.simulation.bpd.factory;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity.BPDScriptActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDGatewayImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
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

/**
 * BPDSimulationProcessConfigurer is an interface for a strategy that assigns attributes to a SimBPDProcess based on the given BPDBusinessProcessDiagram.
 * By providing your own implementations of BPDSimulationProcessConfigurer, you can control how much of a BPD is actually translated to a SimBPDProcess.
 */
public interface BPDSimulationProcessConfigurer
{
    /**
     * Receives the factory building the model. The scenario implementation stores it, together
     * with the process's Simulation, and needs both later when a sub-process activity must build
     * another process, so this call has to come before the sub-process one.
     */
    void configureProcess(BPDSimulationFactory factory, SimBPDProcess simProcess, BPDBusinessProcessDiagram diagram) throws BPDSimulationConfigurationException;

    void configureFlowObject(SimBPDFlowObject simFlowObject, BPDFlowObjectImpl flowObject) throws BPDSimulationConfigurationException;

    void configureFlow(SimBPDFlow simFlow, BPDFlowImpl flow) throws BPDSimulationConfigurationException;

    /**
     * inSystemLane tells whether the activity sits in a system lane; the scenario implementation
     * uses it to decide whether the activity consumes worker time.
     */
    void configureNullActivity(Activity simActivity, BPDActivityImpl activity, boolean inSystemLane) throws BPDSimulationConfigurationException;

    /**
     * The script, sub-process and task variants receive both the generic activity model and its
     * kind-specific implementation, so common settings can be read from the first and
     * type-specific ones from the second.
     */
    void configureScriptActivity(Activity simScriptActivity, BPDActivityImpl activity, BPDScriptActivityImpl scriptActivity, boolean inSystemLane) throws BPDSimulationConfigurationException;

    void configureSubProcessActivity(SubProcessActivity simSubProcessActivity, BPDActivityImpl activity, BPDSubBpdActivityImpl subBpdActivity, boolean inSystemLane) throws BPDSimulationConfigurationException;

    void configureTaskActivity(Activity simTaskActivity, BPDActivityImpl activity, BPDTaskActivityImpl taskActivity, boolean inSystemLane) throws BPDSimulationConfigurationException;

    /**
     * The four event methods also receive the event's action model, which the scenario
     * implementation ignores.
     */
    void configureStartEvent(StartEvent simStartEvent, BPDEventImpl startEvent, BPDEventActionImpl eventAction) throws BPDSimulationConfigurationException;

    void configureIntermediateEvent(IntermediateEvent simIntermediateEvent, BPDEventImpl intermediateEvent, BPDEventActionImpl eventAction) throws BPDSimulationConfigurationException;

    void configureEndEvent(EndEvent simEndEvent, BPDEventImpl endEvent, BPDEventActionImpl eventAction) throws BPDSimulationConfigurationException;

    void configureAttachedEvent(AttachedEvent simAttachedEvent, BPDEventImpl attachedEvent, BPDEventActionImpl eventAction) throws BPDSimulationConfigurationException;

    /**
     * Splits and joins are both configured from the same gateway model type.
     */
    void configureSplit(Split simSplit, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException;

    void configureJoin(Join simJoin, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException;
}
