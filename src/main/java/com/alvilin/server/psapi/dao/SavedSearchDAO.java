/*
 * Contract for finding saved searches by name, id or owner, and for saving and deleting them.
 * Lookups by name take a user id because personal searches belong to a user.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.SavedSearch;

import java.sql.SQLException;
import java.util.List;

public interface SavedSearchDAO {
  public SavedSearch findSavedAdminSearchByName(String name);

  public List findSharedSavedSearches();

  public List findUserSavedSearches(long userID);

  public List findAllSavedSearches(long userID);

  public SavedSearch findSavedSearchByName(String name, long userID);

  public SavedSearch findSavedSearchByID(long searchID);

  public void saveSavedSearch(String name, String query, long userID, boolean shared) throws SQLException, AlraNoException;

  public void deleteSavedSearch(long searchID) throws SQLException;
}
