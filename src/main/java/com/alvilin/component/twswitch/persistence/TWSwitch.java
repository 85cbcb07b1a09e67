/*
 * Models a switch component whose outgoing end states are its conditions plus a fixed default
 * branch. The superclass's conditions are re-sorted by sequence on every read, with null sequences
 * last. createEndState appends a condition with the next sequence and a fresh GUID end-state id.
 * linkRemoved deletes the condition whose link was dropped and leaves the default alone. The
 * default condition object lives with the switch but is only exposed while the process has a
 * DEFAULT link from the switch's parent.
 */
package com.alvilin.component.twswitch.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.twswitch.persistence.autogen.TWSwitchAutoGen;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TWSwitch extends TWSwitchAutoGen{

    private static final long serialVersionUID = 1441250467017374962L;
    public static final String DEFAULT_CONDITION_END_STATE_ID = "DEFAULT";
    public static final String DEFAULT_CONDITION_NAME = "DEFAULT";

    private static final Logger log = Logger.getLogger(TWSwitch.class);
    /**
     * Stateless, so one instance is shared by every switch.
     */
    private static ConditionComparator conditionComparator = new ConditionComparator();

    //Instance variable to hold the default condition.
    private TWSwitchDefaultCondition defaultCondition;
    /**
     * Transient, so it is not serialized; readObject rebuilds it as an empty map.
     */
    public transient HashMap _compiled = new HashMap();

    public TWSwitch(){
        super();
        // Created once per switch; getDefaultCondition decides whether it is visible.
        defaultCondition = new TWSwitchDefaultCondition(this);
    }
    
    // Returns the conditions as a List containing the default condition
    public List getConditionsIncludingDefault(){
        // Copies the sorted conditions so that appending the default does not alter the list
        // getSwitchConditions returned.
        List result = new ArrayList(getSwitchConditions());
        if(result == null)
            result = new ArrayList();
        
        // The default goes last, after the sequenced conditions, and only when its DEFAULT link
        // exists.
        TWSwitchDefaultCondition temp = getDefaultCondition();
        if(temp != null)
            result.add(temp);
        
        return result;
    }

    // Returns the default condition if its end-state is connected by a process link, otherwise null.
    public TWSwitchDefaultCondition getDefaultCondition(){
        // Walks two levels up: the switch's parent, then that parent's parent, the process.
        TWProcess process = getParent().getParent(); //the parent of the switch's parent is the process
        // Looks for a link leaving the switch's parent with end state DEFAULT; without one the
        // default branch is hidden.
        TWProcessLink link = process.findProcessLink(this.getParent(), DEFAULT_CONDITION_END_STATE_ID);
        
        if(link != null){
            return defaultCondition;
        }
        return null;
    }

    public List getSwitchConditions(){
        if(log.isDebugEnabled())
            log.debug("getSwitchConditionDelegates()");
        
        List conditions = super.getSwitchConditions();
        
        // Sorts the returned list in place on every call, for example sequences 3, null, 1 become
        // 1, 3, null.
        Collections.sort(conditions,conditionComparator);
        return conditions;
    }

    public List<EndState> getEndStates() throws AlraNoException {
        List conditions = getSwitchConditions();
        // One extra slot for the default end state added after the loop.
        List<EndState> result = CollectionsFactory.newArrayList(conditions.size() + 1);
        
        for( Iterator it = conditions.listIterator(); it.hasNext();) {
            TWSwitchCondition cond = (TWSwitchCondition) it.next();
            // record state 2 marks a removed condition
            if(cond.getRecordState() != 2)
                result.add( new EndState(cond.getEndStateId(), cond.getCondition()) );
        }
        
        // The default end state is always appended, with DEFAULT as both id and label, whether or
        // not it is linked.
        result.add(new EndState(DEFAULT_CONDITION_END_STATE_ID, DEFAULT_CONDITION_END_STATE_ID));
        
        return result;
    }
    
    /**
     * Comparator used to sort the list of conditions in correct order
     */
    private static class ConditionComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            TWSwitchCondition cond1 = (TWSwitchCondition) o1;
            TWSwitchCondition cond2 = (TWSwitchCondition) o2;
            // A null sequence sorts after a set one, for example null against 5 returns 1.
            if(cond1.getSeq() == null) 
                return 1;
            if(cond2.getSeq() == null)
                return -1;
            return cond1.getSeq().compareTo(cond2.getSeq());
        }
    }

    public TWComponentPO cloneTWComponentPO() throws AlraNoException {
        return (TWComponentPO)clonePO();
    }

    public boolean requiredFieldsFilled(){
        //there is nothing that a user must complete for this component type
       return true;
    }
    
    public boolean canCreateEndStates() {
        return true;
    }

    /**
     * The maximum is found before adding, so the new condition, which has no sequence yet, stays
     * out of the scan. With sequences 1 and 4 the new one gets 5; with none it gets 1.
     */
    public EndState createEndState() {
        BigDecimal maxSeq = findMaxConditionSeq();
        TWSwitchCondition condition = addSwitchCondition();
        condition.setEndStateId(GUID.generateGUID());
        if( maxSeq == null )
            condition.setSeq(BigDecimal.valueOf(1l));
        else 
            condition.setSeq((maxSeq.add( BigDecimal.valueOf(1l) )));
            
            return new EndState(condition.getEndStateId(), condition.getCondition());
    }

    private BigDecimal findMaxConditionSeq() {
        Iterator iterator = getSwitchConditions().iterator();
        BigDecimal maxSeq = null;
        
        while(iterator.hasNext()) {
            TWSwitchCondition current = (TWSwitchCondition) iterator.next();
            // Compares longValue, so fractional parts are dropped and, for example, 2.5 and 2 tie,
            // keeping the first one seen.
            if(maxSeq == null || maxSeq.longValue() < current.getSeq().longValue()) {
                maxSeq = current.getSeq();
            }
        }
        
        return maxSeq;
    }

    public TWSwitchCondition findConditionByEndStateId(String endStateId) {
        Iterator iterator = getSwitchConditions().iterator();
        BigDecimal maxSeq = null;
        
        while(iterator.hasNext()) {
            TWSwitchCondition current = (TWSwitchCondition) iterator.next();
            // equals is called on endStateId, so it must not be null.
            if(endStateId.equals(current.getEndStateId())){
                return current;
            }
        }
        
        return null;
    }

    public void linkRemoved(TWProcessLink link) {
        String endStateId = link.getEndStateId();
        // Removing the DEFAULT link deletes nothing; getDefaultCondition simply stops returning
        // the default once the link is gone.
        if(!TWSwitch.DEFAULT_CONDITION_END_STATE_ID.equals(endStateId)){
            TWSwitchCondition condition = findConditionByEndStateId(endStateId);
            if(condition != null) {
                // Only the condition whose end-state id matches the removed link is removed.
                condition.remove();
            }
        }
    }

    private void readObject(java.io.ObjectInputStream ois) throws ClassNotFoundException, java.io.IOException {
        // Restores the serialized fields before _compiled, which would otherwise be null, is
        // replaced.
        ois.defaultReadObject();
        _compiled = new HashMap();
    }
}
