/*
 * Persists invoke-UCA components in LSW_INVOKE_UCA through the versioned base DAO and delegates
 * their parameter mappings to a ParameterMappingDAO. Rows are mapped into components by readRow,
 * then postLoad attaches child mappings in batches of 100 parents. Deletes remove child mappings
 * before the parent rows. Saves write the parents first, then their changed or removed mappings,
 * and merge each child's save result into its parent's result map. UCA references are resolved
 * through the calling thread's snapshot context, so one must be active for reads and writes.
 */
package com.alvilin.component.invokeuca.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.invokeuca.persistence.InvokeUcaComponent;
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

public abstract class InvokeUcaComponentDAOAutoGen extends VersionedPODAO<POType.Component.InvokeUCA, InvokeUcaComponent>
{

	/**
	 * addColumnNames lists five of these; INVOKE_UCA_ID and VERSION_ID appear only in the typing
	 * methods below.
	 */
	public static final String COLUMN_INVOKE_UCA_ID = "INVOKE_UCA_ID";
	public static final String COLUMN_IS_UCA_ACTIVE = "IS_UCA_ACTIVE";
	public static final String COLUMN_UCA_REF = "UCA_REF";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
	/**
	 * Loads, saves and removes the child parameter mappings, always filtered by PARENT_TYPE=5.
	 */
	private final ParameterMappingDAO parameterMappingDAO;

	public InvokeUcaComponentDAOAutoGen()
	{
		// Both dependencies come from the Registry singleton, so they must be registered before
		// this constructor runs.
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE), Registry.getInstance()
			.getObject(PsRegistryConstants.DAO_PARAMETER_MAPPING));
	}

	public InvokeUcaComponentDAOAutoGen(SimpleJdbcTemplate jdbcTemplate, ParameterMappingDAO parameterMappingDAO)
	{
		super(jdbcTemplate);
		this.parameterMappingDAO = parameterMappingDAO;
	}

	@Override
	public POType.Component.InvokeUCA getPOType()
	{
		return POType.Component.InvokeUCA;
	}

	@Override
	protected String getTableName()
	{
		// The same table name is also used by getVersionNumber's own query.
		return "LSW_INVOKE_UCA";
	}

	@Override
	protected String getIdColumnName()
	{
		return "INVOKE_UCA_ID";
	}

	@Override
	protected InvokeUcaComponent createNewPOInstance()
	{
		return new InvokeUcaComponent();
	}

	@Override
	protected void readRow(InvokeUcaComponent po, ResultSet rs) throws SQLException, AlraNoException
	{
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));
		// The id is read as a string but the user id as a BigDecimal, so each uses the matching
		// ResultSet getter.
		po.setInvokeUcaId(ID.get(POType.Component.InvokeUCA, rs.getString("INVOKE_UCA_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
		// UCA_REF holds a UUID string that is turned into a reference through the thread's
		// read-only snapshot context.
		po.setUcaRef(VersionedAccess.get().getThreadSnapshotContext()
			.getReference(POType.UCA, TWUUID.fromString(rs.getString("UCA_REF"))));
		po.setIsUcaActive(DAOHelper.charToBoolean(rs.getString("IS_UCA_ACTIVE")));
	}

	@Override
	protected void setStatementValue(PreparedStatement ps, Object val, String col, int index) throws SQLException
	{
		// The tests are separate ifs, but column names are distinct, so at most one branch binds;
		// an unknown column binds nothing.
		if (COLUMN_INVOKE_UCA_ID.equals(col))
			ps.setString(index, (String)val);
		if (COLUMN_IS_UCA_ACTIVE.equals(col))
			ps.setString(index, (String)val);
		if (COLUMN_UCA_REF.equals(col))
			ps.setString(index, (String)val);
		if (COLUMN_GUID.equals(col))
			ps.setString(index, (String)val);
		if (COLUMN_VERSION_ID.equals(col))
			ps.setString(index, (String)val);
		if (COLUMN_LAST_MODIFIED.equals(col))
			ps.setTimestamp(index, (Timestamp)val);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(col))
			ps.setString(index, (String)val);
	}

	@Override
	protected int getColumnType(String col)
	{
		if (COLUMN_INVOKE_UCA_ID.equals(col))
			return Types.CHAR;
		if (COLUMN_IS_UCA_ACTIVE.equals(col))
			return Types.CHAR;
		if (COLUMN_UCA_REF.equals(col))
			return Types.CHAR;
		if (COLUMN_GUID.equals(col))
			return Types.VARCHAR;
		if (COLUMN_VERSION_ID.equals(col))
			return Types.VARCHAR;
		if (COLUMN_LAST_MODIFIED.equals(col))
			return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(col))
			return Types.CHAR;
		// -1 is returned for any column not named above.
		return -1;
	}

	@Override
	protected void addColumnNames(List<String> colList)
	{
		// Keep this order identical to addColumnValues, whose values line up with these names by
		// position.
		colList.add(COLUMN_GUID);
		colList.add(COLUMN_LAST_MODIFIED);
		colList.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		colList.add(COLUMN_UCA_REF);
		colList.add(COLUMN_IS_UCA_ACTIVE);
	}

	@Override
	protected void addColumnValues(InvokeUcaComponent po, List<Object> valList) throws AlraNoException
	{
		valList.add(po.getGuid());
		valList.add(po.getLastModified());
		valList.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// Writing goes through the mutable snapshot context, while readRow uses the read-only one.
		valList.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getUcaRef()));
		// This is the inverse of readRow's charToBoolean conversion.
		valList.add(DAOHelper.booleanToChar(po.getIsUcaActive()));
	}

	@Override
	public void postLoad(List<InvokeUcaComponent> pos) throws AlraNoException
	{
		// Keyed by id so each loaded mapping can find its parent; for 250 components the key
		// iterator yields chunks of 100, 100 and 50, giving three find queries.
		Map<ID<POType.Component.InvokeUCA>, InvokeUcaComponent> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());

		Iterator<List<ID<POType.Component.InvokeUCA>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
		while (chunks.hasNext())
		{
			final List<ID<POType.Component.InvokeUCA>> poIdChunk = chunks.next();
			List<ParameterMapping> children = parameterMappingDAO.find(Collections.singletonMap("PARENT_ID", poIdChunk),
				"PARENT_TYPE=5");
			for (final ParameterMapping child : children)
			{
				final ID<POType.ParameterMappingParent> parameterMappingParentId = child.getParentId();
				// The child's parent id is typed as a mapping parent, so it is rebuilt as an
				// invoke-UCA id with the same UUID to match the map keys.
				final ID<POType.Component.InvokeUCA> parentId = ID.get(POType.Component.InvokeUCA,
					ID.getUUID(parameterMappingParentId));
				// The lookup finds a component because the query only returned mappings whose
				// PARENT_ID is in the current chunk.
				InvokeUcaComponent po = posById.get(parentId);
				po.addParameterMapping(child);
			}
		}
	}

	@Override
	public void removePOs(List<ID<POType.Component.InvokeUCA>> ids) throws AlraNoException
	{
		// Child mappings are removed in chunks of 100 ids before super removes the parent rows.
		Iterator<List<ID<POType.Component.InvokeUCA>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
		while (chunks.hasNext())
		{
			final List<ID<POType.Component.InvokeUCA>> chunk = chunks.next();
			parameterMappingDAO.removeByQuery(Collections.singletonMap("PARENT_ID", chunk),
				"PARENT_TYPE=5");
		}
		super.removePOs(ids);
	}

	@Override
	public void removeByQuery(Map<String, ?> whereMap, String... queries) throws AlraNoException
	{
		// find the ids first so that the child parameter mappings are removed as well
		removePOs(findIds(whereMap, queries));
	}

	@Override
	protected void preSave(ID<POType.User> lsw_user_id, Collection<InvokeUcaComponent> pos, List<Map> result_maps)
		throws AlraNoException
	{
		// Adds nothing; the base class's pre-save step runs unchanged.
		super.preSave(lsw_user_id, pos, result_maps);
	}

	// Copy results into child list
	@Override
	protected void saveInternal(ID<POType.User> lsw_user_id, Timestamp nowStamp, Collection<InvokeUcaComponent> pos,
		List<Map> result_maps, Map<AbstractPO, ID> rootPoMap) throws AlraNoException
	{
		// Parents are saved by the base class before their children are collected and saved.
		super.saveInternal(lsw_user_id, nowStamp, pos, result_maps, rootPoMap);

		// Insertion order is kept so that values() lines up by position with
		// parameterMappingResults when results are paired below.
		Map<ID, ParameterMapping> parameterMappings = new LinkedHashMap<ID, ParameterMapping>();
		Map<AbstractPO, ID> parameterMappingRootIds = CollectionsFactory.newHashMap();
		List<Map> parameterMappingResults = CollectionsFactory.newArrayList();
		// Components and result maps are paired by position, so result_maps must be in the same
		// order as pos.
		for (Pair<InvokeUcaComponent, Map> tuple : Combine
			.<InvokeUcaComponent, Map> combineIterables(pos, result_maps))
		{
			InvokeUcaComponent po = tuple.getFirst();
			Map result = tuple.getSecond();

			// record parent child references
			List<ParameterMapping> mappings = po.getParameterMappings();
			if (null != mappings)
			{
				for (ParameterMapping child : mappings)
				{
					// Only locally modified mappings are saved, each recorded with its parent's
					// root id from rootPoMap.
					if (child.isLocallyModified())
					{
						parameterMappingRootIds.put(child, rootPoMap.get(po));
						parameterMappings.put(child.getId(), child);
						// The parent's result map is added once per queued child; a parent with
						// two changed mappings contributes its map twice, and each child's result
						// is merged into it.
						parameterMappingResults.add(result);
					}
				}
			}

			mappings = po.getRemovedParameterMappings();
			if (null != mappings)
			{
				for (ParameterMapping child : mappings)
				{
					// A removed mapping whose id is already queued as modified is skipped, so each
					// id is saved at most once.
					if (!parameterMappings.containsKey(child.getId()))
					{
						child.setRecordStateRecursively(2);
						parameterMappings.put(child.getId(), child);
						parameterMappingResults.add(result);
					}
				}
			}
		}

		// The child DAO is called only when something was queued.
		if (!parameterMappings.isEmpty())
		{
			List<Map> subresult = parameterMappingDAO.save(lsw_user_id, nowStamp, CollectionsFactory
				.<ParameterMapping> newArrayList(parameterMappings.values()), parameterMappingRootIds);

			// Each queued child's save result is paired with its parent's result map by position;
			// putAll copies the child's entries in, replacing keys the parent map already had.
			for (Pair<Map, Map> tuple : Combine.combineIterables(parameterMappingResults, subresult))
			{
				Map parent = tuple.getFirst();
				Map child = tuple.getSecond();
				parent.putAll(child);
			}
		}
	}

	@Override
	public String getPOName()
	{
		// The display name comes from the message cache under a fixed key.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.InvokeUcaComponentDAO.po_name");
	}

	// version number of the row belonging to the id's version in the thread's snapshot
	public BigDecimal getVersionNumber(ID<POType.Component.InvokeUCA> po_id) throws AlraNoException
	{
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		// Without a version summary for this id in the thread's snapshot, the method returns null
		// and runs no query.
		POVersionSummary snapshot = sc.getPOVersionSummary(po_id);
		if (snapshot == null)
			return null;

		String versionId = snapshot.getVersionId().toString();

		// The version id is bound as a parameter rather than joined into the SQL text.
		String sql = "select version from " + getTableName() + " where version_id = ?";
		return jdbc.queryForObject(sql, RowMappers.bigDecimalExtractor(1), new Object[] {versionId});
	}

	@Override
	public ID<POType.Component.InvokeUCA> getIdByName(String name) throws AlraNoException
	{
		return null;
	}

	@Override
	public String getName(InvokeUcaComponent po) throws AlraNoException
	{
		return null;
	}
}
