/*
 * Execution tree node for a call into a sub-process diagram. It gets its own BPDNetState and local
 * symbol table. Its work step just returns a FinishSubBPDTreeNodeWorkResult, and it is ready to
 * continue once it has neither child nodes nor tokens. Most of the logic sits in
 * getDiagramRefFromRoot, which turns the stored diagram reference, possibly relative to the
 * parent, into one rooted at the root versioning context. It tries the reference as given, then
 * the parent activity's attached process, then a breadth-first id search under the parent, then
 * under the root, and otherwise falls back to an unchecked approximation. The flow object is
 * looked up again in the parent's diagram on each access.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivity;
import com.alvilin.bpd.component.flowcomponent.activity.worker.workresult.FinishSubBPDTreeNodeWorkResult;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDNetState;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.math.BigDecimal;

import org.apache.log4j.Category;

/**
 * Specialized node for a FlowObjectInstance of a SubBPD process call.
 */
public class SubBPDExecutionTreeNode extends BPDExecutionTreeNode {

	private static final long serialVersionUID = -3067587026118750838L;

	private static final Category logger = Category.getInstance(SubBPDExecutionTreeNode.class);

    /**
     * Reference to the sub-process diagram; see isDiagramRefRelativeToParent.
     */
    private Reference<POType.BPD> relativeDiagramRef;
    /**
     * Whether relativeDiagramRef is relative to the parent's versioning context rather than the root.
     */
    private boolean isDiagramRefRelativeToParent;
    /**
     * Caches the result of getDiagramRefFromRoot. It is transient, so it is left out of
     * serialization and is worked out again on the first call after deserialization.
     */
    private transient Reference<POType.BPD> diagramRefFromRoot;

    public SubBPDExecutionTreeNode(BPDExecutionTreeNode parent, BpmnObjectId parentFlowObjectId, Reference<POType.BPD> relativeDiagramRef, boolean isRefRelativeToParent) throws AlraNoException {
        super(parent, parentFlowObjectId, null);

        this.relativeDiagramRef = relativeDiagramRef;
        this.isDiagramRefRelativeToParent = isRefRelativeToParent;
        // The sub-process gets a fresh BPDNetState bound to this node;
        // canContinueWithoutWorkerData later checks it for tokens.
        setNetState(new BPDNetState(this));
        createLocalSymbolTable();
    }

    /**
     * There is nothing for this node to do, so if it has no children and no tokens, it's ready to go.
     */
    public boolean canContinueWithoutWorkerData() {
        boolean readyToDo = true;
        // Children are checked first, and tokens are checked only when there are none; a null
        // child list counts as empty. For example, no children and one token gives false, and no
        // children and no tokens gives true.
        if (getChildren() != null && getChildren().size() != 0) {
            readyToDo = false;
        }
        else {
            // The cast matches the BPDNetState type set in the constructor.
            BPDNetState state = (BPDNetState) findNetState();
            readyToDo = !(state.hasTokens());
        }

        return readyToDo;
    }

    public WorkResult doWork(BPDFlowComponentWorkerData data) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: doWork()");
        }

       // The result is the same whatever data holds; the argument is not read.
       WorkResult result = new FinishSubBPDTreeNodeWorkResult();

        if (logger.isDebugEnabled()) {
            logger.debug("END: doWork(), result = " + result);
        }

        return result;
    }

    protected void updateNetStateForCompletedInstance(boolean producedTokens, boolean canceled) throws AlraNoException {
        // nothing to do at this level
    }

    protected void doCancelJobWithoutChildren() throws AlraNoException {
        // nothing to do
    }

    public String getNodeName() throws AlraNoException {
        return MessageCache.getInstance().getMessage("bpd.component.flowcomponent.activity.workerSubBPDExecutionTreeNode.nodeName", new Object[] { getDiagramName() });
    }
    
    protected BigDecimal calculateSubDiagramId(){
        // The id comes from the execution context, keyed by the parent's sub-diagram id and the
        // parent's flow object id.
        return findBPDExecutionContext().getSubDiagramId(getParent().getSubDiagramId(), getParent().getFlowObjectId());
    }

    public Reference<POType.BPD> getDiagramRefFromRoot() {
        // The reference is worked out once. Later calls return the cached value, even when it came
        // from the final unchecked fallback.
        if (diagramRefFromRoot == null) {
            // Simple case
            if (isDiagramRefRelativeToParent) {
                // A parent-relative reference is checked in the parent's versioning context and
                // then made root-based by putting the parent's dependency path from the root in
                // front of it.
                if (ReferenceFixerHelper.resolvesToExistingObject(getParent().getVersioningContext(), relativeDiagramRef)) {
                    diagramRefFromRoot = Reference.prepend(getParent().getDependencyPathFromRoot(), relativeDiagramRef);
                }
            }
            else {
                // A reference that is not parent-relative is already root-based, so it is checked
                // against the root versioning context and used as is.
                if (ReferenceFixerHelper.resolvesToExistingObject(getRootVersioningContext(), relativeDiagramRef)) {
                    diagramRefFromRoot = relativeDiagramRef;
                }
            }

            if (diagramRefFromRoot == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Sub-BPD reference=" + relativeDiagramRef + " relToParent=" + isDiagramRefRelativeToParent + " not found under current reference, searching...");
                }
                // By default only root-based references may fall back to a whole-tree search. A
                // parent-relative one turns this on only when the parent activity uses a dynamic
                // sub-process expression.
                boolean searchWholeTree = !isDiagramRefRelativeToParent;
                if (isDiagramRefRelativeToParent) {
                    BPDBusinessProcessDiagram parentRuntime = getParent().getDiagramQuietly();
                    if (parentRuntime != null) {
                        BPDFlowObject flowObj = (BPDFlowObject) parentRuntime.findFlowObjectById(getFlowObjectId());
                        if (flowObj != null && (flowObj.getComponent() instanceof BPDActivityImpl)) {
                            BPDActivityImpl activity = (BPDActivityImpl) flowObj.getComponent();
                            if (activity.getImplementation() instanceof BPDSubBpdActivity) {
                                BPDSubBpdActivity subBpdActivity = (BPDSubBpdActivity) activity.getImplementation();
                                searchWholeTree = subBpdActivity.usesDynamicSubProcessExpression();
                                // The attached process is used only when it targets the same
                                // diagram id as the stored reference. The two may differ in path,
                                // so it can resolve where the stored reference did not, and it
                                // then replaces the stored reference.
                                if (subBpdActivity.getAttachedProcessId() != null && Reference.getTargetId(relativeDiagramRef).equals(Reference.getTargetId(subBpdActivity.getAttachedProcessId()))) {
                                    if (ReferenceFixerHelper.resolvesToExistingObject(getParent().getVersioningContext(),
                                            subBpdActivity.getAttachedProcessId())) {
                                        relativeDiagramRef = subBpdActivity.getAttachedProcessId();
                                        diagramRefFromRoot = Reference.prepend(getParent().getDependencyPathFromRoot(), relativeDiagramRef);
                                        if (logger.isDebugEnabled()) {
                                            logger.debug("Sub-BPD found based on parent activity; new ref = " + relativeDiagramRef);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (diagramRefFromRoot == null) {
                    ID<POType.BPD> bpdId = Reference.getTargetId(relativeDiagramRef);
                    // This search always runs under the parent's versioning context, even for a
                    // root-based reference, and the result is prefixed with the parent's path.
                    Reference<POType.BPD> newRef = ReferenceHelper.breadthFirstIdSearch(getParent().getVersioningContext(), bpdId);
                    if (newRef != null) {
                        diagramRefFromRoot = Reference.prepend(getParent().getDependencyPathFromRoot(), newRef);
                        if (isDiagramRefRelativeToParent) {
                            relativeDiagramRef = newRef;
                            if (logger.isDebugEnabled()) {
                                logger.debug("Sub-BPD found based on search under parent BPD; new ref = " + relativeDiagramRef);
                            }
                        }
                        else {
                            // For a root-based reference the stored value becomes the full path
                            // from the root, so it stays consistent with
                            // isDiagramRefRelativeToParent being false.
                            relativeDiagramRef = diagramRefFromRoot;
                            if (logger.isDebugEnabled()) {
                                logger.debug("Sub-BPD found based on search under parent BPD; new ref from root = " + relativeDiagramRef);
                            }
                        }
                    }
                    else if (searchWholeTree) {
                        // A hit here is already root-based, so the parent-relative flag is cleared
                        // to keep later uses from prefixing the parent's path again.
                        newRef = ReferenceHelper.breadthFirstIdSearch(getParent().getRootVersioningContext(), bpdId);
                        if (newRef != null) {
                            relativeDiagramRef = newRef;
                            diagramRefFromRoot = relativeDiagramRef;
                            isDiagramRefRelativeToParent = false;
                            if (logger.isDebugEnabled()) {
                                logger.debug("Sub-BPD found based on search under root context; new ref from root = " + relativeDiagramRef);
                            }
                        }
                    }
                }
            }
            // When nothing resolves, the reference is made root-based the same way as in the
            // simple case, but without any check, so the method returns a best guess instead of
            // failing.
            if (diagramRefFromRoot == null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Sub-BPD not found, setting diagramRefFromRoot to best approximation");
                }
                if (isDiagramRefRelativeToParent) {
                    diagramRefFromRoot = Reference.prepend(getParent().getDependencyPathFromRoot(), relativeDiagramRef);
                }
                else {
                    diagramRefFromRoot = relativeDiagramRef;
                }
            }
        }
        return diagramRefFromRoot;
    }

    public BPDFlowObject getFlowObject() throws AlraNoException {
        // With no cached flow object or no id, the cached value, possibly null, is returned
        // without a lookup. Otherwise the object is looked up again in the parent's diagram. If
        // that diagram is unavailable, the previous object is kept.
        if (flowObject == null || getFlowObjectId() == null) {
            return flowObject;
        }
        else {
            BPDBusinessProcessDiagram parentRuntime = getParent().getDiagramQuietly();
            if (parentRuntime != null) {
                flowObject = (BPDFlowObject) parentRuntime.findFlowObjectById(getFlowObjectId());
                if (flowObject == null) {
                    // A miss is an error here, but the field has already been set to null, so
                    // later calls of either getter return null without a lookup.
                    throw new AlraNoException("Cannot find flow object with id " + getFlowObjectId() + " in diagram " + getDiagramName());
                }
            }
            return flowObject;
        }
    }

    /**
     * Does the same lookup as getFlowObject but never throws; a miss sets and returns null.
     */
    public BPDFlowObject getFlowObjectQuietly() {
        if (flowObject == null || getFlowObjectId() == null) {
            return flowObject;
        }
        else {
            BPDBusinessProcessDiagram parentRuntime = getParent().getDiagramQuietly();
            if (parentRuntime != null) {
                flowObject = (BPDFlowObject) parentRuntime.findFlowObjectById(getFlowObjectId());
            }
            return flowObject;
        }
    }
}
