package com.alvilin.simulation.bpd;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.simulation.Simulation;
import com.alvilin.simulation.bpd.worker.StartEvent;

import java.util.Collection;
import java.util.List;

/**
 * BPD implementation of the Process interface
 *
 */
public interface SimBPDProcess extends com.alvilin.simulation.Process {

    /**
     * Process, elements and instances all reach the run through this simulation.
     */
    void setSimulation(Simulation simulation);

    void setId(ID<POType.BPD> bpdId);

    void setProcessGuid(String processGuid);

    void setName(String name);

    /**
     * Create a new simulated instance of this process.
     * @param parent parent instance, if any.
     * @return SimBPDProcessInstance newly created.
     */
    SimBPDProcessInstance createInstance(SimBPDProcessInstance parent);

    BpmnObjectId getDiagramId();

    void setDiagramId(BpmnObjectId diagramId);

    void addElement(SimBPDProcessElement element);

    SimBPDProcessElement getElement(BpmnObjectId id);

    Collection getElements();

    /**
     * This is the maximum number of instances to create for this process in a run.
     */
    int getMaxInstances();

    void setMaxInstances(int i);

    void addStartEvent(StartEvent event);

    List getStartEvents();

    boolean isStartable();

    void setStartable(boolean startable);

    /**
     * When true, the simulation stops once every instance of this process has finished.
     */
    boolean getStopSimulationWhenAllInstancesComplete();

    void setStopSimulationWhenAllInstancesComplete(boolean stopSimulationWhenAllInstancesComplete);

    void setVersioningContext(VersioningContext vc);

    /**
     * Set the root (highest level in a multi-version process call-tree) of the process and instances and such.
     * @param vc the process tree's versioning context.
     */
    void setRootVersioningContext(VersioningContext vc);

    /**
     * This may differ from getVersioningContext when the process is called from another process's
     * tree.
     */
    VersioningContext getRootVersioningContext();

    String getRootSnapshotId();

    /**
     * Set the reference from the root process, which again means even the normal top-level main one.
     * @param referenceFromRoot the reference from the root point of view must be distinguished between
     * from the reference from the local process point of view.
     */
    void setReferenceFromRoot(Reference<POType.BPD> referenceFromRoot);

    /**
     * This is distinct from the local reference. Use it to resolve the process from the root's
     * point of view.
     */
    Reference<POType.BPD> getReferenceFromRoot();
}
