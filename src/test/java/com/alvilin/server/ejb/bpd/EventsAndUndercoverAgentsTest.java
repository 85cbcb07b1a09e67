/*
 * Builds process apps through the same model classes the designer uses, deploys each as the
 * default snapshot, and checks at runtime how timers, message events and undercover agents behave.
 * The deploy helper runs the given Design as the test user: it creates the project, lets the
 * design save its parts at the branch tip, then snapshots, installs and sets the default, in that
 * order. Helpers then start instances, post events over HTTP and poll the database. Polls cover
 * instance status, agent runs in the scheduler history, and process variables, until a deadline.
 */
package com.alvilin.server.ejb.bpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.alvilin.test.TestProcesses.event;
import static com.alvilin.test.TestProcesses.flow;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDMessageEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTimerEventActionImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDSizeImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.UnderCoverAgentDef;
import com.alvilin.client.persistence.UnderCoverAgentDefFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.server.scheduler.tasks.UcaExecutorTask;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The engine's events: diagrams built as the designer's model code builds them, with a timer on
 * their path and a timer attached to a task, an intermediate message event waiting for an undercover agent, a
 * message start event, and an agent run on a schedule. Events are sent to the HTTP listener
 * (/httplistener/event); the scheduler writes each agent's run to LSW_EM_TASK_HISTORY.
 */
public class EventsAndUndercoverAgentsTest {

    /**
     * Value of EXECUTION_STATUS in LSW_BPD_INSTANCE that awaitCompleted waits for and asserts.
     */
    private static final int COMPLETED = 2;
    private static URL base;
    private static String user;

    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start();
        // Waits up to 200 s, polling every 500 ms, for the scheduler to report an instance id; if
        // the deadline passes the setup carries on without failing.
        long until = System.currentTimeMillis() + 200000;
        while (AlranoAdapter.getScheduler().getInstanceId() == null && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        user = TestUsers.uniqueName("events");
        // The password gets a random UUID suffix, and the user is only ever used by name through
        // runAs.
        TestUsers.createAdmin(user, "Events-pw-" + UUID.randomUUID());
    }

    private static SimpleJdbcTemplate jdbc() {
        return (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
    }

    /** A process app built by the test user: its tip, its short name and, once snapshotted, its snapshot. */
    private static final class App {
        /**
         * Keeps the first ten characters of the unique name, so uniqueName must return at least
         * ten or substring throws StringIndexOutOfBoundsException; the same value serves as
         * project name, agent-name suffix and processApp in posted events.
         */
        final String shortName = TestUsers.uniqueName("E").substring(0, 10);
        Branch branch;
        /**
         * The version the design saves its parts into and resolves type names such as "String"
         * against.
         */
        VersioningContext tip;
        /**
         * Set only after the design has built and the snapshot exists; start and the message-start
         * test read it.
         */
        VersioningContext snapshot;
        /**
         * Filled in by the design after it saves its diagram, and read by start.
         */
        ID<POType.BPD> bpd;
        /**
         * Set by agent; agentRuns reads its event name or name to find its runs.
         */
        UnderCoverAgentDef uca;
    }

    private interface Design {
        void build(App app) throws Exception;
    }

    /** Creates the app, lets the design save its parts at the tip, snapshots it, installs the snapshot and makes it the default. */
    private static App deploy(final Design design) throws Exception {
        final App app = new App();
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                // The second element of the returned pair is the branch, whose tip the design
                // saves into.
                Pair<Project, Branch> created = repository.createNewProject(app.shortName, "Main", app.shortName, "events test", false);
                app.branch = created.getSecond();
                app.tip = VersioningContext.forTipOfBranch(app.branch.getId());
                // Runs inside the privileged action so every save in the design is made as the
                // test user.
                design.build(app);
                // The snapshot is taken only after the design has saved everything, so it holds
                // the diagram, service and agent.
                Snapshot snapshot = repository.createSnapshot(app.branch.getId(), "v1", "events test");
                app.snapshot = VersioningContext.forSnapshot(snapshot.getId());
                // Installed with an empty list of migration instructions.
                RuntimeServicesDelegateFactory.getInstance().newInstance().installSnapshot(app.snapshot, Collections.<MigrationInstruction>emptyList());
                // Made the default last, after the install.
                repository.setDefaultSnapshot(snapshot.getId());
                return null;
            }
        });
        return app;
    }

    /** A diagram: pool, lane, and the variables key and value (Strings). */
    private static BPDBusinessProcessDiagramImpl diagram(App app, String name) throws Exception {
        // The pool gets the same 900 by 300 size as the diagram.
        BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) BPDBusinessProcessDiagramFactory.getInstance().createDiagram(name, 900, 300);
        bpd.createPool("Pool", new BPDSizeImpl(900, 300));
        BPDPoolImpl pool = (BPDPoolImpl) bpd.getDefaultPool();
        // key is an input parameter, so start can pass it in the input map; value is a private
        // variable that only the message event's output mapping fills.
        pool.createInputParameter("key", ReferenceHelper.getClassByName(app.tip, "String"));
        pool.createPrivateVariable("value", ReferenceHelper.getClassByName(app.tip, "String"));
        return bpd;
    }

    private static BPDLaneImpl lane(BPDBusinessProcessDiagramImpl bpd) {
        // Takes the default pool's first lane, so createPool must have made at least one lane or
        // get(0) throws.
        return ((BPDPoolImpl) bpd.getDefaultPool()).getLanes().get(0);
    }

    /** A timer that fires the given number of seconds after it is reached (custom date in seconds since the epoch, no calendar). */
    private static void timer(BPDFlowObjectImpl event, int seconds) throws Exception {
        // Creating an event action of type 2 yields a timer implementation, as the cast on the
        // next line relies on.
        BPDEventActionImpl action = (BPDEventActionImpl) ((BPDEventImpl) event.getComponent()).createEventAction(2);
        BPDTimerEventActionImpl timer = (BPDTimerEventActionImpl) action.getImplementation();
        timer.setDateType(BPDTimerEventActionImpl.TIMER_DATETYPE_CUSTOM);
        // The custom date is an expression evaluated at run time, e.g. seconds 2 gives "new
        // Date().getTime() / 1000 + 2", now in epoch seconds plus two.
        timer.setCustomDate("new Date().getTime() / 1000 + " + seconds);
        // The relative offset is zero, so only the custom date decides when the timer fires.
        timer.setRelativeTime("0");
        timer.setRelativeDirection(BPDTimerEventActionImpl.TIMER_RELATIVEDIRECTION_AFTER);
        timer.setRelativeTimeResolution(BPDTimerEventActionImpl.TIMER_RELATIVE_RESOLUTION_MINUTES);
        timer.setUseCalendar(Boolean.FALSE);
    }

    /** A service whose inputs key and value are also its outputs: what the event brings, it hands on. */
    private static TWProcess passOnService(App app) throws Exception {
        TWProcess service = TWProcessFactory.getInstance().createProcess();
        service.setName("Receive");
        // Outer loop over input then output, inner over key then value, which adds four String
        // parameters: key and value as inputs, then key and value as outputs.
        for (BigDecimal type : new BigDecimal[] {TWProcessParameter.PARAMETER_TYPE_INPUT, TWProcessParameter.PARAMETER_TYPE_OUTPUT}) {
            for (String name : new String[] {"key", "value"}) {
                TWProcessParameter parameter = service.addProcessParameter();
                parameter.setName(name);
                parameter.setClassId(ReferenceHelper.getClassByName(app.tip, "String"));
                parameter.setParameterType(type);
            }
        }
        // The start item is an exit point and nothing else is added, so the service reaches its
        // end at once.
        service.setStartProcessItem(service.createProcessItemForTWComponent("ExitPoint", "End"));
        TWProcessFactory.getInstance().save(app.tip, service);
        return service;
    }

    /** An agent of the app running the service, on the event name (type 2) or on a schedule (type 1). */
    private static UnderCoverAgentDef agent(App app, TWProcess service, int schedType, String eventName) throws Exception {
        UnderCoverAgentDef uca = UnderCoverAgentDefFactory.getInstance().createUCA();
        uca.setName("Agent " + app.shortName);
        uca.setProcessRef(Reference.getLocalReference(service.getId()));
        uca.setSchedType(BigDecimal.valueOf(schedType));
        uca.setSchedEventName(eventName);
        // Only scheduled agents get a minute list, and "*" matches every minute.
        if (schedType == 1) {
            uca.setMinuteList("*");
        }
        // Saved at the tip and recorded on the app so agentRuns can find the agent's history rows.
        UnderCoverAgentDefFactory.getInstance().save(app.tip, uca);
        app.uca = uca;
        return uca;
    }

    /** A message event waiting for the agent: its outputs key (the correlation) and value go to the variables. */
    private static void message(BPDFlowObjectImpl event, TWProcess service, UnderCoverAgentDef uca) throws Exception {
        // Event action type 1 yields a message implementation, as the cast on the next line relies
        // on.
        BPDEventActionImpl action = (BPDEventActionImpl) ((BPDEventImpl) event.getComponent()).createEventAction(1);
        BPDMessageEventActionImpl message = (BPDMessageEventActionImpl) action.getImplementation();
        message.setAttachedUcaId(Reference.getLocalReference(uca.getId()));
        // Only the service's output parameters are mapped, each to the process variable of the
        // same name: key to tw.local.key and value to tw.local.value; inputs are skipped.
        for (TWProcessParameter parameter : service.getProcessParameters()) {
            if (TWProcessParameter.PARAMETER_TYPE_OUTPUT.equals(parameter.getParameterType())) {
                message.createOutputParameterMapping(parameter, parameter.getClassRef()).setValue("tw.local." + parameter.getName());
            }
        }
    }

    /**
     * Posts a form-encoded UTF-8 body relative to the server base URL and fails the test unless
     * the response code is 200; the body is returned trimmed so callers can compare it with "OK".
     */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base, path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, conn.getResponseCode());
        return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private static String send(App app, String eventName, String key, String value) throws Exception {
        // Only key and value are URL-encoded, e.g. "hello from the listener" is sent as
        // "hello+from+the+listener"; the event names the tests use are "event-" or "start-" plus a
        // UUID.
        return post("httplistener/event", "processApp=" + app.shortName + "&eventName=" + eventName
                + "&key=" + URLEncoder.encode(key, "UTF-8") + "&value=" + URLEncoder.encode(value, "UTF-8"));
    }

    private static BPDInstanceId start(final App app, final String key) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<BPDInstanceId>() {
            public BPDInstanceId run() throws Exception {
                // Starts the app's diagram in its snapshot with key as the one input, matching the
                // input parameter that diagram declares.
                return BPDEngineServicesDelegateFactory.getInstance().newInstance()
                        .startBPD(app.snapshot, Reference.getLocalReference(app.bpd), Collections.<String, Object>singletonMap("key", key));
            }
        });
    }

    private static int status(BigDecimal instanceId) {
        // queryForInt throws a Spring data-access exception if no instance row has this id.
        return jdbc().queryForInt("SELECT EXECUTION_STATUS FROM LSW_BPD_INSTANCE WHERE BPD_INSTANCE_ID = ?", instanceId);
    }

    private static void awaitCompleted(BigDecimal instanceId, long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        // Polls every 500 ms, e.g. 60000 ms allows about 120 polls; after the deadline the
        // assertion below reports the last status seen.
        while (status(instanceId) != COMPLETED && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        assertEquals("instance " + instanceId + " completed", COMPLETED, status(instanceId));
    }

    private static Object variable(BigDecimal instanceId, String name) throws Exception {
        // Loads the instance, takes its execution context, and reads the variable from the local
        // symbol table of the execution tree's root.
        return BPDInstanceDAO.getBPDExecutionContext(BPDInstanceDAO.loadBPDInstance(ID.get(POType.BPDInstance, instanceId)))
                .getExecutionTree().getRoot().getLocalSymbolTable().get(name);
    }

    /** The successful runs of the app's agent in the scheduler's history. */
    private static int agentRuns(App app) {
        // Counts only successful UcaExecutorTask rows whose description contains the agent's event
        // name, or, for a scheduled agent with no event name, its name "Agent " plus the short
        // name.
        return jdbc().queryForInt("SELECT COUNT(*) FROM LSW_EM_TASK_HISTORY WHERE EXEC_CLASS_NAME = ? AND DESCRIPTION LIKE ? AND WAS_SUCCESS = 1",
                UcaExecutorTask.class.getName(), "%" + (app.uca.getSchedEventName() != null ? app.uca.getSchedEventName() : app.uca.getName()) + "%");
    }

    private static void awaitAgentRun(App app, long millis) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (agentRuns(app) == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        // Asserts more than zero, as a scheduled agent can already have run several times.
        assertTrue("the agent's run is in the history", agentRuns(app) > 0);
    }

    /**
     * Start -> timer (2 s) -> task with an attached timer (2 s) that closes the task -> its escalation path
     * to the end. The instance waits at the first timer, then at the task, and ends through the escalation.
     */
    @Test
    public void timerOnThePathAndTheTasksEscalationTimerRunToTheEnd() throws Exception {
        App app = deploy(new Design() {
            public void build(App app) throws Exception {
                // The service has only its exit point, so the task it is attached to does nothing
                // of its own and only the escalation timer ends it.
                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setName("Review Service");
                service.setStartProcessItem(service.createProcessItemForTWComponent("ExitPoint", "End"));
                TWProcessFactory.getInstance().save(app.tip, service);

                BPDBusinessProcessDiagramImpl bpd = diagram(app, "Timers");
                BPDLaneImpl lane = lane(bpd);
                BPDFlowObjectImpl start = event(lane, "Start", 1, 20);
                BPDFlowObjectImpl wait = event(lane, "Wait", 3, 120);
                timer(wait, 2);
                BPDFlowObjectImpl task = (BPDFlowObjectImpl) lane.createFlowObject("Activity", "Review", new BPDLocationImpl(250, 50));
                BPDActivityImpl activity = (BPDActivityImpl) task.getComponent();
                activity.createTaskActivityImplementation();
                BPDTaskActivityImpl taskImpl = (BPDTaskActivityImpl) activity.getImplementation();
                taskImpl.setAttachedProcess(Reference.getLocalReference(service.getId()));
                taskImpl.setSendToType(BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER);
                // An event attached to the task at its bottom centre rather than placed in the
                // lane; it is linked to the task, not to a flow from the lane.
                BPDFlowObjectImpl escalation = (BPDFlowObjectImpl) task.createEvent("Escalate", "bottomCenter");
                // Two seconds after the task is reached; the next statement marks this event to
                // close the task when it fires.
                timer(escalation, 2);
                ((BPDEventImpl) escalation.getComponent()).setDoCloseTask(Boolean.TRUE);
                BPDFlowObjectImpl end = event(lane, "End", 2, 450);
                // A second end, reached only through the attached event's flow below.
                BPDFlowObjectImpl escalated = event(lane, "Escalated", 2, 450);
                flow(bpd, start, wait);
                flow(bpd, wait, task);
                flow(bpd, task, end);
                // The only flow out of the attached event, so the escalation path ends at
                // Escalated.
                flow(bpd, escalation, escalated);
                BPDBusinessProcessDiagramFactory.getInstance().save(app.tip, bpd);
                app.bpd = bpd.getId();
            }
        });
        BPDInstanceId id = start(app, "timers");
        // Checked right after start, while the instance is still inside the first 2 s timer and no
        // task exists yet.
        assertTrue("waits at the timer", BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(id).isEmpty());
        // Both timers add about 4 s, well within the 60 s allowed.
        awaitCompleted(id.getData(), 60000);
        // After completion the task closed by the escalation is no longer active.
        assertTrue("the escalation closed the task", BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(id).isEmpty());
    }

    /**
     * Start -> message event waiting for the agent of an event name -> end. The event posted to the HTTP
     * listener carries the key the instance waits for and a value; the value is in the instance's data.
     */
    @Test
    public void messageEventReceivesTheValueOfTheEventSentToTheListener() throws Exception {
        // A unique event name keeps this agent from matching events meant for other apps or runs.
        final String eventName = "event-" + UUID.randomUUID();
        App app = deploy(new Design() {
            public void build(App app) throws Exception {
                TWProcess service = passOnService(app);
                // Type 2 ties the agent to this event name.
                UnderCoverAgentDef uca = agent(app, service, 2, eventName);
                BPDBusinessProcessDiagramImpl bpd = diagram(app, "Waits");
                BPDLaneImpl lane = lane(bpd);
                BPDFlowObjectImpl start = event(lane, "Start", 1, 20);
                BPDFlowObjectImpl receive = event(lane, "Receive", 3, 200);
                message(receive, service, uca);
                BPDFlowObjectImpl end = event(lane, "End", 2, 450);
                flow(bpd, start, receive);
                flow(bpd, receive, end);
                BPDBusinessProcessDiagramFactory.getInstance().save(app.tip, bpd);
                app.bpd = bpd.getId();
            }
        });
        // A unique key, which the message event's output mapping writes to the key variable.
        String key = "K-" + UUID.randomUUID();
        BPDInstanceId id = start(app, key);
        // The listener answers "OK" when it accepts the event.
        assertEquals("OK", send(app, eventName, key, "hello from the listener"));
        // Waits for the agent's run first, then for the instance it resumed to finish.
        awaitAgentRun(app, 60000);
        awaitCompleted(id.getData(), 60000);
        // The value reached the instance through the output mapping to tw.local.value.
        assertEquals("hello from the listener", variable(id.getData(), "value"));
    }

    /** A diagram whose start event is a message event of the agent: the event sent starts an instance. */
    @Test
    public void messageStartEventStartsAnInstanceThroughTheAgent() throws Exception {
        final String eventName = "start-" + UUID.randomUUID();
        final App app = deploy(new Design() {
            public void build(App app) throws Exception {
                TWProcess service = passOnService(app);
                UnderCoverAgentDef uca = agent(app, service, 2, eventName);
                BPDBusinessProcessDiagramImpl bpd = diagram(app, "Started");
                BPDLaneImpl lane = lane(bpd);
                BPDFlowObjectImpl start = event(lane, "Start", 1, 20);
                // The message action is attached to the start event, so no instance exists until
                // an event arrives.
                message(start, service, uca);
                BPDFlowObjectImpl end = event(lane, "End", 2, 450);
                flow(bpd, start, end);
                BPDBusinessProcessDiagramFactory.getInstance().save(app.tip, bpd);
                app.bpd = bpd.getId();
            }
        });
        // Nothing is started first; the posted event alone must create the instance.
        assertEquals("OK", send(app, eventName, "K-1", "started by a message"));
        awaitAgentRun(app, 60000);
        String instances = "SELECT BPD_INSTANCE_ID FROM LSW_BPD_INSTANCE WHERE SNAPSHOT_ID = ?";
        // The snapshot id is converted to its database value for the query parameter.
        Object snapshotId = ID.getDBValue(app.snapshot.getSnapshotId());
        long until = System.currentTimeMillis() + 60000;
        // Polls every 500 ms for up to 60 s until an instance of this snapshot appears.
        while (jdbc().queryForList(instances, snapshotId).isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        // Takes the first instance found; if none appeared before the deadline, get(0) throws
        // IndexOutOfBoundsException.
        BigDecimal instanceId = (BigDecimal) jdbc().queryForList(instances, snapshotId).get(0).get("BPD_INSTANCE_ID");
        awaitCompleted(instanceId, 60000);
        // The value posted with the event is in the new instance's variables.
        assertEquals("started by a message", variable(instanceId, "value"));
    }

    /** An agent on a schedule (every minute) is scheduled when its snapshot becomes the default, and runs. */
    @Test
    public void scheduledAgentRunsOnItsSchedule() throws Exception {
        App app = deploy(new Design() {
            public void build(App app) throws Exception {
                // Type 1 with no event name makes a scheduled agent; agentRuns then matches its
                // history by the agent's name.
                agent(app, passOnService(app), 1, null);
            }
        });
        assertNotNull(app.uca.getId());
        // 130 s leaves room for more than two minute boundaries to pass after the snapshot becomes
        // the default.
        awaitAgentRun(app, 130000);
    }
}
