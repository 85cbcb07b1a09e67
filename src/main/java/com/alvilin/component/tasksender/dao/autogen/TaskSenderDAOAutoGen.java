/*
 * Maps task sender objects to LSW_TASK_SENDER rows and keeps four child collections in step with
 * each parent: excluded variables, addresses, files and parameter mappings. The versioned base DAO
 * calls back here for the table, the id column, the column list, row reading and typed parameter
 * binding. After parent rows load, postLoad fetches the children in batches and attaches them.
 * removePOs deletes children before parents. saveInternal saves parents through the base class,
 * then saves each child kind through its own DAO and merges the child outcomes into the parent
 * result maps.
 */
package com.alvilin.component.tasksender.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.tasksender.dao.TaskSenderAddrDAO;
import com.alvilin.component.tasksender.dao.TaskSenderExcludedVarDAO;
import com.alvilin.component.tasksender.dao.TaskSenderFileDAO;
import com.alvilin.component.tasksender.persistence.TaskSender;
import com.alvilin.component.tasksender.persistence.TaskSenderAddr;
import com.alvilin.component.tasksender.persistence.TaskSenderExcludedVar;
import com.alvilin.component.tasksender.persistence.TaskSenderFile;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ParameterMappingDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Versioned data access object for {@link TaskSender} rows in LSW_TASK_SENDER, together with their excluded
 * variables, addresses, files and parameter mappings.
 */
@SuppressWarnings("unchecked")
public abstract class TaskSenderDAOAutoGen
		extends VersionedPODAO<POType.Component.TaskSender, TaskSender>
{
	/**
	 * Public column names shared by the binding, typing and column-list methods.
	 * COLUMN_PRIORITY_ID holds "PRIORITY", so the constant name does not match its column.
	 */
	public static final String COLUMN_TASK_SENDER_ID = "TASK_SENDER_ID";
	public static final String COLUMN_ACTION = "ACTION";
	public static final String COLUMN_SUBJECT = "SUBJECT";
	public static final String COLUMN_PRIORITY_ID = "PRIORITY";
	public static final String COLUMN_IS_ORIGINAL_DATE_KEPT = "IS_ORIGINAL_DATE_KEPT";
	public static final String COLUMN_DUE_IN_OPTION = "DUE_IN_OPTION";
	public static final String COLUMN_DUE_DATE_INCR_TYPE = "DUE_DATE_INCR_TYPE";
	public static final String COLUMN_DUE_DATE_INCR_DATA = "DUE_DATE_INCR_DATA";
	public static final String COLUMN_DUE_DATE_FIXED_DATA = "DUE_DATE_FIXED_DATA";
	public static final String COLUMN_DUE_DATE_SPECIFIC_DATE = "DUE_DATE_SPECIFIC_DATE";
	public static final String COLUMN_ATTACHED_PROCESS_REF = "ATTACHED_PROCESS_REF";
	public static final String COLUMN_IS_SEND_OTHER_TASK = "IS_SEND_OTHER_TASK";
	public static final String COLUMN_OTHER_TASK_ID = "OTHER_TASK_ID";
	public static final String COLUMN_MESSAGE = "MESSAGE";
	public static final String COLUMN_IS_IGNORE_EXCEPTION = "IS_IGNORE_EXCEPTION";
	public        static final String COLUMN_IS_REPARENT_TASK = "IS_REPARENT_TASK";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Child DAOs used by postLoad, removePOs and saveInternal. The first three children are keyed
	 * by TASK_SENDER_ID. Parameter mappings are keyed by PARENT_ID and narrowed with
	 * PARENT_TYPE=2, which selects mappings whose parent is a task sender.
	 */
	private final TaskSenderExcludedVarDAO taskSenderExcludedVarDAO;
	private final TaskSenderAddrDAO taskSenderAddrDAO;
	private final TaskSenderFileDAO taskSenderFileDAO;
	private final ParameterMappingDAO parameterMappingDAO;

	public TaskSenderDAOAutoGen()
	{
		// Looks up the JDBC template and the four child DAOs in the global Registry and passes
		// them, in constructor order, to the explicit constructor, so the Registry must be
		// populated before this is built.
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE), Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_SENDER_EXCLUDED_VAR), Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_SENDER_ADDR), Registry.getInstance().getObject(PsRegistryConstants.DAO_TASK_SENDER_FILE), Registry.getInstance().getObject(PsRegistryConstants.DAO_PARAMETER_MAPPING));
	}

	/**
	 * Explicit wiring for callers that supply their own collaborators. Nothing is checked here, so
	 * a null child DAO only surfaces when a load, remove or save reaches it.
	 */
	public TaskSenderDAOAutoGen(SimpleJdbcTemplate jdbc, TaskSenderExcludedVarDAO taskSenderExcludedVarDAO, TaskSenderAddrDAO taskSenderAddrDAO, TaskSenderFileDAO taskSenderFileDAO, ParameterMappingDAO parameterMappingDAO)
	{
		super(jdbc);
		this.taskSenderExcludedVarDAO = taskSenderExcludedVarDAO;
		this.taskSenderAddrDAO = taskSenderAddrDAO;
		this.taskSenderFileDAO = taskSenderFileDAO;
		this.parameterMappingDAO = parameterMappingDAO;
	}

	@Override
	public POType.Component.TaskSender getPOType()
	{
		return POType.Component.TaskSender;
	}

	@Override
	protected String getTableName()
	{
		return "LSW_TASK_SENDER";
	}

	@Override
	protected String getIdColumnName()
	{
		return COLUMN_TASK_SENDER_ID;
	}

	@Override
	protected TaskSender createNewPOInstance()
	{
		return new TaskSender();
	}

	/**
	 * Fills a new object from one result row. Ids come back typed: TASK_SENDER_ID is read as a
	 * string, priority and last-modified user as decimals. The message is stored as bytes and
	 * converted to a string, and the four flags are single-character strings turned into booleans.
	 * VERSION_ID is not read into the object.
	 */
	@Override
	protected void readRow(TaskSender po, ResultSet rs) throws SQLException, AlraNoException
	{
		po.setAction(rs.getBigDecimal(COLUMN_ACTION));
		po.setSubject(rs.getString(COLUMN_SUBJECT));
		po.setDueInOption(rs.getBigDecimal(COLUMN_DUE_IN_OPTION));
		po.setDueDateIncrType(rs.getBigDecimal(COLUMN_DUE_DATE_INCR_TYPE));
		po.setDueDateIncrData(rs.getString(COLUMN_DUE_DATE_INCR_DATA));
		po.setDueDateFixedData(rs.getString(COLUMN_DUE_DATE_FIXED_DATA));
		po.setDueDateSpecificDate(rs.getString(COLUMN_DUE_DATE_SPECIFIC_DATE));
		po.setOtherTaskId(rs.getString(COLUMN_OTHER_TASK_ID));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		po.setTaskSenderId(ID.get(POType.Component.TaskSender, rs.getString(COLUMN_TASK_SENDER_ID)));
		po.setPriority(ID.get(POType.Priority, rs.getBigDecimal(COLUMN_PRIORITY_ID)));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		// Resolves the stored process UUID through the thread's snapshot context, so rows can only
		// be read while a snapshot context is set on the current thread.
		po.setAttachedProcessRef(VersionedAccess.get().getThreadSnapshotContext().<POType.TWProcess>getReference(POType.TWProcess, TWUUID.fromString(rs.getString(COLUMN_ATTACHED_PROCESS_REF))));
		po.setMessage(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_MESSAGE)));
		po.setIsOriginalDateKept(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_ORIGINAL_DATE_KEPT)));
		po.setIsSendOtherTask(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_SEND_OTHER_TASK)));
		po.setIsIgnoreException(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_IGNORE_EXCEPTION)));
		po.setIsReparentTask(DAOHelper.charToBoolean(rs.getString(COLUMN_IS_REPARENT_TASK)));
	}

	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
	{
		// Independent ifs rather than else-ifs; because every column name is distinct, at most one
		// branch binds. An unknown name binds nothing and leaves that parameter unset. The casts
		// expect the database forms built in addColumnValues: ids and flags as strings, the
		// message as bytes. Any other value type throws ClassCastException.
		if (COLUMN_TASK_SENDER_ID.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_ACTION.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
		if (COLUMN_SUBJECT.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_PRIORITY_ID.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_IS_ORIGINAL_DATE_KEPT.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_DUE_IN_OPTION.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
		if (COLUMN_DUE_DATE_INCR_TYPE.equals(colName)) ps.setObject(index, value, Types.DECIMAL);
		if (COLUMN_DUE_DATE_INCR_DATA.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_DUE_DATE_FIXED_DATA.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_DUE_DATE_SPECIFIC_DATE.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_ATTACHED_PROCESS_REF.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_IS_SEND_OTHER_TASK.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_OTHER_TASK_ID.equals(colName)) ps.setString(index, (String)value);
		// The message goes through QueryUtil.setBytes, not setString, so that it matches the BLOB
		// type reported by getColumnType.
		if (COLUMN_MESSAGE.equals(colName)) QueryUtil.setBytes(index, ps, (byte[])value);
		if (COLUMN_IS_IGNORE_EXCEPTION.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_IS_REPARENT_TASK.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_GUID.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String)value);
		if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp)value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String)value);
	}

	@Override
	protected int getColumnType(String colName)
	{
		// Returns the JDBC type for each column, kept consistent with the binding in
		// setStatementValue. Any name not listed yields -1.
		if (COLUMN_TASK_SENDER_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_ACTION.equals(colName)) return Types.DECIMAL;
		if (COLUMN_SUBJECT.equals(colName)) return Types.VARCHAR;
		if (COLUMN_PRIORITY_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_IS_ORIGINAL_DATE_KEPT.equals(colName)) return Types.CHAR;
		if (COLUMN_DUE_IN_OPTION.equals(colName)) return Types.DECIMAL;
		if (COLUMN_DUE_DATE_INCR_TYPE.equals(colName)) return Types.DECIMAL;
		if (COLUMN_DUE_DATE_INCR_DATA.equals(colName)) return Types.VARCHAR;
		if (COLUMN_DUE_DATE_FIXED_DATA.equals(colName)) return Types.VARCHAR;
		if (COLUMN_DUE_DATE_SPECIFIC_DATE.equals(colName)) return Types.VARCHAR;
		if (COLUMN_ATTACHED_PROCESS_REF.equals(colName)) return Types.CHAR;
		if (COLUMN_IS_SEND_OTHER_TASK.equals(colName)) return Types.CHAR;
		if (COLUMN_OTHER_TASK_ID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_MESSAGE.equals(colName)) return Types.BLOB;
		if (COLUMN_IS_IGNORE_EXCEPTION.equals(colName)) return Types.CHAR;
		if (COLUMN_IS_REPARENT_TASK.equals(colName)) return Types.CHAR;
		if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
		return -1;
	}

	@Override
	protected void addColumnNames(List<String> columnNames)
	{
		// Lists the data columns in the same order that addColumnValues appends values, paired
		// position by position. For example, index 10 is PRIORITY and pairs with
		// ID.getDBValue(po.getPriority()), and index 13 is MESSAGE and pairs with the byte array.
		// TASK_SENDER_ID and VERSION_ID are absent, so adding a column means adding it to both
		// methods at the same index.
		columnNames.add(COLUMN_ACTION);
		columnNames.add(COLUMN_SUBJECT);
		columnNames.add(COLUMN_DUE_IN_OPTION);
		columnNames.add(COLUMN_DUE_DATE_INCR_TYPE);
		columnNames.add(COLUMN_DUE_DATE_INCR_DATA);
		columnNames.add(COLUMN_DUE_DATE_FIXED_DATA);
		columnNames.add(COLUMN_DUE_DATE_SPECIFIC_DATE);
		columnNames.add(COLUMN_OTHER_TASK_ID);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_PRIORITY_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_ATTACHED_PROCESS_REF);
		columnNames.add(COLUMN_MESSAGE);
		columnNames.add(COLUMN_IS_ORIGINAL_DATE_KEPT);
		columnNames.add(COLUMN_IS_SEND_OTHER_TASK);
		columnNames.add(COLUMN_IS_IGNORE_EXCEPTION);
		columnNames.add(COLUMN_IS_REPARENT_TASK);
	}

	@Override
	protected void addColumnValues(TaskSender po, List<Object> values) throws AlraNoException
	{
		// Builds values in database form, matching the order of addColumnNames: typed ids become
		// their stored value, the message becomes bytes and booleans become single characters.
		values.add(po.getAction());
		values.add(po.getSubject());
		values.add(po.getDueInOption());
		values.add(po.getDueDateIncrType());
		values.add(po.getDueDateIncrData());
		values.add(po.getDueDateFixedData());
		values.add(po.getDueDateSpecificDate());
		values.add(po.getOtherTaskId());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getPriority()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// Saving uses the thread's mutable snapshot context, whereas readRow uses the read-only
		// one, so a save must run where a mutable context is set.
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getAttachedProcessRef()));
		byte[] message = DAOHelper.stringToByteArray(po.getMessage());
		values.add(message);
		values.add(DAOHelper.booleanToChar(po.getIsOriginalDateKept()));
		values.add(DAOHelper.booleanToChar(po.getIsSendOtherTask()));
		values.add(DAOHelper.booleanToChar(po.getIsIgnoreException()));
		values.add(DAOHelper.booleanToChar(po.getIsReparentTask()));
	}

	@Override
	public void postLoad(List<TaskSender> pos) throws AlraNoException
	{
		// Indexes the loaded objects by id, so that each child fetched in a batch can be attached
		// to its parent without another query.
		Map<ID<POType.Component.TaskSender>, TaskSender> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());

		// Chunks of 100 ids keep each child query's id list bounded. For example, 250 task senders
		// give chunks of 100, 100 and 50; each chunk issues four child queries, so the load makes
		// twelve queries in total.
		final int batchSize = 100;
		Iterator<List<ID<POType.Component.TaskSender>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), batchSize);
		while (chunks.hasNext())
		{
			List<ID<POType.Component.TaskSender>> poIdChunk = chunks.next();

			// Excluded variables are fetched without ordering, so they attach in whatever order
			// the query returns them.
			List<TaskSenderExcludedVar> excludedVars = taskSenderExcludedVarDAO.find(Collections.singletonMap("TASK_SENDER_ID", (Object) poIdChunk));
			for (TaskSenderExcludedVar child : excludedVars)
			{
				TaskSender po = posById.get(child.getParentId());
				po.addTaskSenderExcludedVar(child);
			}

			// Addresses, and files below, are ordered by SEQ, so each parent receives them in
			// sequence order through repeated add calls.
			List<TaskSenderAddr> addrs = taskSenderAddrDAO.findOrdered(Collections.singletonMap("TASK_SENDER_ID", (Object) poIdChunk), Collections.singletonList("SEQ"));
			for (TaskSenderAddr child : addrs)
			{
				TaskSender po = posById.get(child.getParentId());
				po.addTaskSenderAddr(child);
			}

			List<TaskSenderFile> files = taskSenderFileDAO.findOrdered(Collections.singletonMap("TASK_SENDER_ID", (Object) poIdChunk), Collections.singletonList("SEQ"));
			for (TaskSenderFile child : files)
			{
				TaskSender po = posById.get(child.getParentId());
				po.addTaskSenderFile(child);
			}

			// PARENT_TYPE=2 restricts the shared parameter-mapping table to rows whose parent is a
			// task sender.
			List<ParameterMapping> mappings = parameterMappingDAO.find(Collections.singletonMap("PARENT_ID", (Object) poIdChunk), "PARENT_TYPE=2");
			for (ParameterMapping child : mappings)
			{
				ID<POType.ParameterMappingParent> parameterMappingParentId = child.getParentId();
				// The mapping's parent id is typed for the generic mapping parent. It is rebuilt
				// as a task sender id from the same UUID so that it equals the keys in posById.
				ID<POType.Component.TaskSender> parentId = ID.get(POType.Component.TaskSender, ID.getUUID(parameterMappingParentId));
				TaskSender po = posById.get(parentId);
				po.addParameterMapping(child);
			}
		}
	}

	@Override
	public void removePOs(List<ID<POType.Component.TaskSender>> ids) throws AlraNoException
	{
		// Deletes each chunk's children of all four kinds first, using the same 100-id batching as
		// postLoad. Only after every chunk is done does the base class delete the parent rows.
		final int batchSize = 100;
		Iterator<List<ID<POType.Component.TaskSender>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), batchSize);
		while (chunks.hasNext())
		{
			List<ID<POType.Component.TaskSender>> chunk = chunks.next();

			taskSenderExcludedVarDAO.removeByQuery(Collections.singletonMap("TASK_SENDER_ID", (Object) chunk));
			taskSenderAddrDAO.removeByQuery(Collections.singletonMap("TASK_SENDER_ID", (Object) chunk));
			taskSenderFileDAO.removeByQuery(Collections.singletonMap("TASK_SENDER_ID", (Object) chunk));
			parameterMappingDAO.removeByQuery(Collections.singletonMap("PARENT_ID", (Object) chunk), "PARENT_TYPE=2");
		}
		super.removePOs(ids);
	}

	@Override
	public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
	{
		// Resolves the matching ids first and goes through removePOs, so a query-based delete also
		// cascades to the children instead of removing only parent rows.
		removePOs(findIds(whereMap, extraConstraints));
	}

	@Override
	protected void preSave(ID<POType.User> userId, Collection<TaskSender> pos, List<Map> results) throws AlraNoException
	{
		// Adds nothing beyond the base pre-save step.
		super.preSave(userId, pos, results);
	}

	@Override
	protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TaskSender> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
	{
		// The parents are saved first. The rest of the method then gathers changed and removed
		// children and saves them by kind, in this order: excluded variables, addresses, files,
		// parameter mappings.
		super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

		// For each child kind there are three collections. A LinkedHashMap keyed by child id keeps
		// the collection order and holds one entry per id. A root-id map gives each modified child
		// its parent's root id. A results list holds the parent result map, appended once for each
		// child collected.
		Map<ID<POType.Component.TaskSenderExcludedVar>, TaskSenderExcludedVar> taskSenderExcludedVars = new LinkedHashMap<ID<POType.Component.TaskSenderExcludedVar>, TaskSenderExcludedVar>();
		Map<AbstractPO, ID> taskSenderExcludedVarRootIds = CollectionsFactory.newHashMap();
		List<Map> taskSenderExcludedVarResults = CollectionsFactory.newArrayList();

		Map<ID<POType.Component.TaskSenderAddr>, TaskSenderAddr> taskSenderAddrs = new LinkedHashMap<ID<POType.Component.TaskSenderAddr>, TaskSenderAddr>();
		Map<AbstractPO, ID> taskSenderAddrRootIds = CollectionsFactory.newHashMap();
		List<Map> taskSenderAddrResults = CollectionsFactory.newArrayList();

		Map<ID<POType.Component.TaskSenderFile>, TaskSenderFile> taskSenderFiles = new LinkedHashMap<ID<POType.Component.TaskSenderFile>, TaskSenderFile>();
		Map<AbstractPO, ID> taskSenderFileRootIds = CollectionsFactory.newHashMap();
		List<Map> taskSenderFileResults = CollectionsFactory.newArrayList();

		Map<ID<POType.ParameterMapping>, ParameterMapping> parameterMappings = new LinkedHashMap<ID<POType.ParameterMapping>, ParameterMapping>();
		Map<AbstractPO, ID> parameterMappingRootIds = CollectionsFactory.newHashMap();
		List<Map> parameterMappingResults = CollectionsFactory.newArrayList();

		// Removed children not already collected are saved with record state 2
		for (Pair<TaskSender, Map> pair : Combine.combineIterables(pos, results))
		{
			// Parents and result maps are paired by position, so results must line up with pos one
			// for one.
			TaskSender po = pair.getFirst();
			Map result = pair.getSecond();

			List<TaskSenderExcludedVar> excludedVars = po.getTaskSenderExcludedVars();
			if (excludedVars != null)
				for (TaskSenderExcludedVar child : excludedVars)
				{
					// Only locally modified children are collected; unchanged children are not
					// re-saved. Each one is tagged with the parent's root id from rootIds.
					if (child.isLocallyModified())
					{
						taskSenderExcludedVarRootIds.put(child, rootIds.get(po));
						taskSenderExcludedVars.put(child.getId(), child);
						taskSenderExcludedVarResults.add(result);
					}
				}

			excludedVars = po.getRemovedTaskSenderExcludedVars();
			if (excludedVars != null)
				for (TaskSenderExcludedVar child : excludedVars)
				{
					// A removed child whose id was already collected as a live modified child is
					// skipped, so the same id is not both saved and removed. Unlike modified
					// children, removed ones get no root-id entry.
					if (!taskSenderExcludedVars.containsKey(child.getId()))
					{
						child.setRecordStateRecursively(2);
						taskSenderExcludedVars.put(child.getId(), child);
						taskSenderExcludedVarResults.add(result);
					}
				}

			List<TaskSenderAddr> addrs = po.getTaskSenderAddrs();
			if (addrs != null)
				for (TaskSenderAddr child : addrs)
				{
					// Same rule as for excluded variables: only locally modified addresses are
					// collected, with the parent's root id.
					if (child.isLocallyModified())
					{
						taskSenderAddrRootIds.put(child, rootIds.get(po));
						taskSenderAddrs.put(child.getId(), child);
						taskSenderAddrResults.add(result);
					}
				}

			addrs = po.getRemovedTaskSenderAddrs();
			if (addrs != null)
				for (TaskSenderAddr child : addrs)
				{
					// A removed address that is already collected under the same id is skipped.
					if (!taskSenderAddrs.containsKey(child.getId()))
					{
						child.setRecordStateRecursively(2);
						taskSenderAddrs.put(child.getId(), child);
						taskSenderAddrResults.add(result);
					}
				}

			List<TaskSenderFile> files = po.getTaskSenderFiles();
			if (files != null)
				for (TaskSenderFile child : files)
				{
					// Only locally modified files are collected, with the parent's root id.
					if (child.isLocallyModified())
					{
						taskSenderFileRootIds.put(child, rootIds.get(po));
						taskSenderFiles.put(child.getId(), child);
						taskSenderFileResults.add(result);
					}
				}

			files = po.getRemovedTaskSenderFiles();
			if (files != null)
				for (TaskSenderFile child : files)
				{
					// A removed file that is already collected under the same id is skipped.
					if (!taskSenderFiles.containsKey(child.getId()))
					{
						child.setRecordStateRecursively(2);
						taskSenderFiles.put(child.getId(), child);
						taskSenderFileResults.add(result);
					}
				}

			List<ParameterMapping> mappings = po.getParameterMappings();
			if (mappings != null)
				for (ParameterMapping child : mappings)
				{
					// Only locally modified parameter mappings are collected, with the parent's
					// root id.
					if (child.isLocallyModified())
					{
						parameterMappingRootIds.put(child, rootIds.get(po));
						parameterMappings.put(child.getId(), child);
						parameterMappingResults.add(result);
					}
				}

			mappings = po.getRemovedParameterMappings();
			if (mappings != null)
				for (ParameterMapping child : mappings)
				{
					// A removed mapping that is already collected under the same id is skipped.
					if (!parameterMappings.containsKey(child.getId()))
					{
						child.setRecordStateRecursively(2);
						parameterMappings.put(child.getId(), child);
						parameterMappingResults.add(result);
					}
				}
		}

		if (!taskSenderExcludedVars.isEmpty())
		{
			// Children are passed in the order they were collected. Each child result map is merged
			// into the parent result recorded for that kind, so the caller sees child outcomes in
			// its own result maps.
			List<Map> childResults = taskSenderExcludedVarDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(taskSenderExcludedVars.values()), taskSenderExcludedVarRootIds);
			for (Pair<Map, Map> pair : Combine.combineIterables(taskSenderExcludedVarResults, childResults))
			{
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			}
		}

		// Addresses are saved and merged the same way, only when at least one was collected. An
		// empty kind makes no call to its DAO.
		if (!taskSenderAddrs.isEmpty())
		{
			List<Map> childResults = taskSenderAddrDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(taskSenderAddrs.values()), taskSenderAddrRootIds);
			for (Pair<Map, Map> pair : Combine.combineIterables(taskSenderAddrResults, childResults))
			{
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			}
		}

		// Files follow the same save-and-merge step.
		if (!taskSenderFiles.isEmpty())
		{
			List<Map> childResults = taskSenderFileDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(taskSenderFiles.values()), taskSenderFileRootIds);
			for (Pair<Map, Map> pair : Combine.combineIterables(taskSenderFileResults, childResults))
			{
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			}
		}

		// Parameter mappings are saved last, again merging each child result into the parent
		// result paired with it.
		if (!parameterMappings.isEmpty())
		{
			List<Map> childResults = parameterMappingDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(parameterMappings.values()), parameterMappingRootIds);
			for (Pair<Map, Map> pair : Combine.combineIterables(parameterMappingResults, childResults))
			{
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			}
		}
	}

	/**
	 * Returns the localized display name of this persistent object type.
	 *
	 * @return the name of the persistent object type
	 */
	@Override
	public java.lang.String getPOName()
	{
		// Looks the display name up by message key, so the text depends on the loaded message
		// resources.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TaskSenderDAO.po_name");
	}

	/**
	 * Returns the version number of the given task sender's version in the current thread's snapshot.
	 *
	 * @param id the task sender ID
	 *
	 * @return the version number, or null if the snapshot has no version of the task sender
	 *
	 * @throws AlraNoException if there is an exception while retrieving the version number
	 *
	 * @see POVersionSummary
	 */
	public java.math.BigDecimal getVersionNumber(ID<POType.Component.TaskSender> id) throws AlraNoException
	{
		// Reads the version summary for this id from the thread's snapshot context. A null summary
		// returns null without querying.
		SnapshotContext snapshotContext = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = snapshotContext.getPOVersionSummary(id);
		if (snapshot == null)
			return null;
		String versionId = snapshot.getVersionId().toString();
		// Selects the version column of the row whose version_id matches the snapshot's. Spring's
		// queryForObject throws unless exactly one row matches, so a summary pointing at a missing
		// row fails rather than returning null.
		return jdbc.queryForObject("select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[]{versionId});
	}

	/**
	 * Task senders are not looked up by name.
	 * @param name the name of the server object
	 * @return always null
	 */
	@Override
	public ID<POType.Component.TaskSender> getIdByName(java.lang.String name) throws AlraNoException
	{
		return null;
	}

	/**
	 * Task senders have no name.
	 * @param po the server object
	 * @return always null
	 */
	@Override
	public java.lang.String getName(TaskSender po) throws AlraNoException
	{
		return null;
	}
}
