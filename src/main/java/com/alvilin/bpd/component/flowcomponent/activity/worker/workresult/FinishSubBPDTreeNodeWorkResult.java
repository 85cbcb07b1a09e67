/*
 * Finishes a sub-process node and copies its results to the calling activity. execute reads the
 * output parameter mappings from the parent activity's sub-process implementation and evaluates
 * each mapped local variable inside the sub-process node. It then removes that node from the
 * activity node, and only afterwards assigns the collected values into the activity node.
 * isJobCompleted reports the job as done.
 */
package com.alvilin.bpd.component.flowcomponent.activity.worker.workresult;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivity;
import com.alvilin.bpd.component.flowcomponent.activity.worker.SubBPDExecutionTreeNode;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDProcessParameterMapping;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.WorkResult;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * WorkResult for the SubBPDExecutionTreeNode
 */
public class FinishSubBPDTreeNodeWorkResult implements WorkResult {
    private static final Category logger = Category.getInstance(FinishSubBPDTreeNodeWorkResult.class);

    public boolean isJobCompleted() {
        return true;
    }

    public void execute(BPDExecutionContext executionContext, BPDExecutionTreeNode treeNode) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: execute(), nodeName = " + treeNode.getNodeName());
        }

        // Precondition: the node passed in must be a SubBPDExecutionTreeNode, or this cast throws
        // ClassCastException.
        SubBPDExecutionTreeNode subBPDNode = (SubBPDExecutionTreeNode) treeNode;
        BPDExecutionTreeNode activityNode = treeNode.getParent();
        String outputParamsErrorMessageLocation = MessageCache.getInstance().getMessage(
            "bpd.component.flowcomponent.activity.worker.workresult.FinishSubBPDTreeNodeWorkResult.jsLocation.outputParameterMappings"
        );

        //create a map of id to value locally
        Map assignments = new HashMap();
        BPDActivity activity = (BPDActivity)activityNode.getFlowObject().getComponent();
        BPDSubBpdActivity subBpd= (BPDSubBpdActivity)activity.getImplementation();
        // A null mapping array means there are no outputs; the sub-process node is still removed,
        // but nothing is assigned.
        if (subBpd.getOutputProcessParameterMapping() != null){
            BPDProcessParameterMapping[] mappings = subBpd.getOutputProcessParameterMapping();
            for (int i=0; i<mappings.length; i++){
                // Mappings with a null value are skipped. The value names the target in the parent
                // and is the map key, so two mappings with the same target keep only the later
                // result.
                if (mappings[i].getValue() != null) {
                    //for output process parameter mappings, we are reading values from localspace of SubBpdExecutionTreeNode
                    Object value = treeNode.evaluateExpression("tw.local." + mappings[i].getName(), outputParamsErrorMessageLocation);
                    // For example, a mapping named total with value orderTotal evaluates
                    // tw.local.total in the sub-process node and stores the result under
                    // orderTotal.
                    assignments.put(mappings[i].getValue(), value);
                }
            }
        }
        // remove the sub-BPD node from the activity node without a net state update
        activityNode.removeChildNoNetStateUpdate(subBPDNode);

        // All values are gathered before the removal, because they are read from the sub-process
        // node; assignment order follows the HashMap, not the mapping order.
        Iterator iter = assignments.entrySet().iterator();
        while(iter.hasNext()) {
            //write the values into the parent node
            Map.Entry current = (Map.Entry)iter.next();
            // Writes each value into the activity node, passing the output-mapping location text
            // as the location argument.
            activityNode.assign((String)current.getKey(), current.getValue(), outputParamsErrorMessageLocation);
        }
    }
}
