/*
 * Turns a stored simulation scenario into a configured cross-process BPD simulation and fills its
 * worker pools. configureCrossProcessSimulation walks each diagram/profile pair the scenario
 * context enumerates, loads the diagram, and builds a top-level process whose process configurer
 * wraps the diagram's simulation profile of that name. It then sets the start time and either an
 * end time or a per-process instance cap. configureTaskWorkerPool turns the user model's users for
 * a participant into workers with a cost and a scaled efficiency. Metric and SLA overrides are
 * empty maps here, and subclasses may override them to return others.
 */
package com.alvilin.simulation.bpd.factory;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.collections.primitive.LongHashSet;
import com.gartaro.langutil.collections.primitive.LongIterator;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDSimulationScenario;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.Metric;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.VersionedPOWrapper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.metric.MetricRuntime;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.optimizer.scenario.util.SimScenarioUserModel;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.BPDSimulation;
import com.alvilin.simulation.bpd.BPDTaskWorker;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDProcess;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public abstract class SimulationScenarioSimulationConfigurer implements BPDSimulationConfigurer {

    /**
     * Kept so each call to configureCrossProcessSimulation can ask it for the diagram/profile
     * pairs, while scenario and user model are read from it once in the constructor.
     */
    private final SimulationScenarioContext scenarioContext;
    private SimulationScenario scenario;
    private SimScenarioUserModel userModel;
    private BPDSimulationFactory factory;
    private Map<VersioningContext, Map<Reference<POType.Metric>,Metric>> allMetrics;
    private Map<VersioningContext, MetricRuntime.SLAMetricMapping> slaMetricMappings;    


    public SimulationScenarioSimulationConfigurer(SimulationScenarioContext scenarioContext) {
        this(scenarioContext, null);
    }


    /**
     * The service locator argument is accepted but not stored; only the scenario context is read.
     */
    public SimulationScenarioSimulationConfigurer(SimulationScenarioContext scenarioContext, ServiceLocator procServerServiceLocator) {
        this.scenarioContext = scenarioContext;
        this.userModel = scenarioContext.getSimScenarioUserModel();
        this.scenario = scenarioContext.getScenario();
    }

    /**
     * Returns one top-level process per diagram/profile pair, in the map's iteration order; throws
     * when no stop condition can be set.
     */
    public Collection configureCrossProcessSimulation(BPDSimulationFactory factory, Simulation simulation)
            throws BPDSimulationConfigurationException {
        // Stored so getFactory returns this factory afterwards; it stays null until this method
        // has run.
        this.factory = factory;
        ((BPDSimulation)simulation).setMetricOverrides(getMetricOverrides());
        ((BPDSimulation)simulation).setSLAOverrides(getSLAOverrides());
        // A scenario without a start time starts at the moment of configuration, and the end time
        // below is measured from the same value.
        Date startTime = scenario.getStartTime();
        if (startTime == null) {
            startTime = new Date();
        }
        simulation.setStartTime(startTime.getTime());
        // Makes sure only the first process whose BPD id matches the limiting process gets the
        // instance cap, even if that BPD appears under several contexts.
        boolean limited = false;

        Collection<SimBPDProcess> processes = CollectionsFactory.newArrayList();

        Map<Pair<VersioningContext,Reference<POType.BPD>>,String> diagramsAndProfiles = scenarioContext.enumerateDiagramsAndProfiles();
        
        // The error is raised only when nothing was found and both the process app filters and the
        // process filters are non-empty; an empty result with an empty filter list just gives no
        // processes.
        if (diagramsAndProfiles.isEmpty() && !scenario.getProcessAppFilters().isEmpty() && !scenario.getProcessFilters().isEmpty())
            throw new BPDSimulationConfigurationException("No listed BPDs were found in any listed Process Apps/Snapshots");
        
        for (Iterator<Map.Entry<Pair<VersioningContext,Reference<POType.BPD>>,String>> fwIt = diagramsAndProfiles.entrySet().iterator(); fwIt.hasNext();) {
            Map.Entry<Pair<VersioningContext,Reference<POType.BPD>>,String> entry = fwIt.next();
            final Pair<VersioningContext,Reference<POType.BPD>> pair = entry.getKey();
            final VersioningContext rootContext = pair.getFirst();
            final Reference<POType.BPD> referenceFromRoot = pair.getSecond();
            final String profile = entry.getValue();

            BPDBusinessProcessDiagram diagram = factory.getDiagram(simulation, rootContext, referenceFromRoot);

            // getProcessConfigurer throws if the diagram has no simulation profile with this name,
            // which stops the whole configuration.
            SimBPDProcess simProcess = factory.getTopLevelProcess(simulation, diagram, rootContext, referenceFromRoot, getProcessConfigurer(diagram, profile));

            // The capped process also stops the simulation once all of its instances have
            // completed, so the instance count acts as the run's end condition.
            if (scenario.isLimitProcessInstances() && Reference.getTargetId(referenceFromRoot).equals(scenario.getLimitByProcess()) && !limited) {
                simProcess.setMaxInstances(scenario.getMaxInstances());
                simProcess.setStopSimulationWhenAllInstancesComplete(true);
                limited = true;
            }

            processes.add(simProcess);
        }

        // A running time limit takes precedence: when it is set, an instance limit that matched no
        // process is not reported.
        if (scenario.isLimitRunningTime()) {
            // Running time is in seconds; for example 3600 gives an end time 3,600,000 ms after
            // the start time.
            simulation.setEndTime(startTime.getTime() + scenario.getRunningTime() * 1000l);
        } else if (scenario.isLimitProcessInstances()) {
            // Instance limiting was requested but no enumerated BPD had the limiting id, so the
            // run would have no end condition.
            if (!limited) {
                throw new BPDSimulationConfigurationException("Simulation is limited by process instance count of BPD with id " + scenario.getLimitByProcess() + " but the chosen process was not found");
            }
        } else {
            throw new BPDSimulationConfigurationException("Neither running time or process instance count limit is specified");
        }

        return processes;
    }


    /**
     * Adds one worker per user mapped to the participant; a null user set leaves the pool with
     * only the participant definition.
     */
    public void configureTaskWorkerPool(BPDSimulationInstanceFactory factory, BPDTaskWorkerPool workerPool, ID<POType.Participant> participantId)
            throws BPDSimulationConfigurationException, AlraNoException {

        String definition = userModel.getParticipantDefinition(participantId);
        workerPool.setParticipantDefinition(definition);

        LongHashSet userIds = userModel.getUserIdsForParticipant(participantId);
        if (userIds != null) {
            for (LongIterator it = userIds.iterator(); it.hasNext();) {
                long userId = it.next();
                // Each id in the participant's set is expected to have an entry in the user map.
                SimScenarioUserModel.User user = userModel.getUserIdToUser().get(userId);
                BPDTaskWorker worker = factory.createTaskWorker();
                worker.setWorkerId(ID.get(POType.ProviderUser, new BigDecimal(user.getUserId())));
                worker.setUsername(user.getUsername());
                worker.setCost(user.getCostPerHour());
                // Efficiency and availability are multiplied and turned into a percentage,
                // truncated to int; for example 0.8 and 0.5 give 40, so the worker is credited 40
                // ms of task work per 1000 ms spent on it.
                worker.setEfficiency((int)(user.getEfficiency() * user.getAvailability() * 100));
                workerPool.addWorker(worker);
            }
        }
    }

    

    public SimScenarioUserModel getUserModel() {
        return userModel;
    }

    public BPDSimulationFactory getFactory() {
        return factory;
    }

    public SimulationScenario getScenario() {
        return scenario;
    }

    /**
     * Searches the diagram's simulation scenarios in order and returns the first whose name equals
     * the given one; a missing name is an error, not a null.
     */
    protected BPDSimulationScenario getNamedScenario(BPDBusinessProcessDiagram diagram, String name)
            throws BPDSimulationConfigurationException {
        for (Iterator it = diagram.getSimulationScenarios().iterator(); it.hasNext();) {
            BPDSimulationScenario scenario = (BPDSimulationScenario) it.next();
            if (name.equals(scenario.getName())) {
                return scenario;
            }
        }
        throw new BPDSimulationConfigurationException("Can't find sim profile " + name + " in BPD " + diagram.getName());
    }

    protected SimulationScenarioProcessConfigurer getProcessConfigurer(BPDBusinessProcessDiagram diagram,
            String profile) throws BPDSimulationConfigurationException {
        return new SimulationScenarioProcessConfigurer(getNamedScenario(diagram, profile));
    }

    /**
     * Applied to the simulation before any process is built, so overrides are in place before
     * metrics are loaded.
     */
    protected Map<ID<POType.Metric>, Metric> getMetricOverrides() throws BPDSimulationConfigurationException {
        return Collections.EMPTY_MAP;
    }

    protected Map<ID<POType.SLA>, VersionedPOWrapper<POType.SLA, SLA>> getSLAOverrides()
            throws BPDSimulationConfigurationException {
        return Collections.EMPTY_MAP;
    }


}
