/*
 * Moves the process tokens of a running process instance to a chosen flow object and returns the
 * tasks that the move created. routeToken first checks permission and loads the instance's
 * execution context. For action 14 it cancels or drops the tokens on the source flow object; for
 * action 15 it adds one token at the target. It then resumes the engine and saves the state under
 * an instance lock. Token ids recorded before the new tokens exist let findTaskIdsForRunActivities
 * pick out only the new tokens. The execution context is disposed on every path, including
 * failures.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivityImpl;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTree;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.FlowObjectExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.NetState;
import com.alvilin.bpd.runtime.engine.util.LockBPDInstanceCommand;
import com.alvilin.client.delegate.AuthorizationAPIDelegateFactory;
import com.alvilin.client.delegate.RoutingAPIFacadeDelegate;
import com.alvilin.client.delegate.TaskServicesDelegate;
import com.alvilin.client.delegate.TaskServicesDelegateFactory;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.TaskSummary;
import com.alvilin.server.CoreBean;
import com.alvilin.server.ejb.taskservices.TaskFilter;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.TransactionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.RoutingAPIFacadeBean")
public class RoutingAPIFacadeCore implements RoutingAPIFacadeDelegate {
    /**
     * Eagerly built singleton, returned by getInstance.
     */
    private static final RoutingAPIFacadeCore instance = new RoutingAPIFacadeCore();
    private static final Logger log = Logger.getLogger(RoutingAPIFacadeCore.class);

    public static RoutingAPIFacadeCore getInstance() {
        return instance;
    }

    /**
     * Task status strings, compared against TaskSummary.getStatus(); only tasks whose status is in
     * this set have their ids returned.
     */
    private static final Set<String> changeableAssignmentTaskStatuses = new TreeSet<String>(Arrays.asList(
            "11", "12"));

    /**
     * Returns the ids of tasks created by the routing, or an empty list when nothing was routed.
     * Throws NO_PERMISSION before touching the instance.
     */
    @Override
    @TransactionType(propagation = Propagation.REQUIRED)
    public List<String> routeToken(int action, final BPDInstanceId bpdInstanceId, String targetFlowObjectId, String sourceFlowObjectId) throws AlraNoException {
        List<String> taskids = new ArrayList<String>();

        boolean canExecute = AuthorizationAPIDelegateFactory.getInstance().newInstance().canExecuteAction(action, targetFlowObjectId);
        // Both parts must hold: the authorization check on the target, and either ad hoc rerouting
        // enabled or action 15. The non-short-circuit | still reads the config when action is 15.
        // Example: action 14 with rerouting disabled gives false and throws.
        canExecute &= TWConfiguration.getInstance().getServer().getPortal().isAdhocRerouteEnabled() | action == 15;
        if(!canExecute) {
            throw new AlraNoException("NO_PERMISSION");
        }

        final BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get(POType.BPDInstance, bpdInstanceId.getData()));
        final BPDExecutionContext bpdExecutionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
        final BPDEngine engine = new BPDEngine(bpdExecutionContext);
        try {
            final BPDExecutionTree tree = bpdExecutionContext.getExecutionTree();
            final NetState netState = tree.getRoot().findNetState();
            // A copy, because the loop below removes tokens from the live list returned by
            // netState.getTokens(); removing from the list being iterated would break the loop.
            List<BPDToken> tokens = new ArrayList<BPDToken>(netState.getTokens());
            List<BPDToken> removedTokens = new ArrayList<BPDToken>(tokens.size());
            if (action == 14) {
                for (Object Token : tokens) {
                    BPDToken token = (BPDToken) Token;
                    if (token.getLocationId().getObjectId().equals(sourceFlowObjectId)) {
                        BPDExecutionTreeNode node = getNodeByObjectId(tree.getRoot(), token.getLocationId());
                        // With no tree node for the token, or when cancelJob throws, the token is
                        // removed from the live list directly so it cannot stay at the source.
                        try {
                            if (node != null)
                                node.cancelJob();
                            else
                                netState.getTokens().remove(token);
                        } catch (Exception e) {
                            log.warn("Token has not assigned with any node. Remove token.", e);
                            netState.getTokens().remove(token);
                        }
                        // Counted as removed on every branch, so each one gets a replacement token
                        // at the target below.
                        removedTokens.add(token);
                    }
                }
            }
            ThunderdomeMarker.todo("THU-1736");
            // Any other action, or action 14 with no token on the source, skips routing and
            // returns an empty list.
            if (action == 15 || !removedTokens.isEmpty()) {
                // Must be taken before the new tokens are created, because new tokens are later
                // recognised by their ids being absent from this snapshot.
                List oldTokens = createSnapshotOfTokens(netState);
                BpmnObjectId objectId = new BPDObjectIdImpl(targetFlowObjectId);
                if (action == 14) {
                    // One new token and tree node at the target per removed token, so two tokens
                    // taken from the source yield two at the target.
                    for (BPDToken removedToken : removedTokens) {
                        new FlowObjectExecutionTreeNode(tree.getRoot(), objectId, netState.createToken(objectId));
                    }
                } else {
                    new FlowObjectExecutionTreeNode(tree.getRoot(), objectId, netState.createToken(objectId));
                }

                // Resume and save run while the instance lock is held, using the engine and
                // context captured from the enclosing method.
                LockBPDInstanceCommand command = new LockBPDInstanceCommand(bpdInstanceId) {
                    @Override
                    protected Object doExecuteDuringLock() throws AlraNoException {
                        engine.resume();
                        BPDInstanceDAO.save(bpdExecutionContext);
                        return null;
                    }
                };
                command.execute();
                // Runs after the save, so tasks produced by the resumed engine can be found
                // through task services.
                taskids.addAll(findTaskIdsForRunActivities(bpdInstanceId, tree.getRoot().getDiagram(), netState, oldTokens));
            }
        } finally {
            // Disposed even when routing throws, so the loaded context is released on every path.
            engine.getBpdExecutionContext().dispose();
        }
        return taskids;
    }

    private List<String> createSnapshotOfTokens(NetState netState) {
        List tokens = netState.getTokens();
        List<String> tokenIds = new ArrayList<String>(tokens.size());
        for (Object Token : tokens) {
            BPDToken token = (BPDToken) Token;
            tokenIds.add(token.getTokenId());
        }
        return tokenIds;
    }

    /**
     * Depth-first, pre-order search that returns the first node whose flow object id equals id, or
     * null when none matches. A null children list is treated as having no children.
     */
    private static BPDExecutionTreeNode getNodeByObjectId(BPDExecutionTreeNode node, BpmnObjectId id) {
        if (node.getFlowObjectId() != null && node.getFlowObjectId().equals(id)) return node;
        for (int i = 0; node.getChildren() != null && i < node.getChildren().size(); i++) {
            BPDExecutionTreeNode child = getNodeByObjectId((BPDExecutionTreeNode) node.getChildren().get(i), id);
            if (child != null) return child;
        }
        return null;
    }

    /**
     * For each token not in the snapshot, looks up its flow object in the diagram. When that
     * object is a task activity with send-to type 0, it queries tasks by instance and flow object
     * id.
     */
    private List<String> findTaskIdsForRunActivities(BPDInstanceId bpdInstanceId, BPDBusinessProcessDiagram diagram, NetState netState, List oldTokens) throws AlraNoException {
        List tokens = netState.getTokens();
        List<String> taskIds = new ArrayList<String>();
        Set<BpmnObjectId> processedFlowObjects = new HashSet<BpmnObjectId>();
        for (Object Token : tokens) {
            BPDToken token = (BPDToken) Token;
            if (!oldTokens.contains(token.getTokenId())) {
                BpmnObjectId flowObjectId = token.getLocationId();
                BPDFlowObject flowObject = (BPDFlowObject) diagram.findFlowObjectById(flowObjectId);
                // processedFlowObjects stops a second query when several new tokens sit on the
                // same flow object, as happens after action 14 moves more than one token.
                if (flowObject != null && !processedFlowObjects.contains(flowObjectId) && flowObject.getComponent() instanceof BPDActivityImpl) {
                    BPDActivityImpl activity = (BPDActivityImpl) flowObject.getComponent();
                    if (activity.getImplementation() instanceof BPDTaskActivityImpl) {
                        BPDTaskActivityImpl taskActivity = (BPDTaskActivityImpl) activity.getImplementation();
                        // Other send-to types are skipped and never marked processed.
                        if (taskActivity.getSendToType().intValue() == 0) {
                            TaskFilter taskFilter = new TaskFilter();
                            taskFilter.setBpdInstanceId(bpdInstanceId);
                            taskFilter.setFlowObjectId(token.getLocationId().getObjectId());
                            TaskServicesDelegate taskServices = TaskServicesDelegateFactory.getInstance().newInstance();
                            List listOfTasks = taskServices.findTasks(taskFilter);
                            for (Object listOfTask : listOfTasks) {
                                TaskSummary taskSummary = (TaskSummary) listOfTask;
                                // Tasks whose status is outside the set are left out of the
                                // result.
                                if (changeableAssignmentTaskStatuses.contains(taskSummary.getStatus()))
                                    taskIds.add(taskSummary.getId());
                            }
                            processedFlowObjects.add(flowObjectId);
                        }
                    }
                }
            }
        }
        return taskIds;
    }
}
