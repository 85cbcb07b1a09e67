/*
 * Keeps the token marking for one execution tree node, along with lane owners, the last assigned
 * user and per-flow-object execution counts. Tokens sit on flow objects or on flows.
 * tryToEnableFlowObjects repeatedly scans the diagram for a flow object whose join rule is met by
 * tokens on its incoming sequence flows. It consumes those tokens and places one token on that
 * object. When a token's work ends, flowObjectInstanceCompleted removes it, and
 * continueWithTheNextFlowObjects applies the object's split rule, running each chosen flow's
 * connection worker before placing a token on that flow. For OR-joins, a search over reachable
 * markings decides whether the join may fire.
 */
package com.alvilin.bpd.runtime.engine;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorker;
import com.alvilin.bpd.component.connection.common.worker.BPDConnectionWorkerFactory;
import com.alvilin.bpd.component.connection.sequenceflow.model.BPDSequenceFlow;
import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.util.ORJoinUtils;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.util.MessageCache;
import com.alvilin.utility.ExceptionLogger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.jdom.Element;

/**
 * Has no synchronization, and getTokens hands out the live token list, so all callers share and
 * mutate the same state.
 */
public class BPDNetState implements NetState {
    private static final Category logger = Category.getInstance(BPDNetState.class);
    /**
     * Kept constant because NetState extends Serializable, so stored instances stay readable after
     * compatible field changes.
     */
    private static final long serialVersionUID = -3067587026118750838L;
    /**
     * Supplies the diagram and, through findBPDExecutionContext, the instance id and token id
     * generator used for every new token.
     */
    private BPDExecutionTreeNode executionTreeNode;
    /**
     * Raw list of BPDToken. Several tokens may share a location, and the lookups below return only
     * the first match.
     */
    private List tokens;
    private Map laneOwners;     // lane Id -> User Id
    /**
     * Set only by setLaneOwner, so it stays null until the first lane owner is assigned.
     */
    private BigDecimal lastUserId;
    /**
     * Left null until incrementExecutionCount creates it. A null map reads as a count of zero for
     * every id.
     */
    private Map<BpmnObjectId, Integer> flowObjectExecutionCountsMap; // in this net state

    /**
     * Tokens and lane owners start empty. The execution count map is created lazily.
     */
    public BPDNetState(BPDExecutionTreeNode executionTreeNode) {
        this.executionTreeNode = executionTreeNode;
        tokens = new ArrayList();
        laneOwners = new HashMap();
    }

    /**
     * Each pass rescans every flow object from the start, because enabling one object changes the
     * token list. The loop ends only when a full scan finds nothing enabled. Example: an AND-join
     * with two incoming sequence flows, each holding a token. The first pass removes both tokens
     * and adds one on the join. The second scan finds nothing, so the map has one entry. An empty
     * map means nothing was enabled.
     */
    @Override
    public Map tryToEnableFlowObjects() throws AlraNoException {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: tryToEnableFlowObjects()");
        BPDBusinessProcessDiagram diagram = executionTreeNode.getDiagram();
        Map result = new HashMap();
        BPDFlowObject flowObject = findFlowObjectThatCanBeEnabled(diagram);
        while (flowObject != null) {
            BPDToken token = enableFlowObject(flowObject);
            result.put(token, flowObject);
            flowObject = findFlowObjectThatCanBeEnabled(diagram);
        }
        if (logger.isDebugEnabled()) logger.debug("END: tryToEnableFlowObjects(),  result = " + result);
        return result;
    }

    /**
     * Returns the first enabled object in the diagram's iteration order. A null result ends the
     * loop in tryToEnableFlowObjects.
     */
    private BPDFlowObject findFlowObjectThatCanBeEnabled(BPDBusinessProcessDiagram diagram) throws AlraNoException {
        Iterator iterator = diagram.getAllFlowObjects().iterator();
        while (iterator.hasNext()) {
            BPDFlowObject current = (BPDFlowObject) iterator.next();
            if (canEnable(current)) return current;
        }
        return null;
    }

    /**
     * @param locationId
     * @return true if there is a token on this location.
     */
    private boolean hasLocationToken(BpmnObjectId locationId) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: hasLocationToken(), locationId = " + locationId + ", current tokens = " + tokens);
        }
        boolean result = false;
        if (tokens != null) {
            Iterator iter = tokens.iterator();
            while (iter.hasNext()) {
                BPDToken current = (BPDToken) iter.next();
                if (current.getLocationId().equals(locationId)) {
                    result = true;
                    break;
                }
            }
        }
        if (logger.isDebugEnabled()) logger.debug("END: hasLocationToken(), result = " + result);
        return result;
    }

    /**
     * Returns the first token found at the location, or null. So each call in enableFlowObject
     * consumes at most one token per incoming flow, even when more are waiting there.
     */
    private BPDToken getTokenForLocation(BpmnObjectId locationId) {
        if (tokens != null) {
            Iterator iter = tokens.iterator();
            while (iter.hasNext()) {
                BPDToken current = (BPDToken) iter.next();
                if (current.getLocationId().equals(locationId)) {
                    return current;
                }
            }
        }
        return null;
    }


    /**
     * Only incoming connections of type SequenceFlow count. An AND-join needs a token on every
     * such flow, an XOR-join needs a token on any one, and an OR-join uses the reachability check.
     * Any other join code throws a RuntimeException.
     */
    private boolean canEnable(BPDFlowObject flowObject) throws AlraNoException {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: canEnable(), flowObject = " + flowObject);
        boolean result;
        /*
         * "canEnable" always returns false for start events.
        */
        if (flowObject.getComponent().getComponentType().equals("Event") && ((BPDEvent) flowObject.getComponent()).getEventType().intValue() == 1) {
            result = false;
        } else {
            // Codes 1 to 3 select the join rule, matching the same codes handled in
            // enableFlowObject.
            switch (flowObject.getJoinType()) {
                case 1: { // AND-Join
                    Iterator iterator = flowObject.getIncomingFlows().iterator();
                    result = true;
                    boolean hasAtLeastOneIncomingFlow = false;
                    while (iterator.hasNext()) {
                        BPDFlow flow = (BPDFlow) iterator.next();
                        if (!flow.getConnectionModel().getConnectionType().equals("SequenceFlow")) {
                            continue;
                        } else {
                            hasAtLeastOneIncomingFlow = true;
                        }
                        if (!hasLocationToken(flow.getBpmnId())) {
                            if (logger.isDebugEnabled()) logger.debug("Flow '" + flow.getName() + "' doesn't have token on it");
                            result = false;
                            break;
                        }
                    }
                    // Needed because result starts true. Without this check, an object with no
                    // incoming sequence flows would count as enabled. Enabling consumes no tokens
                    // for such an object, so every rescan would enable it again and the loop in
                    // tryToEnableFlowObjects would not end.
                    if (!hasAtLeastOneIncomingFlow) result = false;
                    break;
                }
                case 2: // OR-Join
                    result = isOrJoinEnabled(flowObject);
                    break;
                case 3: { // XOR-Join
                    Iterator iterator = flowObject.getIncomingFlows().iterator();
                    result = false;
                    boolean hasAtLeastOneIncomingFlow = false;
                    while (iterator.hasNext()) {
                        BPDFlow flow = (BPDFlow) iterator.next();
                        if (!flow.getConnectionModel().getConnectionType().equals("SequenceFlow")) {
                            continue;
                        } else {
                            hasAtLeastOneIncomingFlow = true;
                        }
                        if (hasLocationToken(flow.getBpmnId())) {
                            if (logger.isDebugEnabled()) logger.debug("Flow '" + flow.getName() + "' have have token on it");
                            result = true;
                            break;
                        }
                    }
                    if (!hasAtLeastOneIncomingFlow) result = false;
                    break;
                }
                default:
                    throw new RuntimeException("Unknown type return from getJoinType(), code: " + flowObject.getJoinType());
            }
        }
        if (logger.isDebugEnabled()) logger.debug("END: canEnable(), result = " + result);
        return result;
    }

    /**
     * Consumes tokens by the same join code canEnable used, then calls createToken, which also
     * adds the new token to the list. AND removes one token from every incoming sequence flow,
     * relying on canEnable having seen one on each. OR removes one from each flow that has one.
     * XOR removes only the first token found. Example: an XOR-join with tokens on flows A and B.
     * The first enable consumes A's token, and the next rescan sees B's token and enables the
     * object a second time.
     */
    private BPDToken enableFlowObject(BPDFlowObject flowObject) {
        if (logger.isDebugEnabled()) logger.debug("BEGIN: enableFlowObject(), flowObject name = " + flowObject.getName());
        BPDToken result;
        Iterator iterator;
        switch (flowObject.getJoinType()) {
            case 1: // AND-Join
                // remove all tokens in all incoming links
                iterator = flowObject.getIncomingFlows().iterator();
                while (iterator.hasNext()) {
                    BPDFlow flow = (BPDFlow) iterator.next();
                    if (flow.getConnectionModel().getConnectionType().equals("SequenceFlow")) {
                        BPDToken token = getTokenForLocation(flow.getBpmnId());
                        // List removal matches by equals and drops only the first equal element.
                        tokens.remove(token);
                    }
                }
                // create new token for flow object
                result = createToken(flowObject.getBpmnId());
                break;
            case 2: // OR-Join
                // remove all tokens in all incoming links
                iterator = flowObject.getIncomingFlows().iterator();
                while (iterator.hasNext()) {
                    BPDFlow flow = (BPDFlow) iterator.next();
                    if (flow.getConnectionModel().getConnectionType().equals("SequenceFlow")) {
                        BPDToken token = getTokenForLocation(flow.getBpmnId());
                        if (token != null) tokens.remove(token);
                    }
                }
                // create new token for flow object
                result = createToken(flowObject.getBpmnId());
                break;
            case 3: // XOR-Join
                // remove TOKEN in ONE incoming links
                iterator = flowObject.getIncomingFlows().iterator();
                while (iterator.hasNext()) {
                    BPDFlow flow = (BPDFlow) iterator.next();
                    if (!flow.getConnectionModel().getConnectionType().equals("SequenceFlow")) {
                        continue;
                    }
                    BPDToken token = getTokenForLocation(flow.getBpmnId());
                    if (token != null) {
                        // The break keeps the other incoming tokens in place, so they can enable
                        // this object again on later rescans.
                        tokens.remove(token);
                        break;
                    }
                }
                // create new token for flow object
                result = createToken(flowObject.getBpmnId());
                break;
            default:
                throw new RuntimeException("Unknown type return from getJoinType(), code: " + flowObject.getJoinType());
        }
        if (logger.isDebugEnabled()) logger.debug("END: enableFlowObject(), result = " + result);
        return result;
    }

    @Override
    public BPDToken createToken(BpmnObjectId locationId) {
        // The lookup here only serves the log message. Any exception from it is swallowed, so
        // logging can never stop the token from being created.
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: createToken(), locationId = " + locationId);

            //  print object name in log
            if (locationId != null) {
                try {
                    BpmnObject bpdObject = executionTreeNode.getDiagram().findFlowObjectOrFlowWithId(locationId);
                    if (bpdObject instanceof BPDFlowObject) {
                        logger.debug("creating token for flowObject: " + ((BPDFlowObject) bpdObject).getName());
                    } else if (bpdObject instanceof BPDFlow) {
                        logger.debug("creating token for flow: " + ((BPDFlow) bpdObject).getName());
                    } else {
                        logger.debug("no such flow object or flow with Id: " + locationId);
                    }
                }
                catch (Exception ignore) {
                    ExceptionLogger.ignoreException(ignore);
                }
            }
        }

        // The token gets the instance id and a freshly generated token id, both taken from the
        // execution context found through the tree node.
        BPDToken token = new BPDToken(findExecutionContext().getInstanceId(), findExecutionContext().generateTokenId(),
                                      locationId);
        if (logger.isDebugEnabled()) logger.debug("END: createToken(), result = " + token);
        // Every token returned here is already registered, which flowObjectInstanceCompleted later
        // checks with contains.
        tokens.add(token);
        return token;
    }

    private BPDExecutionContext findExecutionContext() {
        return executionTreeNode.findBPDExecutionContext();
    }

    /*
    @return true if action on flow is performed
    */
    private boolean executeFlowIfPossible(BPDFlow flow, boolean checkCondition) throws AlraNoException {
        // The worker is built from a factory keyed by the connection type string, so a new worker
        // is created per call.
        BPDConnectionWorker worker = BPDConnectionWorkerFactory.getInstance(flow.getConnectionModel().getConnectionType()).createWorker();
        BPDConnectionWorkerContextImpl context = new BPDConnectionWorkerContextImpl(findExecutionContext(), executionTreeNode);
        // This cast assumes a sequence flow. All callers pass only flows whose connection type is
        // SequenceFlow.
        BPDSequenceFlow sequenceFlow = (BPDSequenceFlow) flow.getConnectionModel();
        // the condition is only evaluated when requested and the flow is not the default one
        if (checkCondition && !sequenceFlow.isDefault() && !worker.isEnabled(context, flow.getConnectionModel())) {
            return false;
        }
        worker.doWork(context, flow.getConnectionModel());
        return true;
    }

    /*
    @param token - the token that has completed a flow object
    */
    @Override
    public void continueWithTheNextFlowObjects(BPDToken token) throws AlraNoException {
        // The token has normally been removed already, and here it is read only for its location.
        // That location must be a flow object id, because the result is cast to BPDFlowObject.
        if (logger.isDebugEnabled()) logger.debug("BEGIN: continueWithTheNextFlowObjects(), token = " + token);
        //  try to enter the next flow object
        BPDFlowObject flowObject = (BPDFlowObject) executionTreeNode.getDiagram().findFlowObjectById(token.getLocationId());
        boolean atLeastOneLineActivated = false;
        // AND places a token on every outgoing sequence flow. OR places one on each conditional
        // flow whose condition holds. XOR places one on the first such flow. For OR and XOR, the
        // default flow is used only if no conditional flow was taken.
        switch (flowObject.getSplitType()) {
            case 1: { // AND-Split
                Iterator iterator = flowObject.getOutgoingFlows().iterator();
                while (iterator.hasNext()) {
                    BPDFlow flow = (BPDFlow) iterator.next();
                    if (!flow.getConnectionModel().getConnectionType().equals("SequenceFlow"))
                        continue;
                    // as there are no validations for flow conditions under AND-Split, the "false" flag is passed.
                    if (executeFlowIfPossible(flow, false)) {
                        createToken(flow.getBpmnId());
                        atLeastOneLineActivated = true;
                    } else {
                        throw new RuntimeException("The flow object '" + flowObject.getName() + "' is declared as AND-Split, but its outgoing links contain expressions that evaluate to false");
                    }
                }
                break;
            }
            case 2: { // OR-Split
                Iterator iterator = flowObject.getOutgoingFlows().iterator();
                BPDFlow defaultFlow = null;
                while (iterator.hasNext()) {
                    BPDFlow flow = (BPDFlow) iterator.next();
                    if (!flow.getConnectionModel().getConnectionType().equals("SequenceFlow"))
                        continue;
                    BPDSequenceFlow sequenceFlow = (BPDSequenceFlow) flow.getConnectionModel();
                    // The default flow is set aside and never evaluated in this loop. If several
                    // flows are marked default, the last one seen wins.
                    if (sequenceFlow.isDefault()) {
                        defaultFlow = flow;
                        continue;
                    }
                    // need to validate against flow condition expressions.
                    if (executeFlowIfPossible(flow, true)) {
                        createToken(flow.getBpmnId());
                        atLeastOneLineActivated = true;
                    }
                }
                // if no line has been activated then activate default flow
                if (defaultFlow != null && !atLeastOneLineActivated) {
                    if (executeFlowIfPossible(defaultFlow, false)) {
                        createToken(defaultFlow.getBpmnId());
                        atLeastOneLineActivated = true;
                    }
                }
                break;
            }
            case 3: { // XOR-Split
                Iterator iterator = flowObject.getOutgoingFlows().iterator();
                BPDFlow defaultFlow = null;
                while (iterator.hasNext()) {
                    BPDFlow flow = (BPDFlow) iterator.next();
                    if (!flow.getConnectionModel().getConnectionType().equals("SequenceFlow"))
                        continue;
                    if (((BPDSequenceFlow) flow.getConnectionModel()).isDefault()) {
                        defaultFlow = flow;
                        continue;
                    }
                    // need to validate against flow condition expressions.
                    if (executeFlowIfPossible(flow, true)) {
                        createToken(flow.getBpmnId());
                        atLeastOneLineActivated = true;
                        // This break makes the split exclusive. Conditions on later outgoing flows
                        // are not evaluated once one holds.
                        break;
                    }
                }
                // if no line has been activated then activate default flow
                if (defaultFlow != null && !atLeastOneLineActivated) {
                    if (executeFlowIfPossible(defaultFlow, false)) {
                        createToken(defaultFlow.getBpmnId());
                        atLeastOneLineActivated = true;
                    }
                }
                break;
            }
            default:
                throw new RuntimeException("Unknown type return from getJoinType(), code: " + flowObject.getJoinType());
        }
        // Reached when the split produced no token at all, for example when there are no outgoing
        // sequence flows, or all conditions are false and there is no default.
        if (!atLeastOneLineActivated) {
            throw new AlraNoException(MessageCache.getInstance().getMessage(
                    "bpd.runtime.engine.BPDNetState.flow_object_not_end_event_and_no_tokens_are_created",
                    new Object[]{flowObject.getName()}));
        }
        if (logger.isDebugEnabled()) logger.debug("END: continueWithTheNextFlowObjects()");
    }

    @Override
    public void flowObjectInstanceCompleted(BPDToken token, boolean produceNewTokens) throws AlraNoException {
        // A null token returns quietly. An unregistered token throws, so completing the same token
        // twice fails on the second call. The token is removed before continuing, so it stays
        // removed even if the continuation throws. When produceNewTokens is false, the token is
        // simply dropped.
        if (logger.isDebugEnabled()) logger.debug("BEGIN: flowObjectInstanceCompleted(), token = " + token);
        if (token == null) {
            //  this means that another location already finished it's work
            return;
        }
        if (!tokens.contains(token))
            throw new RuntimeException("Cannot perform flowObjectInstanceCompleted() for token: " + token + ". No such token is registred");
        tokens.remove(token);
        if (!produceNewTokens) return;
        continueWithTheNextFlowObjects(token);
        if (logger.isDebugEnabled()) logger.debug("END: transitionCompleted()");
    }

    /**
     * Builds a new list on each call, keeping duplicate locations in token order. Later changes to
     * the token list do not alter a marking already built.
     */
    private TokenMarking createMarkingFromCurrentState() throws AlraNoException {
        List locations = new ArrayList();
        Iterator iterator = tokens.iterator();
        while (iterator.hasNext()) {
            BPDToken token = (BPDToken) iterator.next();
            locations.add(token.getLocationId());
        }
        return new TokenMarking(executionTreeNode.getDiagram(), locations);
    }

    /**
     Check whether the specified OR-join is enabled.
    */
    private boolean isOrJoinEnabled(BPDFlowObject orJoin) throws AlraNoException {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: isOrJoinEnabled(), orJoin = " + orJoin.getName() + ", tokens = " + tokens);
        // Gives two fast paths before the costly search. No token on any incoming flow gives
        // false, and a token on every incoming flow gives true. The set of visited markings is
        // seeded with the actual marking. The second marking is built as a separate object, used
        // as the search's starting point, while actualMarking stays the fixed reference.
        TokenMarking actualMarking = createMarkingFromCurrentState();
        SetOfTokenMarkings setOfMarkings = new SetOfTokenMarkings();
        setOfMarkings.addMarking(actualMarking);
        boolean result;
        // Always true when called from canEnable, which dispatches here only for join code 2.
        if (orJoin.getJoinType() == 2) {
            if (hasAtLeastOneToken(orJoin, actualMarking)) {
                if (logger.isDebugEnabled()) logger.debug("Found ORJoin with at least 1 token");
                if (hasTokensOnAllIncomingFlows(orJoin, actualMarking)) {
                    result = true;
                } else {
                    TokenMarking currentlyConsideredMarking = createMarkingFromCurrentState();
                    result = doIsOrJoinEnabled(orJoin, actualMarking, currentlyConsideredMarking, setOfMarkings);
                }
            } else
                result = false;
        } else
            throw new RuntimeException("isOrJoinEnabled() must be invoked only on OR-Join component, flowObject: " + orJoin.getName());
        if (logger.isDebugEnabled()) logger.debug("END: isOrJoinEnabled(), result = " + result);
        return result;
    }

    /**
     A LS in input is satisfied when there are tokens on all its incoming links. If this
     condition holds for the specified marking then there is no point in continuing
     to test the marking. Since it's quite an expensive check, it's better to first check if
     OR-join is satisfied or not

     @param orJoin
     @param marking
     @return true if there are tokens in all incoming links.
    */
    private static boolean hasTokensOnAllIncomingFlows(BPDFlowObject orJoin, TokenMarking marking) {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: hasTokensOnAllIncomingFlows(), orJoin = " + orJoin.getName() + ", marking = " + marking);
        // Checks each incoming flow of any connection type against the marking's locations. A null
        // list throws. An empty list would return true, but isOrJoinEnabled calls
        // hasAtLeastOneToken first, and that returns false when there are no incoming flows.
        List incomingFlows = orJoin.getIncomingFlows();
        if (incomingFlows != null) {
            Iterator iter = incomingFlows.iterator();
            while (iter.hasNext()) {
                BPDFlow current = (BPDFlow) iter.next();
                if (logger.isDebugEnabled()) logger.debug("Processing incoming link: " + current);
                if (!marking.getLocations().contains(current.getBpmnId())) {
                    if (logger.isDebugEnabled())
                        logger.debug("END: hasTokensOnAllIncomingFlows(), found incoming link without token: " + current + ". Returning false");
                    return false;
                }
            }
        } else
            throw new RuntimeException("Found OR-Join without incoming flows.");
        if (logger.isDebugEnabled())
            logger.debug("END: hasTokensOnAllIncomingFlows(), All incoming links have tokens. Returning true");
        return true;
    }

    /**
     A LS in input is satisfied when there is at least 1 token on its incoming
     nodes. If this condition holds false for the specified marking then there is no
     point in continuing to test the marking. Since it's quite an expensive check,
     it's better to first check if OR-join is satisfied or not

     @param orJoin
     @param marking
     @return true if there is at least 1 token on the incoming flows.
    */
    private static boolean hasAtLeastOneToken(BPDFlowObject orJoin, TokenMarking marking) {
        // Walks the marking's locations rather than the join's flows, and stops at the first
        // location that is one of the join's incoming flows. An empty marking gives false.
        List locations = marking.getLocations();
        Iterator iter = locations.iterator();
        while (iter.hasNext()) {
            BpmnObjectId current = (BpmnObjectId) iter.next();
            if (orJoin.hasIncomingFlowWithId(current))
                return true;
        }
        return false;
    }

    /**
     Implements step 2 of IRM algorithm
    */
    private boolean doIsOrJoinEnabled(BPDFlowObject orJoin,
                                      TokenMarking actualMarking,
                                      TokenMarking currentlyConsideredMarking,
                                      SetOfTokenMarkings markingsAlreadyConsidered) {
        if (logger.isDebugEnabled())
            logger.debug("BEGIN: doIsOrJoinEnabled(), orJoin = " + orJoin.getName() + ", actualMarking = "
                + actualMarking + ", currentlyConsideredMarking = " + currentlyConsideredMarking
                + ", markingsAlreadyConsidered = " + markingsAlreadyConsidered);
        // Depth-first search from the considered marking. For each candidate flow object, it takes
        // the markings reachable in one step and returns false as soon as one satisfies
        // isBiggerEnablingMarkingThan against the actual marking. Markings reported as deadlocked
        // are skipped, as are markings comparable to one already recorded. The others are recorded
        // and searched recursively. markingsAlreadyConsidered is shared by every recursive call,
        // so a marking recorded in one branch prunes the others. True means every branch was
        // exhausted.
        Collection flowObjectsToConsider = ORJoinUtils.reduceToEnabled(currentlyConsideredMarking, orJoin);
        if (logger.isDebugEnabled()) logger.debug("flowObjectsToconsider = " + flowObjectsToConsider);
        // Line 2
        while (flowObjectsToConsider.size() > 0) {
            BPDFlowObject flowObject = ORJoinUtils.pickOptimalEnabledTask(flowObjectsToConsider, orJoin,
                                                                          currentlyConsideredMarking,
                                                                          markingsAlreadyConsidered);
            if (logger.isDebugEnabled()) logger.debug("current optimal flowObject = " + flowObject.getName());
            // Removing the picked object shrinks the candidates, so the outer loop ends once each
            // one has been tried.
            flowObjectsToConsider.remove(flowObject);
            // Line 3
            SetOfTokenMarkings markingSet = currentlyConsideredMarking.reachableInOneStep(flowObject, orJoin);
            if (logger.isDebugEnabled()) logger.debug("markingSet = " + markingSet);
            // Line 4
            while (markingSet.size() > 0) {
                TokenMarking aMarking = markingSet.removeSomeMarking();
                if (logger.isDebugEnabled()) logger.debug("aMarking = " + aMarking);
                // Line 5
                if (aMarking.isBiggerEnablingMarkingThan(actualMarking, orJoin)) {
                    return false;
                }
                // Line 6
                else if (aMarking.deadLock(orJoin))
                    continue;
                else {
                    boolean skip = false;
                    Iterator markingsIterator = markingsAlreadyConsidered.getMarkings().iterator();
                    // The skip flag stops the scan at the first recorded marking that matches
                    // either comparison. Both comparisons are still evaluated against that
                    // marking.
                    while (markingsIterator.hasNext() && !skip) {
                        TokenMarking consideredMarking = (TokenMarking) markingsIterator.next();
                        if (logger.isDebugEnabled()) logger.debug("consideredMarking = " + consideredMarking);
                        // Line 7
                        if (aMarking.strictlyGreaterThanOrEqualWithSupports(consideredMarking)) {
                            // Line 8
                            if (logger.isDebugEnabled()) logger.debug("Step 1, complete iteration");
                            skip = true;
                        }
                        // Line 9
                        if (aMarking.strictlyLessThanWithSupports(consideredMarking)) {
                            // Line 10
                            if (logger.isDebugEnabled()) logger.debug("Step 2, complete iteration");
                            skip = true;
                        }
                    }
                    if (skip) continue;
                    // Line 11
                    markingsAlreadyConsidered.addMarking(aMarking);
                    boolean temp = doIsOrJoinEnabled(orJoin, actualMarking, aMarking, markingsAlreadyConsidered);
                    // Line 12
                    if (!temp) {
                        // A single false anywhere ends the whole search. A true result only lets
                        // this loop go on to the remaining markings.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public BigDecimal getLastUser() {
        return lastUserId;
    }

    @Override
    public BigDecimal getLaneOwner(BpmnObjectId laneId) {
        // Returns null both for a lane never assigned and for a lane assigned a null user.
        return (BigDecimal) laneOwners.get(laneId);
    }

    @Override
    public void setLaneOwner(BpmnObjectId laneId, BigDecimal userId) {
        laneOwners.put(laneId, userId);
        // Overwritten on every assignment, including with null, so it tracks the latest call
        // rather than any particular lane.
        lastUserId = userId;
    }

    /**
     * A tokens list that is null or empty both report no tokens.
     */
    public boolean hasTokens() {
        return (tokens != null && tokens.size() > 0);
    }

    @Override
    public Element toXML() {
        Element root = new Element("bpd-net-state");
        Element tokensElement = new Element("tokens");
        root.addContent(tokensElement);
        if (tokens != null) {
            Iterator iter = tokens.iterator();
            while (iter.hasNext()) {
                BPDToken current = (BPDToken) iter.next();
                tokensElement.addContent(current.toXML());
            }
        }
        Element elementLaneOwners = new Element("lane-owners");
        root.addContent(elementLaneOwners);
        if (laneOwners != null) {
            Iterator iter = laneOwners.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry current = (Map.Entry) iter.next();
                Element elementEntry = new Element("entry");
                elementLaneOwners.addContent(elementEntry);
                elementEntry.addContent(XMLUtilities.createElementWithText("lane-id",
                                                                   ((BpmnObjectId) current.getKey()).getObjectId()));
                elementEntry.addContent(XMLUtilities.createElementWithText("lane-owner",
                                                                   current.getValue() == null ? "null" : current.getValue().toString()));
            }
        }
        return root;
    }

    @Override
    public List getTokens() {
        return tokens;
    }

    @Override
    public int getExecutionCount(BpmnObjectId flowObjectId) {
        // A null map and an absent id both yield zero.
        if (flowObjectExecutionCountsMap != null) {
            Integer rc = flowObjectExecutionCountsMap.get(flowObjectId);
            if (rc != null) {   // map may not have some Ids
                return rc;
            }
        }
        return 0; // 0 is appropriate for first execution of each
    }

    @Override
    public void incrementExecutionCount(BpmnObjectId flowObjectId) {
        if (flowObjectExecutionCountsMap == null) {
            flowObjectExecutionCountsMap = CollectionsFactory.newHashMap();
        }

        // this will set to at least 1 if not already there
        flowObjectExecutionCountsMap.put(flowObjectId, getExecutionCount(flowObjectId) + 1);
    }
}
