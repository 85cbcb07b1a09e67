/*
 * Factory for UserFavorite objects. Besides the shared instance from getInstance, its public
 * constructors let callers build factories of their own, including ones bound to a given
 * persistence delegate.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class UserFavoriteFactory extends AbstractUnversionedPOFactory<POType.UserFavorite,UserFavorite>
{
	private static final UserFavoriteFactory instance = new UserFavoriteFactory();

	public UserFavoriteFactory() {
		super();
	}

	public UserFavoriteFactory(PersistenceServicesDelegate psDelegate) {
		super(psDelegate, false);
	}

	public static UserFavoriteFactory getInstance() {
		return instance;
	}
	
	protected POType.UserFavorite getPOType()
	{
		return POType.UserFavorite;
	}

	@Override
	public UserFavorite create()
	{
		return new UserFavorite();
	}
}
