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
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.gartaro.langutil.collections.Pair;

/**
 * Process instances for tests, made as the designer's model code makes a diagram (pool, lane, start event,
 * a task activity whose service goes straight to its end, end event), snapshotted and started through the
 * engine delegate by the given user (an administrator, who may create process apps).
 */
public final class TestProcesses {

    private TestProcesses() {
    }

    /** Starts an instance that waits at its one task; returns the instance id and the task id. */
    public static BigDecimal[] startInstanceWithTask(String user) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<BigDecimal[]>() {
            public BigDecimal[] run() throws Exception {
                String name = TestUsers.uniqueName("App");
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> app = repository.createNewProject(name, "Main", null, "test process", false);
                VersioningContext tip = VersioningContext.forTipOfBranch(app.getSecond().getId());

                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setName("Review Service");
                service.setStartProcessItem(service.createProcessItemForTWComponent("ExitPoint", "End"));
                TWProcessFactory.getInstance().save(tip, service);

                BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
                BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) factory.createDiagram("Claim", 700, 300);
                bpd.createPool("Pool", new BPDSizeImpl(700, 300));
                BPDLaneImpl lane = (BPDLaneImpl) ((BPDPoolImpl) bpd.getDefaultPool()).getLanes().get(0);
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

                Snapshot snapshot = repository.createSnapshot(app.getSecond().getId(), "v1", "test process");
                BPDEngineServicesDelegate engine = BPDEngineServicesDelegateFactory.getInstance().newInstance();
                BPDInstanceId id = engine.startBPD(VersioningContext.forSnapshot(snapshot.getId()), Reference.getLocalReference(bpd.getId()));
                return new BigDecimal[] { id.getData(), engine.findActiveTasks(id).iterator().next() };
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
}
