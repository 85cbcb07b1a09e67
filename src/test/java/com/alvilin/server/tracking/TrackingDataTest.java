/*
 * Runs integration tests against a started test server that check tracking and performance data,
 * plus several checks that need no server. The main test deploys an auto-tracked diagram into a
 * new process app and sends the snapshot's tracking definitions through the console's GWT-RPC
 * endpoint. It waits for the performance schema to gain the group's table and view, runs an
 * instance to its end with BPDEngineTest.start and completeTask, and then polls until the transfer
 * has copied the instance over. Every wait goes through waitFor, and every test relies on
 * startServer having set the shared user and base URI first. The remaining tests cover escaping in
 * ad hoc report filters, the cache manager's message path, validation of tracking group names, SLA
 * window arithmetic, copying tracking events, and retrying a failed transfer block.
 */
package com.alvilin.server.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PrivilegedExceptionAction;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import com.alvilin.api.tracking.data.SystemData;
import com.alvilin.api.tracking.data.Task;
import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventAction;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventActionImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackedVariableUseImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDTrackingEventActionImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.runtime.BPDTrackedField;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.JSIdentifierPropertyValidator;
import com.alvilin.client.persistence.common.validator.SimpleTrackingGroupPropertyValidator;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.sla.SLAProcessor;
import com.alvilin.data.CreateManualReportData;
import com.alvilin.data.sla.SLACondition;
import com.alvilin.data.sla.SLATrigger;
import com.alvilin.data.analysis.datasets.compressed.CompressedTimelineReader;
import com.alvilin.core.cache.Cache;
import com.alvilin.portal.report.AdHocReportData;
import com.alvilin.portal.report.AdHocReportDataQueryGenerator;
import com.alvilin.processadmin.client.api.ProcessAdminService;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.bpd.BPDEngineTest;
import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.server.tracking.transfer.DataTransferCore;
import com.alvilin.servlet.OptimizerDataServletTest;
import com.alvilin.servlet.util.CacheManager;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.alvilin.utility.db.DbUtils.ConnectionExecuteFunction;
import com.gartaro.langutil.collections.Pair;

/**
 * Tracking and performance data: the console sends a snapshot's tracking definitions (the
 * loader and the representation manager run from their JMS queues and make the tracking group's
 * table and view in "performance"); an instance of the auto-tracked diagram run to its end reaches
 * the performance tables with the scheduled transfer, the optimizer's timeline and an ad hoc report's
 * data; the cache manager's message reaches its listener.
 */
public class TrackingDataTest {

    /**
     * Password of the admin account made in startServer; sendTrackingDefinitions logs in with it,
     * and the optimizer timeline call passes it as well.
     */
    private static final String PASSWORD = "Tracking-pw-19";
    /**
     * Root URI of the started test server; the console and cache manager URLs are resolved against
     * it, so it must be set before any test runs.
     */
    private static URI base;
    private static String user;

    /**
     * Runs once before all tests; the server, scheduler and account it prepares are shared by
     * every test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start().toURI();
        // Polls every 500 ms for up to 200 s until the scheduler reports an instance id; the loop
        // just stops at the deadline without failing, so a scheduler that never comes up shows
        // later as transfer waits timing out.
        long end = System.currentTimeMillis() + 200000;
        while (AlranoAdapter.getScheduler().getInstanceId() == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        // TestUsers.uniqueName gives each run its own account name, so repeated runs against the
        // same database do not clash over an existing user.
        user = TestUsers.uniqueName("trk");
        TestUsers.createAdmin(user, PASSWORD);
    }

    /**
     * Spring JDBC template taken from the server's registry; every SQL check in these tests runs
     * through it against the server's own database.
     */
    private static SimpleJdbcTemplate jdbc() {
        return (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
    }

    /** The console's call sendTrackingDefinitions(snapshotId), as its GWT proxy sends it. */
    private static String sendTrackingDefinitions(String snapshotId) throws Exception {
        URI console = base.resolve("/ProcessAdmin/");
        // The same module base string goes into the payload and into the X-GWT-Module-Base header,
        // so the two stay consistent.
        String moduleBase = console.resolve("ProcessAdmin/").toString();
        // Request body in the form the console's generated proxy sends: it names the service
        // interface, the method and its single String argument, which is the snapshot id; the
        // permutation name matches the X-GWT-Permutation header.
        String payload = "7|0|6|" + moduleBase + "|ProcessAdminStrongName|" + ProcessAdminService.class.getName()
                + "|sendTrackingDefinitions|java.lang.String/2004016611|" + snapshotId + "|1|2|3|4|1|5|6|";
        // TestServer.logIn supplies an authenticated client for the user; the raw response body is
        // returned so the caller can compare it with the expected success reply.
        return TestServer.logIn(base, user, PASSWORD).send(HttpRequest.newBuilder(console.resolve("ProcessAdmin/ProcessAdminService"))
                .header("Content-Type", "text/x-gwt-rpc; charset=utf-8")
                .header("X-GWT-Module-Base", moduleBase)
                .header("X-GWT-Permutation", "ProcessAdminStrongName")
                .POST(HttpRequest.BodyPublishers.ofString(payload)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Polls a condition every half second until it holds; exceptions thrown by the condition
     * propagate to the test.
     */
    private static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + millis;
        // The condition is checked before any sleep, so one that already holds returns at once.
        while (!condition.call()) {
            // Fails with the message what once the deadline has passed and the condition still
            // does not hold.
            assertTrue(what, System.currentTimeMillis() < until);
            Thread.sleep(500);
        }
    }

    /** Start -> task (its service ends at once) -> end, in a pool with auto-tracking and a tracked field. */
    private static Pair<VersioningContext, ID<POType.BPD>> deploy(final String poolName) throws Exception {
        // Runs as the test user, so the project, service, diagram and snapshot are all created
        // under that account.
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.BPD>>>() {
            public Pair<VersioningContext, ID<POType.BPD>> run() throws Exception {
                // Each call makes a new process app under a unique name, so deployments from
                // different tests or runs never share a branch.
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("Trk"), "Main", null, "tracking test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);
                // The service the task runs; its start leads straight to its end, so completing
                // the task needs no input.
                TWProcess service = TestProcesses.saveService(tip, "Review Service");
                BPDBusinessProcessDiagramImpl bpd = TestProcesses.createDiagram("Claim");
                BPDPoolImpl pool = (BPDPoolImpl) bpd.getDefaultPool();
                // The pool's restricted name becomes the name of the tracking group's view in
                // performance, and with the prefix tg_ the name of its table, as the test then
                // checks.
                pool.setRestrictedName(poolName);
                pool.setAutoTrackingEnabled(Boolean.TRUE);
                // Tracked field AMOUNT of number type with the value expression 42; both the group
                // view check and the report average later expect 42.
                pool.createTrackedField("AMOUNT", BPDTrackedField.NUMBER_TYPE, "42");
                TestProcesses.addTask(bpd, "Review", service);
                // Saved at the branch tip; the snapshot taken next freezes it, and the returned
                // context points at that snapshot, so instances run the snapshotted version.
                BPDBusinessProcessDiagramFactory.getInstance().save(tip, bpd);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "tracking test");
                return new Pair<VersioningContext, ID<POType.BPD>>(VersioningContext.forSnapshot(snapshot.getId()), bpd.getId());
            }
        });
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
        // Pool name unique to the run: for example a nanoTime of 123456789012 leaves 56789012
        // after the modulo, giving TRK56789012; abs keeps a minus sign out of the identifier.
        final String pool = "TRK" + Math.abs(System.nanoTime() % 100000000L);
        final Pair<VersioningContext, ID<POType.BPD>> deployed = deploy(pool);
        // The snapshot id goes in its external string form; the body is compared with the
        // console's success reply.
        assertEquals("//OK[1,[],0,7]", sendTrackingDefinitions(ID.toExternalString(deployed.getFirst().getSnapshotId())));
        // The definitions are applied asynchronously after the reply, so the view is polled for up
        // to 60 s.
        waitFor("the group's view", 60000, new Callable<Boolean>() {
            public Boolean call() {
                // The view is matched in lower case because PostgreSQL stores unquoted identifiers
                // folded to lower case in information_schema.
                return count("select count(*) from information_schema.views where table_schema = 'performance' and table_name = ?",
                        pool.toLowerCase()) == 1;
            }
        });
        // The table is checked once, only after the view exists.
        assertEquals(1, count("select count(*) from information_schema.tables where table_schema = 'performance' and table_name = ?",
                "tg_" + pool.toLowerCase()));

        final BPDInstanceId instance = BPDEngineTest.start(user, deployed);
        // completeTask returns only after the instance has reached the completed status, so the
        // data is final before the transfer is awaited.
        BPDEngineTest.completeTask(user, instance);
        // The transfer runs on the scheduler, so up to 150 s is allowed for the rows to arrive.
        waitFor("the instance and its task in the performance tables after the transfer", 150000, new Callable<Boolean>() {
            public Boolean call() {
                // Joins the group's view to performance.LSW_TASK on the functional task id and
                // counts only ended instance rows with AMOUNT 42; the unquoted pool name folds to
                // lower case and so matches the view.
                return count("select count(*) from " + "performance." + pool + " v join performance.LSW_TASK t on t.TASK_ID = v.FUNCTIONAL_TASK_ID"
                        + " where t.IS_INSTANCE = 'T' and t.END_TIME is not null and v.AMOUNT = 42") > 0;
            }
        });
        // its two sequence flows in the System Data toolkit's group PROCESSFLOWS
        waitFor("the instance's flows in PROCESSFLOWS", 60000, new Callable<Boolean>() {
            public Boolean call() {
                // Requires exactly two rows, so a partial transfer keeps the loop waiting until
                // the count is reached or the deadline fails the test.
                return count("select count(*) from performance.PROCESSFLOWS where BPD_INSTANCE_ID = ?", instance.getData()) == 2;
            }
        });

        // the optimizer's timeline of the instance's time range holds its events
        Map<String, Object> times = jdbc().queryForMap("select distinct t.CREATION_TIME, t.END_TIME from performance." + pool
                + " v join performance.LSW_TASK t on t.TASK_ID = v.FUNCTIONAL_TASK_ID");
        // queryForMap accepts exactly one row, so the distinct must collapse this instance's rows
        // to a single pair of creation and end times.
        long started = ((Timestamp) times.get("creation_time")).getTime();
        long ended = ((Timestamp) times.get("end_time")).getTime();
        CompressedTimelineReader timeline = OptimizerDataServletTest.timeline(user, PASSWORD, started, ended);
        // Checks only that the timeline's range overlaps the instance's interval, not that the two
        // ranges are equal.
        assertTrue(timeline.getMinimumTime() <= ended && timeline.getMaximumTime() >= started);

        // the data of an ad hoc report over the diagram's exposed favorite: the average AMOUNT by STEP
        CreateManualReportData data = TestUsers.runAs(user, new PrivilegedExceptionAction<CreateManualReportData>() {
            public CreateManualReportData run() throws Exception {
                // A favorite exposes the snapshotted diagram to reporting; it is enabled and
                // effective from now, so the report can select this instance's data.
                Favorite favorite = FavoriteFactory.getInstance().create();
                favorite.setName("Claim");
                favorite.setSnapshotId(deployed.getFirst().getSnapshotId());
                favorite.setItem(Reference.getLocalReference(deployed.getSecond()));
                favorite.setEnabled(true);
                favorite.setEffectiveDate(new Timestamp(System.currentTimeMillis()));
                FavoriteFactory.getInstance().save(favorite);
                AdHocReportData report = new AdHocReportData(favorite.getId());
                report.setXAxisBindingType(0);
                // The x axis groups by STEP and the y axis averages AMOUNT; there is no sorting
                // and no grouping, and an empty constraint list means no filter.
                report.setXAxisBindingItem("STEP");
                report.setYAxisBindingType(0);
                report.setYAxisBindingItem("AMOUNT");
                report.setYAxisFunction("AVG");
                report.setXAxisSortOrder("NONE");
                report.setGroupType("NONE");
                report.setBusinessDataConstraints(Collections.<AdHocReportData.BusinessDataConstraintData>emptyList());
                // The generator turns the report settings into SQL, which the client services
                // delegate then runs on the server.
                String sql = new AdHocReportDataQueryGenerator(report).getChartDataSQL();
                return ClientServicesDelegateFactory.getInstance().newInstance().createManualReportData(sql);
            }
        });
        assertTrue(data.getLabels().toString(), data.getLabels().size() > 0);
        // The tracked field's value expression is 42 for every instance, so the average for the
        // first label is 42 whichever step it is.
        assertEquals(42, ((Number) data.getData().get(0)).intValue());
    }

    /** An ad hoc report filtered by a text field's value with an apostrophe in it: the value stays one SQL literal. */
    @Test
    public void adHocReportFilterValueWithAnApostropheStaysOneLiteral() throws Exception {
        // The pool name is made unique per run in the same way as in
        // trackedInstanceReachesThePerformanceTables.
        final Pair<VersioningContext, ID<POType.BPD>> deployed = TestProcesses.deploy(user, "Claim", "TRQ" + Math.abs(System.nanoTime() % 100000000L));
        String sql = TestUsers.runAs(user, new PrivilegedExceptionAction<String>() {
            public String run() throws Exception {
                Favorite favorite = FavoriteFactory.getInstance().create();
                favorite.setName("Claim");
                favorite.setSnapshotId(deployed.getFirst().getSnapshotId());
                favorite.setItem(Reference.getLocalReference(deployed.getSecond()));
                favorite.setEnabled(true);
                favorite.setEffectiveDate(new Timestamp(System.currentTimeMillis()));
                FavoriteFactory.getInstance().save(favorite);
                AdHocReportData report = new AdHocReportData(favorite.getId());
                report.setXAxisBindingItem("STEP");
                report.setYAxisBindingItem("REGION");
                report.setYAxisFunction("COUNT");
                report.setXAxisSortOrder("NONE");
                report.setGroupType("NONE");
                // One filter on REGION with the operation equals, whose value holds an apostrophe.
                AdHocReportData.BusinessDataConstraintData region = new AdHocReportData.BusinessDataConstraintData();
                region.setType("0");
                region.setVar("REGION");
                region.setOperation("=");
                region.setValue("O'Brien");
                report.setBusinessDataConstraints(Collections.singletonList(region));
                return new AdHocReportDataQueryGenerator(report).getChartDataSQL();
            }
        });
        // The generator doubles the apostrophe, the SQL standard way to escape a quote inside a
        // literal, so O'Brien stays one string and the filter condition keeps its form.
        assertTrue(sql, sql.contains("x.REGION = 'O''Brien'"));
    }

    /** /cachemanager publishes the message on the cache topic; the cache listener resets the named cache. */
    @Test
    public void cacheManagerMessageReachesTheListener() throws Exception {
        // A unique cache name means the reset can only come from this test's message.
        final String name = TestUsers.uniqueName("cache");
        // A one-element array, because the anonymous classes cannot assign a captured local
        // variable.
        final boolean[] reset = new boolean[1];
        // A stub cache whose other members return fixed values; only resetCache matters, and it
        // records that the listener reached it.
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
        // A plain GET with zAction=reset and the cache name, sent without logging in.
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                base.resolve("cachemanager?zAction=reset&zName=" + name)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode());
        // The servlet only confirms that the message was published; the reset happens when the
        // topic delivers it, hence the wait of up to 10 s.
        assertTrue(r.body(), r.body().contains("Cache Management Message Sent"));
        waitFor("the listener's reset", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return reset[0];
            }
        });
    }

    /** A tracking group's name names its table, so a name that is no identifier is refused. */
    @Test
    public void trackingGroupNameThatIsNoIdentifierIsRefused() {
        // The validator adds errors to this list instead of throwing.
        List<ValidationError> errors = new ArrayList<ValidationError>();
        // The space in order total makes it no identifier.
        new SimpleTrackingGroupPropertyValidator().validate("order total", errors);
        assertEquals(1, errors.size());
        // Exactly one error, and it is the JS identifier validator's message, so the group name
        // check uses the identifier rule.
        assertEquals(JSIdentifierPropertyValidator.MESSAGE_ID_NOT_AN_IDENTIFIER, errors.get(0).getMessageId());
    }

    /** A trend SLA compares the violations of this hour with those of the hour before. */
    @Test
    public void trendSlaComparesTheHourWithThePreviousHour() {
        SLATrigger trigger = new SLATrigger();
        // A trend trigger measured in fixed hours rather than a rolling window, with a percentage
        // of one.
        trigger.setOccurrenceType(SLATrigger.OCCURRENCE_PERCENT_MORE_OVER_TIME);
        trigger.setTimeUnit(SLATrigger.UNIT_HOURS);
        trigger.setRollingTime(Boolean.FALSE);
        trigger.setPercentage(BigDecimal.ONE);
        SLACondition condition = new SLACondition();
        condition.setScope(SLACondition.SCOPE_SINGLE);
        // With the greater-than relation, a traversal whose value is above its target counts as a
        // violation.
        condition.setRelation(SLACondition.RELATION_GREATERTHAN);
        final List<Double> levels = new ArrayList<Double>();
        // Collects every violation level the processor reports; only the last one is checked.
        SLAProcessor processor = new SLAProcessor(new SLAProcessor.Callback() {
            public void slaUpdate(long timestamp, double violationLevel, BigDecimal value, boolean interim) {
                levels.add(violationLevel);
            }
        }, trigger, condition, 1);
        Calendar hour = Calendar.getInstance();
        // A whole hour with zero seconds and milliseconds, so minutes 10 to 40 fall in the first
        // hour and minutes 70 and 80 fall in the second.
        hour.set(2026, Calendar.MARCH, 3, 10, 0, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long start = hour.getTimeInMillis();
        // 30 against the target 20 violates: four times in the first hour, twice in the second
        for (long minute : new long[] {10, 20, 30, 40, 70, 80}) {
            // Traversals arrive in ascending time order; minute 70 is start plus 4,200,000 ms,
            // that is 10 minutes into the second hour.
            processor.addTraversal(start + minute * 60000L, BigDecimal.valueOf(20), BigDecimal.valueOf(30));
        }
        // 4 violations before against 2 now: a ratio of 2 over the trigger's 1 gives the level 2
        assertEquals(2.0, levels.get(levels.size() - 1).doubleValue(), 0.0);
        // the next run starts from the previous hour, which the trend still needs
        assertEquals(start, processor.finish(start + 100 * 60000L));
    }

    /** A rolling SLA window of one hour reaches back one hour, also across midnight. */
    @Test
    public void rollingHourWindowReachesBackAnHourAcrossMidnight() {
        SLATrigger trigger = new SLATrigger();
        // Trigger that counts one occurrence within a rolling window of one hour.
        trigger.setOccurrenceType(SLATrigger.OCCURRENCE_A_OVER_TIME);
        trigger.setOccurrenceACount(BigDecimal.ONE);
        trigger.setTimeUnit(SLATrigger.UNIT_HOURS);
        trigger.setTimeCount(Integer.valueOf(1));
        trigger.setRollingTime(Boolean.TRUE);
        SLACondition condition = new SLACondition();
        condition.setScope(SLACondition.SCOPE_SINGLE);
        SLAProcessor processor = new SLAProcessor(new SLAProcessor.Callback() {
            public void slaUpdate(long timestamp, double violationLevel, BigDecimal value, boolean interim) {
            }
        }, trigger, condition, 1);
        Calendar end = Calendar.getInstance();
        // Half past midnight, so the window's start falls on the previous day, and finish must
        // return exactly 3,600,000 ms earlier.
        end.set(2026, Calendar.MARCH, 4, 0, 30, 0);
        end.set(Calendar.MILLISECOND, 0);
        assertEquals(end.getTimeInMillis() - 3600000L, processor.finish(end.getTimeInMillis()));
    }

    /** A copied tracking event has tracked variables of its own: adding or removing one leaves the original's as they were. */
    @Test
    public void copiedTrackingEventKeepsItsTrackedVariablesApart() throws Exception {
        // The diagram is only built in memory and never saved; it is just a container for the
        // event.
        BPDLaneImpl lane = ((BPDPoolImpl) TestProcesses.createDiagram("Track").getDefaultPool()).getLanes().get(0);
        BPDEventActionImpl action = (BPDEventActionImpl) ((BPDEventImpl) TestProcesses.event(lane, "Track", 3, 250).getComponent())
                .createEventAction(BPDEventAction.TRACKING_EVENT_ACTION_TYPE);
        BPDTrackingEventActionImpl event = (BPDTrackingEventActionImpl) action.getImplementation();
        // The original starts with one tracked variable use.
        event.addTrackedVariableUse();
        BPDTrackingEventActionImpl copy = (BPDTrackingEventActionImpl) ((BPDEventActionImpl) action.clone()).getImplementation();
        // The clone starts with its own copy of that use; adding one makes two, and removing the
        // first leaves one. Shared lists would leave the original with one use as well, but not
        // the same object, which the last assert catches.
        copy.addTrackedVariableUse();
        ((BPDTrackedVariableUseImpl) copy.getTrackedVariableUses().get(0)).remove();
        assertEquals(1, event.getTrackedVariableUses().size());
        assertEquals(1, copy.getTrackedVariableUses().size());
        // The remaining uses are distinct objects, so the copy did not keep a reference to the
        // original's use.
        assertNotSame(event.getTrackedVariableUses().get(0), copy.getTrackedVariableUses().get(0));
    }

    /**
     * A claimed block whose third record cannot be read fails, and the records read so far are
     * retried one at a time: each still holds only its own task.
     */
    @Test
    public void failedBlockKeepsEachRecordWithItsOwnTask() throws Exception {
        // A unique claim id keeps this test's rows apart from real transfer rows, and the finally
        // block deletes them.
        String claim = TestUsers.uniqueName("claim");
        // Rows are inserted already claimed, with a claim time of now, so the block reads them as
        // its own claim.
        String insert = "insert into lsw_perf_data_transfer (sync_id, data, claim_id, claim_time) values (?, ?, ?, current_timestamp)";
        for (String euid : new String[] {"first", "second"}) {
            Task task = new Task();
            task.setEuid(euid);
            SystemData system = new SystemData();
            // Each record holds one SystemData with exactly one Task, so any merging would show up
            // as a higher task count.
            system.addTask(task);
            TrackingData record = new TrackingData();
            record.addSystemData(system);
            jdbc().update(insert, claim + euid, DAOHelper.serializeObject(record), claim);
        }
        // The third row's data is not a serialized record, so reading it makes the block fail.
        jdbc().update(insert, claim + "third", "no record".getBytes(), claim);
        List<TrackingData> records = new ArrayList<TrackingData>();
        // The nested ProcessClaimedBlock class is reached by reflection through its first declared
        // constructor; setAccessible lets the test call it.
        Constructor<?> block = Class.forName(DataTransferCore.class.getName() + "$ProcessClaimedBlock").getDeclaredConstructors()[0];
        block.setAccessible(true);
        // A separate connection to the database, closed in finally, runs the block outside the
        // server's template.
        Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/processserver", "processserver", "processserver");
        try {
            ((ConnectionExecuteFunction<?>) block.newInstance(DataTransferCore.getInstance(), claim, records,
                    TWConfiguration.getInstance().getPerformanceServer().getDataTransfer().getSelectBlockStatement(), null, 10, 1)).execute(c);
            // Reaching this line would mean the unreadable row was accepted.
            fail("loaded a block with a record that is none");
        } catch (AlraNoException expected) {
        } finally {
            c.close();
            // Deletes every row of the claim whether or not the block failed.
            jdbc().update("delete from lsw_perf_data_transfer where claim_id = ?", claim);
        }
        // Both readable records are in the list after the one-at-a-time retry.
        assertEquals(2, records.size());
        // The first record still holds only its own task and was not merged with the second.
        assertEquals(1, records.get(0).getSystemData(0).getTaskCount());
    }
}
