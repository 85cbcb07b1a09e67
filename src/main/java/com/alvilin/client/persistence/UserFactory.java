/*
 * Singleton factory for User objects. It creates blank users and finds one by name, ignoring case,
 * through the persistence delegate with no versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByNameCaseInsensitiveFilter;

public class UserFactory extends AbstractUnversionedPOFactory<POType.User, User>
{
	static UserFactory factory = new UserFactory();

	private UserFactory() // Always use the singleton instance; don't instantiate a new one!
	{
	}

	public static UserFactory getInstance()
	{
		return factory;
	}

	public User createUser()
	{
		return(create());
	}

	public User create()
	{
		return(new User());
	}

	protected POType.User getPOType()
	{
		return POType.User;
	}

	/**
	 * Returns the delegate's single match cast to User; findSingleByFilter decides what happens
	 * when no user matches.
	 */
	public User findByNameCaseInsensitive(String name) throws AlraNoException
	{
		return (User) psDelegate.findSingleByFilter(VersioningContext.none(), getPOType(), new FindByNameCaseInsensitiveFilter(name));
	}
}
