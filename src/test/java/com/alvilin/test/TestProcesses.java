package com.alvilin.test;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDSizeImpl;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachResource;
import com.gartaro.langutil.collections.Pair;

/**
 * Process instances for tests, made as the designer's model code makes a diagram (pool, lane, start event,
 * a task activity whose service goes straight to its end, end event), snapshotted and started through the
 * engine delegate by the given user (an administrator, who may create process apps).
 */
public final class TestProcesses {

    /**
     * Not instantiable: only static helpers.
     */
    private TestProcesses() {
    }

    /** Starts an instance that waits at its one task; returns the instance id and the task id. */
    public static BigDecimal[] startInstanceWithTask(String user) throws Exception {
        // One instance of a new process named Claim. Row 0 holds the instance id at index 0 and
        // the task id at index 1.
        return startInstancesWithTasks(user, "Claim", 1)[0];
    }

    /**
     * Starts count instances of one process of that name, each named "name:instance id" and waiting at its
     * one task; returns each instance's id and task id.
     */
    public static BigDecimal[][] startInstancesWithTasks(String user, String processName, int count) throws Exception {
        // Each call deploys a new app with no tracked pool, so all count instances run from the
        // same fresh snapshot.
        return start(user, deploy(user, processName, null), count);
    }

    /**
     * Makes an app with the process of that name and snapshots it; returns the snapshot and the process. With a
     * tracked pool name, the pool is auto-tracked under that name with the field REGION ("North").
     */
    public static Pair<VersioningContext, ID<POType.BPD>> deploy(String user, final String processName, final String trackedPool) throws Exception {
        return deploy(user, processName, trackedPool, false);
    }

    /** As deploy, the task's service showing the Coach of saveCoachService when coach is true. */
    public static Pair<VersioningContext, ID<POType.BPD>> deploy(String user, final String processName, final String trackedPool,
            final boolean coach) throws Exception {
        // The app, the service, the diagram and the snapshot are all made as this user, so the
        // user must be allowed to create process apps.
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.BPD>>>() {
            public Pair<VersioningContext, ID<POType.BPD>> run() throws Exception {
                // A unique app name, so repeated calls in one JVM never collide on the project
                // name.
                String name = TestUsers.uniqueName("App");
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> app = repository.createNewProject(name, "Main", null, "test process", false);
                // Everything is saved at the tip of the new branch. The snapshot taken at the end
                // freezes that state.
                VersioningContext tip = VersioningContext.forTipOfBranch(app.getSecond().getId());
                // The service is saved before the diagram because the task refers to the service's
                // id.
                TWProcess service = coach ? saveCoachService(tip, "Review Service") : saveService(tip, "Review Service");

                BPDBusinessProcessDiagramImpl bpd = createDiagram(processName);
                // The expression is script that builds the instance name. For process Claim and
                // instance 12 it gives "Claim:12".
                bpd.setInstanceNameExpression("\"" + processName + ":\" + tw.system.process.instanceId");
                BPDPoolImpl pool = (BPDPoolImpl) bpd.getDefaultPool();
                if (trackedPool != null) {
                    pool.setRestrictedName(trackedPool);
                    pool.setAutoTrackingEnabled(Boolean.TRUE);
                    // The default value is a script string literal, hence the escaped quotes
                    // inside the Java string.
                    pool.createTrackedField("REGION", BPDTrackedField.STRING_TYPE, "\"North\"");
                }
                addTask(bpd, "Review", service);
                // The diagram must be saved before the snapshot is taken, or the snapshot would
                // not contain it.
                BPDBusinessProcessDiagramFactory.getInstance().save(tip, bpd);

                Snapshot snapshot = repository.createSnapshot(app.getSecond().getId(), "v1", "test process");
                // Returns the snapshot's context, not the tip, so started instances run the frozen
                // version.
                return new Pair<VersioningContext, ID<POType.BPD>>(VersioningContext.forSnapshot(snapshot.getId()), bpd.getId());
            }
        });
    }

    /** Starts count instances of the process as the user, who gets their tasks; returns each instance's id and task id. */
    public static BigDecimal[][] start(String user, final Pair<VersioningContext, ID<POType.BPD>> deployed, final int count) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<BigDecimal[][]>() {
            public BigDecimal[][] run() throws Exception {
                BPDEngineServicesDelegate engine = BPDEngineServicesDelegateFactory.getInstance().newInstance();
                // A count of 0 gives an empty array and starts nothing.
                BigDecimal[][] ids = new BigDecimal[count][];
                for (int i = 0; i < count; i++) {
                    // The process reference is resolved in the snapshot context that deploy
                    // returned.
                    BPDInstanceId id = engine.startBPD(deployed.getFirst(), Reference.getLocalReference(deployed.getSecond()));
                    // Takes the first active task. The diagram has one task activity, so the
                    // instance is expected to wait there once startBPD returns.
                    ids[i] = new BigDecimal[] { id.getData(), engine.findActiveTasks(id).iterator().next() };
                }
                return ids;
            }
        });
    }

    /** Saves a service of that name whose start goes straight to its end (the smallest service). */
    public static TWProcess saveService(VersioningContext tip, String name) throws Exception {
        TWProcess service = TWProcessFactory.getInstance().createProcess();
        service.setName(name);
        // The start item is the end itself, so the service finishes as soon as it runs.
        service.setStartProcessItem(service.createProcessItemForTWComponent("ExitPoint", "End"));
        TWProcessFactory.getInstance().save(tip, service);
        return service;
    }

    /**
     * Saves a service of that name showing the Coach "Review" (CoachDesigner layout): its page's form posts the
     * button OK to the controller (zWorkflowState 3, the coach's id, the task's id), which leads to the service's end.
     */
    public static TWProcess saveCoachService(VersioningContext tip, String name) throws Exception {
        TWProcess service = TWProcessFactory.getInstance().createProcess();
        service.setVersioningContext(tip);
        service.setName(name);
        // The coach component comes with the item. Its id is written into the page below.
        TWProcessItem item = service.createProcessItemForTWComponent("Coach", "Review");
        Coach coach = (Coach) item.getTWComponentPO();
        // The layout is looked up by name in the same tip context the service is saved in.
        coach.setLayoutRef(ReferenceHelper.getLayoutByName(tip, "CoachDesigner"));
        CoachResource page = coach.addResource();
        page.setVirtualName("CoachDesignerHTML");
        // A template for one hidden form field: name first, then value.
        String hidden = "<input type=\"hidden\" name=\"%s\" value=\"%s\"/>";
        // The task id field holds a template expression that is filled in when the page is
        // rendered. zComponentId ties the post to this coach.
        page.setResourceData("<html><body><h1>Review</h1><form method=\"post\" action=\"/alrano/dispatcher.lsw\">"
                + String.format(hidden, "zWorkflowState", "3") + String.format(hidden, "zComponentName", "Coach")
                + String.format(hidden, "zActType", "CoachDesigner") + String.format(hidden, "zComponentId", ID.toExternalString(coach.getId()))
                + String.format(hidden, "zTaskId", "<#= tw.system.task_id #>") + "<input type=\"submit\" name=\"zButtonName\" value=\"OK\"/></form></body></html>");
        CoachButton ok = coach.addButton();
        ok.setButtonLabel("OK");
        ok.setButtonHint("OK");
        ok.setIsDisplayed(true);
        // The link to End below reuses this end state id, so pressing OK follows that link.
        ok.setEndStateId("button-OK");
        service.setStartProcessItem(item);
        // The link from the coach to End carries the OK button's end state id.
        service.createProcessLink(item, service.createProcessItemForTWComponent("ExitPoint", "End")).setEndStateId(ok.getEndStateId());
        TWProcessFactory.getInstance().save(tip, service);
        return service;
    }

    /** A new diagram of that name with its pool, as the designer makes one. */
    public static BPDBusinessProcessDiagramImpl createDiagram(String name) throws Exception {
        // The diagram is 700 by 300, the same size the pool is given below.
        BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) BPDBusinessProcessDiagramFactory.getInstance()
                .createDiagram(name, 700, 300);
        // The pool takes the diagram's full size.
        bpd.createPool("Pool", new BPDSizeImpl(700, 300));
        return bpd;
    }

    /**
     * Start event -> an activity of that name -> end event in the lane of the diagram's pool, joined by sequence
     * flows; returns the activity, whose implementation the caller makes.
     */
    public static BPDActivityImpl addActivity(BPDBusinessProcessDiagramImpl bpd, String name) throws Exception {
        // Assumes the default pool has at least one lane. Everything is placed in the first lane.
        BPDLaneImpl lane = ((BPDPoolImpl) bpd.getDefaultPool()).getLanes().get(0);
        // The x positions 20, 250 and 450 at y 50 lay start, activity and end out from left to
        // right.
        BPDFlowObjectImpl start = event(lane, "Start", 1, 20);
        BPDFlowObjectImpl task = (BPDFlowObjectImpl) lane.createFlowObject("Activity", name, new BPDLocationImpl(250, 50));
        BPDFlowObjectImpl end = event(lane, "End", 2, 450);
        // Both flows are needed to join start to end through the activity.
        flow(bpd, start, task);
        flow(bpd, task, end);
        return (BPDActivityImpl) task.getComponent();
    }

    /** Start -> a task activity of that name running the service, for the lane's owner -> end; returns the task. */
    public static BPDTaskActivityImpl addTask(BPDBusinessProcessDiagramImpl bpd, String name, TWProcess service) throws Exception {
        BPDActivityImpl activity = addActivity(bpd, name);
        // The implementation must be created first. Only then does getImplementation return a task
        // implementation that can be cast.
        activity.createTaskActivityImplementation();
        BPDTaskActivityImpl taskImpl = (BPDTaskActivityImpl) activity.getImplementation();
        taskImpl.setAttachedProcess(Reference.getLocalReference(service.getId()));
        // The task goes to the current lane owner. start relies on the starting user receiving it.
        taskImpl.setSendToType(BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER);
        return taskImpl;
    }

    /**
     * Adds an event with that name and event type at x, y 50, in the lane.
     */
    public static BPDFlowObjectImpl event(BPDLaneImpl lane, String name, int type, int x) throws Exception {
        BPDFlowObjectImpl fo = (BPDFlowObjectImpl) lane.createFlowObject("Event", name, new BPDLocationImpl(x, 50));
        ((BPDEvent) fo.getComponent()).setEventType(type);
        return fo;
    }

    /**
     * Joins from's right-center output port to to's left-center input port with a sequence flow.
     */
    public static void flow(BPDBusinessProcessDiagramImpl bpd, BPDFlowObjectImpl from, BPDFlowObjectImpl to) throws Exception {
        bpd.createFlow("SequenceFlow", from.newOutputPort("rightCenter"), to.newInputPort("leftCenter"));
    }
}
