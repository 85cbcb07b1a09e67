/*
 * Singleton factory that builds new definitions with defaults: values stored by the people manager
 * and any value allowed. Both create() and createUserAttributeDefinition() generate a GUID; the
 * boolean overload can skip that step.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import java.math.BigDecimal;

public class UserAttributeDefinitionFactory
		extends AbstractLibraryPOFactory<POType.UserAttributeDefinition,UserAttributeDefinition>
{
	private static UserAttributeDefinitionFactory factory = new UserAttributeDefinitionFactory();
	
	private UserAttributeDefinitionFactory()
	{
		super();
	}
	
	public static UserAttributeDefinitionFactory getInstance()
	{
		return factory;
	}
	
	public UserAttributeDefinition createUserAttributeDefinition()
	{
		return(create());
	}
	
	public UserAttributeDefinition create()
	{
		return createUserAttributeDefinition(true);
	}
	
	/**
	 * Passing false leaves the GUID unset.
	 */
	public UserAttributeDefinition createUserAttributeDefinition(boolean generateGuid)
	{
		UserAttributeDefinition userAttrDef = new UserAttributeDefinition();
		if(generateGuid)
		{
			userAttrDef.setGuid(GUID.generateGUID());
		}
		// With these defaults, isPredefinedValueList is false on a new definition until its values
		// source is set to the list code.
		userAttrDef.setStorageSource(BigDecimal.valueOf(UserAttributeDefinition.STORAGE_SOURCE_ALRANO_PEOPLE_MANAGER));
		userAttrDef.setValuesSource(BigDecimal.valueOf(UserAttributeDefinition.VALUES_SOURCE_ANY_ALLOWED));
		return userAttrDef;
	}
	
	protected POType.UserAttributeDefinition getPOType()
	{
		return POType.UserAttributeDefinition;
	}
}
