/*
 * Looks up a single saved search, by name or by numeric id, with plain JDBC and maps the matching
 * row to a SavedSearch. Each lookup reads its SQL text from the portal configuration, takes a
 * fresh connection from the looked-up data source and binds its parameters. Only the first row is
 * kept. The result set, statement and connection are then closed in a finally block, after a
 * commit is attempted. Failures are logged and give a null result instead of propagating, so
 * callers cannot tell a missing search from a failed query. createSavedSearchFromRow is the shared
 * row mapper and is protected so subclasses can reuse it.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.psapi.data.SavedSearch;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.apache.log4j.Category;

/**
 * Plain JDBC lookups of saved searches. Each call takes a connection from the jdbc/AlraNoDB
 * data source and closes it before returning.
 */
public class PSSavedSearchDAO {

  private static final Category logger =
    Category.getInstance(PSSavedSearchDAO.class);

  public PSSavedSearchDAO() {
  }

  /**
   * Defaults to a personal, non-shared lookup. The call is virtual, so a subclass that overrides
   * the three-argument method has its own version used here.
   */
  public SavedSearch findSavedSearchByName(String name, long userID)
  {
    return findSavedSearchByName(name, userID, false);
  }

  /**
   * Resolves the data source through the default ServiceLocator on every call; neither the data
   * source nor a connection is cached.
   */
  private Connection getConnection() throws Exception
  {
    ServiceLocator serviceLocator = ServiceLocator.getDefaultInstance();
    DataSource dataSource = serviceLocator.lookup("jdbc/AlraNoDB", DataSource.class);
    return dataSource.getConnection();
  }

  public SavedSearch findSavedSearchByName(String searchName, long userID, boolean shared)
  {

    // Both query strings are read on each call, though only the one chosen by shared is used.
    String findSharedSavedSearchQuery =
      TWConfiguration.getInstance().
         getServer().getPortal().getFindSharedSavedSearchQuery();
    String findPersonalSavedSearchQuery =
      TWConfiguration.getInstance().
         getServer().getPortal().getFindPersonalSavedSearchQuery();

    SavedSearch savedSrch = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    Connection con = null;

    try {
      con = getConnection();

      // The shared query binds only the name, while the personal query binds the name and then the
      // user id, so the configured SQL must have exactly those placeholders in that order.
      if (shared) {
          st = con.prepareStatement(findSharedSavedSearchQuery);
          st.setString(1, searchName);
      } else {
        st = con.prepareStatement(findPersonalSavedSearchQuery);
        st.setString(1, searchName);
        st.setLong(2, userID);
      }

      rs = st.executeQuery();

      // Only the first matching row is mapped; any further rows are ignored.
      if (rs != null && rs.next()) {
        savedSrch = createSavedSearchFromRow(rs);
      }
    }
    catch(Exception e) {
      // Any failure, such as a missing data source or bad SQL, is only logged and leaves savedSrch
      // null.
      logger.error("Exception in findSavedSearchByName", e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (st != null) st.close();

        if (con != null) {
          try {
            // A commit is attempted even though only a read ran. Its failure is swallowed so the
            // connection is still closed.
            con.commit();
          } catch (Exception e) {}
          con.close();
        }
      }
      catch(Exception e) {
        logger.error("Exception in findSavedSearchByName", e);
      }
    }
    return savedSrch;
  }

  /**
   * Looks up by primary key with the configured shared-search-by-id query, using the same
   * connection handling and null-on-error behaviour as the name lookup.
   */
  public SavedSearch findSavedSearchById(BigDecimal savedSearchId)  {

    String findSharedSearchByIdQuery = TWConfiguration.getInstance().
        getServer().getPortal().getFindSharedSearchByIdQuery();

    SavedSearch savedSrch = null;
    PreparedStatement st = null;
    ResultSet rs = null;
    Connection con = null;

    try {
      con = getConnection();

      st = con.prepareStatement(findSharedSearchByIdQuery);
      st.setBigDecimal(1, savedSearchId);

      rs = st.executeQuery();

      if (rs != null && rs.next()) {
        savedSrch = createSavedSearchFromRow(rs);
      }
    }
    catch(Exception e) {
      logger.error("Exception in findSavedSearchById", e);
    }
    finally {
      try {
        if (rs != null) rs.close();
        if (st != null) st.close();

        if (con != null) {
          try {
            con.commit();
          } catch (Exception e) {}
          con.close();
        }
      }
      catch(Exception e) {
        logger.error("Exception in findSavedSearchById", e);
      }
    }
    return savedSrch;
  }

  /**
   * Maps the current row without advancing the cursor, so callers must position it with next()
   * first. Returns null if any column read fails.
   */
  protected SavedSearch createSavedSearchFromRow(ResultSet rs)
  {
    try {
      SavedSearch srch = new SavedSearch();
      srch.setName(rs.getString("SEARCH_NAME"));
      srch.setQuery(rs.getString("QUERY"));
      srch.setSearchID( rs.getLong("SEARCH_ID"));

      long userId = rs.getLong("USER_ID");
      // wasNull must come directly after the getLong on USER_ID. A NULL user marks a shared
      // search, stored as user 0, while a non-null value marks a personal search owned by that
      // user.
      if (rs.wasNull()) {
        srch.setUserID(0);
        srch.setShared(true);
      }
      else {
        srch.setUserID(userId);
        srch.setShared(false);
      }
      return srch;
    }
    catch( Exception e )
    {
      logger.error("Exception in createSavedSearchFromRow", e);
    }
    return null;
  }

}
