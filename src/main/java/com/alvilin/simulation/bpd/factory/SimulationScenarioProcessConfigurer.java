/*
 * Fills simulation objects from one simulation scenario of a process diagram: for each model
 * element it looks up that element's configuration for the scenario and copies distributions,
 * percentages and flags onto the matching simulation object. configureProcess must run first,
 * because it stores the factory and Simulation that configureSubProcessActivity needs. When a
 * sub-process is simulated, that method resolves the called diagram relative to the root process
 * and picks the scenario chosen for it. It then asks the factory for the sub-process model with a
 * new configurer built on that scenario, so nesting gets one configurer per level. Every
 * distribution is taken as the selected entry of a data distribution list.
 */
package com.alvilin.simulation.bpd.factory;

import com.alvilin.bpd.component.connection.sequenceflow.model.BPDSequenceFlow;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDSimulationScenarioActivityConfigImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity.BPDScriptActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDSimulationScenarioEventConfigImpl;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDGatewayImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDSimulationScenarioFlowConfigImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDDataDistributionList;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.analysis.Distribution;
import com.alvilin.simulation.Simulation;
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
 * SimulationScenarioProcessConfigurer is a BPDSimulationProcessConfigurer implementation that uses the parameters in a BPDSimulationScenario.
 *
 * @see BPDSimulationFactory
 */
public class SimulationScenarioProcessConfigurer implements BPDSimulationProcessConfigurer
{
    /**
     * Null until configureProcess sets it; used only to fetch sub-process diagrams and sub-process
     * models.
     */
    private BPDSimulationFactory factory;
    /**
     * Key for every getSimulationScenarioConfig lookup below; fixed at construction.
     */
    private BPDSimulationScenario scenario;
    /**
     * Taken from the process given to configureProcess, and passed to the factory so that
     * sub-process diagrams and models are requested for the same simulation.
     */
    private Simulation simulation;

    /**
     * Constructor.
     * @param scenario Simulation scenario used to configure the SimBPD Model.
     */
    public SimulationScenarioProcessConfigurer(BPDSimulationScenario scenario)
    {
        this.scenario=scenario;
    }

    /**
     * Does nothing but cache off the factory (for use should we need to create a sub process model later) and the simulation.
     * @param factory Factory being used to build the sim model.
     */
    public void configureProcess(BPDSimulationFactory factory,
                                 SimBPDProcess simProcess,
                                 BPDBusinessProcessDiagram diagram)
    {
        this.factory=factory;
        // Read from the process rather than passed in, so the process has to belong to its
        // simulation before this call.
        simulation=simProcess.getSimulation();
    }

    /**
     * Does nothing.
     */
    public void configureFlowObject(SimBPDFlowObject simFlowObject,
                                    BPDFlowObjectImpl flowObject)
    {
    }

    /**
     * Configures SimBPDFlow using the simulation scenario's flow configuration.
     * @see com.alvilin.bpd.model.impl.BPDSimulationScenarioFlowConfigImpl
     */
    public void configureFlow(SimBPDFlow simFlow,
                              BPDFlowImpl flow)
    {
        // Each model element keeps separate settings per scenario; this picks the settings for
        // this configurer's scenario.
        BPDSimulationScenarioFlowConfigImpl config =
            flow.getSimulationScenarioConfig(scenario);

        simFlow.setPercentage(config.getPercentage());

        // The default-flow flag comes from the connection model, not the scenario config. The cast
        // requires that connection to be a BPDSequenceFlow; any other type raises
        // ClassCastException.
        simFlow.setIsDefault(((BPDSequenceFlow)flow.getConnectionModel()).isDefault());
    }

    /**
     * Configures the SimBPD activity with the execution time distribution stored in the simulation scenario.
     * @see com.alvilin.bpd.component.flowcomponent.activity.model.BPDSimulationScenarioActivityConfigImpl
     */
    public void configureNullActivity(Activity simActivity,
                                      BPDActivityImpl activity,
                                      boolean inSystemLane) throws BPDSimulationConfigurationException
    {
        BPDSimulationScenarioActivityConfigImpl config =
            activity.getSimulationScenarioConfig(
                scenario);


        simActivity.setExecTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));
        // An activity in a system lane runs without occupying a worker: inSystemLane true gives
        // consumesWorkerTime false. Metric settings come from the activity model, not the
        // scenario.
        simActivity.setConsumesWorkerTime(!inSystemLane);
        simActivity.setMetricSettings(activity.getMetricSettings());
    }

    /**
     * Configures the SimBPD script activity with the execution time distribution stored in the simulation scenario.
     * @see com.alvilin.bpd.component.flowcomponent.activity.model.BPDSimulationScenarioActivityConfigImpl
     */
    public void configureScriptActivity(Activity simScriptActivity,
                                        BPDActivityImpl activity,
                                        BPDScriptActivityImpl scriptActivity,
                                        boolean inSystemLane)
    {
        BPDSimulationScenarioActivityConfigImpl config =
            activity.getSimulationScenarioConfig(
                scenario);

        simScriptActivity.setExecTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));

        // Script activities never consume worker time
        simScriptActivity.setConsumesWorkerTime(false);

        simScriptActivity.setMetricSettings(activity.getMetricSettings());

    }

    /**
     * Configures the simulation of the sub-process attached to this activityModel with the sim scenario of that subprocess
     *
     * @throws com.alvilin.simulation.bpd.factory.BPDSimulationConfigurationException
     *          if the selected sub-process scenario or the sub process cannot be found, or if a reference is broken
     * @see com.alvilin.simulation.bpd.SimBPDProcess
     * @see com.alvilin.simulation.bpd.factory.BPDSimulationFactory
     */
    public void configureSubProcessActivity(SubProcessActivity simSubProcessActivity,
                                            BPDActivityImpl activity,
                                            BPDSubBpdActivityImpl subBpdActivity,
                                            boolean         inSystemLane) throws BPDSimulationConfigurationException
    {
        BPDSimulationScenarioActivityConfigImpl config =
            activity.getSimulationScenarioConfig(
                scenario);

        simSubProcessActivity.setExecTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));
        // Must be set before the check below, because that check reads the flag back from the
        // simulation object rather than from config.
        simSubProcessActivity.setSubProcessSimulated(config.getSimulateSubProcess());
        simSubProcessActivity.setConsumesWorkerTime(!inSystemLane);
        simSubProcessActivity.setMetricSettings(activity.getMetricSettings());


        if(simSubProcessActivity.getSubProcessSimulated())
        {
            // The called process reference comes from the activity's implementation object, which
            // the cast requires to be a BPDSubBpdActivityImpl.
            Reference<POType.BPD> bpdRef =
                    ((BPDSubBpdActivityImpl) activity.getImplementation()).getAttachedProcessId();

            try
            {


                VersioningContext rootContext;
                Reference<POType.BPD> referenceFromRoot;
                // The stored reference is relative to the parent process. Prepending the parent's
                // dependency path from the root turns it into a path from the root, so it resolves
                // within the root's versioning context: a parent reached through path P yields P
                // followed by the called BPD reference.
                rootContext = simSubProcessActivity.getFlowObject().getBPDProcess()
                        .getRootVersioningContext();
                DependencyPath pathToParent = simSubProcessActivity.getFlowObject().getBPDProcess().getReferenceFromRoot().getDependencyPath();
                referenceFromRoot = com.alvilin.client.persistence.common.Reference.prepend(pathToParent, bpdRef);

                // Uses the factory and simulation cached by configureProcess; both are still null
                // if that call was skipped.
                BPDBusinessProcessDiagram subDiagram = factory.getDiagram(simulation, rootContext, referenceFromRoot);
                // The scenario to use inside the sub-process is chosen by id in this activity's
                // own scenario config, so two activities calling the same process can select
                // different scenarios.
                BPDSimulationScenario subScenario = subDiagram.getSimulationScenario(config.
                        getSubProcessScenarioId());

                // A missing scenario aborts configuration, with a message naming the sub-process,
                // the calling activity and the calling process.
                if (subScenario == null)
                {
                    throw new BPDSimulationConfigurationException(
                        "Cannot find selected simulation scenario for sub-process " +
                        subDiagram.getName() + " called from activity " +
                        activity.getFlowObject().getName() + " in process " +
                        activity.getDiagram().getName());
                }

                // A fresh configurer built on the sub-process scenario makes the sub-process use
                // its own settings rather than the parent's scenario.
                SimBPDProcess subProcess = factory.getSubProcess(simulation, subDiagram, rootContext, referenceFromRoot,
                                                                 new SimulationScenarioProcessConfigurer(subScenario));

                if (subProcess == null)
                {
                    throw new BPDSimulationConfigurationException(
                        "cannot locate sub process attached to activity " +
                        activity.getFlowObject().getName() + " in process " +
                        activity.getDiagram().getName());
                }

                // Reached only after both null checks pass.
                simSubProcessActivity.setSubProcess(subProcess);


            }
            catch (BrokenReferenceException e)
            {
                // A BrokenReferenceException from the lookups above is rethrown as a configuration
                // error, with the original exception as its cause.
                throw(new BPDSimulationConfigurationException(e));
            }

        }
    }

    /**
     * Configures SimBPDActivity with the execution time and option to consume worker time from that stored in the simulation scenario.
     * @see com.alvilin.bpd.component.flowcomponent.activity.model.BPDSimulationScenarioActivityConfigImpl
     * @see com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl
     */
    public void configureTaskActivity(Activity simTaskActivity,
                                      BPDActivityImpl activity,
                                      BPDTaskActivityImpl taskActivity,
                                      boolean inSystemLane) throws BPDSimulationConfigurationException
    {
        BPDSimulationScenarioActivityConfigImpl config =
            activity.getSimulationScenarioConfig(
                scenario);

        simTaskActivity.setExecTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));

        simTaskActivity.setConsumesWorkerTime(!inSystemLane);

        simTaskActivity.setMetricSettings(activity.getMetricSettings());
    }

    /**
     * Configures the stored firing time distribution and if it is activated per the simulation scenario.
     * @see com.alvilin.bpd.component.flowcomponent.event.model.BPDSimulationScenarioEventConfigImpl#getIncludeInSimulation()
     */
    public void configureStartEvent(StartEvent simStartEvent,
                                    BPDEventImpl startEvent,
                                    BPDEventActionImpl eventAction)
    {
        BPDSimulationScenarioEventConfigImpl config =
            startEvent.getSimulationScenarioConfig(scenario);

        // Start events take their firing-time distribution from the same execution-time list that
        // activities use.
        simStartEvent.setFiringTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));

        // A start event excluded from the scenario still gets a simulation object, but it is
        // marked inactive.
        simStartEvent.setActive(config.getIncludeInSimulation());

    }

    /**
     * @see #configureStartEvent(com.alvilin.simulation.bpd.worker.StartEvent, com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl, com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl)
     */
    public void configureIntermediateEvent(IntermediateEvent simIntermediateEvent,
                                           BPDEventImpl intermediateEvent,
                                           BPDEventActionImpl eventAction)
    {
        BPDSimulationScenarioEventConfigImpl config =
            intermediateEvent.getSimulationScenarioConfig(scenario);

        simIntermediateEvent.setFiringTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));

        // Intermediate events record the inclusion flag through setSimulate, not through setActive
        // as start events do.
        simIntermediateEvent.setSimulate(config.getIncludeInSimulation());
    }

    /**
     * Does nothing.
     */
    public void configureEndEvent(EndEvent simEndEvent,
                                  BPDEventImpl endEvent,
                                  BPDEventActionImpl eventAction)
    {

    }

    /**
     * Configures stored data for execution time distributions. Activity is non repeatable if doCloseTask is true.
     * Also set real simulation and trigger on task activity completion (as opposed to timer).
     * @see com.alvilin.bpd.component.flowcomponent.event.model.BPDSimulationScenarioEventConfigImpl
     * @see com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl
     */
    public void configureAttachedEvent(AttachedEvent simAttachedEvent,
                                       BPDEventImpl attachedEvent,
                                       BPDEventActionImpl eventAction)
    {
        BPDSimulationScenarioEventConfigImpl config =
            attachedEvent.getSimulationScenarioConfig(scenario);

        simAttachedEvent.setFiringTimeDistribution(getDistribution(config.getExecTimeDistributionsWithDefault()));

        simAttachedEvent.setSimulate(config.getIncludeInSimulation());

        // Must be set before the next line, which reads this flag back from the simulation object.
        simAttachedEvent.setCloseActivityOnFire(attachedEvent.getDoCloseTask());

        // An event that closes its activity can never repeat: doCloseTask true with repeatable
        // true gives false, and only doCloseTask false with repeatable true gives true.
        simAttachedEvent.setRepeatable(!simAttachedEvent.getCloseActivityOnFire() && attachedEvent.getRepeatable());

        simAttachedEvent.setRealSimulation(config.getRealSimulationWhenAttached());

        // The flag is inverted: when the scenario does not simulate by firing time, the event
        // flows on activity completion instead, using the percentage set on the next line.
        simAttachedEvent.setFlowOnActivityComplete(!config.getSimulateUsingFiringTimeWhenAttached());

        simAttachedEvent.setFlowOnActivityCompletePercentage(config.getPercentageFiredWhenAttached());
    }

    /**
     * Does nothing.
     */
    public void configureSplit(Split simSplit,
                               BPDGatewayImpl gateway)
    {

    }

    /**
     * Does nothing.
     */
    public void configureJoin(Join simJoin,
                              BPDGatewayImpl gateway)
    {

    }

    /**
     * Gets the distribution in a BPDDataDistributionList
     */
    protected Distribution getDistribution(BPDDataDistributionList list)
    {
        // Returns the distribution of the list's selected entry; no fallback is applied here if
        // nothing is selected.
        return list.getSelectedDataDistribution().getDistribution();
    }
}
