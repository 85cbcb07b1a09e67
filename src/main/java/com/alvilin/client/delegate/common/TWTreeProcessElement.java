/*
 * Holds the tree view of a process: its type, image, tab group, tracking flag, exposure settings,
 * end states and parameters, on top of the shared callable-element data passed to the superclass.
 * The constructor splits the parameter list once into an input list and an output list, using each
 * parameter's own isInput test. The input and output getters return those two lists. getValue adds
 * one computed property, backgroundProcess, derived from the process type, and passes every other
 * name to the superclass. The nested parameter class implements both the input and output
 * parameter interfaces, so one object can sit in either list.
 */
package com.alvilin.client.delegate.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ParameterIface;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.core.TWUUID;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableOutputParameter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public class TWTreeProcessElement extends TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> {
    
	private BigDecimal processType;
	private String image;
	private String tabGroup;
	private boolean isTrackingEnabled;
	private int exposedType;
    private Reference<POType.Participant> exposedParticipantRef;
	private List<TWTreeProcessParameter> params;
	private List<TWCallableInputParameter<POType.ProcessParameter>> inputParams;
	private List<TWCallableOutputParameter<POType.ProcessParameter>> outputParams;
	private List<EndState> endStates;

    public static final String ATTR_EXPOSED_PARTICIPANT_REF = "exposedParticipantRef";
    public static final String ATTR_EXPOSED_TYPE = "exposedServiceType";
    
	public TWTreeProcessElement (VersioningContext context, ID<POType.TWProcess> elementId, TWUUID versionId, TWUUID versionSummaryId, String name, String description, BigDecimal processType, String guid, String image, String tabGroup, boolean isTrackingEnabled, List<TWTreeProcessParameter> params, Reference<POType.Participant> exposedParticipantRef, int exposedType, Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy, List<EndState> endStates) {
    	super(context, elementId, versionId, versionSummaryId, name, description, guid, validationErrors, lastModified, lastModifiedBy);
		this.processType = processType;
		this.image = image;
		this.tabGroup = tabGroup;
		this.params = params;
		this.isTrackingEnabled = isTrackingEnabled;
		this.exposedParticipantRef = exposedParticipantRef;
		this.exposedType = exposedType;
        this.endStates = endStates;
        // Iterates getParameters rather than params, so a null parameter list yields two empty
        // lists instead of an exception. Each parameter lands in exactly one list because the
        // second loop uses the negation of the first test. For example, three parameters where
        // only the first has the input type give one input and two outputs.
        inputParams = CollectionsFactory.newArrayList();
        for(TWTreeProcessParameter param:getParameters()) {
            if(param.isInput()) {
                // The cast cannot fail because TWTreeProcessParameter implements both callable
                // parameter interfaces, and the same object also stays in params.
                inputParams.add((TWCallableInputParameter<POType.ProcessParameter>)param);
            }
        }
        outputParams = CollectionsFactory.newArrayList();
        for(TWTreeProcessParameter param:getParameters()) {
            if(! param.isInput()) {
                outputParams.add((TWCallableOutputParameter<POType.ProcessParameter>)param);
            }
        }
    }

	/**
	 * True unless processType equals the human service type constant; getValue reports this under
	 * the name backgroundProcess.
	 */
	public boolean useInUCA(){
		return !TWProcess.ServiceType.HUMAN.getType().equals(processType);
	}

	public BigDecimal getProcessType() {
		return processType;
	}

	public String getImage() {
		return image;
	}

	public String getTabGroup() {
		return tabGroup;
	}

	/**
	 * property must not be null, since equals is called on it.
	 */
	public Object getValue(String property){
		if(property.equals("backgroundProcess")) {
			return useInUCA();
		}
		return super.getValue(property);
	}
	
	/**
	 * Never returns null. With no supplied list, each call returns a new empty list, so anything
	 * added to it is lost. A supplied list is returned as is, and callers can change it.
	 */
	public List<TWTreeProcessParameter> getParameters(){
		if (params == null) {
			return CollectionsFactory.<TWTreeProcessParameter>newArrayList();
		}
		return params;
	}
    
    /**
     * Returns the list built in the constructor, so parameters added to the params list afterwards
     * are not included.
     */
    public List<TWCallableInputParameter<POType.ProcessParameter>> getInputParameters() {
        return inputParams;
    }
    
    public List<TWCallableOutputParameter<POType.ProcessParameter>> getOutputParameters() {
        return outputParams;
    }    

	public boolean isTrackingEnabled() {
		return isTrackingEnabled;
	}

	public void setTrackingEnabled(boolean trackingEnabled) {
		isTrackingEnabled = trackingEnabled;
	}

    public int getExposedType() {
        return exposedType;
    }

    public Reference<POType.Participant> getExposedParticipantRef() {
        return exposedParticipantRef;
    }

    public List<EndState> getEndStates() {
        return endStates;
    }

    /**
     * One process parameter that can serve as an input or an output, with the role decided by
     * isInput from its type value.
     */
    public static class TWTreeProcessParameter implements Serializable, TWCallableInputParameter<POType.ProcessParameter>, TWCallableOutputParameter<POType.ProcessParameter> {

        private String name;
        private String description;
        private BigDecimal type;
        private ID<POType.ProcessParameter> id;
        private Reference<POType.TWClass> classRef;
        private boolean hasDefault;
        private boolean isList;
        private String defaultVal;
        private VersioningContext context;

        public TWTreeProcessParameter(VersioningContext context, String name, String description, BigDecimal type, ID<POType.ProcessParameter> paramId, Reference<POType.TWClass> classRef, boolean hasDefault, boolean isList, String defaultVal){
            this.name = name;
            this.description = description;
            this.type = type;
            this.id = paramId;
            this.classRef = classRef;
            this.hasDefault = hasDefault;
            this.isList = isList;
            this.defaultVal = defaultVal;
            this.context = context;
        }

	public boolean isList() {
            return isList;
        }

        public Reference<POType.TWClass> getClassRef(){
            return this.classRef;
        }

        public String getDescription() {
            return description;
        }
        
        public boolean isHasDefault() {
            return hasDefault;
        }

        public ID<POType.ProcessParameter> getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public BigDecimal getType() {
            return type;
        }

        /**
         * Input only when the type equals the input constant from ParameterIface; any other type
         * value makes it an output in the enclosing constructor's split.
         */
        public boolean isInput() {
            return ParameterIface.PARAMETER_TYPE_INPUT.equals(type);
        }

	    public String getDefaultValue() {
	        return defaultVal;
	    }

        /**
         * Get the versioning context that this treeProcessParameter belongs to. 
         * @return the versioning context that this treeProcessParameter belongs to. 
         */
        public VersioningContext getVersioningContext() {
            return context;
        }

    }

}
