/*
 * Callable tree element for an external activity whose parameters arrive as one list and are split
 * into inputs and outputs. The nested ExternalActivityParameterElement holds one parameter, and
 * its isInput test decides which side each parameter lands on. The constructor stores the given
 * list, then walks it twice through getParameters, so every parameter goes into exactly one of the
 * two derived lists. getInputParameters and getOutputParameters return those lists as built.
 */
package com.alvilin.client.delegate.common;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ExternalActivityParameter;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ExternalActivityElement extends TWCallableElement<POType.ExternalActivity, POType.ExternalActivityParameter, POType.ExternalActivityParameter>
{
	public static class ExternalActivityParameterElement 
		implements Serializable, TWCallableInputParameter<POType.ExternalActivityParameter>, 
						TWCallableOutputParameter<POType.ExternalActivityParameter>
	{
		/**
		 * All values are fixed here and the class has no setters, so a parameter's name, type and
		 * default never change after construction.
		 */
		public ExternalActivityParameterElement(VersioningContext versioningContext, String name, String shortDescription, BigDecimal type,
				ID<POType.ExternalActivityParameter> paramId, Reference<POType.TWClass> classRef, boolean hasDefault, boolean isList, String defaultVal) {
			this.name = name;
			this.description = shortDescription;
			this.type = type;
			this.id = paramId;
			this.classRef = classRef;
			this.hasDefault = hasDefault;
			this.isList = isList;
			this.defaultVal = defaultVal;
			this.context = versioningContext;
		}
		private String name;
		private String description;
		private BigDecimal type;
		private ID<POType.ExternalActivityParameter> id;
		private Reference<POType.TWClass> classRef;
		private boolean hasDefault;
		private boolean isList;
		private String defaultVal;
		private VersioningContext context;
		
		public boolean isList()
		{
			return isList;
		}
		public Reference<POType.TWClass> getClassRef()
		{
			return classRef;
		}
		public String getDescription()
		{
			return description;
		}

		public boolean isHasDefault()
		{
			return hasDefault;
		}
		public ID<POType.ExternalActivityParameter> getId()
		{
			return id;
		}
		public String getName()
		{
			return name;
		}
		public BigDecimal getType()
		{
			return type;
		}
		public boolean isInput()
		{
			// BigDecimal.equals also compares scale, and BigDecimal.valueOf of an int has scale
			// zero. A type equal in value but carrying a different scale, or a null type, is
			// therefore treated as not input and lands among the outputs.
			return BigDecimal.valueOf(ExternalActivityParameter.TYPE_INPUT.intValue()).equals(type);
		}
		public String getDefaultValue()
		{
			return defaultVal;
		}
		
		public VersioningContext getVersioningContext()
		{
			return context;
		}
	}

	public ExternalActivityElement(VersioningContext versioningContext, ID<POType.ExternalActivity> elementId, TWUUID launchedVersion, TWUUID currentVersion,
				String name, String description, String guid, List<ExternalActivityParameterElement> params, Set<ValidationError> validationErrors, Timestamp lastModified, ID<POType.User> lastModifiedBy)
	{
		super(versioningContext, elementId, launchedVersion, currentVersion, name, description, guid, validationErrors, lastModified, lastModifiedBy);
		// The list is kept by reference and must be assigned before the loops below, because they
		// read it through getParameters.
		this.params = params;
		// A null params list yields two empty derived lists, since getParameters substitutes an
		// empty list. The derived lists are new lists built once here, so later changes to the
		// passed list do not reach them.
		inputParams = CollectionsFactory.newArrayList();
        for( ExternalActivityParameterElement p : getParameters() )
            if ( p.isInput() )
                inputParams.add(p);
        outputParams = CollectionsFactory.newArrayList();
        for( ExternalActivityParameterElement p : getParameters() )
            if ( !p.isInput() )
                outputParams.add(p);
	}
	
	private List<ExternalActivityParameterElement> params;
	
	public List<ExternalActivityParameterElement> getParameters() {
		// Null is mapped to an immutable empty list so callers can iterate without a null check.
		if (params == null) return Collections.emptyList();
		return params; 
	}
	
	private List<TWCallableInputParameter<POType.ExternalActivityParameter>> inputParams;
	
	public List<TWCallableInputParameter<POType.ExternalActivityParameter>> getInputParameters() { return inputParams; }
	
	private List<TWCallableOutputParameter<POType.ExternalActivityParameter>> outputParams;
	public List<TWCallableOutputParameter<POType.ExternalActivityParameter>> getOutputParameters() { return outputParams; }

}
