/*
 * Acts as the top node of a process execution tree: it has no parent, holds the
 * BPDExecutionContext shared with the run, and refuses to do real work or be cancelled on its own.
 * Construction draws a node id from that context and then builds the node's net state and local
 * symbol table. terminateJob is the way to end the run: it cancels every child and then stores the
 * final execution status in the context.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.runtime.engine.workresult.BPDThreadCompletedWorkResult;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.math.BigDecimal;

public class RootBPDExecutionTreeNode extends BPDExecutionTreeNode {
    private static final long serialVersionUID = -3067587026118750838L;
    private BPDExecutionContext bpdExecutionContext;

    private Reference<POType.BPD> diagramRefFromRoot;

    RootBPDExecutionTreeNode(Reference<POType.BPD> diagramRefFromRoot, BPDExecutionContext bpdExecutionContext) throws AlraNoException {
        // The three null arguments leave the root without parent links, and the id is taken from
        // the context passed in, so that context must be non-null here.
        super(null, null, null, bpdExecutionContext.generateExecutionTreeNodeId());
        this.bpdExecutionContext = bpdExecutionContext;
        this.diagramRefFromRoot = diagramRefFromRoot;
        setNetState(new BPDNetState((BPDExecutionTreeNode) this));
        createLocalSymbolTable();
    }

    public boolean canContinueWithoutWorkerData() {
        return false;
    }

    /**
     * Ignores workerData and always reports the thread as completed, so handing work to the root
     * just finishes that thread.
     */
    public WorkResult doWork(BPDFlowComponentWorkerData workerData) throws AlraNoException {
        return new BPDThreadCompletedWorkResult();
    }

    public BPDExecutionContext getBpdExecutionContext() {
        return this.bpdExecutionContext;
    }
    
    protected void doCancelJobWithoutChildren() throws AlraNoException {
        // The root is never cancelled on its own; terminateJob cancels its children instead.
        throw new RuntimeException("Cannot cancel the RootJob");
    }
    
    public String getNodeName() throws AlraNoException {
        return MessageCache.getInstance().getMessage("bpd.runtime.engine.RootBPDExecutionTreeNode.nodeLabel", new Object[] { getDiagramName() });
    }
    
    /** Cancels all children and records the final execution status of the process.
     * 
     * @param didNotStart If true, the ExecutionStatus will be set to 5;
     *                    otherwise it'll be set to 4.
     * @throws AlraNoException
     */
    public void terminateJob(boolean didNotStart) throws AlraNoException {
        // Children are cancelled first, so the status is only written once cancellation has
        // returned without throwing.
        cancelChildren();
        if (didNotStart)
            bpdExecutionContext.setExecutionStatus(5);
        else
            bpdExecutionContext.setExecutionStatus(4);
    }
    
    private static final BigDecimal subDiagramId = BigDecimal.valueOf(1);
    
    /**
     * Every root reports sub-diagram id 1, through the shared static constant.
     */
    protected BigDecimal calculateSubDiagramId() {
        return subDiagramId;
    }
    
    public Reference<POType.BPD> getDiagramRefFromRoot() {
        return diagramRefFromRoot;
    }
    
    void setDiagramRefFromRoot(Reference<POType.BPD> referenceFromRoot) {
        this.diagramRefFromRoot = referenceFromRoot;
    }
}
