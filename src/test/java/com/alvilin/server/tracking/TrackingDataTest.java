package com.alvilin.server.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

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
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.core.Registry;
import com.alvilin.data.CreateManualReportData;
import com.alvilin.data.analysis.datasets.compressed.CompressedTimelineReader;
import com.alvilin.core.cache.Cache;
import com.alvilin.portal.report.AdHocReportData;
import com.alvilin.portal.report.AdHocReportDataQueryGenerator;
import com.alvilin.processadmin.client.api.ProcessAdminService;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.servlet.OptimizerDataServletTest;
import com.alvilin.servlet.util.CacheManager;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * Job 13, tracking and performance data: the console sends a snapshot's tracking definitions (the
 * loader and the representation manager run from their JMS queues and make the tracking group's
 * table and view in "performance"); an instance of the auto-tracked diagram run to its end reaches
 * the performance tables with the scheduled transfer, the optimizer's timeline and an ad hoc report's
 * data; the cache manager's message reaches its listener.
 */
public class TrackingDataTest {

    private static final String PASSWORD = "Tracking-pw-19";
    private static URI base;
    private static String user;

    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start().toURI();
        long end = System.currentTimeMillis() + 200000;
        while (AlranoAdapter.getScheduler().getInstanceId() == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        user = TestUsers.uniqueName("trk");
        TestUsers.createAdmin(user, PASSWORD);
    }

    private static SimpleJdbcTemplate jdbc() {
        return (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
    }

    private static HttpClient logIn() throws Exception {
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NEVER).build();
        String form = "j_username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&j_password="
                + URLEncoder.encode(PASSWORD, StandardCharsets.UTF_8);
        browser.send(HttpRequest.newBuilder(base.resolve("j_security_check"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        return browser;
    }

    /** The console's call sendTrackingDefinitions(snapshotId), as its GWT proxy sends it. */
    private static String sendTrackingDefinitions(String snapshotId) throws Exception {
        URI console = base.resolve("/ProcessAdmin/");
        String moduleBase = console.resolve("ProcessAdmin/").toString();
        String payload = "7|0|6|" + moduleBase + "|ProcessAdminStrongName|" + ProcessAdminService.class.getName()
                + "|sendTrackingDefinitions|java.lang.String/2004016611|" + snapshotId + "|1|2|3|4|1|5|6|";
        return logIn().send(HttpRequest.newBuilder(console.resolve("ProcessAdmin/ProcessAdminService"))
                .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                .header("X-GWT-Module-Base", moduleBase)
                .header("X-GWT-Permutation", "ProcessAdminStrongName")
                .POST(HttpRequest.BodyPublishers.ofString(payload)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < until);
            Thread.sleep(500);
        }
    }

    /** Start -> task (its service ends at once) -> end, in a pool with auto-tracking and a tracked field. */
    private static Object[] deploy(final String poolName) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Object[]>() {
            public Object[] run() throws Exception {
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("Trk"), "Main", null, "tracking test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);
                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setName("Review Service");
                service.setStartProcessItem(service.createProcessItemForTWComponent("ExitPoint", "End"));
                TWProcessFactory.getInstance().save(tip, service);
                BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
                BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) factory.createDiagram("Claim", 700, 300);
                bpd.createPool("Pool", new BPDSizeImpl(700, 300));
                BPDPoolImpl pool = (BPDPoolImpl) bpd.getDefaultPool();
                pool.setRestrictedName(poolName);
                pool.setAutoTrackingEnabled(Boolean.TRUE);
                pool.createTrackedField("AMOUNT", BPDTrackedField.NUMBER_TYPE, "42");
                BPDLaneImpl lane = (BPDLaneImpl) pool.getLanes().get(0);
                BPDFlowObjectImpl start = event(lane, "Start", 1, 20);
                BPDFlowObjectImpl task = (BPDFlowObjectImpl) lane.createFlowObject("Activity", "Review", new BPDLocationImpl(250, 50));
                BPDActivityImpl activity = (BPDActivityImpl) task.getComponent();
                activity.createTaskActivityImplementation();
                BPDTaskActivityImpl taskImpl = (BPDTaskActivityImpl) activity.getImplementation();
                taskImpl.setAttachedProcess(Reference.getLocalReference(service.getId()));
                taskImpl.setSendToType(BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER);
                BPDFlowObjectImpl end = event(lane, "End", 2, 450);
                flow(bpd, start, task);
                flow(bpd, task, end);
                factory.save(tip, bpd);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "tracking test");
                return new Object[] {snapshot.getId(), bpd.getId()};
            }
        });
    }

    private static BPDFlowObjectImpl event(BPDLaneImpl lane, String name, int type, int x) throws Exception {
        BPDFlowObjectImpl fo = (BPDFlowObjectImpl) lane.createFlowObject("Event", name, new BPDLocationImpl(x, 50));
        ((BPDEvent) fo.getComponent()).setEventType(type);
        return fo;
    }

    private static void flow(BPDBusinessProcessDiagramImpl bpd, BPDFlowObjectImpl from, BPDFlowObjectImpl to) throws Exception {
        bpd.createFlow("SequenceFlow", from.newOutputPort("rightCenter"), to.newInputPort("leftCenter"));
    }

    private static int count(String sql, Object... args) {
        return jdbc().queryForInt(sql, args);
    }

    /**
     * The job: definitions sent make the group's table and view; the instance run to its end
     * reaches performance.LSW_TASK, the group's view and PROCESSFLOWS with the next transfer.
     */
    @Test
    public void trackedInstanceReachesThePerformanceTables() throws Exception {
        final String pool = "TRK" + Math.abs(System.nanoTime() % 100000000L);
        final Object[] deployed = deploy(pool);
        @SuppressWarnings("unchecked")
        ID<POType.Snapshot> snapshotId = (ID<POType.Snapshot>) deployed[0];
        assertEquals("//OK[1,[],0,7]", sendTrackingDefinitions(ID.toExternalString(snapshotId)));
        waitFor("the group's view", 60000, new Callable<Boolean>() {
            public Boolean call() {
                return count("select count(*) from information_schema.views where table_schema = 'performance' and table_name = ?",
                        pool.toLowerCase()) == 1;
            }
        });
        assertEquals(1, count("select count(*) from information_schema.tables where table_schema = 'performance' and table_name = ?",
                "tg_" + pool.toLowerCase()));

        final BPDInstanceId instance = TestUsers.runAs(user, new PrivilegedExceptionAction<BPDInstanceId>() {
            public BPDInstanceId run() throws Exception {
                @SuppressWarnings("unchecked")
                ID<POType.BPD> bpdId = (ID<POType.BPD>) deployed[1];
                BPDInstanceId id = BPDEngineServicesDelegateFactory.getInstance().newInstance()
                        .startBPD(VersioningContext.forSnapshot(deployedSnapshot(deployed)), Reference.getLocalReference(bpdId));
                BigDecimal taskId = BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(id).iterator().next();
                EJBWorkflowManagerDelegate wfManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
                try {
                    wfManager.resumeTask(taskId, null, null, null, true);
                } finally {
                    wfManager.cleanup();
                }
                return id;
            }
        });
        waitFor("the instance's completion", 60000, new Callable<Boolean>() {
            public Boolean call() {
                return count("select execution_status from lsw_bpd_instance where bpd_instance_id = ?", instance.getData()) == 2;
            }
        });
        waitFor("the instance and its task in the performance tables after the transfer", 150000, new Callable<Boolean>() {
            public Boolean call() {
                return count("select count(*) from " + "performance." + pool + " v join performance.LSW_TASK t on t.TASK_ID = v.FUNCTIONAL_TASK_ID"
                        + " where t.IS_INSTANCE = 'T' and t.END_TIME is not null and v.AMOUNT = 42") > 0;
            }
        });
        // its two sequence flows in the System Data toolkit's group PROCESSFLOWS
        waitFor("the instance's flows in PROCESSFLOWS", 60000, new Callable<Boolean>() {
            public Boolean call() {
                return count("select count(*) from performance.PROCESSFLOWS where BPD_INSTANCE_ID = ?", instance.getData()) == 2;
            }
        });

        // the optimizer's timeline of the instance's time range holds its events
        Map<String, Object> times = jdbc().queryForMap("select distinct t.CREATION_TIME, t.END_TIME from performance." + pool
                + " v join performance.LSW_TASK t on t.TASK_ID = v.FUNCTIONAL_TASK_ID");
        long started = ((Timestamp) times.get("creation_time")).getTime();
        long ended = ((Timestamp) times.get("end_time")).getTime();
        CompressedTimelineReader timeline = OptimizerDataServletTest.timeline(user, PASSWORD, started, ended);
        assertTrue(timeline.getMinimumTime() <= ended && timeline.getMaximumTime() >= started);

        // the data of an ad hoc report over the diagram's exposed favorite: the average AMOUNT by STEP
        CreateManualReportData data = TestUsers.runAs(user, new PrivilegedExceptionAction<CreateManualReportData>() {
            public CreateManualReportData run() throws Exception {
                @SuppressWarnings("unchecked")
                ID<POType.BPD> bpdId = (ID<POType.BPD>) deployed[1];
                Favorite favorite = FavoriteFactory.getInstance().create();
                favorite.setName("Claim");
                favorite.setSnapshotId(deployedSnapshot(deployed));
                favorite.setItem(Reference.getLocalReference(bpdId));
                favorite.setEnabled(true);
                favorite.setEffectiveDate(new Timestamp(System.currentTimeMillis()));
                FavoriteFactory.getInstance().save(favorite);
                AdHocReportData report = new AdHocReportData(favorite.getId());
                report.setXAxisBindingType(0);
                report.setXAxisBindingItem("STEP");
                report.setYAxisBindingType(0);
                report.setYAxisBindingItem("AMOUNT");
                report.setYAxisFunction("AVG");
                report.setXAxisSortOrder("NONE");
                report.setGroupType("NONE");
                report.setBusinessDataConstraints(Collections.<AdHocReportData.BusinessDataConstraintData>emptyList());
                String sql = new AdHocReportDataQueryGenerator(report).getChartDataSQL();
                return ClientServicesDelegateFactory.getInstance().newInstance().createManualReportData(sql);
            }
        });
        assertTrue(data.getLabels().toString(), data.getLabels().size() > 0);
        assertEquals(42, ((Number) data.getData().get(0)).intValue());
    }

    @SuppressWarnings("unchecked")
    private static ID<POType.Snapshot> deployedSnapshot(Object[] deployed) {
        return (ID<POType.Snapshot>) deployed[0];
    }

    /** /cachemanager publishes the message on the cache topic; the cache listener resets the named cache. */
    @Test
    public void cacheManagerMessageReachesTheListener() throws Exception {
        final String name = TestUsers.uniqueName("cache");
        final boolean[] reset = new boolean[1];
        CacheManager.registerCache(new Cache() {
            public String getName() { return name; }
            public String getDescription() { return name; }
            public String getInfo() { return ""; }
            public int getAccessCount() { return 0; }
            public int getUncachedCount() { return 0; }
            public long getLastAccessed() { return 0; }
            public boolean isCacheOn() { return true; }
            public void setCacheOn(boolean on) { }
            public void resetCache() { reset[0] = true; }
        });
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                base.resolve("cachemanager?zAction=reset&zName=" + name)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("Cache Management Message Sent"));
        waitFor("the listener's reset", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return reset[0];
            }
        });
    }
}
