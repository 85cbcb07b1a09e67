/*
 * Extends the JDBC saved-search lookup with listing, saving and deleting, and runs its queries
 * through a Spring SimpleJdbcTemplate fetched from the Registry. Every SQL text comes from the
 * portal configuration. Rows become SavedSearch objects through the inherited
 * createSavedSearchFromRow, where a NULL USER_ID marks a shared search. Saving first looks up a
 * personal search with the same name and updates it if one is found; otherwise it inserts a new
 * row, using a key from the common services delegate. Shared lists put four named searches first.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.server.RegistryConstants;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SavedSearchDAOImpl extends PSSavedSearchDAO implements SavedSearchDAO {
  private final static Logger log =
      Logger.getLogger(SavedSearchDAOImpl.class);
  private final static PortalConfig portalConfig =
      TWConfiguration.getInstance().getServer().getPortal();

  /**
   * Query texts are read once, when the class is initialised, so configuration changes after that
   * are not picked up.
   */
  private static final String insertSavedSearchQuery = portalConfig.getInsertSavedSearchQuery();
  private static final String deleteSavedSearchQuery = portalConfig.getDeleteSavedSearchQuery();
  private static final String updateSavedSearchQuery = portalConfig.getUpdateSavedSearchQuery();
  private static final String findSavedSearchByIdQuery = portalConfig.getFindSharedSearchByIdQuery();
  private static final String allPersonalSavedSearchQuery = portalConfig.getAllPersonalSavedSearchQuery();
  private static final String allSharedSavedSearchQuery = portalConfig.getAllSharedSavedSearchQuery();

  /**
   * Each instance fetches the template from the Registry when it is constructed.
   */
  private final SimpleJdbcTemplate jdbc =
     (Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE)) ;

  public List<SavedSearch> findSharedSavedSearches() {
    List<SavedSearch> unorderedSharedSearches = findSavedSearches(0, true);
    // These names are moved to the front in exactly this order. For example, rows Alerts, Reports,
    // Inbox come back as Inbox, Alerts, Reports.
    String[] specialSearchNames = {"Inbox", "History", "Help Requests", "Alerts"};

    List<SavedSearch> sharedSearches = new ArrayList<SavedSearch>(unorderedSharedSearches.size());

    for (int i = 0; i < specialSearchNames.length; i++) {
      String specialSearchName = specialSearchNames[i];
      for (int j = 0; j < unorderedSharedSearches.size(); j++) {
        SavedSearch srch = unorderedSharedSearches.get(j);
        if (specialSearchName.equals(srch.getName())) {
          // Removing and then breaking at once keeps the index loop valid and moves only the first
          // search with each name; any duplicates stay among the rest.
          srch = unorderedSharedSearches.remove(j);
          sharedSearches.add(srch);
          break;
        }
      }
    }
    // The remaining searches keep the order the query returned.
    sharedSearches.addAll(unorderedSharedSearches);
    return sharedSearches;
  }


  public List<SavedSearch> findUserSavedSearches(long userID) {
    return findSavedSearches(userID, false);
  }

  /**
   * For shared lists the query takes no parameters and userID is unused. Personal lists bind the
   * user id as the only parameter.
   */
  private List<SavedSearch> findSavedSearches(final long userID, boolean shared) {
     final List<SavedSearch> savedSearches = new ArrayList<SavedSearch>();

     String query = shared ? allSharedSavedSearchQuery : allPersonalSavedSearchQuery;
     Object[] parameterList = shared ? new Object[0] :  new Object[] {userID};

     // The extractor fills the outer list and returns null, which is ignored. Rows the mapper
     // cannot read are skipped rather than failing the whole list.
     jdbc.getJdbcOperations().query(query, parameterList, new ResultSetExtractor() {
       public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
         while (rs.next()) {
           SavedSearch savedSrch = createSavedSearchFromRow(rs);
           if (savedSrch != null) {
             savedSearches.add(savedSrch);
           }
         }
         return null;
       }
     });

    return savedSearches;
  }

  /**
   * Shared searches come first, in their special order, followed by the user's personal ones.
   */
  public List<SavedSearch> findAllSavedSearches(long userID) {
    List<SavedSearch> all = new ArrayList<SavedSearch> ();
    all.addAll(findSharedSavedSearches());
    all.addAll(findUserSavedSearches(userID));
    return all;
  }

  public SavedSearch findSavedAdminSearchByName(String name) {
    // The user id is not bound for a shared lookup, so 0 has no effect.
    return findSavedSearchByName(name, 0, true);
  }

  public SavedSearch findSavedSearchByID(long searchID) {
     return (SavedSearch)jdbc.getJdbcOperations().query(findSavedSearchByIdQuery, new Object[]{searchID}, new ResultSetExtractor() {
      public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        if (rs != null && rs.next()) {
          return createSavedSearchFromRow(rs);
        }
        return null;
      }
    });
  }

  /**
   * Overrides the parent's JDBC lookup, so name searches run through the template, including the
   * two-argument form and the one in saveSavedSearch. The parameters are the name, then the user
   * id for personal searches.
   */
  public SavedSearch findSavedSearchByName(String searchName, long userID, boolean shared) {

    String findSharedSavedSearchQuery =
        TWConfiguration.getInstance().getServer().getPortal().getFindSharedSavedSearchQuery();
    String findPersonalSavedSearchQuery =
        TWConfiguration.getInstance().getServer().getPortal().getFindPersonalSavedSearchQuery();
    String query = shared ? findSharedSavedSearchQuery : findPersonalSavedSearchQuery;
     Object[] parmeterArray = shared?  new Object[] {searchName} : new Object[] {searchName, userID};

    return (SavedSearch)jdbc.getJdbcOperations().query(query, parmeterArray, new ResultSetExtractor() {
      public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
        if (rs != null && rs.next()) {
          return createSavedSearchFromRow(rs);
        }
        return null;
      }
    });
  }

  public void saveSavedSearch(String searchName, String searchQuery, long userID, boolean shared) throws SQLException, AlraNoException {
    // The lookup uses the personal query for this user, whatever shared is. A match is updated in
    // place, which can also switch it between shared and personal; no match leads to an insert.
    SavedSearch srch = findSavedSearchByName(searchName, userID);
    if (srch != null) {
      srch.setQuery(searchQuery);
      srch.setShared(shared);
      updateSavedSearch(srch.getSearchID(), srch);
    }
    else {
      insertSavedSearch(searchName, searchQuery, userID, shared);
    }
  }

  private void insertSavedSearch(String searchName, String searchQuery, long userID, boolean shared) throws SQLException, AlraNoException {
    // Takes the next key for the saved searches table from the common services delegate before
    // inserting.
    BigDecimal searchId = CommonServicesDelegateFactory.getInstance().newInstance().getNextPK("LSW_SAVED_SEARCHES");
    // A shared search is stored with USER_ID bound as a typed SQL NULL, which the row mapper later
    // reads back as shared with user 0. The parameter order is id, name, query, user.
    jdbc.update(insertSavedSearchQuery, new Object[] {(long) searchId.intValue(), searchName, searchQuery, shared? new SqlParameterValue(Types.NUMERIC, null) : userID});
  }

  private void updateSavedSearch(long searchId, SavedSearch srch) throws SQLException{
    // Parameters go in the order query, name, user, id, and the configured update SQL must match
    // that order. A shared search again gets a NULL user id.
    jdbc.update(updateSavedSearchQuery, new Object[] {srch.getQuery(), srch.getName(), srch.isShared() ? new SqlParameterValue(Types.NUMERIC, null) : srch.getUserID(), searchId});
  }

  /**
   * Deletes by search id alone, bound as the only parameter.
   */
  public void deleteSavedSearch(long searchId) throws SQLException {
    jdbc.update(deleteSavedSearchQuery, new Object[] {searchId});
  }
}
