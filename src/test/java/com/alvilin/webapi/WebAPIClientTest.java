/*
 * Runs the Web API end to end against a test server. BeforeClass creates a user, puts that user
 * into a new internal group whose name serves as the role, deploys a process app as that user and
 * generates a client from the WSDL at services/WebAPI. The static fields carry what deploy made
 * (the two diagram ids, the service, the active snapshot and its name) into the tests, which all
 * share that one app. Through api.bean, api.array, api.call and api.get the tests build request
 * objects and arrays, invoke operations and read properties by name, working on plain Objects and
 * casts. Tests that complete tasks poll getProcessInstance until the status is Completed or a
 * minute passes.
 */
package com.alvilin.webapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDExternalTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.ExternalActivity;
import com.alvilin.client.persistence.ExternalActivityFactory;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.LayoutFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.BuildIdentifier;
import com.alvilin.test.GeneratedClient;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

import java.net.URL;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Web API as a client generated from the served WSDL (Axis WSDL2Java) calls it: a process app made the
 * way the designer makes it (a startable service, a process whose activity is an external activity, one whose
 * activity runs a human service, an EPV and a scoreboard, exposed to a role of the caller through ClientServices.createFavorite) is used through
 * the generated stub as the caller, a member of that role.
 */
public class WebAPIClientTest {

    /**
     * A new random password per run, used both to create the user and to authenticate the
     * generated client.
     */
    private static final String PASSWORD = "Pw-" + UUID.randomUUID();

    private static GeneratedClient api;
    private static String user;
    private static String role;
    /**
     * The snapshot that deploy activates; its external string is what the tests send as
     * snapshotSystemId.
     */
    private static VersioningContext snapshot;
    private static String snapshotName;
    private static ID<POType.BPD> processId;
    private static ID<POType.BPD> reviewId;
    private static TWProcess service;
    private static URL endpoint;

    @BeforeClass
    public static void deployAndGenerateClient() throws Exception {
        URL base = TestServer.start();
        user = TestUsers.uniqueName("wsc");
        role = TestUsers.uniqueName("wsrole");
        com.alvilin.client.persistence.UserGroup group = new com.alvilin.client.persistence.UserGroup();
        group.setGroupName(role);
        InternalGroupsDelegate groups = InternalGroupsDelegateFactory.getInstance().newInstance();
        // The new user returned by createAdmin is added to the group returned by
        // createInternalGroup, so the caller is a member of the role before anything is exposed to
        // it.
        groups.addUserToInternalGroup(TestUsers.createAdmin(user, PASSWORD), groups.createInternalGroup(group).getGroupId());
        // deploy runs as the new user, so every repository and favorite call in it is made as that
        // user.
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                deploy();
                return null;
            }
        });
        endpoint = new URL(base, "services/WebAPI");
        api = GeneratedClient.generate(endpoint, user, PASSWORD, BuildIdentifier.getVersion());
    }

    /** The app: its snapshot is active and its service, EPV and scoreboard are exposed to the role. */
    private static void deploy() throws Exception {
        Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
            .createNewProject(TestUsers.uniqueName("WsApp"), "Main", null, "web api client test", false);
        // Everything up to createSnapshot is saved at the tip of the new branch, and
        // createSnapshot then captures that tip, so any artifact the tests need must be saved
        // before that call.
        VersioningContext tip = VersioningContext.forTipOfBranch(app.getSecond().getId());

        service = TestProcesses.saveService(tip, "Quote Service");

        ExternalActivity external = ExternalActivityFactory.getInstance().createExternalActivity();
        external.setName("Approve Outside");
        ExternalActivityFactory.getInstance().save(tip, external);

        BPDBusinessProcessDiagramImpl bpd = TestProcesses.createDiagram("Quote");
        BPDActivityImpl activity = TestProcesses.addActivity(bpd, "Approve");
        // This replaces the activity's implementation, which is then read back and cast to reach
        // the external-task setters.
        activity.createExternalTaskActivityImplementation();
        BPDExternalTaskActivityImpl externalTask = (BPDExternalTaskActivityImpl) activity.getImplementation();
        // The local reference to the external activity saved above ties this task to it; this is
        // the task the first test completes.
        externalTask.setAttachedActivityId(Reference.getLocalReference(external.getId()));
        externalTask.setSendToType(BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER);
        BPDBusinessProcessDiagramFactory.getInstance().save(tip, bpd);
        // Kept so that the first test can start this process by its system id.
        processId = bpd.getId();

        // a process whose activity runs a human service with the output decision, mapped to the variable decision
        TWProcess decide = TWProcessFactory.getInstance().createProcess();
        decide.setName("Decide");
        TWProcessParameter decision = decide.addProcessParameter();
        decision.setName("decision");
        decision.setClassId(ReferenceHelper.getClassByName(tip, "String"));
        decision.setParameterType(TWProcessParameter.PARAMETER_TYPE_OUTPUT);
        // The process's start item is its exit point End, so it has no steps between start and
        // end.
        decide.setStartProcessItem(decide.createProcessItemForTWComponent("ExitPoint", "End"));
        TWProcessFactory.getInstance().save(tip, decide);
        BPDBusinessProcessDiagramImpl review = TestProcesses.createDiagram("Review");
        ((BPDPoolImpl) review.getDefaultPool()).createOutputParameter("decision", decision.getClassRef());
        // Maps the process's output decision to tw.local.decision; the human-service test expects
        // the value sent with completeTask to show up as the business data variable decision.
        TestProcesses.addTask(review, "Decide", decide).createOutputParameterMapping(decision, decision.getClassRef())
            .setValue("tw.local.decision");
        BPDBusinessProcessDiagramFactory.getInstance().save(tip, review);
        reviewId = review.getId();

        Epv epv = EpvFactory.getInstance().createEpv();
        epv.setName("Discount Rate");
        EpvFactory.getInstance().save(tip, epv);

        Layout layout = LayoutFactory.getInstance().createLayout();
        layout.setName("Sales Layout");
        layout.setDocumentType(Layout.SCOREBOARD_DOCUMENT_TYPE);
        // The layout prints the caller's principal name and the scoreboard's report count; the
        // scoreboard test expects the caller's name and 0, as no reports are saved.
        layout.setLayoutData("for <#= request.principalName #>: <#= scoreboard.getReports().length #> reports");
        LayoutFactory.getInstance().save(tip, layout);
        Scoreboard scoreboard = ScoreboardFactory.getInstance().createScoreboard();
        // The scoreboard test later picks this one as the scoreboard whose name starts with
        // Sales_.
        String scoreboardName = TestUsers.uniqueName("Sales");
        scoreboard.setName(scoreboardName);
        scoreboard.setTitle(scoreboardName);
        scoreboard.setLayoutRef(Reference.getLocalReference(layout.getId()));
        ScoreboardFactory.getInstance().save(tip, scoreboard);

        // The snapshot name is unique too, and the scoreboard test passes it to getScoreboardData.
        snapshotName = TestUsers.uniqueName("v");
        Snapshot created = RepositoryServicesDelegateFactory.getInstance().newInstance()
            .createSnapshot(app.getSecond().getId(), snapshotName, "web api client test");
        // The snapshot is made active before any favorite is created on it.
        RuntimeServicesDelegateFactory.getInstance().newInstance().setActiveStatus(created.getId(), true);
        snapshot = VersioningContext.forSnapshot(created.getId());

        // The group is looked up again by the role name to get its id for the favorites.
        ID<POType.UserGroup> group = SecurityDelegateFactory.getInstance().newInstance().getGroupByName(role).getGroupId();
        com.alvilin.client.delegate.ClientServicesDelegate clientServices = ClientServicesDelegateFactory.getInstance().newInstance();
        // Favorites are created on the snapshot, not the tip; the service is exposed as a
        // startable service, while the EPV and scoreboard get no exposed type.
        clientServices.createFavorite(group, snapshot, Reference.getLocalReference(service.getId()),
            TWProcess.ExposedType.STARTABLE_SERVICE, false);
        clientServices.createFavorite(group, snapshot, Reference.getLocalReference(epv.getId()), null, false);
        clientServices.createFavorite(group, snapshot, Reference.getLocalReference(scoreboard.getId()), null, false);
    }

    /**
     * Start the process by its system ids, read it back by the system id the instance names, find its task by
     * a search (arrays as the WSDL describes them) and complete that external activity's task: the instance
     * goes on to its end.
     */
    @Test
    public void processStartedIsReadBySystemIdAndItsExternalTaskCompleted() throws Exception {
        // The Process bean names the diagram by the external form of its local reference and the
        // snapshot by the external form of the versioning context; an empty Variable array is the
        // start input.
        Object process = api.bean("Process", "systemId", Reference.toExternalString(Reference.getLocalReference(processId)),
            "snapshotSystemId", VersioningContext.toExternalString(snapshot));
        Object instance = api.call("startProcess", process, api.array("Variable"));
        long instanceId = (Long) api.get(instance, "id");
        Object named = api.get(instance, "process");
        // The instance's process reports the snapshot it was started in, in the same external
        // form.
        assertEquals(VersioningContext.toExternalString(snapshot), api.get(named, "snapshotSystemId"));

        // The process is read back with the ids the instance returned, not those the test built,
        // so both ids are checked on a round trip.
        Object read = api.call("getProcessBySystemId", api.get(named, "snapshotSystemId"), api.get(named, "systemId"));
        assertEquals("Quote", api.get(read, "name"));
        assertEquals(api.get(named, "id"), api.get(read, "id"));

        // The search is organized by task, returns task id then subject, and keeps only tasks of
        // this instance through an EQUALS condition on the instance id column.
        Object instanceColumn = api.bean("SearchColumn", "type", "ProcessInstance", "name", "Id");
        Object search = api.bean("Search", "organizedByType", "Task",
            "columns", api.array("SearchColumn", api.bean("SearchColumn", "type", "Task", "name", "Id"),
                api.bean("SearchColumn", "type", "Task", "name", "Subject")),
            "conditions", api.array("SearchCondition",
                api.bean("SearchCondition", "column", instanceColumn, "operator", "EQUALS", "value", Long.valueOf(instanceId))));
        Object results = api.call("executeSearch", search, 0, 10);
        Object[] rows = (Object[]) api.get(results, "rows");
        assertEquals(1, rows.length);
        Object[] values = (Object[]) api.get(rows[0], "values");
        // values follow the column order, so index 1 is the subject, expected to end with the
        // activity name Approve, and index 0 the task id; the subject is the failure message so a
        // mismatch shows it.
        assertTrue((String) values[1], ((String) values[1]).endsWith("Approve"));
        // Read as a Number and narrowed, so any integral type the stub returns works.
        long taskId = ((Number) values[0]).longValue();

        assertEquals(Boolean.TRUE, api.call("completeTask", taskId, api.array("Variable")));
        // Completion may lag, so the status is polled every 500 ms for up to 60 s; the loop stops
        // on Completed, and the assertion below fails if the deadline comes first.
        long until = System.currentTimeMillis() + 60000;
        String status = null;
        while (!"Completed".equals(status) && System.currentTimeMillis() < until) {
            Thread.sleep(500);
            status = (String) api.get(api.call("getProcessInstance", instanceId), "status");
        }
        assertEquals("Completed", status);
    }

    /**
     * completeTask of the task of an activity running a human service, with its output: the activity goes on, the
     * instance to its end, and the output is in the instance's business data.
     */
    @Test
    public void humanServiceTaskCompletedWithItsOutputMovesTheInstanceOn() throws Exception {
        Object process = api.bean("Process", "systemId", Reference.toExternalString(Reference.getLocalReference(reviewId)),
            "snapshotSystemId", VersioningContext.toExternalString(snapshot));
        long instanceId = (Long) api.get(api.call("startProcess", process, api.array("Variable")), "id");
        // The task id comes from the in-process engine delegate instead of a search; the first
        // active task of the new instance is taken.
        long taskId = BPDEngineServicesDelegateFactory.getInstance().newInstance()
            .findActiveTasks(new BPDInstanceId(java.math.BigDecimal.valueOf(instanceId))).iterator().next().longValue();

        assertEquals(Boolean.TRUE, api.call("completeTask", taskId,
            api.array("Variable", api.bean("Variable", "name", "decision", "value", "approved"))));
        String status = null;
        for (long until = System.currentTimeMillis() + 60000; !"Completed".equals(status) && System.currentTimeMillis() < until; ) {
            Thread.sleep(500);
            status = (String) api.get(api.call("getProcessInstance", instanceId), "status");
        }
        assertEquals("Completed", status);
        // One instance id is asked for, so element 0 is this instance's data, and its first
        // variable is expected to be decision.
        Object data = ((Object[]) api.call("getProcessInstancesBusinessData", new long[] { instanceId }))[0];
        Object[] variables = (Object[]) api.get(data, "variables");
        assertEquals("decision", api.get(variables[0], "name"));
        assertEquals("approved", api.get(variables[0], "value"));
    }

    /** A task sent to a role of the caller goes to the role, and completing that ordinary task closes it. */
    @Test
    public void taskSentToARoleIsCompleted() throws Exception {
        Object foundRole = api.call("getRoleByName", role);
        Object info = api.bean("SendTaskInfo", "subject", "Call the customer", "roleId", api.get(foundRole, "id"));
        Object task = api.call("sendTask", info);
        long taskId = (Long) api.get(task, "id");
        // The task is sent to the role but expected to be assigned to the caller, its member; the
        // role it shows goes in the failure message.
        assertEquals("role=" + api.get(task, "assignedToRole"), user, api.get(task, "assignedToUser"));

        assertEquals(Boolean.TRUE, api.call("completeTask", taskId, api.array("Variable")));
        assertEquals(user, api.get(api.call("getTask", taskId), "closedBy"));
    }

    /**
     * The service exposed through createFavorite lists among the exposed items and runs; the exposed EPV
     * lists with its type.
     */
    @Test
    public void exposedItemsListWithTheirTypesAndTheServiceRuns() throws Exception {
        Object service = null;
        Object epv = null;
        // Both items are found by name in one pass over all exposed items; if a name appears twice
        // the last item is kept.
        for (Object item : (Object[]) api.call("getExposedItems", null, false)) {
            if ("Quote Service".equals(api.get(item, "name")))
                service = item;
            if ("Discount Rate".equals(api.get(item, "name")))
                epv = item;
        }
        assertNotNull(service);
        assertEquals("Service", api.get(service, "type"));
        assertNotNull(epv);
        assertEquals("EPV", api.get(epv, "type"));

        // Running the service's favorite by its favoriteId returns a task whose subject is the
        // service name.
        Object task = api.call("runFavorite", api.get(service, "favoriteId"));
        assertEquals("Quote Service", api.get(task, "subject"));
    }

    /**
     * The administrator tw_admin, a member of all users (tw_allusers), gets the items exposed to them: the favorites
     * getExposedItems reads, asked as tw_admin (in-process, so that it holds whatever password tw_admin has).
     */
    @Test
    public void itemExposedToAllUsersListsForTheAdministrator() throws Exception {
        // The favorite for tw_allusers is created as the test user, and its id is kept to find it
        // in tw_admin's list.
        ID<?> favorite = TestUsers.runAs(user, () -> ClientServicesDelegateFactory.getInstance().newInstance()
            .createFavorite(SecurityDelegateFactory.getInstance().newInstance().getGroupByName("tw_allusers").getGroupId(), snapshot,
                Reference.getLocalReference(service.getId()), TWProcess.ExposedType.STARTABLE_SERVICE, false).getId());
        boolean listed = false;
        // Called in process as tw_admin with a filter built from null and false, the same
        // arguments getExposedItems gets above; listed becomes true if any returned favorite has
        // the new id.
        for (com.alvilin.client.persistence.Favorite item : TestUsers.runAs("tw_admin", () -> RuntimeServicesDelegateFactory
                .getInstance().newInstance().getActiveFavoritesWithFilter(new ExposedItemFilter(null, false))))
            listed |= favorite.equals(item.getId());
        assertTrue("tw_admin gets the favorite " + favorite, listed);
    }

    /** The scoreboard's layout runs for the caller, found by its name alone and by name and snapshot name. */
    @Test
    public void scoreboardDataIsComputedForTheCaller() throws Exception {
        String name = null;
        // If several scoreboards start with Sales_, the last one seen is kept.
        for (Object scoreboard : (Object[]) api.call("getScoreboards")) {
            if (((String) api.get(scoreboard, "name")).startsWith("Sales_"))
                name = (String) api.get(scoreboard, "name");
        }
        assertNotNull(name);
        // The same data is expected both with no snapshot name and with the app's snapshot name.
        assertEquals("for " + user + ": 0 reports", api.get(api.call("getScoreboardData", name, null), "data"));
        assertEquals("for " + user + ": 0 reports", api.get(api.call("getScoreboardData", name, snapshotName), "data"));
    }
}
