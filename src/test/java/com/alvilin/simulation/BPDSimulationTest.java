/*
 * Builds a three-node process diagram with a named simulation profile, saves and snapshots it,
 * then asks the server to simulate it under a SimulationScenario and parses the gzip-compressed
 * tracking records that come back. deploy builds the diagram in a new project and returns the
 * snapshot context with the diagram id. simulate pairs these with the profile name and the
 * scenario. Each test then sorts the returned records by their group id, point id and end time.
 * Every repository and server call runs as one admin user created before the tests, so logIn must
 * run first; the last test only clones a profile, without saving or simulating.
 */
package com.alvilin.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEventImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDSimulationScenarioEventConfigImpl;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDSimulationBpdRefImpl;
import com.alvilin.bpd.model.impl.BPDSimulationParticipantImpl;
import com.alvilin.bpd.model.impl.BPDSimulationScenarioImpl;
import com.alvilin.bpd.model.impl.BPDSizeImpl;
import com.alvilin.bpd.model.runtime.BPDDataDistribution;
import com.alvilin.bpd.model.runtime.BPDDataDistributionList;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.SimulationScenario;
import com.alvilin.client.persistence.SimulationScenarioFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TWConstants;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.analysis.Distribution;
import com.alvilin.data.analysis.SingleValue;
import com.alvilin.optimizer.scenario.GHDSimulationScenarioContext;
import com.alvilin.simulation.bpd.GPerfSimSettings;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The simulation: a diagram (start event, activity, end event) with a simulation profile
 * whose start event fires every 10 minutes and whose activity takes 60 s, saved and snapshotted;
 * the authoring client's "generate historical data" call (ClientServicesDelegate
 * generatePerformanceServerSimulationData, GHDExecutor on the server) simulates it and returns the
 * tracking records the simulated instances produce.
 */
public class BPDSimulationTest {

    /**
     * Shared by deploy, which gives the diagram's simulation profile this name, and simulate,
     * which tells the server to use the profile of this name.
     */
    private static final String PROFILE = "Quick";
    private static final long START = 946684800000L; // 2000-01-01 00:00 UTC
    /**
     * Set once in logIn; asUser, and so every deploy and simulate call, depends on it being set
     * before any test runs.
     */
    private static String user;

    @BeforeClass
    public static void logIn() throws Exception {
        user = TestUsers.uniqueName("sim");
        TestUsers.createAdmin(user, "Simulate-pw-12");
    }

    private static <T> T asUser(PrivilegedExceptionAction<T> action) throws Exception {
        // Runs the action as the test user and returns what the action returns.
        return TestUsers.runAs(user, action);
    }

    /** Saves and snapshots the diagram; returns the snapshot context and the diagram id. */
    private static Pair<VersioningContext, ID<POType.BPD>> deploy(final double activitySeconds, final double startEverySeconds) throws Exception {
        return asUser(new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.BPD>>>() {
            public Pair<VersioningContext, ID<POType.BPD>> run() throws Exception {
                // Each call makes its own project, so every test simulates its own copy of the
                // diagram.
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("SimApp"), "Main", null, "simulation test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                // Edits go to the tip of the new branch; the snapshot taken after saving freezes
                // them.
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);

                BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
                BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) factory.createDiagram("Claim", 700, 300);
                bpd.createPool("Pool", new BPDSizeImpl(700, 300));
                // The flow objects are placed in the first lane of the diagram's default pool.
                BPDLaneImpl lane = ((BPDPoolImpl) bpd.getDefaultPool()).getLanes().get(0);
                // The profile holds per-node simulation settings;
                // getSimulationScenarioConfig(profile) on a node returns that node's settings for
                // this profile only.
                BPDSimulationScenarioImpl profile = bpd.addSimulationScenario();
                profile.setName(PROFILE);

                BPDFlowObjectImpl start = (BPDFlowObjectImpl) lane.createFlowObject("Event", "Start", new BPDLocationImpl(20, 50));
                BPDEventImpl startEvent = (BPDEventImpl) start.getComponent();
                startEvent.setEventType(1);
                BPDSimulationScenarioEventConfigImpl startConfig = startEvent.getSimulationScenarioConfig(profile);
                // The start event is marked for simulation, and its execution-time value is
                // startEverySeconds, the gap between instance starts (600 in the tests, one start
                // every 10 minutes).
                startConfig.setIncludeInSimulation(Boolean.TRUE);
                select(startConfig.getExecTimeDistributions(), new SingleValue(startEverySeconds));

                BPDFlowObjectImpl review = (BPDFlowObjectImpl) lane.createFlowObject("Activity", "Review", new BPDLocationImpl(250, 50));
                // The activity's execution time is the constant activitySeconds, which the tests
                // expect to be each instance's whole duration.
                select(((BPDActivityImpl) review.getComponent()).getSimulationScenarioConfig(profile).getExecTimeDistributions(),
                        new SingleValue(activitySeconds));

                BPDFlowObjectImpl end = (BPDFlowObjectImpl) lane.createFlowObject("Event", "End", new BPDLocationImpl(450, 50));
                ((BPDEventImpl) end.getComponent()).setEventType(2);

                // Two sequence flows, start to Review and Review to end; the first test expects
                // both to be tracked for every instance.
                bpd.createFlow("SequenceFlow", start.newOutputPort("rightCenter"), review.newInputPort("leftCenter"));
                bpd.createFlow("SequenceFlow", review.newOutputPort("rightCenter"), end.newInputPort("leftCenter"));
                // Saving comes before createSnapshot so that the snapshot contains the diagram.
                factory.save(tip, bpd);

                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "simulation test");
                // Returns the snapshot's context, not the branch tip, so the simulation reads the
                // saved, fixed version.
                return new Pair<VersioningContext, ID<POType.BPD>>(VersioningContext.forSnapshot(snapshot.getId()), bpd.getId());
            }
        });
    }

    /**
     * Adds the distribution as a new entry and selects it by its BPMN id, so the new value is the
     * one in use even when the list already held others.
     */
    private static void select(BPDDataDistributionList list, Distribution distribution) {
        BPDDataDistribution d = list.addDataDistribution();
        d.setDistribution(distribution);
        list.setSelectedDistributionId(d.getBpmnId());
    }

    /** Runs the simulation on the server; returns the tracking records it wrote. */
    private static List<Element> simulate(Pair<VersioningContext, ID<POType.BPD>> deployed, final SimulationScenario scenario) throws Exception {
        // Maps the single diagram, as a local reference inside the snapshot context, to the name
        // of the profile to simulate it with.
        Map<Pair<VersioningContext, Reference<POType.BPD>>, String> diagrams = Collections.singletonMap(
                new Pair<VersioningContext, Reference<POType.BPD>>(deployed.getFirst(), Reference.getLocalReference(deployed.getSecond())), PROFILE);
        final GHDSimulationScenarioContext context = new GHDSimulationScenarioContext(scenario, diagrams);
        final GPerfSimSettings settings = new GPerfSimSettings();
        // No transfer to a performance server; the test reads only the bytes this call returns.
        settings.setTransferToPerformanceServer(false);
        settings.setSetup(new Element("setup"));
        byte[] data = asUser(new PrivilegedExceptionAction<byte[]>() {
            public byte[] run() throws Exception {
                return ClientServicesDelegateFactory.getInstance().newInstance().generatePerformanceServerSimulationData(context, settings);
            }
        });
        // The returned bytes are gzip data; readAllBytes decompresses all of them in one go.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        String records = new String(in.readAllBytes(), "UTF-8");
        // The text is wrapped in a records root so several top-level record elements parse as one
        // document; only the TrackedValuesRecord children are returned.
        return XMLUtilities.stringToElement("<records>" + records + "</records>").getChildren("TrackedValuesRecord");
    }

    private static SimulationScenario scenario() {
        SimulationScenario scenario = SimulationScenarioFactory.getInstance().createSimulationScenario();
        // Fixing the start time at START lets the tests compare instance times with exact values.
        scenario.setStartTime(new Date(START));
        return scenario;
    }

    private static long time(Element record, String field) {
        // Timestamp.valueOf takes the yyyy-mm-dd hh:mm:ss[.f] form and throws
        // IllegalArgumentException on null or other text; getTime gives milliseconds since the
        // epoch.
        return Timestamp.valueOf(record.getChildText(field)).getTime();
    }

    /**
     * Three instances, started 10 minutes apart from the scenario start, each ends 60 s after its
     * start (the activity's time; events take none); each passes start, activity and end, whose
     * start and end tracking points both show up per instance, and its two sequence flows.
     */
    @Test
    public void simulatedInstancesFollowTheProfile() throws Exception {
        Pair<VersioningContext, ID<POType.BPD>> deployed = deploy(60, 600);
        SimulationScenario scenario = scenario();
        scenario.setLimitRunningTime(false);
        scenario.setLimitProcessInstances(true);
        scenario.setMaxInstances(3);
        // With the instance limit on, the run is capped at 3 instances of the deployed diagram's
        // id.
        scenario.setLimitByProcess(deployed.getSecond());

        List<Element> ended = new ArrayList<Element>();
        int flowObjectRecords = 0;
        int sequenceFlowRecords = 0;
        for (Element record : simulate(deployed, scenario)) {
            // Order matters: a process-flow group record counts as a sequence flow whatever its
            // point id. Of the rest, a record with a point id is a flow-object record, and one
            // without a point id but with an EndTime is a completed instance. Records matching
            // none of these, such as one with an empty EndTime, are skipped.
            if (TWConstants.PROCESS_FLOW_TG_EXTERNAL_ID.equals(record.getChildText("GroupExternalUniqueId"))) {
                sequenceFlowRecords++;
            } else if (record.getChildText("PointExternalUniqueId").length() > 0) {
                flowObjectRecords++;
            } else if (record.getChildText("EndTime").length() > 0) {
                ended.add(record);
            }
        }
        assertEquals("instances completed", 3, ended.size());
        List<Long> starts = new ArrayList<Long>();
        for (Element instance : ended) {
            long started = time(instance, "StartTime");
            starts.add(started);
            // Every instance must last exactly 60000 ms, the activity's 60 s times 1000, since the
            // events add no time.
            assertEquals("instance duration", 60000L, time(instance, "EndTime") - started);
        }
        Collections.sort(starts);
        // The first start comes one full interval after START, not at START: 600 s gives START +
        // 600000 ms, then + 1200000 and + 1800000.
        assertEquals(START + 600000L, starts.get(0).longValue());
        assertEquals(START + 1200000L, starts.get(1).longValue());
        assertEquals(START + 1800000L, starts.get(2).longValue());
        // 18 = 3 instances × 3 flow objects × 2 points, pre and post.
        assertEquals("pre and post point of start, activity and end per instance", 3 * 6, flowObjectRecords);
        assertEquals("the two sequence flows per instance, in PROCESSFLOWS", 3 * 2, sequenceFlowRecords);
    }

    /**
     * A running-time limit ends the run: within one hour, instances start every 10 minutes (the
     * last one at the hour); what is still running at the end does not complete.
     */
    @Test
    public void runningTimeLimitEndsTheRun() throws Exception {
        Pair<VersioningContext, ID<POType.BPD>> deployed = deploy(60, 600);
        SimulationScenario scenario = scenario();
        scenario.setLimitRunningTime(true);
        // 3600 s, the hour within which instances start every 600 s.
        scenario.setRunningTime(3600);
        int started = 0;
        int ended = 0;
        for (Element record : simulate(deployed, scenario)) {
            // Only records without a point id are counted: those lacking an EndTime as starts,
            // those with one as completions.
            if (record.getChildText("PointExternalUniqueId").length() == 0) {
                if (record.getChildText("EndTime").length() == 0) {
                    started++;
                    // No instance may start after the limit at START + 3600000 ms.
                    assertTrue(time(record, "StartTime") <= START + 3600000L);
                } else {
                    ended++;
                }
            }
        }
        // Starts at 600, 1200, 1800, 2400, 3000 and 3600 s give 6; the one at 3600 s would end at
        // 3660 s, past the limit, so only 5 complete.
        assertEquals("instances started", 6, started);
        assertEquals("instances completed", 5, ended);
    }

    /**
     * A run that nothing would end is refused: neither a running-time nor an instance limit, or an
     * instance limit on a diagram the scenario does not simulate.
     */
    @Test
    public void scenarioWithoutAnEndIsRefused() throws Exception {
        Pair<VersioningContext, ID<POType.BPD>> deployed = deploy(60, 600);
        SimulationScenario noLimit = scenario();
        noLimit.setLimitRunningTime(false);
        SimulationScenario otherDiagram = scenario();
        otherDiagram.setLimitRunningTime(false);
        otherDiagram.setLimitProcessInstances(true);
        otherDiagram.setLimitByProcess(ID.get(POType.BPD, "00000000-0000-0000-0000-000000000000"));
        // Both scenarios must fail the same way, with an AlraNoException whose message mentions
        // limit.
        for (SimulationScenario scenario : new SimulationScenario[] { otherDiagram, noLimit }) {
            try {
                simulate(deployed, scenario);
                fail("simulated without an end");
            } catch (AlraNoException expected) {
                // String.valueOf turns a null message into the text null, so a missing message
                // fails the assertion instead of throwing NullPointerException.
                assertTrue(String.valueOf(expected.getMessage()), String.valueOf(expected.getMessage()).contains("limit"));
            }
        }
    }

    /** A copied profile's participant and additional diagram keep their link to the scenario; the participant gets an id of its own. */
    @Test
    public void copiedProfileKeepsItsScenarioLinks() throws Exception {
        BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) BPDBusinessProcessDiagramFactory.getInstance().createDiagram("Claim", 700, 300);
        BPDSimulationScenarioImpl profile = bpd.addSimulationScenario();
        BPDSimulationParticipantImpl participant = profile.addParticipant();
        // The participant and the additional diagram ref both point back at the original profile's
        // id.
        participant.setSimulationScenarioId(profile.getBpmnId());
        profile.addAdditionalBPD().setSimulationScenarioId(profile.getBpmnId());
        // The clone carries the profile's participant and additional diagram, which the assertions
        // below read at index 0.
        BPDSimulationScenarioImpl copiedProfile = (BPDSimulationScenarioImpl) profile.clone();
        BPDSimulationParticipantImpl copy = (BPDSimulationParticipantImpl) copiedProfile.getParticipants().get(0);
        // The copied link still names the original profile's id, not the copy's, while the
        // participant itself gets a new id.
        assertEquals(profile.getBpmnId(), copy.getSimulationScenarioId());
        assertFalse(participant.getBpmnId().equals(copy.getBpmnId()));
        assertEquals(profile.getBpmnId(), ((BPDSimulationBpdRefImpl) copiedProfile.getAdditionalBPDs().get(0)).getSimulationScenarioId());
    }
}
