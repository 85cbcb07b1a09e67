/*
 * Contract for fetching the favorites of one user.
 */
package com.alvilin.server.psapi.dao;

import java.util.Collection;

public interface FavoritesDAO {

	public Collection findUserFavorites(long userId);
}
