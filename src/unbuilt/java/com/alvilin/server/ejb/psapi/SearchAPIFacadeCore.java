/*
 * Answers search requests: saved searches, ad-hoc queries, lookups of BPD instances, BPDs and
 * tasks by id, business data by BPD id, and searchable business data aliases. Most methods hand
 * off to delegates from factories or to DAO objects created per call, and turn checked failures
 * into AlraNoException. Queries run for the user id taken from the security delegate. One static
 * instance is exposed, and the alias lookup uses a JDBC template plus two SQL strings read from
 * portal configuration when the class loads.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.BPDAPIDelegateFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.ProcessSearchAPIDelegate;
import com.alvilin.client.delegate.ProcessSearchAPIDelegateFactory;
import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.psapi.dao.BPDDAOImpl;
import com.alvilin.server.psapi.dao.BPDInstanceDAOImpl;
import com.alvilin.server.psapi.dao.DAOException;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;
import com.alvilin.server.psapi.dao.TaskDAOImpl;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.SearchAPIFacadeBean")
public class SearchAPIFacadeCore implements SearchAPIFacadeDelegate {
  private static Logger log = Logger.getLogger(SearchAPIFacadeCore.class);

  /**
   * Built during class initialisation, so the Registry must already hold the JDBC template when
   * the class is first used.
   */
  private static final SearchAPIFacadeCore instance = new SearchAPIFacadeCore();
  private final SimpleJdbcTemplate jdbc = (SimpleJdbcTemplate) Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
  private final static PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

  /**
   * Both SQL strings are read once at class load; configuration changes made later are not seen.
   */
  private static final String findSearchableBusinessDataAliases = portalConfig.getFindSearchableBusinessDataAliases();
  private static final String listSearchableBusinessDataAliases = portalConfig.getListSearchableBusinessDataAliases();

  public static SearchAPIFacadeCore getInstance() {
    return instance;
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public List<SavedSearch> getSavedSearches() throws AlraNoException {
    SavedSearchDAOImpl searchDAO = new SavedSearchDAOImpl();

    // Uses getRealUserId, while the search methods below use getCurrentUserId(null).
    ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getRealUserId();
    List<SavedSearch> userSearches = searchDAO.findUserSavedSearches(ID.getBigDecimal(userId).longValue());
    List<SavedSearch> sharedSearches = searchDAO.findSharedSavedSearches();
    // Appends the user's searches to the list the DAO returned, so that list must accept
    // additions; the result lists shared searches first, then the user's own, with no duplicate
    // removal.
    sharedSearches.addAll(userSearches);
    return sharedSearches;
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public List<Map<String, Object>> executeSavedSearch(String name) throws AlraNoException {
    ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);

    ProcessSearchAPIDelegate searchDelegate = ProcessSearchAPIDelegateFactory.getInstance().newInstance();
    Query query = searchDelegate.getQueryForSavedSearch(name);
    // The page range comes from the saved query itself, and only the rows are returned; the count
    // is dropped.
    return searchDelegate.executeQuery(query, userId, query.getBeginIndex(), query.getEndIndex(), null, true).getResults();
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public Query findSavedSearchByName(String name) throws AlraNoException {
    ProcessSearchAPIDelegate searchDelegate = ProcessSearchAPIDelegateFactory.getInstance().newInstance();
    return searchDelegate.getQueryForSavedSearch(name);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public QueryResult executeSearch(Query query) throws AlraNoException {
    ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
    // Differs from executeSearchUnfiltered only in the final true argument; the count and rows are
    // copied into the client-side QueryResult.
    QueryResultWithCount serverTypeResult = ProcessSearchAPIDelegateFactory.getInstance().newInstance()
        .executeQuery(query, userId, query.getBeginIndex(), query.getEndIndex(), null, true);
    return new QueryResult(serverTypeResult.getCount(), serverTypeResult.getResults());
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public QueryResult executeSearchUnfiltered(Query query) throws AlraNoException {
    ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
    QueryResultWithCount serverTypeResult = ProcessSearchAPIDelegateFactory.getInstance().newInstance()
        .executeQuery(query, userId, query.getBeginIndex(), query.getEndIndex(), null, false);
    return new QueryResult(serverTypeResult.getCount(), serverTypeResult.getResults());
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SearchAPIFacadeDelegate#findBPDInstanceById(java.math.BigDecimal)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public BPDInstance findBPDInstanceById(BigDecimal instanceId) throws AlraNoException {
    try {
      BPDInstanceDAOImpl bpdInstanceImpl = new BPDInstanceDAOImpl();
      // BigDecimal.longValue drops any fraction and keeps only the low 64 bits, so 12.9 looks up
      // id 12; a null id throws NullPointerException, which this catch does not wrap.
      return bpdInstanceImpl.findBPDInstanceById(instanceId.longValue());
    } catch (DAOException ex) {
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SearchAPIFacadeDelegate#findBPDByBPDInstanceId(java.math.BigDecimal)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public BPD findBPDByBPDInstanceId(BigDecimal instanceId) throws AlraNoException {
    try {
      BPDDAOImpl bpdImpl = new BPDDAOImpl();
      // Same id conversion as findBPDInstanceById: a fractional id is truncated before the lookup.
      return bpdImpl.findBPDByBPDInstanceId(instanceId.longValue());
    } catch (DAOException ex) {
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SearchAPIFacadeDelegate#findTaskById(java.math.BigDecimal)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public Task findTaskById(BigDecimal taskId) throws AlraNoException {
    try {
      TaskDAOImpl taskImpl = new TaskDAOImpl();
      // Same id conversion as above; only DAOException is wrapped.
      return taskImpl.findTaskByTaskId(taskId.longValue());
    } catch (DAOException ex) {
      throw AlraNoException.asAlraNoException(ex);
    }
  }

  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SearchAPIFacadeDelegate#findTasksByBPDInstanceId(java.math.BigDecimal, com.alvilin.psapi.data.ColumnSorter)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter) throws AlraNoException {
    try {
      TaskDAOImpl taskImpl = new TaskDAOImpl();
      // Unchecked cast: the DAO's result is assumed to hold only Task elements.
      List<Task> tasks = (List<Task>) taskImpl.findTasksByBPDInstanceID(bpdInstanceId.longValue(), taskSorter);
      return tasks;
    } catch (DAOException ex) {
      throw AlraNoException.asAlraNoException(ex);
    }
  }
  
  /* (non-Javadoc)
   * @see com.alvilin.client.delegate.SearchAPIFacadeDelegate#findBusinessDataByBPDId(java.util.Collection)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds) throws AlraNoException {
    // No catch here; failures from the BPD delegate reach the caller as thrown, and the raw id
    // collection is passed on unchanged.
    return BPDAPIDelegateFactory.getInstance().newInstance().getBusinessData(bpdIds);
  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared) throws AlraNoException {
    SavedSearchDAOImpl savedSearchDAO = new SavedSearchDAOImpl();
    try {
      // Stores the search under the userId passed in, not the current user from the security
      // delegate.
      savedSearchDAO.saveSavedSearch(searchName, searchQuery, userId, shared);
    } catch (SQLException e) {
      // SQL failures while saving are rethrown as AlraNoException, so callers only need to
      // handle that one type.
      throw BusinessDelegateException.asAlraNoException(e);
    }

  }

  @TransactionType(propagation = Propagation.REQUIRED)
  public List<BusinessDataAlias> findSearchableBusinessDataAliases(String aliasFilter, int maxCount) throws AlraNoException {
      try {
          final ArrayList<BusinessDataAlias> result = new ArrayList<BusinessDataAlias>();
          // Copied into a final local so the anonymous extractor below can read it.
          final int limit = maxCount;
          String query = null;
          Object[] params = null;
          // A null, empty or "%" filter selects the list query with no parameters; any other
          // filter, e.g. "cust%", selects the find query and is bound as its only parameter.
          if (aliasFilter == null || "".equals(aliasFilter) || "%".equals(aliasFilter)) {
              query = listSearchableBusinessDataAliases;
              params = new Object[] {};
          } else {
              query = findSearchableBusinessDataAliases;
              params = new Object[] {aliasFilter};
          }
          jdbc.getJdbcOperations().query(query, params,
                  new ResultSetExtractor() {
                      public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                          // A limit of zero or less means no limit. The size check runs before
                          // rs.next, so with a limit of 3 and ten rows the cursor stops after the
                          // third row instead of advancing once more.
                          while ((limit <= 0 || result.size() < limit) && rs.next()) {
                              // BusinessDataType.valueOf throws IllegalArgumentException for a
                              // VARIABLE_TYPE with no matching constant; the catch below turns
                              // that into a AlraNoException.
                              BusinessDataAlias alias = new BusinessDataAlias(rs.getString("ALIAS"), BusinessDataType.valueOf(rs.getString("VARIABLE_TYPE")));
                              result.add(alias);
                          }
                          // The return value is ignored; rows are collected in result instead.
                          return null;
                      }
                  });
          final List<BusinessDataAlias> aliases = result;
          return aliases;
      } catch (Exception e) {
          throw BusinessDelegateException.asAlraNoException(e);
      }
  }
}
