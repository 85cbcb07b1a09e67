/*
 * A persistent tracking point component. It exposes one fixed end state, copies itself under a new
 * external unique id, removes its tracked variable uses, and moves to another tracking group while
 * the tracked variable references are fixed up. A script cache is kept per instance but never
 * serialized, and is rebuilt after deserialization.
 */
package com.alvilin.component.trackingpoint.persistence;

import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.trackingpoint.persistence.autogen.TrackingPointAutoGen;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.TrackingUUID;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.script.js.ScriptCache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TrackingPoint extends TrackingPointAutoGen {
    private static final long serialVersionUID = -400814253163326066L;
    private static final Logger log = Logger.getLogger(TrackingPoint.class);

    /**
     * Read once, when the class is initialized, from the "EndStateName" parameter of the
     * "TrackingPoint" component configuration.
     */
    public static final String END_STATE_NAME = TWConfiguration.getInstance().getCommon().getProcessItemComponents().getComponentByName("TrackingPoint").getParameterValue("EndStateName");
    public static final String END_STATE_ID = "Out";

    /**
     * The cache is transient, so readObject below must recreate it, or it would be null after
     * deserialization.
     */
    @SuppressWarnings("unchecked")
    private transient ScriptCache preCompiledValueExpressions = new ScriptCache();    

    /** Creates a new instance of TrackingPoint */
    public TrackingPoint () {
    }

    /**
     * Each call builds a new list holding one end state, with id "Out" and the configured name.
     */
    public List<EndState> getEndStates() throws AlraNoException {
        List<EndState> result = new ArrayList<EndState>();
        result.add( new EndState( END_STATE_ID, END_STATE_NAME));
        return result;
    }

    public TWComponentPO cloneTWComponentPO() throws AlraNoException {
        TrackingPoint trackingPoint = (TrackingPoint) clonePO();
        // The copy gets a fresh external unique id, so it never shares the source's id.
        trackingPoint.setExternalUniqueId( TrackingUUID.getNextTrackingUUID());
        return trackingPoint;
    }

    public void removeAllTrackedVariableUses() {
        List<TrackedVariableUse> uses = getTrackedVariableUses();
        if (uses.isEmpty()) return;
        // The loop runs over a copy, so it is unaffected if remove() changes the live list.
        List<TrackedVariableUse> subsClone = new ArrayList<TrackedVariableUse>(uses);
        for (TrackedVariableUse use : subsClone) {
            use.remove();
        }
    }

    /**
     * Both the tracking group reference and the external unique id must be non-null.
     */
    public boolean requiredFieldsFilled() {
        return getTrackingGroupRef() != null && getExternalUniqueId() != null;
    }

    @SuppressWarnings("unchecked")
    public ScriptCache getPreCompiledValueExpressions() {
        return preCompiledValueExpressions;
    }

    protected boolean updateDependencyTrackingGroupRef(Map<Reference, Reference> dependencyUpdates, Reference ref) {
        // Returns false only when the new ref equals the current one. A null ref skips this check,
        // so it still runs the fixup and clears the group.
        if ((ref != null) && ref.equals(getTrackingGroupRef())) {//No change so no need to fix up references.
            return false;
        }
        Reference<POType.TrackingGroup> tgRef = POType.TrackingGroup.cast(ref);
        // Runs before setTrackingGroupRef, so the fixup gets the old group ref as well as the new
        // one.
        TrackingGroup.fixUpTrackedVariableRefs(getVersioningContext(), getTrackedVariableUses(), 
                getTrackingGroupRef(), tgRef);
        setTrackingGroupRef( tgRef);
        return true;
    }
    
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // Restores the non-transient fields. The cache is then set to a new, empty one.
        ois.defaultReadObject();
        preCompiledValueExpressions = new ScriptCache();
    }
}
