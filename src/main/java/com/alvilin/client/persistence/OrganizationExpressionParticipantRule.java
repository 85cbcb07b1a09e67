/*
 * Rule that names a process participant through a reference and flags whether it is a lane
 * participant. Both are exposed through the generic property accessors on top of the inherited
 * match type. Export writes the flag as an attribute and the reference as a child element, and
 * overlay reads both back. The reference is reported as a dependency and replaced when references
 * are remapped.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BigDecimalPropertyValidator;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class OrganizationExpressionParticipantRule extends OrganizationExpressionRule {

    public static final String PROPERTY_PARTICIPANT_REF = "participantRef";
    public static final String PROPERTY_LANE_PARTICIPANT = "laneParticipant";
    public static final String TAG_PARTICIPANT_REF = "participantId";
    /**
     * May be null; dependency lookup and rewriting then leave it out.
     */
    private Reference<POType.Participant> participantRef;
    private boolean isLaneParticipant;
    
    public Reference<POType.Participant> getParticipantRef() {
        return participantRef;
    }

    public void setParticipantRef(Reference<POType.Participant> participantRef) {
        Reference<POType.Participant> oldValue = this.participantRef;
        this.participantRef = participantRef;
        firePropertyChange(PROPERTY_PARTICIPANT_REF, oldValue, this.participantRef);
    }
    
    @Override
    public Collection<String> getPropertyNames() {
        Collection<String> l = super.getPropertyNames();
        l.add(PROPERTY_PARTICIPANT_REF);
        l.add(PROPERTY_LANE_PARTICIPANT);
        return l;
    }

    @Override
    public Object getPropertyValue(String name) {
        if (PROPERTY_PARTICIPANT_REF.equals(name)) {
            return getParticipantRef();
        }
        if (PROPERTY_LANE_PARTICIPANT.equals(name)) {
            // The flag is boxed to Boolean for the generic accessor.
            return isLaneParticipant();
        }
        return super.getPropertyValue(name);
    }
    
    @Override
    public TWPropertyValidator getPropertyValidator(String propertyName) {
        if (PROPERTY_PARTICIPANT_REF.equals(propertyName)) {
            return new BigDecimalPropertyValidator();
        }
        if (PROPERTY_LANE_PARTICIPANT.equals(propertyName)) {
            return new BooleanPropertyValidator();
        }
        return super.getPropertyValidator(propertyName);
    }

    @Override
    public void export(ExportImportContext exportImportContext, Element root) {
        super.export(exportImportContext, root);
        // The flag is always written as "true" or "false", so overlay can read it back exactly.
        root.setAttribute(PROPERTY_LANE_PARTICIPANT, String.valueOf(isLaneParticipant));
        root.addContent(ExportImportUtil.exportToElement(TAG_PARTICIPANT_REF,  participantRef));
    }

    @Override
    public void overlay(ExportImportContext exportImportContext, Element root) {
        super.overlay(exportImportContext, root);
        // parseBoolean gives false for a missing attribute or any text other than "true" ignoring
        // case, so an absent flag resets to false instead of keeping its old value.
        isLaneParticipant = Boolean.parseBoolean(root.getAttributeValue(PROPERTY_LANE_PARTICIPANT));
        // Read back from the child element export wrote under TAG_PARTICIPANT_REF.
        participantRef = ExportImportUtil.getReference(POType.Participant, root, TAG_PARTICIPANT_REF);
    }

    public boolean isLaneParticipant() {
        return isLaneParticipant;
    }

    public void setLaneParticipant(boolean isLaneParticipant) {
        this.isLaneParticipant = isLaneParticipant;
    }
    
    @Override
    public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
        // The base rule adds nothing, so the single entry is at location plus "participant", e.g.
        // "expr/rule:2/participant".
        super.internalFindDependencies(sourceId, location, l);
        if (participantRef != null) {
            PODependency dependency = new PODependency(sourceId, location + "participant", participantRef);
            l.add(dependency);
        }
    }

    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        boolean result = super.updateExternalDependencies(dependencyUpdates);
        // Replaced only when the map holds this reference as a key; the new value is cast to a
        // participant reference and the method returns true.
        if (participantRef != null && dependencyUpdates.containsKey(participantRef)) {
            participantRef = POType.Participant.cast(dependencyUpdates.get(participantRef));
            result = true;
        }
        return result;
    }
}
