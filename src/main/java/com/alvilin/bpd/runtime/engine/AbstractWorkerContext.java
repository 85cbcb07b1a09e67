/*
 * Base for worker contexts that pass script work to one execution tree node: assign,
 * evaluateExpression and executeJSScript go straight to that node with the caller's error message
 * location, and getToken reads the node's token. The instance id comes from the
 * BPDExecutionContext instead. Both references are set once in the constructor and are never
 * reassigned in this class.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.core.AlraNoException;

abstract class AbstractWorkerContext {
    private BPDExecutionTreeNode treeNode;
    private BPDExecutionContext bpdExecutionContext;

    AbstractWorkerContext(BPDExecutionContext bpdExecutionContext, BPDExecutionTreeNode treeNode) {
        this.treeNode = treeNode;
        this.bpdExecutionContext = bpdExecutionContext;
    }

    public void assign(String location, Object value, String errorMessageLocation) throws AlraNoException {
        treeNode.assign(location, value, errorMessageLocation);
    }

    public BPDToken getToken() {
        return treeNode.getToken();
    }

    public Object evaluateExpression(String expression, String errorMessageLocation) throws AlraNoException {
        return treeNode.evaluateExpression(expression, errorMessageLocation);
    }

    public void executeJSScript(String script, String errorMessageLocation) throws AlraNoException {
        treeNode.executeJSScript(script, errorMessageLocation);
    }

    /**
     * Subclasses reach the node only through this accessor, because the field is private.
     */
    protected BPDExecutionTreeNode getTreeNode() {
        return treeNode;
    }

    public BPDInstanceId getBPDInstanceId() {
        return bpdExecutionContext.getInstanceId();
    }

    public BPDExecutionContext getBPDExecutionContext() {
        return bpdExecutionContext;
    }
}
