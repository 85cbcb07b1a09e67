/*
 * Serves as the server-side facade for process search: it lists and saves searches, runs queries
 * through the search delegate, looks up instances and tasks through DAOs, and resolves business
 * data types. Search calls read the caller's user id from the security delegate and pass it, with
 * the query's begin and end index, to the search delegate. DAO failures are rethrown as
 * AlraNoException. findActivitiesByMilestone builds a milestone and activity tree for a process
 * instance. It loads and sorts the instance's tasks, groups them by execution tree guid, collects
 * token locations, and then walks the diagram and its sub-processes recursively.
 */
package com.alvilin.server.ejb.psapi;

import com.gartaro.langutil.collections.Triple;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.embeddedbpdactivity.BPDEmbeddedBpdActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.eventembeddedbpdactivity.BPDEventEmbeddedBpdActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity.BPDSubBpdActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.criticalpath.CriticalPathUtilities;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDLane;
import com.alvilin.bpd.model.view.BPDViewFlowObject;
import com.alvilin.bpd.model.view.BPDViewMilestone;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDExecutionTreeNode;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.BPDAPIDelegateFactory;
import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.ProcessSearchAPIDelegate;
import com.alvilin.client.delegate.ProcessSearchAPIDelegateFactory;
import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.PriorityFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.ExecutionContext;
import com.alvilin.component.common.workflow.ExecutionContextHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.api.QueryResultWithCount;
import com.alvilin.data.criticalpath.CPPreviewData;
import com.alvilin.data.criticalpath.DueDateData;
import com.alvilin.data.query.Constraint;
import com.alvilin.logger.WLELoggerConstants;
import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;
import com.alvilin.psapi.data.BPDMilestoneData;
import com.alvilin.psapi.data.BPDTaskActivityData;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.BusinessDataType;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.Priority;
import com.alvilin.psapi.data.Query;
import com.alvilin.psapi.data.QueryResult;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.CoreBean;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.TaskUtil;
import com.alvilin.server.psapi.dao.BPDDAOImpl;
import com.alvilin.server.psapi.dao.BPDInstanceDAOImpl;
import com.alvilin.server.psapi.dao.DAOException;
import com.alvilin.server.psapi.dao.PriorityDAO;
import com.alvilin.server.psapi.dao.PriorityDAOImpl;
import com.alvilin.server.psapi.dao.SavedSearchDAOImpl;
import com.alvilin.server.psapi.dao.TaskDAOImpl;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * Each public method creates its own DAO or delegate per call. The only state shared between calls
 * is the static singleton, the static portal configuration and the JDBC template taken from the
 * registry when the instance is built.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.psapi.SearchAPIFacadeBean")
public class SearchAPIFacadeCore implements SearchAPIFacadeDelegate  {

    private static Logger logger = Logger.getLogger(WLELoggerConstants.WLE_LOGGER, "WLEPIIMessages");

    private static final String CLASS_NAME = SearchAPIFacadeCore.class.getName();

    /**
     * The singleton instance of the SearchAPIFacadeCore class.
     */
    private static final SearchAPIFacadeCore instance = new SearchAPIFacadeCore();

    /**
     * The SimpleJdbcTemplate (stateless and hence thread safe)
     */
    private final SimpleJdbcTemplate jdbc =
            Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

    /**
     * Portal configuration of the server.
     */
    private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

    /**
     * Returns the only instance of this class.
     * @return the only instance of this class.
     */
    public static SearchAPIFacadeCore getInstance() {
        // The instance is created once in a static initializer, so every caller gets the same
        // object and the same JDBC template.
        return instance;
    }

    /**
     * Returns the list of saved searches for this user.
     *
     * @return List of saved searches
     * @throws AlraNoException on error.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public List<SavedSearch> getSavedSearches() throws AlraNoException {
        // The user id comes from getRealUserId, whereas the search methods below use
        // getCurrentUserId(null).
        SavedSearchDAOImpl searchDAO = new SavedSearchDAOImpl();
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getRealUserId();
        List<SavedSearch> userSearches = searchDAO.findUserSavedSearches(ID.getBigDecimal(userId).longValue());
        List<SavedSearch> sharedSearches = searchDAO.findSharedSavedSearches();
        // The DAO's shared list is reused as the result. User searches are appended after all
        // shared searches, so shared ones come first in the returned list.
        sharedSearches.addAll(userSearches);

        // filter out canned searches
        Iterator<SavedSearch> I = sharedSearches.iterator();
        // An explicit Iterator is used so that matching entries can be removed during the walk
        // without a ConcurrentModificationException.
        while (I.hasNext()) {
            SavedSearch savedSearch = I.next();
            // The match ignores case, and each of the two fixed names is dropped wherever it
            // occurs, whether it came from the shared or the user list.
            if ("IBM.DEFAULTALLTASKSLIST_75".equalsIgnoreCase(savedSearch.getName())
                    || "IBM.DEFAULTALLPROCESSLIST_75".equalsIgnoreCase(savedSearch.getName())) {
                I.remove();
            }
        }

        // The list may be empty if every entry matched one of the fixed names.
        return sharedSearches;
    }

    /**
     * Returns the list of ALL saved searches.
     *
     * @return List of saved searches
     * @throws AlraNoException on error.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public List<SavedSearch> getAllSavedSearches() throws AlraNoException {
        SavedSearchDAOImpl searchDAO = new SavedSearchDAOImpl();
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getRealUserId();
        List<SavedSearch> userSearches = searchDAO.findUserSavedSearches(ID.getBigDecimal(userId).longValue());
        List<SavedSearch> sharedSearches = searchDAO.findSharedSavedSearches();
        // Same merge as getSavedSearches, shared first and then the user's own, but nothing is
        // removed from the result.
        sharedSearches.addAll(userSearches);
        return sharedSearches;
    }

    /**
     * Execute a saved search for this user.
     *
     * @param name SavedSearch name
     * @return Result rows.
     * @throws AlraNoException on error.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public List<Map<String, Object>> executeSavedSearch(String name) throws AlraNoException {
		// Unlike getSavedSearches, this uses the current user id rather than the real user id.
		ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        ProcessSearchAPIDelegate searchDelegate = ProcessSearchAPIDelegateFactory.getInstance().newInstance();
        Query query = searchDelegate.getQueryForSavedSearch(name);
        // The paging window comes from the stored query itself. Only the rows are returned, so any
        // count on the delegate result is dropped.
        return searchDelegate.executeQuery(query, userId, query.getBeginIndex(), query.getEndIndex(), null, true).getResults();
    }

    @Override
    @TransactionType(propagation=Propagation.REQUIRED)
    public Query findSavedSearchByName(String name) throws AlraNoException {
        // Only resolves the stored query by name and does not run it.
        ProcessSearchAPIDelegate searchDelegate = ProcessSearchAPIDelegateFactory.getInstance().newInstance();
        return searchDelegate.getQueryForSavedSearch(name);
    }

    /**
     * Calls the server side executeQuery method using a userId from the localcontext. If none exists, null will be sent across.
     *
     * @param query
     * @return QueryResult.
     * @throws AlraNoException
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public QueryResult executeSearch(Query query) throws AlraNoException {
        // Delegates with an empty constraint list, so only the query itself limits the rows.
        return executeSearch(query, Collections.<Constraint>emptyList());
    }

    /**
     * Calls the server side executeQuery method using a userId from the localcontext. If none exists, null will be sent across.
     *
     * @param query
     * @return QueryResult.
     * @throws AlraNoException
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public QueryResult executeSearch(Query query, List<Constraint> filterOptions) throws AlraNoException {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        // The trailing true flag is the only argument that differs from executeSearchUnfiltered,
        // which passes false.
        QueryResultWithCount serverTypeResult = ProcessSearchAPIDelegateFactory.getInstance().newInstance().executeQuery(
                query, filterOptions, userId, query.getBeginIndex(), query.getEndIndex(), null, true);
        // Unlike the unfiltered and on-behalf-of variants, this result also carries whether the
        // count limit was exceeded.
        return new QueryResult(serverTypeResult.getCount(), serverTypeResult.getResults(), serverTypeResult.isCountLimitExceeded());
    }

    @Override
    @TransactionType(propagation=Propagation.REQUIRED)
    public int executeCountSearch(Query query, List<Constraint> filterOptions) throws AlraNoException {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        // Returns only the count. The query's begin and end index are still passed along with the
        // filter options.
        return ProcessSearchAPIDelegateFactory.getInstance().newInstance().executeCountQuery(query, filterOptions, userId, query.getBeginIndex(), query.getEndIndex(), null, true);
    }

    /**
     * Calls the server side executeQuery method using a userId from the localcontext. If none exists, null will be sent across.
     *
     * @param query
     * @return QueryResult.
     * @throws AlraNoException
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public QueryResult executeSearchUnfiltered(Query query) throws AlraNoException {
        // Delegates with an empty constraint list, matching the filtered executeSearch(Query)
        // shape.
        return executeSearchUnfiltered(query, Collections.<Constraint>emptyList());
    }

    @TransactionType(propagation=Propagation.REQUIRED)
    public int executeCountSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        // Same as executeCountSearch except that the trailing flag is false.
        return ProcessSearchAPIDelegateFactory.getInstance().newInstance().executeCountQuery(query, filterOptions, userId, query.getBeginIndex(), query.getEndIndex(), null, false);
    }

    /**
     * Calls the server side executeQuery method using a userId from the localcontext. If none exists, null will be sent across.
     *
     * @param query
     * @return QueryResult.
     * @throws AlraNoException
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public QueryResult executeSearchUnfiltered(Query query, List<Constraint> filterOptions) throws AlraNoException {
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        QueryResultWithCount serverTypeResult = ProcessSearchAPIDelegateFactory.getInstance().newInstance().executeQuery(
                query, filterOptions, userId, query.getBeginIndex(), query.getEndIndex(), null, false);
        // The count-limit flag from the delegate result is not copied into this QueryResult.
        return new QueryResult(serverTypeResult.getCount(), serverTypeResult.getResults());
    }
    
    /**
     * Calls the server side executeQuery method on behalf of the given user.
     *
     * @param query
     * @return QueryResult.
     * @throws AlraNoException
     */
	@TransactionType(propagation = Propagation.REQUIRED)
	public QueryResult executeSearchOnBehalfOfUser(Query query, List<Constraint> filterOptions, ID<POType.User> userId) throws AlraNoException {
        // filterOptions is passed along with the query, so both constrain the result.
        QueryResultWithCount serverTypeResult = ProcessSearchAPIDelegateFactory.getInstance().newInstance().executeQuery(
        		query, filterOptions, userId, query.getBeginIndex(), query.getEndIndex(), null, true);
        // The user id comes from the caller instead of the security delegate, and the trailing
        // flag is true as in executeSearch.
        return new QueryResult(serverTypeResult.getCount(), serverTypeResult.getResults());
	}


    /**
     * Returns the {@link BPDInstance} object corresponding to the instance id passed in.
     *
     * @param instanceId process instance id
     * @return BPDInstance Object
     * @throws AlraNoException on error.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public BPDInstance findBPDInstanceById(BigDecimal instanceId) throws AlraNoException {

        try {
            BPDInstanceDAOImpl bpdInstanceImpl = new BPDInstanceDAOImpl();
            // A null instanceId throws a NullPointerException at longValue. That is not a
            // DAOException, so it escapes unwrapped.
            return bpdInstanceImpl.findBPDInstanceById(instanceId.longValue());
        } catch (DAOException ex) {
            throw AlraNoException.asAlraNoException(ex);
        }

    }

    /**
     *
     * @param instanceId Process Instance Id
     * @return BPD Object
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public BPD findBPDByBPDInstanceId(BigDecimal instanceId) throws AlraNoException {

        try {
            BPDDAOImpl bpdImpl = new BPDDAOImpl();
            // Same pattern as findBPDInstanceById: the BigDecimal id is narrowed with longValue
            // and only DAOException is converted.
            return bpdImpl.findBPDByBPDInstanceId(instanceId.longValue());
        } catch (DAOException ex) {
            throw AlraNoException.asAlraNoException(ex);
        }

    }

    /**
     * Returns the {@link Task} object identified by the "taskId" parameter.
     *
     * @param taskId task id
     * @return Task object corresponding to the id passed in.
     * @throws AlraNoException on error.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public Task findTaskById(BigDecimal taskId) throws AlraNoException {

        try {
            TaskDAOImpl taskImpl = new TaskDAOImpl();
            // The id is narrowed to long, and a DAO failure is wrapped into AlraNoException for
            // the caller.
            return taskImpl.findTaskByTaskId(taskId.longValue());
        } catch (DAOException ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
    }

	/**
	 * 
	 * @param bpdInstanceId
	 * @param taskSorter
	 * @return List<Task>
	 * @throws AlraNoException
	 */
	@TransactionType(propagation=Propagation.REQUIRED)
	public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter) throws AlraNoException {
        try {
            TaskDAOImpl taskImpl = new TaskDAOImpl();
    		// The raw List cast adapts the DAO's return type to List<Task> without checking its
    		// elements.
    		return (List) taskImpl.findTasksByBPDInstanceID(bpdInstanceId.longValue(), taskSorter);
        } catch (DAOException ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
	}

	/**
	 * 
	 * @param bpdInstanceId
	 * @param taskSorter
	 * @param filterType
	 * @param verbosity
	 * @return List<Task>
	 * @throws AlraNoException
	 */
	@TransactionType(propagation=Propagation.REQUIRED)
	public List<Task> findTasksByBPDInstanceId(BigDecimal bpdInstanceId, ColumnSorter taskSorter, int filterType, int verbosity) throws AlraNoException {
        try {
            TaskDAOImpl taskImpl = new TaskDAOImpl();
    		// Same as the two-argument overload, with filterType and verbosity passed through to
    		// the DAO unchanged.
    		return (List) taskImpl.findTasksByBPDInstanceID(bpdInstanceId.longValue(), taskSorter, filterType, verbosity);
        } catch (DAOException ex) {
            throw AlraNoException.asAlraNoException(ex);
        }
	}

    @TransactionType(propagation=Propagation.REQUIRED)
    public Collection<BusinessData> findBusinessDataByBPDId(Collection bpdIds) throws AlraNoException {
        // The ids are passed to the BPD API delegate as a raw Collection with no conversion here.
        return BPDAPIDelegateFactory.getInstance().newInstance().getBusinessData(bpdIds);
    }

    /**
     *
     * @param searchName Name of the query to be saved.
     * @param searchQuery Query in a serialized form.
     * @param userId User ID if this is user's query.
     * @param shared should this search be shared with all users' or just userId.
     */
    @TransactionType(propagation=Propagation.REQUIRED)
    public void saveSavedSearch(String searchName, String searchQuery, long userId, boolean shared) throws AlraNoException {
        // The DAO reports failure as SQLException, which is converted through
        // BusinessDelegateException rather than AlraNoException.asAlraNoException.
        SavedSearchDAOImpl savedSearchDAO = new SavedSearchDAOImpl();
        try {
            savedSearchDAO.saveSavedSearch(searchName, searchQuery, userId, shared);
        } catch (SQLException e) {
            throw BusinessDelegateException.asAlraNoException(e);
        }

    }
    
    @Override
    @TransactionType(propagation=Propagation.REQUIRED)
	public List<BusinessDataAlias> findSearchableBusinessDataAliases(String aliasFilter, int maxCount) throws AlraNoException {
		
		try {
			// Aliases come from a shared cache keyed by the filter text, not from a query run in
			// this method.
			List<BusinessDataAlias> result = BusinessDataAliasesCache.getInstance().getBusinessDataAliases(aliasFilter);
			// A maxCount of zero or less means no limit. When truncating, the subList view is
			// copied so the caller does not hold a view into the cached list. For example, 50
			// cached aliases with maxCount 10 yield a new list of the first 10.
			return (maxCount > 0 && result.size() > maxCount) ? new ArrayList<BusinessDataAlias>(result.subList(0, maxCount)) : result;
		}
		catch (Exception e) {
			throw BusinessDelegateException.asAlraNoException(e);
		}
    }

    @Override
	public BusinessDataType resolveBusinessDataType(String typeName) throws AlraNoException {

    	try {
			// Final so that the anonymous ResultSetExtractor below can add to it.
			final List<ID<POType.Snapshot>> snapshotIds = new ArrayList<ID<POType.Snapshot>>();
	
			// The SQL text comes from the portal configuration, and the type name is its only bind
			// parameter.
			jdbc.getJdbcOperations().query(portalConfig.getFindSearchableBusinessDataTypesByName(), new Object[] {typeName},
					new ResultSetExtractor() {
	                    public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
	                        // Collects one snapshot id for each row. The extractor's return value
	                        // is ignored, so it returns null.
	                        while (rs.next()) {
	                    		String snapshotIdStr = rs.getString("SNAPSHOT_ID");
	                    		snapshotIds.add(ID.get(POType.Snapshot, snapshotIdStr));
	                    	}
	                        return null;                            
	                    }
	                }
	              );
			
			BusinessDataType dataType = null;
	
			// Each snapshot in which the type is found is resolved in its own versioning context.
			// With no rows, the loop is skipped and null is returned.
			for (ID<POType.Snapshot> snapshotId : snapshotIds) {
				
				VersioningContext context = VersioningContext.forSnapshot(snapshotId);
				
				// A null result here, such as a custom class missing from that snapshot, leaves
				// the held type unchanged.
				BusinessDataType currDataType = resolveBusinessDataType(context, typeName);
				
				// The first snapshot's type is kept. A later snapshot only matters if its base
				// type name differs.
				if (dataType == null) {
					dataType = currDataType;
				}
				else if (currDataType != null && !currDataType.getBaseTypeName().equals(dataType.getBaseTypeName())) {
					// For example, snapshot A resolving to a String base and snapshot B to an
					// Integer base gives null, while two String results give A's type.
					dataType = null;
				}
			}
			
			// Any exception, including the JDBC query's, is wrapped by the catch below.
			return dataType;
    	} 
    	catch (Exception e) {
			throw BusinessDelegateException.asAlraNoException(e);
		}
	}
    
    private BusinessDataType resolveBusinessDataType(VersioningContext context, String typeName) throws AlraNoException {
		
		// Built-in type names need no versioning lookup and resolve straight to a supported type.
		if (!BusinessDataType.isCustomType(typeName)) {
			return BusinessDataType.getSupportedType(typeName);
		}
		
		// Custom names are looked up as classes within the given snapshot context.
		Reference<POType.TWClass> twClassRef = ReferenceHelper.getClassByName(context, typeName);
		
		// The class is absent in this snapshot, so the caller treats this snapshot as contributing
		// nothing.
		if (twClassRef == null) {
			return null;
		}
		
		// The class is loaded by the reference found above in the same context.
		TWClass twClass = TWClassFactory.getInstance().findByPrimaryKey(context, twClassRef, true);
		
		return getBusinessDataType(twClass);
	}
    
    private static BusinessDataType getBusinessDataType(TWClass twClass) {  
		BusinessDataType dataType = null;
		// The checks run in this order and the first true one wins. Each result keeps the class
		// name as the type's name.
		if (twClass.isBaseTypeBoolean()) {
			dataType = new BusinessDataType(BusinessDataType.BOOLEAN, twClass.getName());
		}
		else if (twClass.isBaseTypeString()) {
			dataType = new BusinessDataType(BusinessDataType.STRING, twClass.getName());
		}
		else if (twClass.isBaseTypeInteger()) {
			dataType = new BusinessDataType(BusinessDataType.INTEGER, twClass.getName());
		}
		else if (twClass.isBaseTypeDecimal()) {
			dataType = new BusinessDataType(BusinessDataType.DECIMAL, twClass.getName());
		}			
		else if (twClass.isBaseTypeDate()) {
			dataType = new BusinessDataType(BusinessDataType.DATE, twClass.getName());
		}
		else if (twClass.isBaseTypeTime()) {
			dataType = new BusinessDataType(BusinessDataType.TIME, twClass.getName());
		}
		// Null when the class has none of the six listed base types.
		return dataType;
	}
    
	/**
	 * Generate the data required to draw the activity bar below the BPDInstances 
	 * diagram.
	 * 
	 * @throws AlraNoException
	 */
	@Override
    @TransactionType(propagation=Propagation.REQUIRED)
	public List findActivitiesByMilestone(String diagramId, BigDecimal instanceId, CPPreviewData previewData) throws AlraNoException {
		
		// Holds the top-level milestone entries, and each entry collects its activities.
		ArrayList root = new ArrayList();
		// Maps an execution tree guid to the tasks running at that tree position.
		// getActivitiesByMilestone later looks tasks up by the guid it rebuilds from the diagram.
		Map tasksByFlowObjectId = new HashMap();
		
		// load the process instance with instanceId
		com.alvilin.client.persistence.BPDInstance instance = BPDInstanceFactory.getInstance().
				findByPrimaryKey(ID.get(POType.BPDInstance, instanceId));
		
		// The execution context supplies both the root versioning context and the execution tree
		// used below.
		BPDExecutionContext execContext = BPDInstanceDAO.getBPDExecutionContext(instance);
		
		try {
            TaskDAOImpl taskImpl = new TaskDAOImpl();
    		// Tasks are read through the DAO, not through the instance object loaded above.
    		List tasks = (List) taskImpl.findTasksByBPDInstanceID(instanceId.longValue());
    		
    		// sort by status, then by task id
    		Comparator taskSorter = new Comparator() {
    		    // Orders by status string and then by ascending task id. Equal ids compare as 1
    		    // rather than 0.
    		    public int compare(Object o1, Object o2) {
    		        Task t1 = (Task) o1;
    		        Task t2 = (Task) o2;
    		        int statusCompare = t1.getStatus().compareTo(t2.getStatus());
    		        if (statusCompare == 0) {
    		            return t1.getTaskID() < t2.getTaskID() ? -1 : 1;
    		        } else {
    		            return statusCompare;
    		        }
    		    }
    		};
    		// Sorting before grouping means each tree guid's list keeps status-then-id order.
    		Collections.sort(tasks, taskSorter);
    		
    		for (int i=0; i < tasks.size(); ++i) {
    			
    			Task task = (Task) tasks.get(i);
    			
    			// Preview values must be applied before amount-left is calculated, because that
    			// calculation reads the task's due date.
    			adjustTaskPreviewValues(task, previewData);
    			
    			String taskKey = null;
    			// The task's long id is turned into a typed ID so that its stored execution
    			// context can be loaded.
    			ID<POType.Task> taskId = ID.get(POType.Task, new BigDecimal(task.getTaskID()));
    			ExecutionContext ec = ExecutionContextHelper.loadExecutionContext(TaskUtil.getTaskExecutionContext(taskId).getExecutionContext());
    			
    			// Tasks without a loadable execution context get no tree guid and no amount-left.
    			// They are left out of the grouping below.
    			if (ec != null) { 
    				taskKey = ec.getTreeGuid();
    				// Amount-left is computed only for tasks that have an execution context.
    				calculateAmountLeftForTask(task, execContext.getRootVersioningContext(), ec);
    			}
    			if (taskKey != null) {
        			// Tasks sharing a tree guid end up in one list, created on first use.
        			List atasks = (List) tasksByFlowObjectId.get(taskKey);
        			if (atasks == null) {
        				atasks = new ArrayList();
        				tasksByFlowObjectId.put(taskKey, atasks);
        			}
        			atasks.add(task);
    			}
    		}
        } 
		catch (AlraNoException twe) {
			// This rethrows as-is, so AlraNoException is not wrapped again by the DAOException
			// branch.
			throw twe;
		}
        catch (DAOException ex) {
            // Only DAOException is converted here. The catch above lets AlraNoException thrown in
            // the loop pass through unchanged.
            throw AlraNoException.asAlraNoException(ex);
        }
        
        // just get a list of the tokens
        ArrayList tokens = new ArrayList();
		// Collects the location id of each leaf token in the execution tree. Activity activeness
		// is later matched against these.
		findTokens(execContext.getExecutionTree().getRoot(), tokens);

        // Starts at the top diagram with a null parent guid. Nested sub-processes extend the guid
        // path from there.
        getActivitiesByMilestone(root, diagramId, execContext.getRootVersioningContext(), tasksByFlowObjectId, tokens, null);

		return root; // return ArrayList of milestones. Each milestone includes
                    // ArrayList of activities.
	}
	
	private void adjustTaskPreviewValues(Task task, CPPreviewData previewData) throws DAOException, AlraNoException{
		// A null previewData leaves the task unchanged. Only tasks that have an entry in the
		// preview map are changed.
		if (previewData != null) { 
			// The preview map is keyed by BigDecimal task id, so the long id is wrapped to match.
			DueDateData data = previewData.getTaskMap().get(new BigDecimal(task.getTaskID()));
			if (data != null) {
				if (data.getDueDate() != null) {
					Calendar dueDate = data.getDueDate();
					// Due date and due time are both set from the same instant of the preview
					// calendar.
					task.setDueDate(dueDate.getTime());
					task.setDueTime(dueDate.getTime());
				}
				// A negative priority id means the preview entry gives no priority.
				if (data.getPriorityId() >= 0) {
					PriorityDAO dao = new PriorityDAOImpl();
					// The priority is checked against stored priorities. An id that is not found
					// leaves the task's priority unchanged.
					Priority p = dao.findPriorityById(ID.get(POType.Priority, new BigDecimal(data.getPriorityId())));
					if (p != null) {
						// Id and name are set together, so they always describe the same priority.
						task.setPriorityID(data.getPriorityId());
						task.setPriorityName(p.getPriorityName());
					}
				}
			}
		}
	}
	
	private void calculateAmountLeftForTask(Task task, VersioningContext versioningContext, ExecutionContext ec) throws AlraNoException {
		Calendar curDate = null;
		String calendarName = null;
		
		// The token snapshot identifies both the diagram and the flow object where the task sits.
		BPDTokenSnapshot bpdTokenSnapshot = ec.getBPDTokenSnapshot();
		
        // Find the flow object
        Reference<POType.BPD> createdByBpdRef = bpdTokenSnapshot.getDiagramRefFromRoot();
        // The diagram is loaded from the root-relative reference in the caller's root versioning
        // context.
        BPDBusinessProcessDiagramImpl diagram = BPDBusinessProcessDiagramFactory.getInstance()
				.findByPrimaryKey(versioningContext, createdByBpdRef);
        // Looks up the flow object by the token's location id within that diagram.
        BPDFlowObjectImpl flowObject = (BPDFlowObjectImpl) diagram.findFlowObjectById(bpdTokenSnapshot.getLocationId());
                
        // Assumes the flow object is an activity implemented as a task activity. Any other
        // implementation fails the cast.
        BPDTaskActivity ta = (BPDTaskActivity)((BPDActivity)flowObject.getComponent()).getImplementation();        
        // The triple holds, in order, the time schedule name, the time zone name and the holiday
        // schedule name used below.
        Triple workSchedule = CriticalPathUtilities.getWorkSchedule(ta, diagram);
        String timeScheduleName = (String) workSchedule.getFirst();
    	String timeZoneName = (String) workSchedule.getSecond();
    	String holidayScheduleName = (String) workSchedule.getThird();
    	
		// Copies the task's due date into a Calendar, the form the calculation takes.
		Calendar localDueDate = Calendar.getInstance();
		localDueDate.setTime(task.getDueDate());
		
		// Amount-left is measured from the current calendar to the due date under the resolved
		// schedules. Both the amount and its type are stored on the task.
		CriticalPathUtilities.AmountLeftData data = CriticalPathUtilities.calculateAmountLeft(timeScheduleName, timeZoneName, holidayScheduleName, localDueDate, UtilityAllCore.getCurrentCalendar());
		task.setAmountLeft(data.amountLeft);
    	task.setAmountType(data.amountType);
	}
	
	
	/**
	 * Collects the location ids of the tokens at the leaves of the execution tree.
	 * 
	 * @param treeNode
	 * @param tokens
	 */
	private void findTokens(BPDExecutionTreeNode treeNode, ArrayList tokens) {
		
		// A null children list marks a leaf. A node with an empty, non-null list adds no token.
		List children = treeNode.getChildren();
		
		if (children != null) {
			for (int i=0; i < children.size(); ++i) {
				BPDExecutionTreeNode child = (BPDExecutionTreeNode) children.get(i);
				// Depth-first recursion adds leaf tokens left to right in child order.
				findTokens(child, tokens);
			}
		}
		else {
			BPDToken token = treeNode.getToken();
			// Stores only the location's object id string, not the token itself.
			tokens.add(token.getLocationId().getObjectId());
		}
	}
	
	/**
	 * Adds the milestones of the diagram and their activities to root, descending into sub-processes.
	 * 
	 * @param root
	 * @return true if any activity of the diagram is active
	 * @throws AlraNoException 
	 */
	private boolean getActivitiesByMilestone(ArrayList root, String diagramId, VersioningContext versioningContext, Map tasksByFlowObjectId, ArrayList tokens, String parentGuid) throws AlraNoException {
	
		// Becomes true if any task activity here, or in any nested sub-process, is active.
		boolean isActive = false;
		
		// Find the diagram
		BPDBusinessProcessDiagram diagram = (BPDBusinessProcessDiagram) BPDBusinessProcessDiagramFactory.getInstance()
					.findByPrimaryKey(versioningContext, ID.get(POType.BPD, diagramId));
		
		List pools = diagram.getPools();
		// Only the first pool's milestones are used for the layout.
		BPDPoolImpl bpdPool = (BPDPoolImpl) pools.get(0);
		List milestones = bpdPool.getMilestones();
		// A running x offset, so that each milestone spans from where the previous one ended.
		int x = 0;
		if (milestones.size() > 0) {
			for (int i=0; i < milestones.size(); ++i) {
				BPDViewMilestone milestone = (BPDViewMilestone) milestones.get(i);
				BPDMilestoneData data = new BPDMilestoneData();
				data.setName(milestone.getName());
				data.setGuid(milestone.getBpmnId().getObjectId());
				data.setTemporary(false);
				// For example, widths 200 and 300 give ranges [0,200] and [200,500].
				data.setXStart(x);
				x += milestone.getWidth();
				data.setXEnd(x);
				root.add(data);
			}			
		}
		else {
			// Without milestones, a single temporary milestone is added. addActivityToMilestone
			// puts every activity into it.
			BPDMilestoneData data = new BPDMilestoneData();
			data.setTemporary(true);
			root.add(data);
		}
		
		// Every flow object is scanned, but only activities are used. Other flow objects are
		// skipped.
		List allFlowObjects = diagram.getAllFlowObjects();
		
		// Add each task activity to milestone
		for (int i=0; i < allFlowObjects.size(); ++i) {
			
			BPDViewFlowObject flowObject = (BPDViewFlowObject) allFlowObjects.get(i);
			BPDFlowComponentModel model = flowObject.getComponent();
			
			// Only activity components carry an implementation to classify. Other components add
			// nothing to the result.
			if (model instanceof BPDActivity) {
				
				BPDActivity activity = (BPDActivity)model;
				boolean isSystemLane = false;
				// The lane flag is copied onto each activity's data.
				BPDLane lane = (BPDLane)flowObject.getLane();
				isSystemLane = lane.getSystemLane();
				
				BPDActivityImplementation activityImplementation = activity.getImplementation();
				
				// The three sub-process kinds share one entry. Its children list holds the
				// milestone tree of the nested diagram.
				if ((activityImplementation instanceof BPDSubBpdActivity) ||
		                (activityImplementation instanceof BPDEmbeddedBpdActivity) ||
		                (activityImplementation instanceof BPDEventEmbeddedBpdActivity)) {

					BPDTaskActivityData ad = new BPDTaskActivityData();				
					ad.setName(flowObject.getName());
					ad.setGUID(flowObject.getBpmnId().getObjectId());				
					ad.setX(flowObject.getPosition().getX());
					ad.setY(flowObject.getPosition().getY());
					ad.setSystemLane(isSystemLane);
					// This list is the root argument of the recursive call below, so the nested
					// milestones go in here.
					ArrayList children = new ArrayList();
					ad.setChildren(children);
					// The activity is placed before recursion, and at that point it is not yet
					// marked active. If the sub-process turns out active, the milestone is marked
					// again below.
					BPDMilestoneData mdata = addActivityToMilestone(root, ad);
					
					// If a sub process
					String subBpdId = null;
					Reference<POType.BPD> subBpdRef = null;
                    // A linked sub-process gives a reference directly. Embedded and event-embedded
                    // ones give an id, which is wrapped as a local reference when present.
                    if (activityImplementation instanceof BPDSubBpdActivity) {
                    	subBpdRef = ((BPDSubBpdActivity)activityImplementation).getAttachedProcessId();
                    }
                    else if (activityImplementation instanceof BPDEmbeddedBpdActivity) {
                    	ID<POType.BPD> subBpdId2 = ((BPDEmbeddedBpdActivity)activityImplementation).getEmbeddedProcessId();
                    	if (subBpdId2 != null) {
                    		subBpdRef = Reference.getLocalReference(subBpdId2);
                    	}
                    } 
                    else {
                    	ID<POType.BPD> subBpdId2 = ((BPDEventEmbeddedBpdActivity)activityImplementation).getEventEmbeddedProcessId();
                    	if (subBpdId2 != null) {
                    		subBpdRef = Reference.getLocalReference(subBpdId2);
                    	}
                    }
		                    
		            // A sub-process with no attached or embedded id stays a leaf entry with empty
		            // children.
		            if (subBpdRef != null) {
		                
		                // Resolving yields both the sub-diagram's id and its own versioning
		                // context, which the recursion uses.
		                ResolvedID<POType.BPD> rid = Reference.resolve(versioningContext, subBpdRef);

		                subBpdId = ID.getUUID(rid.getId());
		                ad.setSubBpdId(subBpdId);

		                // The guid path grows as child!parent. A top sub-process S1 gives "S1",
		                // and a nested S2 inside it gives "S2!S1".
		                String newParent = parentGuid == null ? flowObject.getBpmnId().getObjectId() : 
		                	flowObject.getBpmnId().getObjectId() + "!" + parentGuid;
		                // A sub-process is marked active only through its children. Tokens sitting
		                // at the sub-process node itself are not checked.
		                boolean subProcActive = getActivitiesByMilestone(children, subBpdId, rid.getVersioningContext(), tasksByFlowObjectId, tokens, newParent);
		                // Setting mdata active is needed because insertActivityInOrder ran before
		                // this entry was active.
		                if (subProcActive) {
		                	isActive = true;
		                	ad.setActive(true);
		                	mdata.setActive(true);
		                }
		            }
				} else if (activityImplementation instanceof BPDTaskActivity) {
					
					// A task activity becomes a leaf entry with owner, priority, tasks and
					// activeness.
					BPDTaskActivity task = (BPDTaskActivity)activityImplementation;
						
					BPDTaskActivityData ad = new BPDTaskActivityData();
					ad.setName(flowObject.getName());
					String flowObjectId = flowObject.getBpmnId().getObjectId();
					// For task T1 inside S1, the guid is "T1!S1". At top level it is just the flow
					// object id. This guid is the key into tasksByFlowObjectId.
					String treeGuid = flowObjectId + ((parentGuid == null) ? "" : "!" + parentGuid);
					ad.setGUID(treeGuid);
					
					// is this a production activity or human activity?
					ad.setSystemLane(isSystemLane);
					
					// Fill in the owner
					Reference<POType.Participant> pid = lane.getAttachedParticipant();
					// The owner is the participant attached to the activity's lane, resolved in
					// the current versioning context.
					Participant participant = ParticipantFactory.getInstance()
								.findByPrimaryKey(versioningContext, pid);
					ad.setOwnerName(participant.getName());
					
					// Fill in the priority
					ID<POType.Priority> priorityId = task.getPriority();
					com.alvilin.client.persistence.Priority pri = null;
					// A task without its own priority takes the default priority id.
					if (priorityId == null) {
						priorityId = PriorityFactory.getInstance().getDefault();
					}
					// The priority id is narrowed to int for display data.
					ad.setPriorityId(ID.getBigDecimal(priorityId).intValue());
					
					// location of activity block. Find the correct milestone the activity will be in.
					ad.setX(flowObject.getPosition().getX());
					ad.setY(flowObject.getPosition().getY());

					// Null when no task with this tree guid was found. The null is stored as is.
					List tasks = (List) tasksByFlowObjectId.get(treeGuid);
					ad.setTasks((ArrayList) tasks);
					
					// Tokens are compared by plain flow object id, not by the tree guid path. A
					// token at that id in any sub-process instance marks every occurrence.
					if (tokens.contains(flowObjectId)) {
						ad.setActive(true);
						isActive = true;
					}
					else if (tasks != null) {
						// Without a token, the activity is active if any of its tasks has a status
						// that starts with the character '1'.
						Iterator it = tasks.iterator();
						while (it.hasNext()) {
							Task t = (Task) it.next();
							// getStatus is assumed non-null and non-empty here.
							if (t.getStatus().charAt(0) == '1') {
								ad.setActive(true);
								isActive = true;
								break;
							}
						}
					}

					// Task activities are placed after their activeness is known, so
					// insertActivityInOrder can mark the milestone active.
					addActivityToMilestone(root, ad);
				}
			}
		}
		// Only task activities and active sub-processes set this flag, which lets callers mark
		// their parent entry.
		return isActive;
	}
	
	private BPDMilestoneData addActivityToMilestone(ArrayList root, BPDTaskActivityData data) {
		
		// horizontal midpoint of the activity block
		int mid = data.getX() + 47;
		
		// Milestones are checked in the order they were added, and the first match wins.
		for (int i=0; i < root.size(); ++i) {
			BPDMilestoneData mdata = (BPDMilestoneData) root.get(i);
			// A temporary milestone is the only entry when the diagram has none, so it takes
			// everything.
			if (mdata.isTemporary()) {
				insertActivityInOrder(mdata, data);
				return mdata;
			}
			// Range bounds are inclusive, so a midpoint of 200 goes to [0,200], not [200,500]. For
			// example, x=180 gives mid 227, which lands in [200,500]. Anything past every range
			// goes to the last milestone.
			if (i == root.size() - 1 || (mid >= mdata.getXStart() && mid <= mdata.getXEnd())) {
				insertActivityInOrder(mdata, data);
				return mdata;
			}
		}
		
		// Reached only if root is empty. getActivitiesByMilestone always adds at least one
		// milestone before calling this.
		return null;
	}
	
	private void insertActivityInOrder(BPDMilestoneData mdata, BPDTaskActivityData activity) {
		
		int i=0;
		// The milestone is marked active when an already-active activity is inserted.
		if (activity.isActive()) {
			mdata.setActive(true);
		}
		List activities = mdata.getActivities();
		// Finds the first existing activity that should come after this one.
		for(; i< activities.size(); ++i) {
			BPDTaskActivityData data = (BPDTaskActivityData) activities.get(i);
			// Activities sort by x and then by y. On a tie in both, the new one goes before the
			// existing one, so a later duplicate lands first.
			if (activity.getX() < data.getX() || 
					(activity.getX() == data.getX() && activity.getY() <= data.getY())) {
				break;
			}
		}
		// If no existing activity sorts after the new one, i equals the list size and it is
		// appended at the end.
		activities.add(i,activity);	
	}

}
