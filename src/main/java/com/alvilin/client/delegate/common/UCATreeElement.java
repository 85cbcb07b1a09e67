/*
 * Tree element for a UCA that records its schedule type, schedule event name, enabled flag and a
 * reference to the process it starts. Parameters are added after construction through addParameter
 * into an internal list. Callers read them through an unmodifiable view of that same list. The
 * input parameter list is built lazily from that view on the first request, and output parameters
 * are always empty. The nested Parameter class links a parameter mapping to a process parameter
 * and answers the input parameter interface with mostly fixed values.
 */
package com.alvilin.client.delegate.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableOutputParameter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class UCATreeElement extends TWCallableElement<POType.UCA, POType.ProcessParameter, POType.ProcessParameter> {

	private BigDecimal schedType;
	private Reference<POType.TWProcess> processRef;
	private List<Parameter> params;
	private List<Parameter> paramsUnmod;
	private List<TWCallableInputParameter<POType.ProcessParameter>> inputParams;
	private List<TWCallableOutputParameter<POType.ProcessParameter>> outputParams;
    private String schedEventName;
    private boolean enabled;
	private static final long serialVersionUID = 8070026803834257338L;

	public UCATreeElement(VersioningContext context, ID<POType.UCA> elementId, TWUUID versionId, TWUUID versionSummaryId, String name, String description, String guid, BigDecimal schedType, Reference<POType.TWProcess> attachedProcessRef, Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy, String schedEventName, boolean enabled) {
		super(context, elementId, versionId, versionSummaryId, name, description, guid, validationErrors, lastModified, lastModifiedBy);
		params = new ArrayList<Parameter>();

		// Wrapped once, so getParameters hands out the same read-only view each time, and that
		// view still shows later addParameter calls.
		paramsUnmod = Collections.unmodifiableList(params);
		this.schedType = schedType;
        this.schedEventName = schedEventName;
		processRef = attachedProcessRef;
        this.enabled = enabled;
	}

	public BigDecimal getSchedType() {
		return schedType;
	}

	public Reference<POType.TWProcess> getProcessRef() {
		return processRef;
	}

	public List<Parameter> getParameters() {
		return paramsUnmod;
	}

	public void addParameter(Parameter p)
	{
		params.add(p);
	}

	/**
	 * Searches the parameters one by one by process parameter id and returns the first match, or
	 * null. The id argument must not be null because equals is called on it.
	 */
	public Parameter getParameterById(ID<POType.ProcessParameter> id)
	{
		for (Parameter p : getParameters())
		{
			if ((id.equals(p.getId())))
			{
				return p;
			}
		}
		return null;
	}

	/**
	 * schedType maps to the schedule type and serviceId to the attached process reference; other
	 * names go to the superclass.
	 */
	public Object getValue(String property) {
		if ("schedType".equals(property)) {
			return getSchedType();
		} else if ("serviceId".equals(property)) {
			return getProcessRef();
		} else {
			return super.getValue(property);
		}
	}

	public static class Parameter implements Serializable, TWCallableInputParameter<POType.ProcessParameter> {

		private static final long serialVersionUID = 8320235451098324692L;
            
		private ID<POType.ParameterMapping> id;
		private ID<POType.ProcessParameter> processParameterId;
		private boolean useDefault;
            private String name;

		public Parameter(ID<POType.ParameterMapping> id, ID<POType.ProcessParameter> processParameterId, boolean useDefault) {
			this.id = id;
			this.processParameterId = processParameterId;
			this.useDefault = useDefault;
		}

		public ID<POType.ParameterMapping> getParameterMappingId() {
			return id;
		}

		public void setParameterMappingId(ID<POType.ParameterMapping> id) {
			this.id = id;
		}

		/**
		 * Returns the process parameter id, not the mapping id, and this is the value
		 * getParameterById matches against.
		 */
		public ID<POType.ProcessParameter> getId() {
			return processParameterId;
		}

		public void setProcessParameterId(ID<POType.ProcessParameter> processParameterId) {
			this.processParameterId = processParameterId;
		}

		public boolean isUseDefault() {
			return useDefault;
		}

		public void setUseDefault(boolean useDefault) {
			this.useDefault = useDefault;
		}

		/**
		 * Compares the mapping id, process parameter id and useDefault flag, with two null ids
		 * counting as equal; name is left out, as it is in hashCode.
		 */
		@Override public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Parameter)) return false;

			Parameter parameter = (Parameter) o;

			if (useDefault != parameter.useDefault) return false;
			if (id != null ? !id.equals(parameter.id) : parameter.id != null) return false;
			if (processParameterId != null ? !processParameterId.equals(parameter.processParameterId) : parameter.processParameterId != null)
				return false;

			return true;
		}

		/**
		 * Combines the same three fields with multiplier 29, treating a null id as 0. For id hash
		 * 3, processParameterId hash 5 and useDefault true, the result is (3 * 29 + 5) * 29 + 1 =
		 * 2669.
		 */
		@Override public int hashCode() {
			int result = (id != null ? id.hashCode() : 0);
			result = 29 * result + (processParameterId != null ? processParameterId.hashCode() : 0);
			result = 29 * result + (useDefault ? 1 : 0);
			return result;
		}
            
            /**
             * Fixed answers for the input parameter interface: no default value, no class
             * reference, no description and never a list.
             */
            public String getDefaultValue(){ return null; }
            
            public boolean isHasDefault(){ return false; }
            
            public Reference<POType.TWClass> getClassRef(){ return null; }
            
            public String getDescription(){ return null; }
            
            public String getName(){ return name; }
            
            public boolean isList(){ return false; }
            
            /**
             * The only place name is set; the constructor leaves it null.
             */
            public void setName(String name){
                this.name = name;
            }
        }
        
	/**
	 * Built on the first call from the current parameters and cached after that, so parameters
	 * added by addParameter later do not appear in the returned list.
	 */
	public List<TWCallableInputParameter<POType.ProcessParameter>>  getInputParameters() {
            if (inputParams == null)
            {
                inputParams = CollectionsFactory.newArrayList();
                for(Parameter parameter : getParameters())
                {
                    inputParams.add( parameter );
                }
            }
            return inputParams;
	}
        
        /**
         * Always an empty list, so this element reports no output parameters.
         */
        public List<TWCallableOutputParameter<POType.ProcessParameter>> getOutputParameters() {
            return Collections.emptyList();
        }

      public String getSchedEventName() {
        return schedEventName;
      }

      public boolean isEnabled() {
        return enabled;
      }
  }
