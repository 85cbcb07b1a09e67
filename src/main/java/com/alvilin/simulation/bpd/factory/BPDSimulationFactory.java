/*
 * Builds a runnable simulation from business process diagrams and starts it. get hands this
 * factory to the configurer, which builds processes through getTopLevelProcess or getSubProcess.
 * Both call getProcess, which creates a SimBPDProcess and walks the diagram twice with
 * visitDiagram: first with SetupVisitor to create flow objects, workers and flows, then with
 * ConfigureVisitor to pass each created worker to the process configurer. Built processes are
 * cached by resolved diagram ID in two maps, and task worker pools are cached by participant ID
 * and shared across processes. The configurer field is assigned in get, so getTaskWorkerPool
 * depends on get having run first.
 */
package com.alvilin.simulation.bpd.factory;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.scriptactivity.BPDScriptActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDGatewayImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.analysis.datasets.TimelineContentSink;
import com.alvilin.server.tracking.EuidUtils;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.BPDTaskWorkerPool;
import com.alvilin.simulation.bpd.SimBPDFlow;
import com.alvilin.simulation.bpd.SimBPDFlowObject;
import com.alvilin.simulation.bpd.SimBPDFlowObjectWorker;
import com.alvilin.simulation.bpd.SimBPDProcess;
import com.alvilin.simulation.bpd.worker.Activity;
import com.alvilin.simulation.bpd.worker.AttachedEvent;
import com.alvilin.simulation.bpd.worker.EndEvent;
import com.alvilin.simulation.bpd.worker.IntermediateEvent;
import com.alvilin.simulation.bpd.worker.Join;
import com.alvilin.simulation.bpd.worker.Split;
import com.alvilin.simulation.bpd.worker.StartEvent;
import com.alvilin.simulation.bpd.worker.SubProcessActivity;
import com.alvilin.simulation.impl.SimulationImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Methods to create a Simulation and to configure how it will run.
 */

public class BPDSimulationFactory {

    /**
     * A wrapper for BPDSimulationConfigurer.configureTaskWorkerPool().
     */
    public BPDTaskWorkerPool getTaskWorkerPool(Simulation simulation, ID<POType.Participant> participantId) throws BPDSimulationConfigurationException {
        // Pools are cached per participant, so activities in every lane attached to the same
        // participant, in any process built by this factory, share one pool instance.
        BPDTaskWorkerPool taskWorkerPool = taskWorkerPools.get(participantId);
        if (taskWorkerPool == null) {
            try {
                // The pool is created, given the simulation and configured before it is cached. If
                // configuration throws AlraNoException, nothing is stored, so a later call for the
                // same participant starts over. The exception is rethrown as
                // BPDSimulationConfigurationException.
                taskWorkerPool = factory.createTaskWorkerPool();
                taskWorkerPool.setSimulation(simulation);
                // Uses the configurer stored by get, so this method relies on get having assigned
                // it before any activity is set up.
                configurer.configureTaskWorkerPool(factory, taskWorkerPool, participantId);
                taskWorkerPools.put(participantId, taskWorkerPool);
            } catch (AlraNoException e) {
                throw new BPDSimulationConfigurationException(e);
            }
        }
        return taskWorkerPool;
    }

    /**
     * Applies the configuration to the simulation elements once they have been set up.
     */
    private class ConfigureVisitor implements Visitor {
        /**
         * Process whose element map, filled during the setup pass, is used to find the simulated
         * counterpart of each diagram object by its BPMN id.
         */
        private SimBPDProcess process;

        ConfigureVisitor(SimBPDProcess process) {
            this.process = process;
        }

        /**
         * Lanes get no configuration, so this is deliberately empty.
         */
        public void visitLane(BPDSimulationProcessConfigurer processConfigurer, BPDLaneImpl lane) throws BPDSimulationConfigurationException {
        }

        /**
         * visitDiagram calls this for every flow object before the type-specific visit, so generic
         * flow object settings are applied before worker-specific ones.
         */
        public void visitFlowObject(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            processConfigurer.configureFlowObject(simFlowObject, flowObject);
        }

        public void visitActivity(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDActivityImpl activity) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            // The lane is cast to BPDLaneImpl to read its system-lane flag, which is passed to
            // every activity configuration call below.
            boolean inSystemLane = ((BPDLaneImpl) flowObject.getLane()).getSystemLane();
            Activity simTaskActivity = (Activity) simFlowObject.getWorker();
            // The order of tests matters. The worker class is checked first, so a
            // SubProcessActivity always takes the sub-process path. Script implementations come
            // next, then workers flagged as null activities by setupActivity (implementation type
            // 0). Anything else is treated as a task, and its implementation is cast to
            // BPDTaskActivityImpl. A sub-process is configured here a second time, now with the
            // lane's real system-lane flag; setupActivity already configured it with false.
            if (simTaskActivity instanceof SubProcessActivity) {
                processConfigurer.configureSubProcessActivity((SubProcessActivity)simTaskActivity, activity, (BPDSubBpdActivityImpl) activity.getImplementation(), inSystemLane);
            } else if(activity.getImplementation() instanceof BPDScriptActivityImpl){
            	processConfigurer.configureScriptActivity(simTaskActivity, activity, (BPDScriptActivityImpl) activity.getImplementation(), inSystemLane);
            }else if (simTaskActivity.isNullActivity()) {
                processConfigurer.configureNullActivity(simTaskActivity, activity, inSystemLane);
            } else {
                processConfigurer.configureTaskActivity(simTaskActivity, activity, (BPDTaskActivityImpl) activity.getImplementation(), inSystemLane);
            }
        }

        public void visitAttachedEvent(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDFlowObjectImpl attached, BPDEventImpl event) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            Activity simActivity = (Activity) simFlowObject.getWorker();
            // Only the first event action is used; with no actions, null is passed as the action.
            BPDEventActionImpl action = null;
            if (event.getEventActions().size() > 0) {
                action = (BPDEventActionImpl) event.getEventActions().get(0);
            }
            AttachedEvent simAttachedEvent = null;
            // Linear search of the host activity's attached event workers created by
            // setupAttachedEvent, matched by the BPMN id of the attached flow object. If none
            // matches, simAttachedEvent stays null and null is what gets passed on.
            Iterator it = simActivity.getAttachedEvents().iterator();
            while (it.hasNext()) {
                AttachedEvent thisEvent = (AttachedEvent) it.next();
                if (thisEvent.getBpmnId().equals(attached.getBpmnId())) {
                    simAttachedEvent = thisEvent;
                    break;
                }
            }
            processConfigurer.configureAttachedEvent(simAttachedEvent, event, action);
        }

        /**
         * Gateway workers are configured only through visitSplit or visitJoin, whichever
         * visitDiagram picks, so this stays empty.
         */
        public void visitGateway(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException {
        }

        public void visitSplit(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            Split simSplit = (Split) simFlowObject.getWorker();
            processConfigurer.configureSplit(simSplit, gateway);
        }

        public void visitJoin(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            Join simJoin = (Join) simFlowObject.getWorker();
            processConfigurer.configureJoin(simJoin, gateway);
        }

        public void visitEvent(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDEventImpl event) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            SimBPDFlowObjectWorker worker = simFlowObject.getWorker();
            BPDEventActionImpl eventAction = null;
            if (event.getEventActions().size() > 0) {
                eventAction = (BPDEventActionImpl) event.getEventActions().get(0);
            }
            // The casts rely on setupEvent having created a StartEvent worker for type 1, an
            // EndEvent for type 2 and an IntermediateEvent for type 3. Any other type reaches the
            // assertion with a false condition.
            switch (event.getEventType()) {
                case 1:
                    processConfigurer.configureStartEvent((StartEvent) worker, event, eventAction);
                    break;
                case 2:
                    processConfigurer.configureEndEvent((EndEvent) worker, event, eventAction);
                    break;
                case 3:
                    processConfigurer.configureIntermediateEvent((IntermediateEvent) worker, event, eventAction);
                    break;
                default:
                    SimulationImpl.assertion(false, "Unrecognized event type " + event.getEventType().intValue());
            }
        }

        /**
         * setupFlow registers a flow only when both of its ends were found, so the lookup can
         * return null here, and such flows are skipped without configuration.
         */
        public void visitFlow(BPDSimulationProcessConfigurer processConfigurer, BPDFlowImpl flow) throws BPDSimulationConfigurationException {
            SimBPDFlow simFlow = (SimBPDFlow) process.getElement(flow.getBpmnId());
            if (simFlow != null) {
                processConfigurer.configureFlow(simFlow, flow);
            }
        }
    }

    /**
     * Visit objects in the diagram so we can set up the simulation.
     */
    private class SetupVisitor implements Visitor {
        /**
         * Process that receives the new flow objects, workers and flows; the type-specific visits
         * look up elements that visitFlowObject registered moments earlier.
         */
        private SimBPDProcess process;

        SetupVisitor(SimBPDProcess process) {
            this.process = process;
        }

        public void visitLane(BPDSimulationProcessConfigurer processConfigurer, BPDLaneImpl lane) throws BPDSimulationConfigurationException {
            // Delegates to setupLane, which currently does nothing.
            setupLane(process, lane);
        }

        public void visitFlowObject(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject) throws BPDSimulationConfigurationException {
            // Must run before the type-specific visit of the same object, because those visits
            // fetch the simulated flow object from the process by BPMN id.
            setupFlowObject(process, flowObject);
        }

        public void visitActivity(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDActivityImpl activity) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            BPDTaskWorkerPool taskWorkerPool = null;
            // The task worker pool comes from the participant attached to the lane. With no
            // participant, taskWorkerPool stays null and setupActivity assigns null to the
            // activity.
            Reference<POType.Participant> participantRef = ((BPDLaneImpl) flowObject.getLane()).getAttachedParticipant();
            if (participantRef != null) {
                try {
                    // Resolving the participant reference can throw BrokenReferenceException,
                    // which is rethrown as a configuration exception.
                    taskWorkerPool = getTaskWorkerPool(process.getSimulation(), Reference.getTargetId(participantRef));
                } catch (BrokenReferenceException e) {
                    throw new BPDSimulationConfigurationException(e);
                }
            }
            setupActivity(processConfigurer, simFlowObject, taskWorkerPool, activity);
        }

        public void visitAttachedEvent(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDFlowObjectImpl attached, BPDEventImpl event) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            Activity simActivity = (Activity) simFlowObject.getWorker();
            // The host activity's worker already exists, because visitDiagram visits an activity
            // before the events attached to it.
            setupAttachedEvent(simFlowObject, simActivity, event);
        }

        public void visitGateway(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            // setupGateway is a no-op; the actual worker is created by the visitSplit or visitJoin
            // call that follows.
            setupGateway(simFlowObject, gateway);
        }

        public void visitSplit(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            setupSplit(simFlowObject, gateway);
        }

        public void visitJoin(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            setupJoin(simFlowObject, gateway);
        }

        public void visitEvent(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDEventImpl event) throws BPDSimulationConfigurationException {
            SimBPDFlowObject simFlowObject = (SimBPDFlowObject) process.getElement(flowObject.getBpmnId());
            setupEvent(simFlowObject, event);
        }

        public void visitFlow(BPDSimulationProcessConfigurer processConfigurer, BPDFlowImpl flow) throws BPDSimulationConfigurationException {
            // Flows are visited only after every lane's flow objects, so both ends of each flow
            // normally exist by the time setupFlow looks them up.
            setupFlow(process, flow);
        }
    }

    /**
     * Interface to traverse the BPD model.
     */
    private interface Visitor {
        /**
         * visitDiagram drives these callbacks in a fixed order: for each lane, visitLane, then for
         * each flow object in that lane visitFlowObject followed by one type-specific call
         * (activity plus its attached events, gateway plus split or join, or event). visitFlow
         * comes after all lanes. Each callback receives the process configurer given to
         * visitDiagram.
         */
        void visitLane(BPDSimulationProcessConfigurer processConfigurer, BPDLaneImpl lane) throws BPDSimulationConfigurationException;

        void visitFlowObject(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject) throws BPDSimulationConfigurationException;

        void visitActivity(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDActivityImpl activity) throws BPDSimulationConfigurationException;

        void visitAttachedEvent(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDFlowObjectImpl attached, BPDEventImpl event) throws BPDSimulationConfigurationException;

        void visitGateway(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException;

        void visitSplit(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException;

        void visitJoin(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDGatewayImpl gateway) throws BPDSimulationConfigurationException;

        void visitEvent(BPDSimulationProcessConfigurer processConfigurer, BPDFlowObjectImpl flowObject, BPDEventImpl event) throws BPDSimulationConfigurationException;

        void visitFlow(BPDSimulationProcessConfigurer processConfigurer, BPDFlowImpl flow) throws BPDSimulationConfigurationException;
    }

    /**
     * Logs a debug line for each added BPD and flow object, and a warning for each flow that
     * cannot be connected.
     */
    private static final Logger logger = Logger.getLogger(BPDSimulationFactory.class);

    /**
     * Creates every simulation object: the simulation, processes, flow objects, flows, workers and
     * task worker pools.
     */
    private BPDSimulationInstanceFactory factory;
    /**
     * Passed to createSimulation in get; the two-argument constructor lets a caller supply its own
     * Random, for example a seeded one.
     */
    private Random random;
    /**
     * Filled lazily by getTaskWorkerPool; get starts every pool in it after all processes have
     * been started.
     */
    private Map<ID<POType.Participant>, BPDTaskWorkerPool> taskWorkerPools = CollectionsFactory.newHashMap();

    /**
     * Top-level and sub-process caches are separate, so a diagram used both as a top-level process
     * and as a sub-process gets two distinct SimBPDProcess objects.
     */
    private Map<ResolvedID<POType.BPD>, SimBPDProcess> rootProcesses = CollectionsFactory.newHashMap(); // top-level processes
    private Map<ResolvedID<POType.BPD>, SimBPDProcess> subProcesses = CollectionsFactory.newHashMap(); // sub-diagrams

    /**
     * Assigned at the start of get and read by getTaskWorkerPool while the configurer builds
     * processes.
     */
    private BPDSimulationConfigurer configurer;

    public BPDSimulationFactory(BPDSimulationInstanceFactory factory) {
        // Without a supplied Random, a new unseeded one is used.
        this(factory, new Random());
    }

    public BPDSimulationFactory(BPDSimulationInstanceFactory factory, Random random) {
        this.factory = factory;
        this.random = random;
    }

    /**
     * Creates a simulation, lets the configurer add its processes, and starts them.
     */
    public Simulation get(TimelineContentSink sink, BPDSimulationConfigurer configurer) throws BPDSimulationConfigurationException {
        // Order in get: create the simulation, store the configurer, let it build processes, start
        // those processes, then start the pools that were created while building them.
        Simulation simulation = factory.createSimulation(random, sink);
        this.configurer = configurer;
        // The configurer receives this factory, so it can call back getTopLevelProcess,
        // getSubProcess, getDiagram and getTaskWorkerPool. Each element of the returned collection
        // is cast to SimBPDProcess.
        Collection processes = configurer.configureCrossProcessSimulation(this, simulation);
        Iterator it = processes.iterator();
        while (it.hasNext()) {
            SimBPDProcess process = (SimBPDProcess) it.next();
            startProcess(process);
        }
        // start the tasks workers
        for (BPDTaskWorkerPool pool: taskWorkerPools.values()) {
            // Pools are started only after all returned processes have scheduled their start
            // events.
            pool.start();
        }
        return simulation;
    }

    /**
     * Starts up a top level process when the simulation starts.  Initial events for that process are activated.
     */
    protected void startProcess(SimBPDProcess process) {
        // Processes that report themselves as not startable schedule nothing here.
        if (process.isStartable()) {
            // activate all active starts
            Iterator it = process.getStartEvents().iterator();
            // Every active start event is scheduled. Example: with two active start events, both
            // are scheduled. With none active, the second loop schedules only the first start
            // event whose type is 1000 and returns; if there is no such event, nothing is
            // scheduled.
            boolean found = false;
            while (it.hasNext()) {
                StartEvent startEvent = (StartEvent) it.next();
                if (startEvent.getActive()) {
                    found = true;
                    startEvent.schedule();
                }
            }
            // otherwise schedule the first start event of type 1000
            if (!found) {
                it = process.getStartEvents().iterator();
                while (it.hasNext()) {
                    StartEvent startEvent = (StartEvent) it.next();
                    if (startEvent.getType() == 1000) {
                        startEvent.schedule();
                        return;
                    }
                }
            }
        }
    }

    public SimBPDProcess getTopLevelProcess(Simulation simulation, BPDBusinessProcessDiagram diagram, VersioningContext rootContext, Reference<POType.BPD> referenceFromRoot, BPDSimulationProcessConfigurer processConfigurer) throws BPDSimulationConfigurationException {
        // Builds or reuses a process in the top-level cache.
        return getProcess(rootProcesses, simulation, diagram, rootContext, referenceFromRoot, processConfigurer);
    }

    public SimBPDProcess getSubProcess(Simulation simulation, BPDBusinessProcessDiagram diagram, VersioningContext rootContext, Reference<POType.BPD> referenceFromRoot, BPDSimulationProcessConfigurer processConfigurer) throws BPDSimulationConfigurationException {
        // Same as getTopLevelProcess but uses the separate sub-process cache.
        return getProcess(subProcesses, simulation, diagram, rootContext, referenceFromRoot, processConfigurer);
    }

    /**
     * Get or create the simulation representation of a diagram.  The process is built and returned.
     * @param processes map of processes for this category (top level vs sub-process)
     * @param diagram diagram model
     * @param rootContext versioning context for the model
     * @param referenceFromRoot reference to the diagram in the root versioning context
     */
    protected SimBPDProcess getProcess(Map<ResolvedID<POType.BPD>, SimBPDProcess> processes, Simulation simulation, BPDBusinessProcessDiagram diagram, VersioningContext rootContext, Reference<POType.BPD> referenceFromRoot, BPDSimulationProcessConfigurer processConfigurer) throws BPDSimulationConfigurationException {
        // The reference is resolved against the root context to form the cache key. On a hit, the
        // cached process is returned as is, and the diagram and process configurer arguments are
        // not used.
        ResolvedID<POType.BPD> rid = Reference.resolve(rootContext, referenceFromRoot);
        SimBPDProcess process = processes.get(rid);
        if (process == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("adding BPD " + diagram.getName() + " to simulation");
            }
            // Process properties are copied from the diagram before configureProcess runs, so the
            // configurer sees a named, identified process with both versioning contexts set.
            process = factory.createBPDProcess();
            process.setSimulation(simulation);
            process.setName(diagram.getName());
            process.setId(diagram.getId());
            process.setRootVersioningContext(rootContext);
            process.setReferenceFromRoot(referenceFromRoot);
            process.setVersioningContext(diagram.getVersioningContext());
            process.setProcessGuid(((BPDBusinessProcessDiagramImpl)diagram).getGuid());
            process.setDiagramId(diagram.getBpmnId());
            processConfigurer.configureProcess(this, process, diagram);
            // Two full passes are needed. The setup pass creates every flow object, worker and
            // flow, and the configure pass then finds them by BPMN id. By the time any configure
            // call runs, all flows are already wired to their source and target objects.
            visitDiagram(processConfigurer, diagram, new SetupVisitor(process));
            visitDiagram(processConfigurer, diagram,new ConfigureVisitor(process));
            // The process is cached only after both passes finish, so the cache holds only fully
            // built processes.
            processes.put(rid, process);
        }
        return process;
    }

    protected void visitDiagram(BPDSimulationProcessConfigurer processConfigurer, BPDBusinessProcessDiagram diagram, Visitor visitor) throws BPDSimulationConfigurationException {
        // only the first pool is visited
        BPDPool pool = (BPDPool) diagram.getPools().get(0);
        List lanes = pool.getLanes();
        Iterator iter = lanes.iterator();
        while (iter.hasNext()) {
            BPDLaneImpl lane = (BPDLaneImpl) iter.next();
            visitor.visitLane(processConfigurer, lane);

            List flowSteps = lane.getFlowObjects();
            Iterator iterator = flowSteps.iterator();
            while (iterator.hasNext()) {
                BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) iterator.next();
                // Called first so the setup pass can register the flow object before its
                // type-specific visit looks it up.
                visitor.visitFlowObject(processConfigurer, flowObject);

                BPDFlowComponentModel component = flowObject.getComponent();
                // The literal is on the left, so a null component type falls through to the
                // assertion instead of throwing.
                if ("Activity".equals(component.getComponentType())) {
                    visitor.visitActivity(processConfigurer, flowObject, (BPDActivityImpl) component);
                    // Attached events are visited right after their host activity, so the
                    // activity's worker already exists for them.
                    List attachedEvents = flowObject.getAttachedEvents();
                    Iterator itAttached = attachedEvents.iterator();
                    while (itAttached.hasNext()) {
                        BPDFlowObjectImpl attached = (BPDFlowObjectImpl) itAttached.next();
                        BPDEventImpl event = (BPDEventImpl) attached.getComponent();
                        visitor.visitAttachedEvent(processConfigurer, flowObject, attached, event);
                    }
                } else if ("Gateway".equals(component.getComponentType())) {
                    BPDGatewayImpl gateway = (BPDGatewayImpl) component;
                    visitor.visitGateway(processConfigurer,  flowObject, gateway);
                    // a gateway is a join unless its split/join type is 1 or its split type is 3
                    if (1 != gateway.getSplitJoinType() && 3 != gateway.getSplitType()) {
                        visitor.visitJoin(processConfigurer, flowObject, gateway);
                    } else {
                        visitor.visitSplit(processConfigurer, flowObject, gateway);
                    }
                } else if ("Event".equals(component.getComponentType())) {
                    visitor.visitEvent(processConfigurer, flowObject, (BPDEventImpl) component);
                } else {
                    // Any other component type triggers the assertion with a false condition.
                    SimulationImpl.assertion(false, "unknown flow object type: "+component.getComponentType());
                }
            }
        }
        // Flows come from the whole diagram rather than a lane, and are visited after all lanes of
        // the first pool.
        Iterator iter1 = diagram.getFlows().iterator();
        while (iter1.hasNext()) {
            BPDFlowImpl flow = (BPDFlowImpl) iter1.next();
            visitor.visitFlow(processConfigurer, flow);
        }
    }

    /**
     * Lanes are not currently configured.
     */
    protected void setupLane(SimBPDProcess process, BPDLaneImpl lane) throws BPDSimulationConfigurationException {
    }

    /**
     * Creates the activity worker for the implementation type and assigns the task worker pool.
     */
    protected void setupActivity(BPDSimulationProcessConfigurer processConfigurer, SimBPDFlowObject simFlowObject, BPDTaskWorkerPool workerPool, BPDActivityImpl activity) throws BPDSimulationConfigurationException {
        Activity simActivity = null;
        // The worker chosen here decides which branch ConfigureVisitor.visitActivity takes later:
        // 0 creates a worker flagged as a null activity, 1, 4, 5 and 6 create a task activity, 2
        // creates a sub-process activity and 3 creates a script activity. Other values trigger the
        // assertion.
        int type = activity.getImplementationType();
        switch (type) {
            case 0:
                Activity nullActivity = factory.createNullActivity();
                nullActivity.setNullActivity(true);
                simFlowObject.setWorker(nullActivity);
                simActivity = nullActivity;
                break;
            case 1:
            case 4:
            case 5:
            case 6:
                Activity taskActivity = factory.createTaskActivity();
                simFlowObject.setWorker(taskActivity);
                simActivity = taskActivity;
                break;
            case 2:
                SubProcessActivity subProcessActivity = factory.createSubProcessActivity();
                simFlowObject.setWorker(subProcessActivity);
                // A sub-process is configured immediately with the system-lane flag false, and
                // ConfigureVisitor configures it again later with the lane's real flag.
                processConfigurer.configureSubProcessActivity(subProcessActivity, activity, (BPDSubBpdActivityImpl) activity.getImplementation(), false);
                simActivity = subProcessActivity;
                break;
            case 3:
                Activity scriptActivity = factory.createScriptActivity();
                simFlowObject.setWorker(scriptActivity);
                simActivity = scriptActivity;
                break;
            default:
                SimulationImpl.assertion(false, "Unknown activity type " + type);
        }
        // workerPool is null when the activity's lane has no attached participant.
        simActivity.setTaskWorkerPool(workerPool);
    }

    /**
     * Creates and attaches an event worker to an activity.  Configuration is done later.
     */
    protected void setupAttachedEvent(SimBPDFlowObject simFlowObject, Activity simActivity, BPDEventImpl event) {
        // actionType stays 0 when the event has no actions, which selects a null attached event
        // below.
        int actionType = 0;
        BPDEventActionImpl action = null;
        if (event.getEventActions().size() > 0) {
            action = (BPDEventActionImpl) event.getEventActions().get(0);
            actionType = action.getActionType();
        }
        // Attached events must have event type 3; other types trigger the assertion.
        SimulationImpl.assertion(3 == event.getEventType().intValue(), "expected attached event to be intermediate");
        AttachedEvent attachedEvent = null;
        // Example: an event without actions keeps actionType 0 and gets a null attached event; an
        // event whose first action has type 2 gets a timer attached event. Types 0, 7 and 100 all
        // map to the null variant.
        switch (actionType) {
            case 0:
            case 7:
            case 100:
                attachedEvent = factory.createNullAttachedEvent();
                break;
            case 1:
                attachedEvent = factory.createMessageAttachedEvent();
                break;
            case 2:
                attachedEvent = factory.createTimerAttachedEvent();
                break;
            case 5:
                attachedEvent = factory.createExceptionAttachedEvent();
                break;
            default:
                SimulationImpl.assertion(false, "unknown attached event action type: " + actionType);
        }
        // The BPMN id set here is what ConfigureVisitor.visitAttachedEvent and setupFlow use to
        // find this worker on its activity.
        attachedEvent.setBpmnId(event.getFlowObject().getBpmnId());
        attachedEvent.setTrackingId(event.getFlowObject().getTrackingId());
        simActivity.addAttachedEvent(attachedEvent);
    }

    /**
     * Does nothing; gateway workers are created by setupSplit and setupJoin.
     */
    protected void setupGateway(SimBPDFlowObject simFlowObject, BPDGatewayImpl gateway) {
    }

    /**
     * Creates a Split worker for a flow object.  The split is configured later.
     */
    protected void setupSplit(SimBPDFlowObject simFlowObject, BPDGatewayImpl gateway) {
        Split split = null;
        // Split types 1, 2 and 3 map to AND, OR and XOR splits; other values trigger the
        // assertion.
        switch (gateway.getSplitType()) {
            case 1:
                split = factory.createANDSplit();
                break;
            case 2:
                split = factory.createORSplit();
                break;
            case 3:
                split = factory.createXORSplit();
                break;
            default:
                SimulationImpl.assertion(false, "unknown split type: " + gateway.getSplitType());
        }
        simFlowObject.setWorker(split);
    }

    /**
     * Creates a Join worker for a flow object.  The join is configured later..
     */
    protected void setupJoin(SimBPDFlowObject simFlowObject, BPDGatewayImpl gateway) {
        Join join = null;
        // Join types 1, 2 and 3 map to AND, OR and XOR joins; other values trigger the assertion.
        switch (gateway.getJoinType()) {
            case 1:
                join = factory.createANDJoin();
                break;
            case 2:
                join = factory.createORJoin();
                break;
            case 3:
                join = factory.createXORJoin();
                break;
            default:
                SimulationImpl.assertion(false, "unknown join type: "+gateway.getJoinType());
        }
        simFlowObject.setWorker(join);
    }

    /**
     * Creates a StartEvent, EndEvent, or IntermediateEvent worker and connects it to the flow
     * object that represents it.  Start events are also registered with the process.
     */
    protected void setupEvent(SimBPDFlowObject simFlowObject, BPDEventImpl event) {
        int actionType = 0;
        BPDEventActionImpl action = null;
        if (event.getEventActions().size() > 0) {
            // if there is more than one action just use the first one
            action = (BPDEventActionImpl) event.getEventActions().get(0);
            actionType = action.getActionType();
        }
        // Event types other than 1, 2 and 3 match no case and leave the flow object without a
        // worker.
        switch (event.getEventType()) {
            case 1:
                StartEvent startEvent = null;
                switch (actionType) {
                    // Start action types 0, 10 and 11 all create a normal start event, and 1
                    // creates a message start event.
                    case 0:
                    case 10:
                    case 11:
                        startEvent = factory.createNormalStartEvent();
                        break;
                    case 1:
                        startEvent = factory.createMessageStartEvent();
                        break;
                    default:
                        SimulationImpl.assertion(false, "unknown start event action type: " + actionType);
                }
                // The start event is also added to its process, which is the list startProcess
                // walks when the simulation begins.
                simFlowObject.setWorker(startEvent);
                ((SimBPDProcess) simFlowObject.getProcess()).addStartEvent(startEvent);
                break;
            case 2:
                EndEvent endEvent = null;
                // End action types 0 and 9 create a normal end event, 8 a terminate end event and
                // 5 an exception end event.
                switch (actionType) {
                    case 0:
                    case 9:
                        endEvent = factory.createNormalEndEvent();
                        break;
                    case 8:
                        endEvent = factory.createTerminateEndEvent();
                        break;
                    case 5:
                        endEvent = factory.createExceptionEndEvent();
                        break;
                    default:
                        SimulationImpl.assertion(false, "unknown end event action type: " + actionType);
                }
                simFlowObject.setWorker(endEvent);
                break;
            case 3:
                IntermediateEvent intermediateEvent = null;
                // Here action type 5 gives a null intermediate event, whereas for attached and end
                // events it selects the exception variant.
                switch (actionType) {
                    case 0:
                    case 5:
                    case 7:
                    case 100:
                        intermediateEvent = factory.createNullIntermediateEvent();
                        break;
                    case 1:
                        intermediateEvent = factory.createMessageIntermediateEvent();
                        break;
                    case 2:
                        intermediateEvent = factory.createTimerIntermediateEvent();
                        break;
                    default:
                        SimulationImpl.assertion(false, "unknown intermediate event action type: " + actionType);
                }
                simFlowObject.setWorker(intermediateEvent);
                break;
        }
    }

    protected void setupFlow(SimBPDProcess process, BPDFlowImpl flow) {
        // Both ends are looked up among the flow objects registered in the setup pass; an end with
        // no registered element comes back null.
        SimBPDFlowObject sourceObject = (SimBPDFlowObject) process.getElement(flow.getSource().getBpmnId());
        SimBPDFlowObject targetObject = (SimBPDFlowObject) process.getElement(flow.getTarget().getBpmnId());

        // a flow leaving an attached event has no simulated source of its own;
        // use the activity the event is attached to as the source
        AttachedEvent attachedEvent = null;
        if (sourceObject == null && flow.getSource().getFlowObjectParent() instanceof BPDFlowObjectImpl) {
            BPDFlowObjectImpl activity = (BPDFlowObjectImpl) flow.getSource().getFlowObjectParent();
            sourceObject = (SimBPDFlowObject) process.getElement(activity.getBpmnId());
            // The parent flow object's worker is cast to Activity, and the attached event is found
            // on it by the source's BPMN id.
            Activity simActivity = (Activity) sourceObject.getWorker();
            attachedEvent = simActivity.getAttachedEvent(flow.getSource().getBpmnId());
            SimulationImpl.assertion(attachedEvent != null, "expected an attached event");
        }

        // A flow with either end still missing is logged and skipped, so
        // ConfigureVisitor.visitFlow later finds no element for it.
        if (sourceObject == null || targetObject == null) {
            logger.warn("missing simulated flow objects for flow " + flow.getName());
        } else {
            SimBPDFlow simFlow = factory.createFlow();
            simFlow.setId(flow.getBpmnId());
            simFlow.setTrackingId(flow.getTrackingId());
            // The source tracking id is generated by EuidUtils from the diagram's GUID and the
            // source's object id, with the flag set to true.
            simFlow.setSourceTrackingId(EuidUtils.generateActivityPrePostEuid(((BPDBusinessProcessDiagramImpl) flow.getDiagram()).getGuid(), flow.getSource().getBpmnId().getObjectId(), true));
            simFlow.setName(flow.getName());
            // The flow is registered under its BPMN id so that ConfigureVisitor.visitFlow can find
            // it.
            process.addElement(simFlow);
            if (attachedEvent != null) {
                // A flow leaving an attached event is recorded on that event, and the true flag
                // below marks it on the host activity's outgoing list.
                attachedEvent.setOutFlow(simFlow);
            }
            sourceObject.addOutgoingFlow(simFlow, attachedEvent != null);
            targetObject.addIncomingFlow(simFlow);
        }
    }

    /**
     * Creates the simulation flow object and sets it up in the element map.
     */
    protected void setupFlowObject(SimBPDProcess process, BPDFlowObjectImpl flowObject) throws BPDSimulationConfigurationException {
        if (logger.isDebugEnabled()) {
            logger.debug("adding flow object " + flowObject.getName() + " to simulation");
        }
        // Unlike flows, whose tracking id comes from the model, a flow object's tracking id is the
        // object id of its BPMN id.
        SimBPDFlowObject simFlowObject = factory.createFlowObject();
        simFlowObject.setId(flowObject.getBpmnId());
        simFlowObject.setTrackingId(flowObject.getBpmnId().getObjectId());
        simFlowObject.setName(flowObject.getName());
        // Every later lookup in both visitors depends on this registration under the BPMN id.
        process.addElement(simFlowObject);
    }

    /**
     * Looks up the BPD diagram referenced from the root versioning context.
     */
    public BPDBusinessProcessDiagram getDiagram(Simulation simulation, VersioningContext rootContext, Reference<POType.BPD> referenceFromRoot) throws BPDSimulationConfigurationException {
        try {
            // A lookup failure is rethrown as a configuration exception whose message names the
            // reference.
            return BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(rootContext, referenceFromRoot);
        } catch (AlraNoException e) {
            throw new BPDSimulationConfigurationException("Cannot locate the sub-diagram with ref " + referenceFromRoot);
        }
    }
}
