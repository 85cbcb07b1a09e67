package com.alvilin.bpd.runtime.engine.util;

import com.alvilin.bpd.model.bpmn.BpmnFlow;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.SetOfTokenMarkings;
import com.alvilin.bpd.runtime.engine.TokenMarking;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * This class contains a number of utilities for processing OR-Joins. 
 */
public class ORJoinUtils 
{
    private static final Category logger = Category.getInstance(ORJoinUtils.class);
    
    /**
     * Expand outward from 'bpmnObject' to find all reachable flow objects
     * and flows as long as the OR-Join is not crossed. Record each
     * node encountered in the 'reachable' Map. Specialized for the problem
     * at hand which is computing the relevant enabled set for an OR-Join.
     */
    private static void doAddForwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(Map reachable, BpmnObject bpmnObject, BPDFlowObject orJoin) 
    {
        // The map doubles as the visited set; returning on a known id stops cycles from recursing
        // forever and keeps each node expanded once.
        if (reachable.get( bpmnObject.getBpmnId() ) != null)
            return;

        // The node is recorded before its neighbours are expanded, so a loop that leads back here
        // hits the check above instead of recursing again.
        reachable.put(bpmnObject.getBpmnId(), bpmnObject);

        if (bpmnObject instanceof BpmnFlowObject)
        {
            // expand forward all outgoing flows
            BpmnFlowObject flowObject = (BpmnFlowObject)bpmnObject;
            List outgoingFlows = flowObject.getOutgoingFlows();
            if (outgoingFlows != null)
            {
                Iterator iter = outgoingFlows.iterator();
                while(iter.hasNext())
                {
                    BpmnFlow currentFlow = (BpmnFlow)iter.next();
                    doAddForwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(reachable, currentFlow, orJoin);
                }
            }
        }
        else if (bpmnObject instanceof BpmnFlow)
        {
            BpmnFlow flow= (BpmnFlow)bpmnObject;
            // expand only if the target of the flow is not orJoin
            if (!((BPDFlowObject)flow.getTarget()).getBpmnId().equals(orJoin.getBpmnId()))
                doAddForwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(reachable, flow.getTarget(), orJoin);
            //expand attached events also, if any
            if(flow.getTarget().getAttachedEvents() !=  null){
                Iterator attachedEventsIter = flow.getTarget().getAttachedEvents().iterator();
                while (attachedEventsIter.hasNext()) {
                    BPDFlowObject attachedEvent = (BPDFlowObject)attachedEventsIter.next();
                	doAddForwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(reachable, attachedEvent, orJoin);
                }                
            }
        }
        else
            throw new RuntimeException("Unexpected bpmnObject found: " + bpmnObject);
    }

    /**
     * Expand backwards from 'bpmnObject' and find all reachable flow objects
     * and flows as long as the OR-Join is not crossed. Record each
     * node encountered in the 'reachable' Map. Specialized for the problem
     * at hand which is computing the relevant enabled set for an OR-Join.
     */
    private static void doAddBackwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(Map reachable, BpmnObject bpmnObject, BPDFlowObject orJoin) 
    {
        // Same visited-set guard as the forward walk; without it a cycle in the diagram would
        // recurse without end.
        if (reachable.get( bpmnObject.getBpmnId() ) != null)
            return;

        reachable.put(bpmnObject.getBpmnId(), bpmnObject);

        if (bpmnObject instanceof BpmnFlowObject)
        {
            // expand backward all incoming flows
            BpmnFlowObject flowObject = (BpmnFlowObject)bpmnObject;
            List incomingFlows = flowObject.getIncomingFlows();
            if (incomingFlows != null)
            {
                Iterator iter = incomingFlows.iterator();
                while(iter.hasNext())
                {
                    BpmnFlow currentFlow = (BpmnFlow)iter.next();
                    doAddBackwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(reachable, currentFlow, orJoin);
                }
            }
            //expand backwards to parent as well, if it is an attached event
            if(flowObject.isAttachedToFlowObject()){
                 doAddBackwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(reachable, (BpmnObject)flowObject.getFlowObjectParent(), orJoin);
            }
        }
        else if (bpmnObject instanceof BpmnFlow)
        {
            BpmnFlow flow= (BpmnFlow)bpmnObject;
            // expand only if the source of the flow is not orJoin
            if (!((BPDFlowObject)flow.getSource()).getBpmnId().equals(orJoin.getBpmnId()))
                doAddBackwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(reachable, flow.getSource(), orJoin);
        }
        else
            throw new RuntimeException("Unexpected bpmnObject found: " + bpmnObject);
    }

    /**
     * Reduce the TokenMarking input down to an output Collection of
     * Flow Objects which are reachable via forward expansion from the
     * TokenMarking and via backward expansion from the OR-Join, all
     * subject to restriction of not crossing the OR-Join node.
     *
     * @param marking The TokenMarking to reduce
     * @param orJoin  The flow object for the OR-Join as BPDFlowObject
     * 
     * @return An output Collection of the flow
     *         objects which are considered enabled, or null if
     *         marking or orJoin is null
     */
    public static Collection reduceToEnabled(TokenMarking marking, BPDFlowObject orJoin)
    {
        // Both null cases return null rather than an empty collection, so callers must check for
        // null.
        if (marking == null || orJoin == null)
            return null;
        BPDBusinessProcessDiagram diagram = (BPDBusinessProcessDiagram)orJoin.getDiagram();

        // Find all reachable flow objects and flows that are reachable from the 
        // marking locations without crossing the OR-Join. Remember each node encountered  
        // in a Map.
        Map visitedFw = new HashMap();
        for(Iterator iterator = marking.getLocations().iterator(); iterator.hasNext();)
        {
            BpmnObjectId currentObjectId = (BpmnObjectId)iterator.next();
            // Each marking location is an id; it is resolved to a flow object or flow in the
            // OR-Join's diagram before expanding.
            BpmnObject bpmnObject = diagram.findFlowObjectOrFlowWithId(currentObjectId);
            doAddForwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(visitedFw, bpmnObject, orJoin);  
        }
        if (logger.isDebugEnabled())
            logger.debug("visitedFw = " + BPDEngineUtils.describeFlowObjectsAndFlows(diagram, visitedFw.keySet()));

        // Find all flow objects and flows that are backward-reachable from the
        // OR-Join without crossing the OR-Join. Remember each node encountered
        // in a Map.
        Map visitedBk = new HashMap();
        // The OR-Join is both the start node and the barrier, so the walk covers everything
        // upstream of it without passing through it.
        doAddBackwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(visitedBk, orJoin, orJoin);
        if (logger.isDebugEnabled())
            logger.debug("visitedBk = " + BPDEngineUtils.describeFlowObjectsAndFlows(diagram, visitedBk.keySet()));

        // Those flow objects which occur in both visitedFw and visitedBk
        // comprise the reduced enabled list. Note that a flow object also
        // has to be enabled per the non-OR-Join semantics.
        
        Map enabled = new HashMap();
        // A flow object is enabled only if it is forward-reachable from the marking,
        // backward-reachable from the OR-Join, and enabled under the ordinary non-OR-Join rules.
        // Flows are skipped.
        for (Iterator forwardIterator = visitedFw.values().iterator(); forwardIterator.hasNext(); )
        {
            BpmnObject bpmnObject = (BpmnObject)forwardIterator.next();
            if ((bpmnObject instanceof BpmnFlowObject) && 
                 visitedBk.containsKey(bpmnObject.getBpmnId()) &&
                 !enabled.containsKey(bpmnObject.getBpmnId())  &&
                 marking.nonOrJoinEnabled((BPDFlowObject)bpmnObject))
                enabled.put(bpmnObject.getBpmnId(), bpmnObject);  
        }

        // The result is a live view of the map's values, with at most one entry per BPMN id.
        return enabled.values();
    }
    
    /**
     * Prefers enabled objects whose firing would put tokens on flows the current marking lacks. If
     * there are none, it falls back to all candidates, so the result is null only when the input
     * is empty.
     */
    public static BPDFlowObject pickOptimalEnabledTask(Collection flowObjectsToConsider, BpmnFlowObject orJoin, TokenMarking currentlyConsideredMarking, SetOfTokenMarkings markingsAlreadyConsidered){
        BPDFlowObject nextFlowObject = null;
        Collection pickFrom = getEnabledFlowObjectsThatWillChangeTheMarking(flowObjectsToConsider, orJoin, currentlyConsideredMarking, markingsAlreadyConsidered);
        if(pickFrom==null || pickFrom.size() == 0){
            pickFrom = flowObjectsToConsider;
        }
        nextFlowObject = pickOptimalEnabledTask(pickFrom, orJoin);        
        return nextFlowObject;    	
    }
    
    /**
     * An object counts if at least one of its outgoing flows is not already marked, so firing it
     * changes the marking. The marking and the already-considered set are not otherwise consulted
     * here.
     */
    private static Set getEnabledFlowObjectsThatWillChangeTheMarking(Collection flowObjectsToConsider, BpmnFlowObject orJoin, TokenMarking currentlyConsideredMarking, SetOfTokenMarkings markingsAlreadyConsidered){
        Set enabledThatWillChangeTheMarking = new HashSet();
        for(Iterator iterator = flowObjectsToConsider.iterator(); iterator.hasNext();){
			BpmnFlowObject currentFlowObject = (BpmnFlowObject)iterator.next();
            List outgoingFlows = currentFlowObject.getOutgoingFlows();
            if(!currentlyConsideredMarking.containsAllBpmnObjects(outgoingFlows)){
                enabledThatWillChangeTheMarking.add(currentFlowObject);
            }        	
        }        
        return enabledThatWillChangeTheMarking;
    }

    // Calculate the path distance from each enabled task to the OR-Join and
    // return the task with the shortest distance.
    public static BPDFlowObject pickOptimalEnabledTask(Collection enabledTasks, BpmnFlowObject orJoin){
        BPDFlowObject flowObjectWithShortestPath = null;
        int numSteps = Integer.MAX_VALUE;
        
        for(Iterator iterator = enabledTasks.iterator(); iterator.hasNext();){
            BPDFlowObject currentFlowObject = (BPDFlowObject)iterator.next();
            // find shortest path to orJoin from currentFlow Object
            // keep track of min
            int num = findShortestPathLength(currentFlowObject, orJoin);        
            if(flowObjectWithShortestPath==null){
                flowObjectWithShortestPath = currentFlowObject;
                numSteps = num;        
            }else{
                if(num<numSteps){
                    flowObjectWithShortestPath = currentFlowObject;
                    numSteps = num;
                } 
            }
        }
        
        return flowObjectWithShortestPath;
    }
    
    
    /**
     * Breadth-first search returning the number of levels. Example: task to flow to OR-Join gives
     * 2, and the OR-Join itself gives 0.
     */
    private static int findShortestPathLength(BpmnFlowObject flowObject, BpmnFlowObject orJoin){
        if(logger.isDebugEnabled()){
            logger.debug("BEGIN: findShortestPathLength(), flowObject = " + flowObject.getName() + ", orJoin = " + orJoin.getName());
        }
        Map visiting = new HashMap();
        visiting.put(flowObject.getBpmnId(), flowObject);
        // Attached events start at level 0 with their parent, so paths leaving through a boundary
        // event count from the task itself.
        if(flowObject.getAttachedEvents() != null){
            for(Iterator iterator = flowObject.getAttachedEvents().iterator(); iterator.hasNext();){
                 BPDFlowObject attachedEvent = (BPDFlowObject)iterator.next();
                 visiting.put(attachedEvent.getBpmnId(), attachedEvent);
            }
        }
        BPDBusinessProcessDiagram diagram = (BPDBusinessProcessDiagram)flowObject.getDiagram();
        Map visited = new HashMap();
        int i = 0;
        while(visiting != null && visiting.size() > 0 ){            
            if(visiting.containsKey(orJoin.getBpmnId())){
                return i;
            }
            // add those that are being visited to the visited list.
            for(Iterator iter = visiting.entrySet().iterator(); iter.hasNext();){
                Map.Entry current = (Map.Entry)iter.next();
                visited.put(current.getKey(), current.getValue());
            }
            // The post-set is taken over the whole current level at once, so each loop pass
            // advances exactly one step.
            Collection postSet = diagram.findPostSet(visiting.values());
            if(postSet != null){
                // the next level consists only of the not yet visited postset elements
                visiting = new HashMap();
                for(Iterator postSetIterator = postSet.iterator(); postSetIterator.hasNext(); ){
                    BpmnObject element = (BpmnObject)postSetIterator.next();
                    if(!visited.containsKey(element.getBpmnId())){
                        visiting.put(element.getBpmnId(), element);
                    }
                }
            } else {
                visiting = null;
            }
            i++;
        }
        // This should never happen
        throw new RuntimeException("Cannot calculate path length between a flow object and OR-Join. They are not connected. Flow Object = " + flowObject.getName() + ", OR-Join =" + orJoin.getName() );        
    }

    // Return the outgoing flows and attached events of the input flow object
    // which are backward-reachable from the OR-Join without crossing it.
    public static Collection getRelevantPostset(BPDFlowObject flowObject, BPDFlowObject orJoin)
    {
        Set returnSet = new HashSet();

        // The backward set is recomputed on every call; nothing is cached between calls.
        Map visitedBk = new HashMap();
        doAddBackwardReachableFlowObjectsAndFlowsWithoutCrossingOrJoin(visitedBk, orJoin, orJoin);
        if (logger.isDebugEnabled())
            logger.debug("visitedBk = " + BPDEngineUtils.describeFlowObjectsAndFlows((BPDBusinessProcessDiagram)flowObject.getDiagram(), visitedBk.keySet()));
        for(Iterator postsetIter = flowObject.getOutgoingFlows().iterator(); postsetIter.hasNext(); )
        {
            BPDFlow flow = (BPDFlow)postsetIter.next();
            if (visitedBk.containsKey(flow.getBpmnId()))
                returnSet.add(flow);
        }
        //Add attached events also to return set
        if(flowObject.getAttachedEvents() != null){
            for(Iterator iterator = flowObject.getAttachedEvents().iterator(); iterator.hasNext();){
                 BPDFlowObject attachedEvent = (BPDFlowObject)iterator.next();
                 if (visitedBk.containsKey(attachedEvent.getBpmnId()))
                        returnSet.add(attachedEvent);            
            }
        }
        return returnSet;
    }
}
