/*
 * Holds the tree-level view of a BPD as a callable element. On top of the common element data
 * passed to the superclass, it keeps simulation scenario names, a tracking flag, dependency
 * locations grouped by type, three exposed participant references and a reserved name. Its
 * parameters arrive as BPDParameterElement values, and each one can act as both a callable input
 * and a callable output parameter. The constructor splits them once into an input list and an
 * output list by their type code, and the two parameter getters return those lists as they were
 * built then.
 */
package com.alvilin.client.delegate.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.BpdParameterPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.BPD;
import com.alvilin.client.persistence.common.POType.BpdParameter;
import com.alvilin.client.persistence.common.POType.Participant;
import com.alvilin.client.persistence.common.POType.TWClass;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableOutputParameter;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TWTreeBPDElement extends
        TWCallableElement<POType.BPD, POType.BpdParameter, POType.BpdParameter> {

    /**
     * Holder for one BPD parameter whose fields are set only in the constructor. It implements
     * both parameter interfaces so one instance can sit in either list of the enclosing element,
     * with isInput deciding which.
     */
    public static class BPDParameterElement implements Serializable,
            TWCallableInputParameter<BpdParameter>, TWCallableOutputParameter<BpdParameter>
    {
        private String name,description;
        /**
         * Parameter kind code: only a value equal to BpdParameterPO.TYPE_INPUT marks an input, and
         * any other value, including null, is treated as an output by the enclosing constructor.
         */
        private Integer type;
        private ID<BpdParameter> id;
        private Reference<TWClass> classRef;
        private boolean hasDefault, isList;
        private String defaultVal;

        public BPDParameterElement(String name, String description, Integer type,
                ID<BpdParameter> paramId, Reference<TWClass> classRef, boolean hasDefault,
                boolean isList, String defaultVal) {
            super();
            this.name = name;
            this.description = description;
            this.type = type;
            this.id = paramId;
            this.classRef = classRef;
            this.hasDefault = hasDefault;
            this.isList = isList;
            this.defaultVal = defaultVal;
        }

        @Override
        public boolean isList() {
            return isList;
        }

        @Override
        public Reference<TWClass> getClassRef() {
            return classRef;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public boolean isHasDefault() {
            return hasDefault;
        }

        @Override
        public ID<BpdParameter> getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        public Integer getType() {
            return type;
        }

        /**
         * Calls equals on the constant, so a null type yields false rather than throwing.
         */
        public boolean isInput() {
            return BpdParameterPO.TYPE_INPUT.equals(type);
        }

        @Override
        public String getDefaultValue() {
            return defaultVal;
        }
    }

    public static final String BLUEPRINT_ID = "blueprintId";
    public static final String BLUEPRINT_SUBSCRIPTION_ID = "blueprintSubscriptionId";
    public static final String BLUEPRINT_SUBSCRIPTION_NAME = "blueprintSubscriptionName";
    public static final String BLUEPRINT_ISROOT = "isBlueprintRoot";
    public static final String ACTIVITY_ELEMENT = "activity";
    public static final String ACTIVITY_BPMNID_ATTRIBUTE = "bpmnId";
    public static final String ACTIVITY_NAME_ATTRIBUTE = "name";
    public static final String FLOW_ELEMENT = "flow";
    public static final String FLOW_BPMNID_ATTRIBUTE = "bpmnId";
    public static final String FLOW_NAME_ATTRIBUTE = "name";
    public static final String EXPOSED_PARTICIPANT_REF = "exposedParticipantRef";
    public static final String EXPOSED_BUSINESSDATAPARTICIPANT_REF = "exposedBusinessDataParticipantRef";
    public static final String EXPOSED_PERF_METRIC_PARTICIPANT_REF = "exposedPerfMetricParticpantRef";
    public static final String RESERVED_NAME = "reservedName";

    /**
     * Parameter list as given to the constructor; it may be null until getParameters first
     * replaces it with an empty list.
     */
    private List<BPDParameterElement> params;
    /**
     * Built once by the constructor from params and returned directly by the getters, so a caller
     * that modifies either list changes this element's state.
     */
    private List<TWCallableInputParameter<POType.BpdParameter>> inputParams;
    private List<TWCallableOutputParameter<POType.BpdParameter>> outputParams;
    private Map<BpmnObjectId, String> simulationScenarioNames;
    private boolean isTrackingEnabled;
    private Map<String,List<String>> typeToDependencyLocations; // grouping a list of dependency locations for a given type
    private Reference <Participant> exposedParticipantRef;
    private Reference <Participant> exposedBusinessDataParticipantRef;
    private Reference <Participant> exposedPerformanceMetricParticipantRef;
    private String reservedName;

    /**
     * Passes the shared element data to TWCallableElement and stores the BPD-specific maps,
     * references and list as given, without copying them.
     */
    public TWTreeBPDElement(VersioningContext versioningContext,
            ID<BPD> elementId, TWUUID uuid, TWUUID versionSummaryId, String name, String description,
            String guid,Map<BpmnObjectId, String> simulationScenarioNames, boolean isTrackingEnabled,
            Map<String, List<String>> typeToDependencyLocations,Reference<Participant> exposedParticipantRef,Reference<Participant> exposedBusinessDataParticipantRef,
            Reference<Participant> exposedPerfMetricParticipantRef, List<BPDParameterElement> params, Set<ValidationError> validationErrors,
            Timestamp lastModified, ID<User> lastModifiedBy, String reservedName) {
        super(versioningContext, elementId, uuid, versionSummaryId, name, description, guid,
                validationErrors, lastModified, lastModifiedBy);
        this.typeToDependencyLocations = typeToDependencyLocations;
        this.simulationScenarioNames = simulationScenarioNames;
        this.exposedParticipantRef = exposedParticipantRef;
        this.exposedBusinessDataParticipantRef = exposedBusinessDataParticipantRef;
        this.exposedPerformanceMetricParticipantRef = exposedPerfMetricParticipantRef;
        this.isTrackingEnabled = isTrackingEnabled;
        this.params = params;
        // split the parameters into input and output lists
        this.inputParams = CollectionsFactory.newArrayList();
        // Calls getParameters rather than reading params, so a null list becomes an empty one and
        // both loops run zero times. Each parameter lands in exactly one list: with types INPUT,
        // other, INPUT, inputParams gets the first and third and outputParams gets the second.
        for (final BPDParameterElement parameter : getParameters()) {
            if (parameter.isInput()) {
                inputParams.add(parameter);
            }
        }
        this.outputParams = CollectionsFactory.newArrayList();
        for (final BPDParameterElement parameter : getParameters()) {
            if (!parameter.isInput()) {
                outputParams.add(parameter);
            }
        }
        this.reservedName = reservedName;
    }

    public Map<BpmnObjectId, String> getSimulationScenarioNames() {
        // Returns a read-only view over the stored map, so later changes made to the map that was
        // passed in still show through; a null map makes this call throw NullPointerException.
        return Collections.unmodifiableMap(simulationScenarioNames);
    }

    public boolean isTrackingEnabled() {
        return isTrackingEnabled;
    }

    public void setTrackingEnabled(boolean isTrackingEnabled) {
        this.isTrackingEnabled = isTrackingEnabled;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this element.
     */
    public Map<String, List<String>> getAllDependencyLocations() {
        return typeToDependencyLocations;
    }

    public List<String> getDependencyLocations(String type) {
        // Yields null when no locations were recorded for the given type.
        return typeToDependencyLocations.get(type);
    }

    public Reference<Participant> getExposedParticipantRef() {
        return exposedParticipantRef;
    }
    public Reference<Participant> getExposedBusinessDataParticipantRef() {
        return exposedBusinessDataParticipantRef;
    }
    public Reference<Participant> getExposedPerformanceMetricParticipantRef() {
        return exposedPerformanceMetricParticipantRef;
    }

    /**
     * Replaces a null list with a new empty one on the first call and returns the live list. Items
     * added to it afterwards do not reach the input and output lists the constructor already
     * built.
     */
    public List<BPDParameterElement> getParameters()
    {
        if (params == null) {
            params = CollectionsFactory.newArrayList();
        }
        return params;
    }

    @Override
    public List<TWCallableInputParameter<BpdParameter>> getInputParameters() {
        return inputParams;
    }

    @Override
    public List<TWCallableOutputParameter<BpdParameter>> getOutputParameters() {
        return outputParams;
    }

    public String getReservedName() {
        return reservedName;
    }

    public void setReservedName(String reservedName) {
        this.reservedName = reservedName;
    }
}
