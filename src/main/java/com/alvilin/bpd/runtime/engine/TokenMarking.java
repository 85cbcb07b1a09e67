/*
 * Models one state of a token game over a process diagram as a list of BpmnObjectIds for the flows
 * and flow objects that hold tokens, where an id listed twice counts as two tokens.
 * reachableInOneStep fires one flow object. It first consumes tokens according to the object's
 * join type, through nonOrJoinEnabled and doPrelimaryMarkingSetBasedOnJoinType. It then produces
 * tokens according to the split type, working on copies so this marking's list is left unchanged.
 * The comparison methods and deadLock judge markings relative to a given OR-join.
 */
package com.alvilin.bpd.runtime.engine;

import com.alvilin.bpd.model.bpmn.BpmnObject;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlow;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.bpd.runtime.engine.util.BPDEngineUtils;
import com.alvilin.bpd.runtime.engine.util.ORJoinUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Category;

public class TokenMarking {
    private static final Category logger = Category.getInstance(TokenMarking.class);
    /**
     * A List rather than a Set, so repeated ids stand for several tokens at one place; it is the
     * very list given to the constructor, not a copy.
     */
    private List locations;
    private BPDBusinessProcessDiagram diagram;

    TokenMarking(BPDBusinessProcessDiagram diagram, List locations) {
        this.diagram = diagram;
        this.locations = locations;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("TokenMarking(locations=");
        boolean isFirst = true;
        if (locations != null) {
            buf.append(BPDEngineUtils.describeFlowObjectsAndFlows(diagram, locations));
        }
        buf.append(")");
        return buf.toString();
    }

    public List getLocations() {
        return locations;
    }

    /**
     * This method tests if the given flow object is enabled by this marking,
     * using the enabling rules of non-OR-join flow objects.
     *
     * @param flowObject The flow object to test for enabledness
     * @return true if OK
     */
    public boolean nonOrJoinEnabled(BPDFlowObject flowObject) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: nonOrJoinEnabled(), flowObject=" + flowObject.getName());
        }

        // A token already on the flow object itself enables it whatever its join type.
        if (this.locations.contains(flowObject.getBpmnId())) {
            return true;
        }

        // An attached object is enabled exactly when its parent flow object holds a token; its own
        // incoming flows are not checked.
        if (flowObject.isAttachedToFlowObject()) {
            // join type 3 is XOR
            if (flowObject.getJoinType() != 3) {
                throw new RuntimeException("All attached flow objects must have joinType = XOR");
            }
            BPDFlowObject parentFlowObject = (BPDFlowObject)
                    flowObject.getFlowObjectParent();
            return this.locations.contains(parentFlowObject.getBpmnId());
        }
        List preset = BPDEngineUtils.toBpmnObjectIdList(flowObject
                .getIncomingFlows());
        int joinType = flowObject.getJoinType();
        switch (joinType) {
            case 1: // AND join
                // AND needs a token on every incoming flow: with incoming f1 and f2, locations
                // [f1] gives false. An object with no incoming flows passes, since containsAll of
                // an empty list is true.
                if (!this.locations.containsAll(preset)) {
                    return false;
                }
                return true;
            case 2: // OR join
            case 3: // XOR join
                // OR and XOR share the rule that any single marked incoming flow is enough; with
                // no incoming flows the result is false.
                Iterator iterator = preset.iterator();
                while (iterator.hasNext()) {
                    BpmnObjectId objectId = (BpmnObjectId) iterator.next();
                    if (this.locations.contains(objectId)) {
                        return true;
                    }
                }
                return false;
            default:
                throw new RuntimeException(
                        "Unknown code returned from flowObject.getJoinType(), joinType = "
                                + joinType);
        }
    }

    public boolean containsAllBpmnObjects(Collection bpmnObjects) {
        // A null collection counts as contained; otherwise the id of each object must appear in
        // locations.
        if (bpmnObjects == null) {
            return true;
        }
        Iterator iter = bpmnObjects.iterator();
        while (iter.hasNext()) {
            BpmnObject current = (BpmnObject) iter.next();
            if (!this.locations.contains(current.getBpmnId())) {
                return false;
            }
        }
        return true;
    }

    public SetOfTokenMarkings reachableInOneStep(BPDFlowObject flowObject,
                                                 BPDFlowObject orJoin) {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: reachableInOneStep(), flowObject = "
                    + flowObject.getName() + ", orJoin = " + orJoin.getName());
        }

        SetOfTokenMarkings halfPreparedSet = null;

        // If the object itself holds a token, only one occurrence is removed (List.remove drops
        // the first match) and the join rules are skipped.
        if (this.locations.contains(flowObject.getBpmnId())) {
            TokenMarking aMarking = new TokenMarking(this.diagram, new ArrayList(
                    this.locations));
            aMarking.locations.remove(flowObject.getBpmnId());
            halfPreparedSet = new SetOfTokenMarkings();
            halfPreparedSet.addMarking(aMarking);

        } else {
            halfPreparedSet = doPrelimaryMarkingSetBasedOnJoinType(flowObject);
        }

        // Null means this marking does not enable the object, so it has no successors; callers
        // must tell null apart from an empty set.
        if (halfPreparedSet == null) {
            return null;
        }

        Set iterableHalfPreparedSet = halfPreparedSet.getMarkings();

        SetOfTokenMarkings finishedSet = new SetOfTokenMarkings();

        // postset may be null; the AND and exclusive splits guard against that.
        Collection postset = ORJoinUtils.getRelevantPostset(flowObject, orJoin);
        int splitType = flowObject.getSplitType();
        // Each case turns consumed markings into produced ones; an unrecognised split type falls
        // to the empty default, so the result is then an empty set.
        switch (splitType) {
            case 1: { // AND split
                // AND adds a token on each relevant outgoing element to every consumed marking in
                // place; those markings are copies made above, so this marking's own list is
                // unchanged.
                Iterator iterator = iterableHalfPreparedSet.iterator();
                while (iterator.hasNext()) {
                    TokenMarking marking = (TokenMarking) iterator.next();
                    if (postset != null) {
                        Iterator iter = postset.iterator();
                        while (iter.hasNext()) {
                            BpmnObject bpmnObject = (BpmnObject) iter.next();
                            marking.locations.add(bpmnObject.getBpmnId());
                        }
                    }
                    finishedSet.addMarking(marking);
                }
                break;
            }
            case 2: { // OR split: one marking per combination of outgoing flows
                // Emits one marking per consumed marking and per non-empty subset of the outgoing
                // ids: outgoing {a, b} gives {a, b}, {a} and {b}, so one consumed marking yields
                // three results.
                Set combinationsOfPostset = doPowerSetRecursion(new HashSet(
                        BPDEngineUtils.toBpmnObjectIdList(postset)));
                Iterator iterator = iterableHalfPreparedSet.iterator();
                while (iterator.hasNext()) {
                    TokenMarking halfPreparedMarking = (TokenMarking) iterator
                            .next();
                    Iterator powerSetIter = combinationsOfPostset.iterator();
                    while (powerSetIter.hasNext()) {
                        Set set = (Set) powerSetIter.next();
                        TokenMarking aFinalMarking = new TokenMarking(this.diagram,
                                new ArrayList(halfPreparedMarking.getLocations()));
                        if (set != null) {
                            Iterator iter = set.iterator();
                            while (iter.hasNext()) {
                                BpmnObjectId bpmnObjectId = (BpmnObjectId) iter
                                        .next();
                                aFinalMarking.locations.add(bpmnObjectId);
                            }
                        }
                        finishedSet.addMarking(aFinalMarking);
                    }
                }
                break;
            }
            case 3: { // exclusive split: one marking per outgoing flow
                // Each consumed marking yields one result per outgoing flow, each with a token on
                // that flow only: with flows x and y, a consumed [f] becomes [f, x] and [f, y].
                // Postset elements are cast to BPDFlow here.
                Iterator iterator = iterableHalfPreparedSet.iterator();
                while (iterator.hasNext()) {
                    TokenMarking halfBakedmarking = (TokenMarking) iterator
                            .next();
                    // With no relevant postset, the consumed marking passes through unchanged.
                    if (postset == null) {
                        finishedSet.addMarking(halfBakedmarking);
                        continue;
                    }
                    Iterator postsetIter = postset.iterator();
                    while (postsetIter.hasNext()) {
                        BPDFlow flow = (BPDFlow) postsetIter.next();
                        TokenMarking aFinalMarking = new TokenMarking(this.diagram,
                                new ArrayList(halfBakedmarking.getLocations()));
                        aFinalMarking.locations.add(flow.getBpmnId());
                        finishedSet.addMarking(aFinalMarking);
                    }
                }
                break;
            }
            default:

        }

        if (logger.isDebugEnabled()) {
            logger.debug("END: reachableInOneStep(), result = " + finishedSet);
        }
        return finishedSet;
    }

    /**
     * Returns all non-empty subsets of aSet by removing one element at a time and recursing;
     * overlapping branches yield repeats that the HashSet merges. For {a, b, c} that gives 7
     * subsets. A non-empty input never yields the empty set, but an empty input returns a set
     * holding just the empty set. The recursion branches on the order of n! times, so large sets
     * are costly.
     */
    protected Set doPowerSetRecursion(Set aSet) {
        Set powerset = new HashSet();
        powerset.add(aSet);
        Iterator iterator = aSet.iterator();
        while (iterator.hasNext()) {
            Object current = iterator.next();
            Set smallerSet = new HashSet();
            smallerSet.addAll(aSet);
            smallerSet.remove(current);
            if (smallerSet.size() > 0) {
                powerset.addAll(doPowerSetRecursion(smallerSet));
            }
        }
        return powerset;
    }

    /**
     * Consumes tokens for a flow object that does not itself hold one; returns null when
     * nonOrJoinEnabled rejects it, and an empty set for an unknown join type.
     */
    private SetOfTokenMarkings doPrelimaryMarkingSetBasedOnJoinType(
            BPDFlowObject task) {
        Iterator iterator;
        List preset = task.getIncomingFlows();
        SetOfTokenMarkings result = new SetOfTokenMarkings();
        int joinType = task.getJoinType();
        switch (joinType) {
            case 1: { // AND join
                if (!this.nonOrJoinEnabled(task)) {
                    return null;
                }
                TokenMarking returnedMarking = new TokenMarking(this.diagram,
                        new ArrayList(this.locations));
                // Removes one token from each incoming flow; flows holding no token are simply
                // skipped by List.remove.
                iterator = preset.iterator();
                while (iterator.hasNext()) {
                    BPDFlow currentFlow = (BPDFlow) iterator.next();
                    returnedMarking.locations.remove(currentFlow.getBpmnId());
                }
                result.addMarking(returnedMarking);
                break;
            }
            case 2: { // OR join
                if (!this.nonOrJoinEnabled(task)) {
                    return null;
                }
                TokenMarking returnedMarking = new TokenMarking(this.diagram,
                        new ArrayList(this.locations));
                // Same consumption as the AND case; it runs only after nonOrJoinEnabled has found
                // at least one marked incoming flow.
                iterator = preset.iterator();
                while (iterator.hasNext()) {
                    BPDFlow currentFlow = (BPDFlow) iterator.next();
                    returnedMarking.locations.remove(currentFlow.getBpmnId());
                }
                result.addMarking(returnedMarking);
                break;
            }
            case 3: { // XOR join
                if (!this.nonOrJoinEnabled(task)) {
                    return null;
                }

                // Each marked incoming flow gives a separate result with only that flow's token
                // removed, so with both incoming flows f1 and f2 marked, two markings come back.
                iterator = preset.iterator();
                while (iterator.hasNext()) {
                    BPDFlow currentFlow = (BPDFlow) iterator.next();
                    if (this.locations.contains(currentFlow.getBpmnId())) {
                        TokenMarking returnedMarking = new TokenMarking(this.diagram,
                                new ArrayList(this.locations));
                        returnedMarking.locations.remove(currentFlow.getBpmnId());
                        result.addMarking(returnedMarking);
                    }
                }
                break;
            }
            default:

        }
        return result;
    }

    public boolean isBiggerEnablingMarkingThan(TokenMarking marking,
                                               BPDFlowObject orJoin) {
        // Only the OR-join's incoming flows are compared, and each marking is reduced to the set
        // of those it occupies, so token counts are ignored.
        Collection preset = orJoin.getIncomingFlows();
        Set thisMarkingsOccupiedPresetElements = new HashSet();
        Set otherMarkingsOccupiedPresetElements = new HashSet();
        Iterator presetIter = preset.iterator();
        while (presetIter.hasNext()) {
            BpmnObject bpmnObject = (BpmnObject) presetIter.next();
            if (this.locations.contains(bpmnObject.getBpmnId())) {
                thisMarkingsOccupiedPresetElements.add(bpmnObject.getBpmnId());
            }
            if (marking.locations.contains(bpmnObject.getBpmnId())) {
                otherMarkingsOccupiedPresetElements.add(bpmnObject.getBpmnId());
            }
        }
        // True only for a strict superset: this {f1, f2} against other {f1} is true, while equal
        // sets, or this {f1} against other {f2}, are false.
        return (thisMarkingsOccupiedPresetElements
                .containsAll(otherMarkingsOccupiedPresetElements) &&
                !otherMarkingsOccupiedPresetElements
                        .containsAll(thisMarkingsOccupiedPresetElements));
    }

    public boolean deadLock(BPDFlowObject orJoin) {
        // A token on any flow object, rather than on a flow, rules out deadlock at once.
        Iterator locationIter = this.locations.iterator();
        while (locationIter.hasNext()) {
            BpmnObjectId objectId = (BpmnObjectId) locationIter.next();
            BpmnObject bpmnObject = this.diagram.findFlowObjectOrFlowWithId(objectId);
            if (bpmnObject instanceof BPDFlowObject) {
                return false;
            }
        }
        // So we know for sure none of the objects on our current location are
        // BPDFlowObjects, or it's the empty set.
        Set tempSet = new HashSet(this.locations);
        Collection objectsInLocation = new ArrayList();
        Iterator tempSetIterator = tempSet.iterator();
        while (tempSetIterator.hasNext()) {
            BpmnObjectId currentId = (BpmnObjectId) tempSetIterator.next();
            objectsInLocation.add(this.diagram.findFlowObjectOrFlowWithId(currentId));

        }
        // Finds the objects that follow the marked flows; if null is returned, the marking counts
        // as deadlocked.
        Collection postset = this.diagram.findPostSet(objectsInLocation);
        if (postset != null) {

            Iterator taskIter = postset.iterator();
            while (taskIter.hasNext()) {
                BPDFlowObject currentFlowObject = (BPDFlowObject) taskIter.next();
                // An OR join other than the one under test that has any marked incoming flow
                // prevents deadlock; marked flows into orJoin itself do not count.
                if (currentFlowObject.getJoinType() == 2) {
                    Collection currentORJoinPreset = currentFlowObject.getIncomingFlows();
                    Iterator currentORJoinPresetIterator = currentORJoinPreset.iterator();
                    while (currentORJoinPresetIterator.hasNext()) {
                        BPDFlow currentFlow = (BPDFlow) currentORJoinPresetIterator.next();
                        if (this.locations.contains(currentFlow.getBpmnId())) {
                            if (currentFlowObject != orJoin) {
                                return false;

                            }
                        }
                    }
                } else {
                    // Any other following object that this marking enables prevents deadlock.
                    if (this.nonOrJoinEnabled(currentFlowObject)) {
                        return false;

                    }
                }
            }

        }
        return true;
    }

    /*
     * Returns true if both markings cover the same locations and this marking
     * holds at least as many tokens at each location as the other marking.
     */
    public boolean strictlyGreaterThanOrEqualWithSupports(TokenMarking marking) {
        // Both lists are copied into Vectors so the removals below leave the markings untouched.
        List otherMarkingsLocations = new Vector(marking.getLocations());
        List myLocations = new Vector(this.getLocations());

        if (myLocations.containsAll(otherMarkingsLocations) &&
                otherMarkingsLocations.containsAll(myLocations)) {
            // After the same-support check, each token of the other marking is matched to one copy
            // in this marking's list and removed: mine [f1, f1, f2] against [f1, f2] gives true,
            // while mine [f1, f2] against [f1, f1, f2] fails on the second f1.
            Iterator iterator = otherMarkingsLocations.iterator();
            while (iterator.hasNext()) {
                BpmnObjectId current = (BpmnObjectId) iterator.next();
                if (!myLocations.contains(current)) {
                    return false;
                }
                myLocations.remove(current);
            }
            return true;
        }

        return false;
    }

    /*
     * Returns true if both markings cover the same locations and this marking
     * is strictly smaller than the other marking.
     */
    public boolean strictlyLessThanWithSupports(TokenMarking marking) {
        List otherMarkingsLocations = new Vector(marking.getLocations());
        List myLocations = new Vector(this.getLocations());
        if (myLocations.containsAll(otherMarkingsLocations) &&
                otherMarkingsLocations.containsAll(myLocations)) {
            // This is the mirror of the method above: each of this marking's tokens cancels one in
            // the other's copy, and anything left over means the other holds more. [f1] against
            // [f1, f1] gives true, and equal lists give false.
            Iterator iterator = myLocations.iterator();
            while (iterator.hasNext()) {
                BpmnObjectId current = (BpmnObjectId) iterator.next();
                if (!otherMarkingsLocations.contains(current)) {
                    return false;
                }
                otherMarkingsLocations.remove(current);
            }
            return otherMarkingsLocations.size() > 0;
        }
        return false;

    }

}
