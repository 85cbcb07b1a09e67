package com.alvilin.server.ejb.bpd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import com.alvilin.server.scheduler.AlranoAdapter;
import com.alvilin.test.TestServer;
import java.security.PrivilegedExceptionAction;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.component.connection.sequenceflow.model.BPDSequenceFlowImpl;
import com.alvilin.bpd.component.flowcomponent.gateway.model.BPDViewGateway;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.RootBPDExecutionTreeNode;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.calendar.PeriodNode;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.component.common.EndState;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.core.TWObject;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.data.twclass.ValidatorConfigData;
import com.alvilin.utility.functions.BinaryFunction;
import com.alvilin.client.delegate.BPDEngineServicesDelegate;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegate;
import com.alvilin.component.common.workflow.EJBWorkflowManagerDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.OrgChart;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.Option;
import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationFactory;
import com.alvilin.organization.OrganizationUnitNode;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;
import com.gartaro.langutil.collections.Pair;
import com.ibm.ejs.container.web.WebSecurityFilter;
import com.alvilin.test.TestProcesses;
import com.alvilin.test.TestUsers;

/**
 * The process engine: a diagram built and saved the way the designer's model code builds it
 * (pool, lane, start event, exclusive gateway, task activity, end event, sequence flows with
 * conditions), snapshotted, started through the engine delegate, moved through the gateway and the
 * task, and completed; the instance's status is read from LSW_BPD_INSTANCE.
 */
public class BPDEngineTest {

    private static final String PASSWORD = "Engine-pw-7";
    private static String user;

    /** LSW_BPD_INSTANCE.EXECUTION_STATUS: 1 active, 2 completed. */
    public static final int ACTIVE = 1;
    private static final int COMPLETED = 2;

    @BeforeClass
    public static void logIn() throws Exception {
        // the server's scheduler runs the engine's notifications (DbNotificationBpdTask) that resume an instance
        TestServer.start();
        long end = System.currentTimeMillis() + 200000;
        while (AlranoAdapter.getScheduler().getInstanceId() == null && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        user = TestUsers.uniqueName("bpd");
        TestUsers.createAdmin(user, PASSWORD);
        assertNotNull("the new user logs in", WebSecurityFilter.authenticate(user, PASSWORD));
    }

    private static <T> T asUser(PrivilegedExceptionAction<T> action) throws Exception {
        return TestUsers.runAs(user, action);
    }

    private static SimpleJdbcTemplate jdbc() {
        return (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE.getName());
    }

    public static int status(BPDInstanceId id) {
        return jdbc().queryForInt("SELECT EXECUTION_STATUS FROM LSW_BPD_INSTANCE WHERE BPD_INSTANCE_ID = ?", id.getData());
    }

    /**
     * Start -> exclusive gateway; the flow whose condition is true goes on. toTask chooses which of
     * the two outgoing flows (to the task or straight to the end) carries the true condition.
     * withStart false leaves the start event out. Made by the user in a new process app, the task's
     * human service "Review Service" with it. Returns the snapshot context and the diagram id.
     */
    public static Pair<VersioningContext, ID<POType.BPD>> deploy(String user, final boolean toTask, final boolean withStart) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.BPD>>>() {
            public Pair<VersioningContext, ID<POType.BPD>> run() throws Exception {
                String name = TestUsers.uniqueName("App");
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(name, "Main", null, "engine test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);

                // the smallest service, as BranchManager.createInstallationService builds one: its start goes to its end
                TWProcess service = TestProcesses.saveService(tip, "Review Service");

                BPDBusinessProcessDiagramImpl bpd = TestProcesses.createDiagram("Claim");
                BPDLaneImpl lane = ((BPDPoolImpl) bpd.getDefaultPool()).getLanes().get(0);

                BPDFlowObjectImpl start = null;
                if (withStart) {
                    start = event(lane, "Start", 1, 20);
                }
                BPDFlowObjectImpl gateway = (BPDFlowObjectImpl) lane.createFlowObject("Gateway", "Route", new BPDLocationImpl(120, 50));
                ((BPDViewGateway) gateway.getComponent()).setGatewayType(1);
                BPDFlowObjectImpl task = (BPDFlowObjectImpl) lane.createFlowObject("Activity", "Review", new BPDLocationImpl(250, 50));
                BPDActivityImpl activity = (BPDActivityImpl) task.getComponent();
                activity.createTaskActivityImplementation();
                BPDTaskActivityImpl taskImpl = (BPDTaskActivityImpl) activity.getImplementation();
                taskImpl.setAttachedProcess(Reference.getLocalReference(service.getId()));
                taskImpl.setSendToType(BPDTaskActivity.SEND_TO_TYPE_CURRENT_LANE_OWNER);
                BPDFlowObjectImpl end = event(lane, "End", 2, 450);

                if (start != null) {
                    flow(bpd, start, gateway, null);
                }
                flow(bpd, gateway, task, toTask ? "1 + 1 == 2" : "1 + 1 == 3");
                flow(bpd, gateway, end, toTask ? "1 + 1 == 3" : "1 + 1 == 2");
                flow(bpd, task, end, null);
                BPDBusinessProcessDiagramFactory.getInstance().save(tip, bpd);

                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "engine test");
                return new Pair<VersioningContext, ID<POType.BPD>>(VersioningContext.forSnapshot(snapshot.getId()), bpd.getId());
            }
        });
    }

    /**
     * Start -> task -> end; the task's service declares output variables of the System Data types (String,
     * Integer, Decimal, Boolean, Date, a list of String) and of the app's own complex type Order, sets them in a
     * script, and the activity maps them to the diagram's variables of the same names.
     */
    private static Pair<VersioningContext, ID<POType.BPD>> deployTyped() throws Exception {
        return asUser(new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.BPD>>>() {
            public Pair<VersioningContext, ID<POType.BPD>> run() throws Exception {
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("Typed"), "Main", null, "typed variables", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                final VersioningContext tip = VersioningContext.forTipOfBranch(branchId);

                TWClass order = TWClassFactory.getInstance().createTWClass();
                order.setName("Order");
                order.setType(TWClass.COMPLEX_TYPE);
                order.getDefinition().addProperty("id").setClassRef(ReferenceHelper.getClassByName(tip, "String"));
                TWClassProperty lines = order.getDefinition().addProperty("lines");
                lines.setClassRef(ReferenceHelper.getClassByName(tip, "Integer"));
                lines.setArrayProperty(true);
                TWClassFactory.getInstance().save(tip, order);

                String[][] variables = {{"text", "String"}, {"count", "Integer"}, {"amount", "Decimal"}, {"approved", "Boolean"},
                        {"due", "Date"}, {"tags", "String"}, {"order", "Order"}};
                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setName("Fill");
                for (String[] variable : variables) {
                    TWProcessParameter parameter = service.addProcessParameter();
                    parameter.setName(variable[0]);
                    parameter.setClassId(ReferenceHelper.getClassByName(tip, variable[1]));
                    parameter.setIsArrayOf(variable[0].equals("tags"));
                    parameter.setParameterType(TWProcessParameter.PARAMETER_TYPE_OUTPUT);
                }
                TWProcessItem script = service.createProcessItemForTWComponent("Script", "Fill", new BinaryFunction() {
                    public Object execute(Object item, Object component) {
                        ((Script) component).setScriptTypeId(Script.DEFAULT_SCRIPT_TYPE_ID);
                        ((Script) component).setScript("tw.local.text = 'ok'; tw.local.count = 6 * 7; tw.local.amount = 2.5;"
                                + " tw.local.approved = true; tw.local.due = new TWDate('2024-01-31', 'yyyy-MM-dd');"
                                + " tw.local.tags = new tw.object.listOf.String(); tw.local.tags[0] = 'a'; tw.local.tags[1] = 'b';"
                                + " tw.local.order = new tw.object.Order(); tw.local.order.id = 'A-1';"
                                + " tw.local.order.lines = new tw.object.listOf.Integer(); tw.local.order.lines[0] = 3;");
                        return null;
                    }
                });
                service.setStartProcessItem(script);
                service.createProcessLink(script, service.createProcessItemForTWComponent("ExitPoint", "End"))
                        .setEndStateId(script.getTWComponentEndStates().get(0).getId());
                TWProcessFactory.getInstance().save(tip, service);

                BPDBusinessProcessDiagramImpl bpd = TestProcesses.createDiagram("Typed");
                BPDPoolImpl pool = (BPDPoolImpl) bpd.getDefaultPool();
                for (String[] variable : variables) {
                    pool.createOutputParameter(variable[0], ReferenceHelper.getClassByName(tip, variable[1]))
                            .setArrayOf(variable[0].equals("tags"));
                }
                BPDTaskActivityImpl taskImpl = TestProcesses.addTask(bpd, "Fill", service);
                for (TWProcessParameter parameter : service.getProcessParameters()) {
                    taskImpl.createOutputParameterMapping(parameter, parameter.getClassRef()).setValue("tw.local." + parameter.getName());
                }
                BPDBusinessProcessDiagramFactory.getInstance().save(tip, bpd);

                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "typed variables");
                return new Pair<VersioningContext, ID<POType.BPD>>(VersioningContext.forSnapshot(snapshot.getId()), bpd.getId());
            }
        });
    }

    /** Completes the instance's one open task as the user: its service runs to its end, and so does the instance. */
    public static void completeTask(String user, BPDInstanceId id) throws Exception {
        final BigDecimal taskId = BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(id).iterator().next();
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                EJBWorkflowManagerDelegate wfManager = EJBWorkflowManagerDelegateFactory.getInstance().newInstance();
                try {
                    wfManager.resumeTask(taskId, null, null, null, true);
                } finally {
                    wfManager.cleanup();
                }
                return null;
            }
        });
        long until = System.currentTimeMillis() + 60000;
        while (status(id) != COMPLETED && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        assertEquals("completed after the task", COMPLETED, status(id));
    }

    private static BPDFlowObjectImpl event(BPDLaneImpl lane, String name, int type, int x) throws Exception {
        BPDFlowObjectImpl fo = (BPDFlowObjectImpl) lane.createFlowObject("Event", name, new BPDLocationImpl(x, 50));
        ((BPDEvent) fo.getComponent()).setEventType(type);
        return fo;
    }

    private static void flow(BPDBusinessProcessDiagramImpl bpd, BPDFlowObjectImpl from, BPDFlowObjectImpl to, String condition) throws Exception {
        BPDFlowImpl flow = (BPDFlowImpl) bpd.createFlow("SequenceFlow", from.newOutputPort("rightCenter"), to.newInputPort("leftCenter"));
        if (condition != null) {
            ((BPDSequenceFlowImpl) flow.getConnectionModel()).setCondition(condition);
        }
    }

    /** Starts the diagram of the context as the user. */
    public static BPDInstanceId start(String user, final Pair<VersioningContext, ID<POType.BPD>> deployed) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<BPDInstanceId>() {
            public BPDInstanceId run() throws Exception {
                return BPDEngineServicesDelegateFactory.getInstance().newInstance()
                        .startBPD(deployed.getFirst(), Reference.getLocalReference(deployed.getSecond()));
            }
        });
    }

    /**
     * The job: the token passes the gateway's true flow to the task, the instance waits there with
     * one open task; completing the task moves the token to the end and the instance is completed.
     */
    @Test
    public void instanceRunsThroughGatewayAndTaskToTheEnd() throws Exception {
        final BPDInstanceId id = start(user, deploy(user, true, true));
        assertEquals("waits at the task", ACTIVE, status(id));
        final BPDEngineServicesDelegate engine = BPDEngineServicesDelegateFactory.getInstance().newInstance();
        Collection<BigDecimal> tasks = engine.findActiveTasks(id);
        assertEquals("one task for the Review activity", 1, tasks.size());
        final BigDecimal taskId = tasks.iterator().next();
        assertEquals("the task's subject, from the message bundle", "Step: Review",
                jdbc().queryForObject("SELECT SUBJECT FROM LSW_TASK WHERE TASK_ID = ?", String.class, taskId));

        // the task's service runs as the task's owner (as the system lane executor and the portal
        // run it); its end tells the engine, whose scheduled notification resumes the instance
        completeTask(user, id);
    }

    /** The exclusive gateway takes the flow whose condition holds: here straight to the end, no task. */
    @Test
    public void gatewaySkipsTheTaskWhenItsConditionIsFalse() throws Exception {
        BPDInstanceId id = start(user, deploy(user, false, true));
        assertEquals(COMPLETED, status(id));
        assertTrue(BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(id).isEmpty());
    }

    /** A diagram without a start event of type none cannot be started. */
    @Test
    public void diagramWithoutStartEventIsRefused() throws Exception {
        Pair<VersioningContext, ID<POType.BPD>> deployed = deploy(user, true, false);
        try {
            start(user, deployed);
            fail("started without a start event");
        } catch (AlraNoException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Claim"));
        }
    }

    /**
     * Typed variables (System Data toolkit): the service's String, Integer, Decimal, Boolean, Date, list and
     * complex-typed values come back in the diagram's variables after the instance completed.
     */
    @Test
    public void serviceValuesOfTheSystemTypesReachTheDiagramVariables() throws Exception {
        BPDInstanceId id = start(user, deployTyped());
        completeTask(user, id);
        RootBPDExecutionTreeNode root = BPDInstanceDAO.getBPDExecutionContext(
                BPDInstanceDAO.loadBPDInstance(ID.get(POType.BPDInstance, id.getData()))).getExecutionTree().getRoot();
        assertEquals("ok", root.getLocalSymbolTable().get("text"));
        assertEquals(42, root.getLocalSymbolTable().get("count"));
        assertEquals(2.5, (Double) root.getLocalSymbolTable().get("amount"), 0.0);
        assertEquals(Boolean.TRUE, root.getLocalSymbolTable().get("approved"));
        Calendar due = (Calendar) root.getLocalSymbolTable().get("due");
        assertEquals(31, due.get(Calendar.DAY_OF_MONTH));
        TWObject tags = (TWObject) root.getLocalSymbolTable().get("tags");
        assertEquals(2, tags.getArraySize());
        assertEquals("b", tags.getArrayData(1));
        TWObject order = (TWObject) root.getLocalSymbolTable().get("order");
        assertEquals("Order", order.getTWClassName());
        assertEquals("A-1", order.getPropertyValue("id"));
        assertEquals(3, ((TWObject) order.getPropertyValue("lines")).getArrayData(0));
    }

    /**
     * The working periods of a business calendar, which due dates are counted in: a period that ends where a later
     * one starts is merged with it and the periods after it stay; a Sunday night period is split at midnight, the
     * Monday piece first in week order.
     */
    @Test
    public void calendarPeriodsAreMergedAndSplitInWeekOrder() {
        PeriodNode period = new PeriodNode("0900", "1000", "mon");
        period = period.add(new PeriodNode("1200", "1300", "mon"));
        period = period.add(new PeriodNode("1500", "1600", "mon"));
        period = period.add(new PeriodNode("1100", "1200", "mon"));
        assertEquals("mon 0900-1000;mon 1100-1300;mon 1500-1600;", periods(period));
        assertEquals("mon 0000-0600;sun 2200-2359;", periods(new PeriodNode("2200", "0600", "sun")));
    }

    /** A selection type's option is removed by its value. */
    @Test
    public void selectionOptionIsRemovedByItsValue() {
        ValidatorConfigData selection = new ValidatorConfigData(ValidatorConfigData.TYPE_SELECTION);
        selection.addOption("A", "Approved");
        selection.addOption("R", "Rejected");
        selection.removeOption("A");
        assertEquals(1, selection.getOptions().size());
        assertEquals("R", ((Option) selection.getOptions().get(0)).getValue());
    }

    /**
     * An org chart, which the task routing's manager-of rule reads, is stored as XML: a unit node keeps the
     * reference to its participant when the stored chart is read again.
     */
    @Test
    public void orgChartUnitNodeKeepsItsParticipantWhenReadAgain() throws Exception {
        OrganizationChart chart = OrganizationFactory.eINSTANCE.createOrganizationChart();
        OrganizationUnitNode node = OrganizationFactory.eINSTANCE.createOrganizationUnitNode();
        Reference<POType.Participant> unit = Reference.getLocalReference(ID.get(POType.Participant, "0a1b2c3d-0000-4000-8000-000000000024"));
        node.setOrganizationUnitRef(unit);
        chart.getNodes().add(node);
        XMIResourceImpl resource = new XMIResourceImpl();
        resource.getContents().add(chart);
        OrgChart stored = new OrgChart();
        stored.setResource(resource);
        OrgChart read = new OrgChart();
        read.setXmlData(stored.getXmlData());
        assertEquals(unit, ((OrganizationUnitNode) read.getOrganizationChart().getNodes().get(0)).getOrganizationUnitRef());
    }

    private static String periods(PeriodNode head) {
        StringBuilder text = new StringBuilder();
        for (PeriodNode node = head; node != null; node = node.getNextPeriod())
            text.append(node.getDay()).append(' ').append(node.getStart()).append('-').append(node.getEnd()).append(';');
        return text.toString();
    }
}
