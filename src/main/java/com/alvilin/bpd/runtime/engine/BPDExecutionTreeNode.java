package com.alvilin.bpd.runtime.engine;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.worker.MIActivityNetState;
import com.alvilin.bpd.component.flowcomponent.activity.worker.SubBPDExecutionTreeNode;
import com.alvilin.bpd.component.flowcomponent.common.worker.BPDFlowComponentWorkerData;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.st.LocalBPDSymbolTable;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.persistence.Task;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.WorkflowManagerException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JSScript;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.core.script.js.AlraNoJavaScriptException;
import com.alvilin.core.script.js.helpers.JSMapperHelperRegistry;
import com.alvilin.core.util.MessageCache;
import com.alvilin.data.RuntimeError;
import com.alvilin.server.core.LocatableException;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptorNode;
import com.alvilin.utility.ExceptionLogger;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Undefined;

/**
 * The domain model object that has result of previous step work and can perform a unit of work,
 * represented by this class and its child classes
 */
public abstract class BPDExecutionTreeNode implements Serializable, JSExecutionContext {
    private static final Logger logger = Logger.getLogger(BPDExecutionTreeNode.class);
	private static final long serialVersionUID = -3067587026118750838L;

    private int id;

    private BPDExecutionTreeNode parent;
    private java.util.List<BPDExecutionTreeNode> children;

    private final BpmnObjectId flowObjectId;

    /**
     * parent for this node, usually this is not a Java object but its id of the Subbpd Object,
     * or the Subprocess object (done by {@link #getSubDiagramId()} )
     */
    private transient BigDecimal subDiagramId;

    private NetState netState;
    private BPDToken token;

    // /////////////////////////////////////////
    //
    //  Caching values
    //
    // /////////////////////////////////////////

    protected transient BPDFlowObject flowObject;

	/**
     * The default counter is -1, but can be set to any value. The counter is used to figure
     * out if we have completed all work or if we still need to wait for work items
     * to be completed...
     */
    private int counter = -1;

    private LocalBPDSymbolTable localSymbolTable;

    private Element exceptionData;

    // /////////////////////////////////////////
    //
    //  Caches and transient values
    //
    // /////////////////////////////////////////

    private Map messageValues;

	private transient VersioningContext versioningContext;

    protected BPDExecutionTreeNode(BPDExecutionTreeNode parent, BpmnObjectId flowObjectId,
                                   BPDToken token) {
        // -1 asks the other constructor to generate a fresh node id from the execution context.
        this(parent,flowObjectId,token,-1);
    }
    protected BPDExecutionTreeNode(BPDExecutionTreeNode parent, BpmnObjectId flowObjectId,
                                   BPDToken token, int nodeId) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: constructor(), class = " + this.getClass().getName() +
                    ", parent = " + parent + ", flowObjectId=" + flowObjectId + ", token = " + token);
        }

        /////////////////////////////////////////////
        //  Register the node in the parent.
        /////////////////////////////////////////////
        this.parent = parent;
        // The node is added to the parent before the id is generated, because id generation finds
        // the execution context through the parent chain to the root.
        if (parent != null) {
            parent.addChild(this);
        }

        // A nodeId of -1 means that we should generate the id.
        if(nodeId == -1) {
            this.id = findBPDExecutionContext().generateExecutionTreeNodeId();
        }
        else {
            this.id = nodeId;
        }


        this.flowObjectId = flowObjectId;
        this.token = token;
    }

    public BPDBusinessProcessDiagram getDiagram() throws AlraNoException {
        return BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(getVersioningContext(), getDiagramId());
    }

    /**
     * Gets the diagram for this node without throwing exceptions. If the diagram can't be found
     * for some reason it will simply return null.
     * @return The BPD diagram associated with this node or null if it can't be found.
     */
    public BPDBusinessProcessDiagram getDiagramQuietly()
    {
        // Checks that the reference resolves before loading, so a missing diagram gives null
        // instead of an exception.
        if (ReferenceFixerHelper.resolvesToExistingObject(findBPDExecutionContext().getRootVersioningContext(), getDiagramRefFromRoot())) {
            try {
                return BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(
                    findBPDExecutionContext().getRootVersioningContext(),
                    getDiagramRefFromRoot());
            } catch (AlraNoException e) {
               // we couldn't resolve the diagram even though it "existed" can't do anything about it.
               logger.error("Failed to get exsiting diagram", e);
            }
        }

        return null;
    }

    /**
     * Gets the name of the diagram for this node without throwing exceptions. If the diagram
     * name can't be found for some reason it will return "<Unknown>".
     * @return The diagram name associated with this node or "<Unknown>" if it can't be found.
     */
    public String getDiagramName() throws AlraNoException
    {
        BPDBusinessProcessDiagram diagram = getDiagramQuietly();

        return  diagram == null ?
                "<Unknown>" :
                diagram.getName();
    }

    public BPDFlowObject getFlowObject() throws AlraNoException {
        // The flow object is cached in a transient field, so after deserialization it is loaded
        // again on first use. A null flowObjectId returns null without any lookup.
        if (flowObject == null && flowObjectId != null) {
            flowObject = (BPDFlowObject)getDiagram().findFlowObjectById(flowObjectId);

            // A flow object id that the diagram does not contain is an error here, while
            // getFlowObjectQuietly returns null for the same case.
            if (flowObject == null) {
                throw new AlraNoException("Cannot find flow object with id " +
                                flowObjectId +
                                " in diagram " +
                                getDiagramName());
            }
        }

        return flowObject;
    }

    /**
     * Gets the FlowObject for this node without throwing exceptions.
     * @return The FlowObject associated with this node or null if it can't be found.
     */
    public BPDFlowObject getFlowObjectQuietly()
    {
        if (flowObject == null && flowObjectId != null)
        {
            BPDBusinessProcessDiagram diagram = getDiagramQuietly();
            if (diagram != null)
            {
                flowObject = (BPDFlowObject)diagram.findFlowObjectById(flowObjectId);
            }
        }

        return flowObject;
    }

    /**
     * Gets the name of the FlowObject for this node without throwing exceptions.
     * @return The name of the FlowObject associated with this node or "<Unknown>" if it can't be found.
     */
    public String getFlowObjectName()
    {
        BPDFlowObject flowObject = getFlowObjectQuietly();

        return  flowObject == null ?
                "<Unknown>" :
                flowObject.getName();
    }

    public void addChild(BPDExecutionTreeNode child) {
        if (children == null) {
            children = new ArrayList();
        }

        children.add(child);
    }

    /**
     * Return false if this ExecutionTreeNode requires WorkerData in order
     * to do work and THE WORKER DATA ARGUMENT OF DOWORK() DOES NOT CONTAIN
     * THE WORKER DATA TO BE USED. In that case, work cannot be done until the worker data
     * is retrieved from the database.  THIS METHOD SHOULD RETURN TRUE FOR NODES
     * THAT DO NO WORK
     *
     * So, any node that RETRIEVES WORKER DATA should override this method
     * to return false if the worker data will be null when the node is added to the worker queue.
     *
     * Currently, these nodes are ActivityExecutionTreeNode and EventExecutionTreeNode
     * but we may need to add SubBPDExecutionTreeNode to the list
     *
     */
    public abstract boolean canContinueWithoutWorkerData();

    public abstract WorkResult doWork(BPDFlowComponentWorkerData workerData) throws AlraNoException;

    public ID<POType.BPD> getDiagramId()
    {
        return Reference.getTargetId(getDiagramRefFromRoot());
    }

    public Reference<POType.BPD> getDiagramRefFromRoot()
    {
        // Walks up to a node that overrides this method; with no override on the way, a null
        // parent gives a NullPointerException.
        return getParent().getDiagramRefFromRoot();
    }

    public BpmnObjectId getFlowObjectId() {
        return flowObjectId;
    }

    public List getChildren() {
        return children;
    }


    public boolean isAttached() {
        return findHighestAncestor() instanceof RootBPDExecutionTreeNode;
    }

    public RootBPDExecutionTreeNode findRootNode() {
        BPDExecutionTreeNode result = findHighestAncestor();
        // A node cut off from the root has no execution context, so any lookup through
        // findBPDExecutionContext fails here.
        if (!(result instanceof RootBPDExecutionTreeNode)) {
            throw new RuntimeException("This node with id " +
                              flowObjectId +
                              " is not attached to the execution tree.");
        }
        return (RootBPDExecutionTreeNode)result;
    }

    private BPDExecutionTreeNode findHighestAncestor() {
        BPDExecutionTreeNode result = this;
        // The top node counts as attached only if it is a RootBPDExecutionTreeNode; a detached
        // subtree stops at its own topmost node.
        while (result.parent != null) {
            result = result.parent;
        }
        return result;
    }

    public BPDExecutionContext findBPDExecutionContext() {
        RootBPDExecutionTreeNode root = findRootNode();
        return root.getBpdExecutionContext();
    }

    /**
     * For BPDProcessExecutionTreeNodes, this method returns the netState contained by the node.
     * For ActivityExecutionTreeNodes and other nodes, this method returns the
     * netState of the closest BPDProcessExecutionTreeNode in the execution tree.
     * @return NetState
     */
    public NetState findNetState() {
        BPDExecutionTreeNode nodeWithNetState = this;
        // Walks up until a node owns a net state. If no ancestor has one, this reaches a null
        // parent and throws a NullPointerException.
        while (nodeWithNetState.netState == null) {
            nodeWithNetState = nodeWithNetState.parent;
        }

        return nodeWithNetState.netState;
    }

    public boolean hasNetState() {
        return this.netState != null;
    }

    protected abstract void doCancelJobWithoutChildren() throws AlraNoException;

    public void cancelJob() throws AlraNoException
    {
        // Children are cancelled first so each subtree reports its completion to the net states
        // before this node's own work is cancelled and the node leaves its parent.
        cancelChildren();
        doCancelJobWithoutChildren();
        // Passes jobCancelled=true so a multi-instance parent marks itself cancelled and does not
        // start a replacement iteration for this node.
        detach(false,true);
    }

    protected void cancelChildren() throws AlraNoException
    {
        if (children != null)
        {
            // cancelJob on a child ends in detach, which removes it from this list, so index 0
            // always holds the next uncancelled child; a child whose cancel does not remove it
            // would make this loop spin.
            while (children.size() > 0) {
                BPDExecutionTreeNode child = children.get(0);
                child.cancelJob();
            }
        }
    }

    /**
     * Called by the child node on the parent node with the param
     * indicating whether or not there are new tokens that need to be defined
     *
     * @param produceNewTokens
     * @throws AlraNoException
     */
    public void detach(boolean produceNewTokens) throws AlraNoException {
        detach(produceNewTokens, false);
    }

    /**
     * Called by the child node on the parent node with the param
     * indicating whether or not there are new tokens that need to be defined
     *
     * @param produceNewTokens : boolean indicating whether or not there are new tokens
     * @param jobCancelled : boolean indicating that the Job was cancelled
     */
    public void detach(boolean produceNewTokens, boolean jobCancelled) throws AlraNoException {
        if (logger.isDebugEnabled()) {
            logger.debug("detach(" + produceNewTokens + ", " + jobCancelled + ") called on " + this);
        }

        if (parent == null) {
            throw new RuntimeException("Root ExecutionTreeNode cannot be detached");
        }

        // if the instance isn't "attached" then it doesn't have access to its own context
        findBPDExecutionContext().removeNotificationsForNode(this);

        // The net state is updated while this node is still attached, because finding the parent's
        // net state walks up through the parent link.
        updateNetStateForCompletedInstance(produceNewTokens,jobCancelled);

        // Always true here, since a null parent already threw above.
        if (parent != null) {
            parent.removeChildNoNetStateUpdate(this);
        }
    }

    protected void updateNetStateForCompletedInstance(boolean produceNewTokens,boolean jobCancelled) throws AlraNoException
    {
        // This gets net state for this instance's parent
        NetState netState = getParent().findNetState();

        BPDFlowObject flowObject = getFlowObject();

        // If the token is attached to this activity AND the parent has a MINet,
        // then we need to go one level higher to find the net state that is
        // "owning" this token. We have to look beyond the MIActivity since multiple
        // iterations are spawned off one token by the MIActivity
        if (flowObject != null && flowObject.isAttachedToFlowObject() && netState instanceof MIActivityNetState)
        {
            // For a node attached to a flow object inside a multi-instance activity, the token
            // belongs to the net state above the MI net state; the MI net state spawned every
            // iteration from one token.
            netState = (getParent().getParent().findNetState());
        }

        if (netState instanceof MIActivityNetState)
        {
            if (jobCancelled)
            {
                // If this job has been cancelled, we need to let the MINetState know so that
                // they won't create a new instance to replace this instance. Otherwise, activity instances
                // WILL NOT be cancelled inside a multiinstance activity
                ((MIActivityNetState)netState).setCancelled(jobCancelled);
            }
        }

        // Reports the token as finished; with produceNewTokens false no new tokens should flow on
        // from this node.
        netState.flowObjectInstanceCompleted(token, produceNewTokens);
    }

    /**
     * Method to remove a child from the object but doesn't do a NetState update
     * @param child
     */
    public void removeChildNoNetStateUpdate(BPDExecutionTreeNode child) {
        // Takes the child out without telling any net state; callers that need the net state
        // updated go through detach.
        children.remove(child);
        // Clearing the parent makes the child unattached, so it can no longer reach the execution
        // context or the root's diagram reference.
        child.parent = null;
    }

    public String toString() {
        return this.getClass().getName() + "(" +
               "flowObjectId=" + getFlowObjectId() + ", " +
               "flowObjectName =" + getFlowObjectName() + ", " +
               "token = " + token + ", " +
               "counter = " + counter +
               ")";
    }

    public BPDToken getToken() {
        return token;
    }


    /////////////////////////////////////////////////////////////////////
    //
    //  This section has methods that are used throughout the engine to
    //  access, modify, and evaluate JS expressions.
    //
    /////////////////////////////////////////////////////////////////////

    public void assign(String location,
                       Object value,
                       String errorMessageLocation) throws AlraNoException{
        if (logger.isDebugEnabled()) {
           logger.debug("BEGIN: assign(), location = " + location + ", value = " + value);
        }

        // The value goes in through a temporary JS property rather than being written into the
        // script text, so any object can be assigned without converting it to source. For example,
        // location "tw.local.x" gives "tw.local.x = __alrano_temp_variable_;".
        String script = location + " = " + "__alrano_temp_variable_" + ";";

        Map<String, Object> params = CollectionsFactory.newHashMap();

        params.put("__alrano_temp_variable_", value);

		executeJSScript(script, params, errorMessageLocation);
    }

    public void executeJSScript(String script, String errorMessageLocation) throws AlraNoException {
        executeJSScript(script, null, errorMessageLocation);
    }

    private JavaScriptRunner getJSScriptRunner() {
        return findBPDExecutionContext().getJSScriptRunner(this);
    }

    public void executeJSScript(String script, Map<String, Object> params, String errorMessageLocation) throws AlraNoException {
        try {
            JavaScriptRunner jsRunner = getJSScriptRunner();

            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {

                    // Then create a JS variable to set it to..
                    jsRunner.putProperty(param.getKey(), param.getValue());
                }
            }

            Script compiledScript = getCompiledScript(getScriptCache(), script);
            jsRunner.evalScript(compiledScript, "bpd engine expression", this);

            // The temporary properties are removed only when the script succeeds. If it throws,
            // they stay on the runner.
            if (params != null) {
                for (String param : params.keySet()) {
                    jsRunner.deleteProperty(param);
                }
            }
        } catch(LocatableException e) {
            try {
                e.setLocation(getDiagramName(), getFlowObjectName(), errorMessageLocation);
            } catch (Exception ignored) {
                // whatever, we tried..
                logger.warn("Cannot update the location of LocatableException, reason: " + ignored, ignored);
            }
            // Rethrow...
            throw e;
        } catch (RuntimeException re) {
            // The engine catches AlraNoExceptions so we need to check
            // if our exception is wrapped
            Throwable throwable = re;
            // Walks the whole cause chain. Every LocatableException found gets the location, and
            // when its direct wrapper is a AlraNoJavaScriptException, that wrapper's message is
            // replaced with the internal error text.
            do {
                Throwable topLevel = throwable;
                throwable = throwable.getCause();
                if (throwable instanceof LocatableException) {
                    try {
                        ((LocatableException)throwable).setLocation(getDiagramName(), getFlowObjectName(), errorMessageLocation);
                    } catch (Exception ignored) {
                        // whatever, we tried..
                        logger.warn("Cannot update the location of LocatableException, reason: " + ignored, ignored);
                    }

                    // Insert the right internal error message
                    if (topLevel instanceof AlraNoJavaScriptException) {
                        ((AlraNoJavaScriptException)topLevel).setMessage(
                            UtilityAllCore.formatMessage("com.alvilin.core.script.js.internal_error",
                                                     new String[]{throwable.toString()}));
                    }
                }
            } while(throwable != null);

            // RuntimeException and not any specific AlraNoException so we know that this was propagated, and not thrown by the engine
            throw re;
        }
    }

    private ScriptCache getScriptCache() throws AlraNoException {
        return ((BPDBusinessProcessDiagramImpl)getDiagram()).getScriptCache();
    }

    private ScriptCache<EmbededJScript> getEmbeddedScriptCache() throws AlraNoException {
        return ((BPDBusinessProcessDiagramImpl)getDiagram()).getEmbeddedScriptCache();
    }

    public Object evaluateExpression(String expression, String errorMessageLocation) throws AlraNoException {
        try {
            JavaScriptRunner jsRunner = getJSScriptRunner();
	    Script compiledScript = getCompiledScript(getScriptCache(), expression);
	    Object jsObject = jsRunner.evalExpression(compiledScript, expression, false, this);

            // A JS undefined result is returned as Java null.
            if (jsObject instanceof Undefined) {
                jsObject = null;
            }

            return JSMapperHelperRegistry.fromJSScriptable(jsObject);
        } catch(LocatableException e) {
            try {
                e.setLocation(getDiagramName(), getFlowObjectName(), errorMessageLocation);
            } catch (Exception ignored) {
                // whatever, we tried..
                logger.warn("Cannot update the location of LocatableException, reason: " + ignored, ignored);
            }
            // Rethrow...
            throw e;
        } catch (RuntimeException re) {
             // The engine catches AlraNoExceptions so we need to check
            // if our exception is wrapped
            Throwable throwable = re;
            // Same cause-chain handling as executeJSScript: it puts the location on wrapped
            // LocatableExceptions, then rethrows the original RuntimeException.
            do {
                Throwable topLevel = throwable;
                throwable = throwable.getCause();
                if (throwable instanceof LocatableException) {
                    try {
                        ((LocatableException)throwable).setLocation(getDiagramName(), getFlowObjectName(), errorMessageLocation);
                    } catch (Exception ignored) {
                        // whatever, we tried..
                        logger.warn("Cannot update the location of LocatableException, reason: " + ignored, ignored);
                    }

                    // Insert the right internal error message
                    if (topLevel instanceof AlraNoJavaScriptException) {
                        ((AlraNoJavaScriptException)topLevel).setMessage(
                            UtilityAllCore.formatMessage("com.alvilin.core.script.js.internal_error",
                                                     new String[]{throwable.toString()}));
                    }
                }
            } while(throwable != null);

            // RuntimeException and not any specific AlraNoException so we know that this was propagated, and not thrown by the engine
            throw re;
        }
    }

    /** Gets a compiles script from the given script cache or compiles the passed script.
     *  then adds it to the cache.
     *
     * @param scriptCache The script cache to use.
     * @param script the script to compile
     * @return Script The new or cached script.
     */
    private Script getCompiledScript(ScriptCache scriptCache, String script) {
	// Let's see if we have a cached version of our script
	Script compiledScript = scriptCache.get(script);

	if (compiledScript == null) {
	    compiledScript = compileJSScript(script);

	    scriptCache.put(script, compiledScript);
	}

	return compiledScript;
    }

    private EmbededJScript getCompiledEmbeddedScript(ScriptCache<EmbededJScript> scriptCache, String script) {
	// Let's see if we have a cached version of our script
	EmbededJScript compiledScript = scriptCache.get(script);
	if (compiledScript == null) {
	    compiledScript = new EmbededJScript(script, scriptCache.getOptimizationLevel());
	    scriptCache.put(script, compiledScript);
	}
	return compiledScript;
    }


    public Object evaluateEmbeddedJSScript(String script, String errorMessageLocation) throws AlraNoException {
        // Unlike evaluateExpression, this adds no location to errors; exceptions pass through
        // unchanged.
        JavaScriptRunner jsRunner = getJSScriptRunner();
        EmbededJScript compilesEmbeddedScript = getCompiledEmbeddedScript(
            getEmbeddedScriptCache(), script);
        Object jsObject = jsRunner.evalExpression(compilesEmbeddedScript,
                                                  errorMessageLocation,
                                                  false, this);

        if (jsObject instanceof Undefined) {
            jsObject = null;
        }
        return JSMapperHelperRegistry.fromJSScriptable(jsObject);
    }

    /** Compiles a JS scrip from the given expression or script
     */
    private Script compileJSScript(String script) {
        return new JSScript(script);
    }

    /////////////////////////////////////////////////////////////////////
    //
    //  This section is used for accessing the Local and Global Symbol Tables
    //
    /////////////////////////////////////////////////////////////////////

    public LocalBPDSymbolTable getLocalSymbolTable() {
        // A node without its own table uses its nearest ancestor's table. If no node up to the
        // root has one, a null parent gives a NullPointerException.
        if (localSymbolTable != null) {
            // Tables restored by deserialization are activated lazily, on first access.
            if (localSymbolTable.needsActivation()) {
                localSymbolTable.activateAfterDeserialization();
            }
            return localSymbolTable;
        } else {
            return parent.getLocalSymbolTable();
        }
    }
    protected void setLocalSymbolTable(LocalBPDSymbolTable localSymbolTable) {
        this.localSymbolTable = localSymbolTable;
    }

    public void setNetState(NetState newNetState)
    {
        if (logger.isDebugEnabled()) {
           logger.debug("BEGIN: setNetState(), newNetState = " + newNetState);
        }

        netState = newNetState;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public BPDExecutionTreeNode getParent() {
        return parent;
    }

    public int getCounter() {
        return this.counter;
    }

    public Element toXML() {
        Element root = new Element("execution-tree-node");
        root.setAttribute("class", this.getClass().getName());
        ID<POType.BPD> diagramId = getDiagramId();
        root.addContent(XMLUtilities.createElementWithText("diagram-id",
                              diagramId == null ? null : diagramId.toString()));
        try {
            root.addContent(XMLUtilities.createElementWithText("diagram-name",
                                  getDiagramName()));
        } catch(Exception ignore) {
            ExceptionLogger.ignoreException(ignore);
        }
        root.addContent(XMLUtilities.createElementWithText("flow-object-id",
                              flowObjectId == null ? null : flowObjectId.getObjectId()));
        // The name lookup is wrapped because getFlowObject throws when the object is not in the
        // diagram; the XML dump then leaves out the name instead of failing.
        try {
            root.addContent(XMLUtilities.createElementWithText("flow-object-name",
                                  flowObjectId == null ? null : getFlowObject().getName()));
        } catch(Exception ignore) {
            ExceptionLogger.ignoreException(ignore);
        }
        root.addContent(XMLUtilities.createElementWithText("counter", String.valueOf(counter)));
        if (token != null) {
            root.addContent(token.toXML());
        }

        if (netState != null) {
            root.addContent(netState.toXML());
        }

        if (localSymbolTable != null)
        {
            root.addContent(localSymbolTable.toXML());
        }

        return root;
    }

    /**
     *
     * Overwrites any existing local symbol table
     *
     * @throws com.alvilin.core.AlraNoException
     */
    public void createLocalSymbolTable() throws AlraNoException {

        // The table is set on the node before initDefaultValues runs, so default value
        // initialisation can already reach it through this node.
        LocalBPDSymbolTable localSymbolTable = new LocalBPDSymbolTable(this);

        this.setLocalSymbolTable(localSymbolTable);

        localSymbolTable.initDefaultValues();
    }

    /**
     * Returns a String that will be the human-readable representation of the flow object
     * for describing
     * @return String
     * @throws AlraNoException
     */
    public String getNodeName() throws AlraNoException {
        return "class[" + this.getClass().getName() + "]";
    }

    public void describe(BPDInstanceDescriptorNode parent) throws AlraNoException {
        // The numbers 3 to 6 passed to createChild tag the kind of descriptor node: this node, the
        // token list, a token, and the local variables.
        BPDInstanceDescriptorNode treeNode = parent.createChild(getNodeName(), 3, id);
        treeNode.setBpdId(getDiagramId());
        treeNode.setFlowObjectId(flowObjectId);

        if (getFlowObjectQuietly() != null &&
            getFlowObject().isAttachedToFlowObject() &&
            getFlowObject().getComponent() instanceof BPDEvent) {
            BPDEvent event = (BPDEvent)getFlowObject().getComponent();
            treeNode.setAttachedTimer(event.hasTimerEventAction());
        }

        if (token!=null)
            treeNode.setTokenId(token.getTokenId());

        // if this token ID has a net state, show a list of tokens
        if (this.netState!=null) {
            // describe the NetState here...
            BPDInstanceDescriptorNode netStateNode = treeNode.createChild(MessageCache.getInstance().getMessage("bpd.runtime.engine.BPDExecutionTreeNode.nodeLabel_Tokens"), 4, null);

            // Tokens are listed only when the diagram can be loaded. Tokens whose location is not
            // found in the diagram are skipped.
            if (netState.getTokens()!=null && this.getDiagramQuietly() != null) {
                Iterator iter = netState.getTokens().iterator();
                while(iter.hasNext()) {
                    BPDToken token = (BPDToken)iter.next();
                    BpmnObject object= getDiagram().findFlowObjectOrFlowWithId(token.getLocationId());
                    if (object == null)
                    {
                        continue;
                    }

                    String tokenLocation;
                    if (object instanceof BPDFlow)
                    {
                        BPDFlow flow = (BPDFlow)object;
                        tokenLocation = flow.getSource().getName() +
                                          " -> " +
                                          flow.getTarget().getName();
                    }
                    else
                    {
                        tokenLocation = ((BPDFlowObject)object).getName();
                    }
                    BPDInstanceDescriptorNode tokenNode = netStateNode.createChild(
                        MessageCache.getInstance().getMessage("bpd.runtime.engine.BPDExecutionTreeNode.nodeLabel_Token", new Object[] {tokenLocation, token.getTokenId() } ),
                        5, token.getTokenId());
                    tokenNode.setData(new BPDTokenSnapshot(getDiagramRefFromRoot(), token));
                }
            }
        }

        if (localSymbolTable!=null) {
            BPDInstanceDescriptorNode localNSNode = treeNode.createChild("Local Variables", 6, null);
            localSymbolTable.describe(localNSNode);
        }

        if (children!=null){
            Iterator iter = children.iterator();
            while(iter.hasNext()){
                BPDExecutionTreeNode child = (BPDExecutionTreeNode)iter.next();
                child.describe(treeNode);
            }
        }
    }


    /**
     * Return the id for this node. The node id will be initialized by findBPDExecutionContext.generateExecutionTreeNodeId();
     * @see BPDExecutionContext
     */
    public int getId() {
        return id;
    }


    public Element getExceptionData() {
        if (logger.isDebugEnabled()) {
            logger.debug("getExceptionData(...) this " + this + " exceptionData " + exceptionData);
        }

        return exceptionData;
    }

    public void setExceptionData(Element exceptionData) {
        if (logger.isDebugEnabled()) {
            logger.debug("setExceptionData(...) this " + this + " exceptionData " + exceptionData);
        }

        this.exceptionData = exceptionData;
    }

    public Map getMessageValues() {
        if (logger.isDebugEnabled()) {
           logger.debug("getMessageValues()");
        }

        return messageValues;
    }

    public void setMessageValues(Map messageValues) {
        if (logger.isDebugEnabled()) {
           logger.debug("setMessageValues(" + messageValues + ")");
        }

        this.messageValues = messageValues;
    }

    public BigDecimal getSubDiagramId() {
        // The value is cached in a transient field, so it is worked out again after
        // deserialization.
        if (subDiagramId == null) {
            subDiagramId = calculateSubDiagramId();
        }
        return subDiagramId;
    }

    /**
     * Returns the subDiagram Id by crawling up the tree
     * @return BigDecimal
     */
    protected abstract BigDecimal calculateSubDiagramId();

    public List<RuntimeError.TwTraceLine> getTwTrace()
                            throws AlraNoException, BusinessDelegateException {
        LinkedList<RuntimeError.TwTraceLine> trace = new LinkedList<RuntimeError.TwTraceLine>();

        BPDExecutionTreeNode n = this;
        String actName = null;

        // Builds the trace from innermost to outermost, adding each line to the front so the root
        // diagram comes first. A flow object node's name is attached to the next enclosing
        // subprocess or root diagram line.
        do {
            if (n instanceof FlowObjectExecutionTreeNode) {
                try {
                    actName = n.getFlowObjectName();
                } catch(Exception e) {
                    // A name lookup failure is reported as "Initialization".
                    actName = "Initialization";
                }

                // Moves up past the flow object node. After the diagram check, the loop moves up
                // once more, so the flow object's direct parent is checked before that step.
                n = n.getParent();
            }

            if (n instanceof SubBPDExecutionTreeNode || n instanceof RootBPDExecutionTreeNode) {
                RuntimeError.TwTraceLine traceLine = new RuntimeError.TwTraceLine();

                traceLine.setVersioningContext(n.getVersioningContext());
                traceLine.setId(n.getDiagramId());
                traceLine.setName(n.getDiagramName());

                if (actName!=null) {
                    traceLine.setActivity(actName);

                    actName = null;
                }

                trace.addFirst(traceLine);
            }

            n = n.getParent();
        } while(n != null);

        return trace;
    }

    public VersioningContext getCurrentVersioningContext() {
        return getVersioningContext();
    }

    public VersioningContext getRootVersioningContext() {
        return findBPDExecutionContext().getRootVersioningContext();
    }

    public VersioningContext getVersioningContext() throws BrokenReferenceException {
        // The versioning context is resolved once from the root's context and the dependency path,
        // then kept in a transient field.
        if (this.versioningContext == null) {
            versioningContext = Reference.<POType.BPD>resolve(
                findBPDExecutionContext().getRootVersioningContext(),
                getDependencyPathFromRoot());
        }

        return versioningContext;
    }

    public DependencyPath getDependencyPathFromRoot()
    {
        return getDiagramRefFromRoot().getDependencyPath();
    }

    public BPDFlowObjectReference toFlowObjectReference() throws AlraNoException {
        return new BPDFlowObjectReference(Reference.prepend(getDependencyPathFromRoot(),
                                                            Reference.getLocalReference(getDiagramId())),
                                          getFlowObjectId(),
                                          getNodeName());
    }


    public BPDInstanceId getBPDInstanceId()
    {
        // Null when the node has no token.
        return (this.token != null) ? this.token.getBpdInstanceId() : null;
    }


    public Task getTask() throws WorkflowManagerException {
        return null;
    }

    /**
     * Only recurses to the children. Subclasses that override this should still reach the
     * children.
     */
    public void restoreAfterDeserialization() {
        if (children != null)
        {
            Iterator iter = children.iterator();

            while (iter.hasNext())
            {
                BPDExecutionTreeNode child = (BPDExecutionTreeNode) iter.next();

                child.restoreAfterDeserialization();
            }
        }
    }
}
