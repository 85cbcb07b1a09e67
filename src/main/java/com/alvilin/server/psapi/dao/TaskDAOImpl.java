/*
 * Loads task records for the portal API over a Spring JDBC template and turns each result row into
 * a Task through one shared row mapper. The SQL text is read from the portal configuration once,
 * when the class loads. The two sorted lookups build their statement by filling two placeholders
 * in a configured pattern with "column order" strings taken from a ColumnSorter, and they supply
 * default columns when none is set. Each lookup binds the numeric key as a BigDecimal, and each
 * catch turns a Spring DataAccessException into a logged DAOException.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.LegacyIDHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.SortColumn;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.ejb.persistence.dao.RTReferenceDAO;
import com.alvilin.utility.db.QueryUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TaskDAOImpl implements TaskDAO  {
    

    private static final Logger log = Logger.getLogger(TaskDAOImpl.class);
    
    /**
     * Read during class initialisation, so the configuration must already be available when this
     * class first loads. The query strings below are taken from it at the same moment and do not
     * change afterwards.
     */
    private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();
    
    private static final String findTaskByTaskIdQuery = portalConfig.getFindTaskByTaskIdQuery();
    
    private static final String findTasksByBPDInstanceIDQuery = portalConfig.getFindTasksByBpdInstanceIdQuery();
    
    /**
     * Pattern for an instance's tasks in a caller-chosen order: MessageFormat puts the first sort
     * string at {0} and the second at {1}.
     */
    private static final MessageFormat findTasksByBPDInstanceIDSortedQueryFormat = new MessageFormat(portalConfig.getFindTasksByBpdInstanceIdSortedQuery());
    
    /**
     * Uses the same two-placeholder scheme as the sorted instance query and is filled by
     * findSpecialTasks.
     */
    private static final MessageFormat findSpecialTasksQueryFormat = new MessageFormat(portalConfig.getFindSpecialTasksQuery());
    
    private final SimpleJdbcTemplate jdbc;
    
    /**
	 * Constructor
	 */
    public TaskDAOImpl() {
        super();
        // Each instance takes the shared JDBC template from the registry, so the registry must
        // hold it before construction.
        this.jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }

    
    /**
     * Copies one task row into a new Task. Plain numeric columns use getLong, which yields 0 for
     * SQL NULL. Time columns, name columns and reference columns get their own null handling
     * through the helpers below.
     */
    private static class TaskRowMapper implements ParameterizedRowMapper<Task> {

        public Task mapRow(ResultSet rs, int rowNum) throws SQLException {
            final Task tskInst = new Task();
            tskInst.setAssumerID(rs.getLong(Task.COL_ASSUMER_ID));
            tskInst.setbpdInstanceID(rs.getLong(Task.COL_BPD_INSTANCE_ID));
            tskInst.setCloseBy(rs.getLong(Task.COL_CLOSE_BY));           
            tskInst.setCloseDateTime( resolveTaskDueDate(rs, Task.COL_CLOSE_DATETIME));
            
            // These ID columns hold string IDs: each is parsed into a typed ID and then converted
            // to the legacy long form that the Task stores.
            ID<POType.BPD> createdByBpdID = ID.get(POType.BPD, rs.getString(Task.COL_CREATED_BY_BPD_ID));
            tskInst.setCreatedByBpdID(LegacyIDHelper.toLong(createdByBpdID));
            tskInst.setCreatedByBpdIDFlowObjectID(rs.getString(Task.COL_CREATED_BY_BPD_FLOW_OBJECT_ID));
            tskInst.setDueDate( resolveTaskDueDate(rs, Task.COL_DUE_DATE));
            tskInst.setDueTime( resolveTaskDueDate(rs, Task.COL_DUE_TIME));
            tskInst.setExecutionStatus(rs.getLong(Task.COL_EXECUTION_STATUS)); 
            tskInst.setGroupID(rs.getLong(Task.COL_GROUP_ID));
            tskInst.setGroupIDType(rs.getLong(Task.COL_GROUP_ID_TYPE));  
            tskInst.setOrigTaskID(rs.getLong(Task.COL_ORIG_TASK_ID));   
            // Priority is read as a BigDecimal and narrowed with longValue, which drops any
            // fractional part.
            tskInst.setPriorityID(rs.getBigDecimal(Task.COL_PRIORITY_ID).longValue());
            tskInst.setPriorityName(rs.getString(Task.COL_PRIORITY_NAME));
            tskInst.setRcvdDateTime( resolveTaskDueDate(rs, Task.COL_RCVD_DATETIME));
            tskInst.setRcvdFrom(rs.getLong(Task.COL_RCVD_FROM));            
            tskInst.setRcvdTaskID(rs.getLong(Task.COL_RCVD_TASK_ID));
            tskInst.setReadDateTime(resolveTaskDueDate(rs,Task.COL_READ_DATETIME));
            tskInst.setSentDateTime(resolveTaskDueDate(rs, Task.COL_SENT_DATETIME));
            ID<POType.TWProcess> startProcessId = ID.get(POType.TWProcess, rs.getString(Task.COL_START_PROCESS_ID));
            tskInst.setStartProcessID(LegacyIDHelper.toLong(startProcessId));
            tskInst.setStatus(rs.getString(Task.COL_STATUS));
            tskInst.setSubject(rs.getString(Task.COL_SUBJECT));
            tskInst.setTaskID(rs.getLong(Task.COL_TASK_ID));
            tskInst.setUserID(rs.getLong(Task.COL_USER_ID));
            ID<POType.InfoPathForm> attachedFormId = ID.get(POType.InfoPathForm, rs.getString(Task.COL_ATTACHED_FORM_ID));
            tskInst.setAttachedFormID(LegacyIDHelper.toLong(attachedFormId));
            tskInst.setTaskUserName(getStringEmptyNull(rs.getString(Task.COL_TASK_USER_NAME)));
            tskInst.setRcvdFromName(getStringEmptyNull(rs.getString(Task.COL_RCVD_USER_NAME)));
            tskInst.setClosedByName(getStringEmptyNull(rs.getString(Task.COL_CLOSED_USER_NAME)));
            tskInst.setStatusCodeName(rs.getString(Task.COL_STATUS_CODE_NAME));
            tskInst.setActivityName(getStringEmptyNull(rs.getString(Task.COL_ACTIVITY_NAME)));
            tskInst.setSharepointDiscussionURL(rs.getString(Task.COL_SHAREPOINT_DISCUSSION_URL));
            // The snapshot, start-process reference and external-activity reference are read by
            // literal column name rather than by Task constants. The snapshot stays a typed ID
            // instead of being converted to a long.
            tskInst.setSnapshotId(ID.get(POType.Snapshot, rs.getString("SNAPSHOT_ID")));
            tskInst.setStartProcessReference(resolveDBReference(POType.TWProcess, rs.getBigDecimal("START_PROCESS_REF")));
            tskInst.setAttachedExternalActivity(resolveDBReference(POType.ExternalActivity, rs.getBigDecimal("ATTACHED_EXT_ACTIVITY_REF")));
            
            try {
                // The narrative column is read as a binary stream, collected into bytes and
                // decoded to text. Because mapRow may only throw SQLException, an IOException is
                // rethrown unchecked.
                tskInst.setNarrative(DAOHelper.byteArrayToString(QueryUtil.streamToBytes(rs.getBinaryStream(Task.COL_NARRATIVE))));
            } catch (final IOException ex) {
                throw new RuntimeException(ex);
            }
            
            return tskInst;
        }
        /**
         * Turns a timestamp column into a Date and keeps SQL NULL as null. It is used for every
         * date and time column, not only due dates.
         */
        private Date resolveTaskDueDate(ResultSet rs,String colDueDate) throws SQLException {
            Timestamp ts = rs.getTimestamp(colDueDate);
            if (ts == null)
                return null;
            return new Date(ts.getTime());
      }
      /**
       * Resolves a numeric reference column through RTReferenceDAO and casts the result to the
       * requested type. A NULL column gives null without any lookup.
       */
      private <T extends POType<T>> Reference<T> resolveDBReference(T type, BigDecimal ref) {
          if (ref == null)
                return null;
          return type.cast(RTReferenceDAO.getReference(ID.get(POType.RTReference, ref)));
      }
      
      /**
       * Maps null to "" so that the name fields of a Task are never null.
       */
      private String getStringEmptyNull(String s) {
          return s != null ? s  : "";
      }
            
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.psapi.dao.TaskDAO#findTaskByTaskId(long)
     */
    public Task findTaskByTaskId(long taskID) throws DAOException {
        try {
            // If the query returns several rows, the first one is used; if it returns none, the
            // result is null rather than an exception.
            final List<Task> results = jdbc.query(findTaskByTaskIdQuery, new TaskRowMapper(), new Object[] {new BigDecimal(taskID)});
            return !results.isEmpty() ? results.get(0) : null;         
        } catch (final DataAccessException e) {
            log.error(e);
            throw new DAOException(e);
        } 
    }


    /* (non-Javadoc)
     * @see com.alvilin.server.psapi.dao.TaskDAO#findTasksByBPDInstanceID(long, com.alvilin.psapi.data.ColumnSorter)
     */
    public Collection<Task> findTasksByBPDInstanceID(long bpdInstanceID, ColumnSorter taskSorter) throws DAOException 
    {
        // A null sorter is replaced with an empty one so that the defaults below apply.
        if (taskSorter == null) {
            taskSorter = new ColumnSorter();
        }
        
        SortColumn firstCol = taskSorter.getFirstColumn();
        SortColumn secondCol = taskSorter.getSecondColumn();
        
        // When no first column is set, the defaults are written into the sorter that was passed
        // in, so the caller's object also carries them after the call. Both columns are then read
        // again because the local copies were null.
        if (firstCol == null) {
            // 1st sort by priority
            taskSorter.setFirstColumn("Task Priority");
            
            // 2nd sort by received date
            taskSorter.setSecondColumn("Task Received Date");
            
            firstCol = taskSorter.getFirstColumn();
            secondCol = taskSorter.getSecondColumn();
        }
        
        // Each sort string is the column name, a space and the order, so a column A with order B
        // gives "A B". The format places this text into the configured SQL rather than binding it
        // as a parameter.
        String firstSortColumn = firstCol.getColumnName() + " " + firstCol.getOrder(); 
        String secondSortColumn = secondCol.getColumnName() + " " + secondCol.getOrder();
        
        Object[] args = { firstSortColumn, secondSortColumn };
        
        String query = findTasksByBPDInstanceIDSortedQueryFormat.format(args);
        
        if (log.isDebugEnabled()) {
            log.debug("findTasksByBPDInstanceID: query is\n" + query);
        }
        
        try {
            return jdbc.query(query, new TaskRowMapper(), new Object[] {new BigDecimal(bpdInstanceID)});
        } catch (final DataAccessException e) {
            log.error(e);
            throw new DAOException(e);
        } 
        
    }

    /**
     * The tasks of the instance, sorted as by {@link #findTasksByBPDInstanceID(long, ColumnSorter)}.
     * No caller gives a meaning to filterType and verbosity yet, so every task comes back with all
     * of its columns.
     */
    public Collection<Task> findTasksByBPDInstanceID(long bpdInstanceID, ColumnSorter taskSorter, int filterType, int verbosity) throws DAOException 
    {
        return findTasksByBPDInstanceID(bpdInstanceID, taskSorter);
    }

    /**
     * Unsorted variant: it runs the plain configured query and returns the mapper's list as a raw
     * Collection.
     */
    public Collection findTasksByBPDInstanceID(long bpdInstanceID) throws DAOException 
    {
     
        try {
            java.util.Collection<Task> results = jdbc.query(findTasksByBPDInstanceIDQuery, new TaskRowMapper(), new Object[] {new BigDecimal(bpdInstanceID)});   
            return results;
          
        } catch (final DataAccessException e) {
            log.error(e);
            throw new DAOException(e);
        } 
    }

    public Collection<Task> findTasksByBPDInstanceIDFlowObjId(long bpdInstanceID, String flowObjId) throws DAOException 
    {
        
        try {
            // Appends a flow-object condition to the plain instance query, so the configured query
            // must end where an added "and" clause is valid. The bound values are the instance ID
            // and then the flow-object ID, in that order.
            return jdbc.query(findTasksByBPDInstanceIDQuery + " and CREATED_BY_BPD_FLOW_OBJECT_ID = ? ", new TaskRowMapper(), new Object[] {new BigDecimal(bpdInstanceID), flowObjId});
          
        } catch (final DataAccessException e) {
            log.error(e);
            throw new DAOException(e);
        } 
    }
    
    /* (non-Javadoc)
     * @see com.alvilin.server.psapi.dao.TaskDAO#findSpecialTasks(long, com.alvilin.psapi.data.ColumnSorter)
     */
    public Collection<Task> findSpecialTasks (long bpdInstanceID, ColumnSorter commentSorter) 
    	throws DAOException 
    {
        // Unlike findTasksByBPDInstanceID, this method uses the sorter as given, with no null
        // check. Its defaults are participant and then received date, and they are written back
        // into the sorter.
        SortColumn firstCol = commentSorter.getFirstColumn();
        SortColumn secondCol = commentSorter.getSecondColumn();
        
        if (firstCol == null) {
            // 1st sort by participant
            
            commentSorter.setFirstColumn("Participant");
            
            // 2nd sort by received date
            commentSorter.setSecondColumn("Task Received Date");
            
            firstCol = commentSorter.getFirstColumn();
            secondCol = commentSorter.getSecondColumn();
        }
        
        String firstSortColumn = firstCol.getColumnName() + " " + firstCol.getOrder(); 
        String secondSortColumn = secondCol.getColumnName() + " " + secondCol.getOrder();
        
        
        Object[] args = { firstSortColumn, secondSortColumn };
        
        String query = findSpecialTasksQueryFormat.format(args);
        
        if (log.isDebugEnabled()) {
            log.debug("findSpecialTasks: query is\n" + query);
            log.debug("findSpecialTasks: parameters are " + bpdInstanceID);
        }
           
        try {
          return jdbc.query(query, new TaskRowMapper(), new Object[] {new BigDecimal(bpdInstanceID)});
        } catch (final DataAccessException e) {
            log.error(e);
            throw new DAOException(e);
        }
    }

   


}
