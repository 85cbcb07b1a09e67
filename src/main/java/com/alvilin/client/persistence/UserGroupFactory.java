/*
 * Singleton factory for UserGroup objects, created lazily through a holder class. The JVM
 * initialises InstanceHolder, and so builds the factory, only on the first getInstance call, and
 * class initialisation makes that happen once even across threads.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class UserGroupFactory extends AbstractUnversionedPOFactory<POType.UserGroup, UserGroup>
{
	private static class InstanceHolder {
	  // This is called when getInstance() is first called
	  private static final UserGroupFactory instaince = new UserGroupFactory(); 
	}

	public static UserGroupFactory getInstance()
	{
		return InstanceHolder.instaince; 
	}

	private UserGroupFactory()
	{
		super();
	}

	public UserGroup create()
	{
		return(new UserGroup());
	}

	protected POType.UserGroup getPOType()
	{
		return POType.UserGroup;
	}
}
