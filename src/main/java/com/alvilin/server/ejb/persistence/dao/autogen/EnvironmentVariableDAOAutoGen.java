/*
 * Maps environment variable objects to rows of LSW_ENV_VAR, and keeps their default-value children
 * in step through the EnvironmentVariableDefaultDAO given at construction. Reads go through
 * readRow. postLoad then fetches the children in batches of 100 parent ids and attaches each child
 * to its parent. Deletes remove child rows before parent rows, and removeByQuery is routed through
 * removePOs so the same order holds there. Saves first write the parents through the superclass,
 * then gather changed and removed children into one child save, whose per-row results are merged
 * back into the parent result maps.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableDefault;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.EnvironmentVariableDefaultDAO;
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

public abstract class EnvironmentVariableDAOAutoGen extends VersionedPODAO<POType.EnvironmentVariable, EnvironmentVariable>
{
	/**
	 * Column names of LSW_ENV_VAR; setStatementValue and getColumnType compare incoming names
	 * against these with equals, so the match is case-sensitive.
	 */
	public static final String COLUMN_ENV_VAR_ID = "ENV_VAR_ID";
	public static final String COLUMN_ENV_VAR_SET_ID = "ENV_VAR_SET_ID";
	public static final String COLUMN_DEFAULT_VALUE = "DEFAULT_VALUE";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Child DAO used by postLoad, removePOs and saveInternal for the default-value rows.
	 */
	private final EnvironmentVariableDefaultDAO environmentVariableDefaultDAO;

	/**
	 * Takes both the JDBC template and the child DAO from the Registry singleton.
	 */
	public EnvironmentVariableDAOAutoGen()
	{
		this( Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ),
				Registry.getInstance()
						.getObject( PsRegistryConstants.DAO_ENVIRONMENT_VARIABLE_DEFAULT) );
	}

	public EnvironmentVariableDAOAutoGen( SimpleJdbcTemplate jdbc, EnvironmentVariableDefaultDAO environmentVariableDefaultDAO )
	{
		super( jdbc );
		this.environmentVariableDefaultDAO = environmentVariableDefaultDAO;
	}

	public POType.EnvironmentVariable getPOType()
	{
		return POType.EnvironmentVariable;
	}

	protected String getTableName()
	{
		return "LSW_ENV_VAR";
	}

	protected String getIdColumnName()
	{
		return "ENV_VAR_ID";
	}

	protected EnvironmentVariable createNewPOInstance()
	{
		return new EnvironmentVariable();
	}

	/**
	 * Copies one result-set row into po. Each id column is wrapped with ID.get under its matching
	 * POType; the user id is read as a BigDecimal, while the other ids are read as strings.
	 */
	protected void readRow( EnvironmentVariable po, ResultSet rs ) throws SQLException, AlraNoException
	{
		po.setDefaultValue(  rs.getString("DEFAULT_VALUE")  );
		po.setName(  rs.getString("NAME")  );
		po.setDescription(  rs.getString("DESCRIPTION")  );
		po.setGuid(  rs.getString("GUID")  );
		po.setLastModified(  rs.getTimestamp("LAST_MODIFIED")  );
		po.setEnvVarId(  ID.get(POType.EnvironmentVariable, rs.getString("ENV_VAR_ID"))  );
		po.setEnvVarSetId(  ID.get(POType.EnvironmentVariableSet, rs.getString("ENV_VAR_SET_ID"))  );
		po.setLastModifiedByUserId(  ID.get(POType.User, rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID"))  );
	}

	/**
	 * Binds value at index by column name. The checks are independent ifs with no else, so a name
	 * not listed binds nothing. The two CLOB columns go through setObject with Types.CLOB instead
	 * of a typed setter.
	 */
	protected void setStatementValue( PreparedStatement ps, Object value, String colName, int index ) throws SQLException
	{
		if (COLUMN_ENV_VAR_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_ENV_VAR_SET_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_DEFAULT_VALUE.equals(colName)) ps.setObject( index, value, Types.CLOB);
		if (COLUMN_NAME.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_DESCRIPTION.equals(colName)) ps.setObject( index, value, Types.CLOB);
		if (COLUMN_GUID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_VERSION_ID.equals(colName)) ps.setString( index, (String) value);
		if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp( index, (java.sql.Timestamp) value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString( index, (String) value);
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 for a name not listed.
	 */
	protected int getColumnType( String colName )
	{
		if (COLUMN_ENV_VAR_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_ENV_VAR_SET_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_DEFAULT_VALUE.equals(colName)) return Types.CLOB;
		if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
		if (COLUMN_DESCRIPTION.equals(colName)) return Types.CLOB;
		if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_VERSION_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
		return -1;
	}

	/**
	 * Order here must match the value order in addColumnValues, since the two lists are paired by
	 * position, seven entries each; the id and VERSION_ID columns are not added here.
	 */
	protected void addColumnNames( List<String> columnNames )
	{
		columnNames.add( COLUMN_DEFAULT_VALUE );
		columnNames.add( COLUMN_NAME );
		columnNames.add( COLUMN_DESCRIPTION );
		columnNames.add( COLUMN_GUID );
		columnNames.add( COLUMN_LAST_MODIFIED );
		columnNames.add( COLUMN_ENV_VAR_SET_ID );
		columnNames.add( COLUMN_LAST_MODIFIED_BY_USER_ID );
	}

	/**
	 * Foreign ids are reduced to their database form with ID.getDBValue so they can be bound as
	 * plain values.
	 */
	protected void addColumnValues( EnvironmentVariable po, List<Object> values ) throws AlraNoException
	{
		values.add(  po.getDefaultValue() );
		values.add(  po.getName() );
		values.add(  po.getDescription() );
		values.add(  po.getGuid() );
		values.add(  po.getLastModified() );
		values.add(  ID.getDBValue(po.getEnvVarSetId()) );
		values.add(  ID.getDBValue(po.getLastModifiedByUserId()) );
	}

	public void postLoad( List<EnvironmentVariable> pos ) throws AlraNoException
	{
		// Indexes the loaded parents by id so each child can be routed to its parent with one map
		// lookup.
		Map<ID<POType.EnvironmentVariable>, EnvironmentVariable> posById = CollectionsFactory.buildMap(pos, AbstractPO.getPoToIdFunction());
		// Splits the ids into lists of at most 100, with one child query per list; 250 parents
		// give lists of 100, 100 and 50, so three queries.
		Iterator<List<ID<POType.EnvironmentVariable>>> chunks = BatchListIterator.wrapIterator( posById.keySet().iterator(), 100);
		while (chunks.hasNext())
		{
			List<ID<POType.EnvironmentVariable>> poIdChunk = chunks.next();
			// Passing the id list as the value for ENV_VAR_ID asks for all children of the chunk
			// at once, ordered by ENV_TYPE_ID, so each parent receives its defaults in that order.
			List<EnvironmentVariableDefault> children = environmentVariableDefaultDAO.findOrdered( Collections.singletonMap( EnvironmentVariableDefaultDAOAutoGen.COLUMN_ENV_VAR_ID, (Object) poIdChunk), Collections.singletonList(EnvironmentVariableDefaultDAOAutoGen.COLUMN_ENV_TYPE_ID) );
			for( EnvironmentVariableDefault child : children )
			{
				// The query filtered on this chunk's ids, so each child's parent id is a key of
				// posById.
				EnvironmentVariable po = posById.get(child.getParentId());
				po.addDefaultValue( child );
			}
		}
	}

	public void removePOs( List<ID<POType.EnvironmentVariable>> ids ) throws AlraNoException
	{
		// Child rows are deleted first, in the same batches of 100, before super.removePOs deletes
		// the parent rows.
		Iterator<List<ID<POType.EnvironmentVariable>>> chunks = BatchListIterator.wrapIterator( ids.iterator(), 100);
		while (chunks.hasNext())
		{
			List<ID<POType.EnvironmentVariable>> chunk = chunks.next();
			environmentVariableDefaultDAO.removeByQuery(Collections.singletonMap(EnvironmentVariableDefaultDAOAutoGen.COLUMN_ENV_VAR_ID,(Object)chunk));
		}
		super.removePOs( ids );
	}

	public void removeByQuery( Map<String,?> whereMap, String... extraConstraints ) throws AlraNoException
	{
		// Resolves the matching ids first so deletion goes through removePOs and takes the
		// children along.
		removePOs( findIds( whereMap, extraConstraints) );
	}

	protected void preSave( ID<POType.User> userId, Collection<EnvironmentVariable> pos, List<Map> results ) throws AlraNoException
	{
		super.preSave( userId, pos, results );
		for ( EnvironmentVariable po : pos )
		{
			// After the superclass preSave, copies the parent's id into the set-id field so the
			// foreign key written by addColumnValues follows the object graph; a po with no parent
			// gets null.
			po.setEnvVarSetId( po.getParent() == null ? null : po.getParent().getId() );
		}
	}

	protected void saveInternal( ID<POType.User> userId, Timestamp saveTimestamp, Collection<EnvironmentVariable> pos, List<Map> results, Map<AbstractPO, ID> rootIds ) throws AlraNoException
	{
		// Parents are saved by the superclass before any child is handled.
		super.saveInternal( userId, saveTimestamp, pos, results, rootIds);
		// Keyed by child id; LinkedHashMap keeps insertion order so that values() lines up with
		// defaultValueResults when results are paired after the save.
		Map<ID<POType.EnvironmentVariableDefault>,EnvironmentVariableDefault> defaultValues = new LinkedHashMap<ID<POType.EnvironmentVariableDefault>,EnvironmentVariableDefault>();
		Map<AbstractPO,ID> defaultValueRootIds = CollectionsFactory.newHashMap();
		List<Map> defaultValueResults = CollectionsFactory.newArrayList();
		// pos and results are walked side by side, so results must hold one map per po, in the
		// same order.
		for (Pair<EnvironmentVariable,Map> pair : Combine.combineIterables( pos, results))
		{
			EnvironmentVariable po = pair.getFirst();
			Map result = pair.getSecond();
			List<EnvironmentVariableDefault> loop_defaultValues = po.getDefaultValues();
			if ( loop_defaultValues != null )
			{
				for ( EnvironmentVariableDefault child : loop_defaultValues )
				{
					if ( child.isLocallyModified() )
					{
						// Each modified child records its parent's root id and its parent's result
						// map, which later receives the child's save result.
						defaultValueRootIds.put( child, rootIds.get( po ) );
						defaultValues.put( child.getId(), child );
						defaultValueResults.add( result );
					}
				}
			}
			loop_defaultValues = po.getRemovedDefaultValues();
			if ( loop_defaultValues != null )
			{
				for( EnvironmentVariableDefault child : loop_defaultValues )
				{
					if (!defaultValues.containsKey( child.getId() ))    //there is a possibility we already marked this to be removed
					{
						// Record state 2 is set on the child and its descendants before it joins
						// the save batch; removed children get no root-id entry.
						child.setRecordStateRecursively( 2 );
						defaultValues.put( child.getId(), child);
						defaultValueResults.add( result );
					}
				}
			}
		}
		// One save call covers the children of all parents, and it is skipped when nothing was
		// collected.
		if (!defaultValues.isEmpty())
		{
			List<Map> childResults = environmentVariableDefaultDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList( defaultValues.values() ), defaultValueRootIds);
			// childResults is paired by position with defaultValueResults, so each child's result
			// map is merged into its parent's map; when one parent has several children, a key
			// written by a later child replaces an earlier one.
			for ( Pair<Map,Map> pair : Combine.combineIterables(defaultValueResults, childResults))
			{
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll( childResult );
			}
		}
	}

	public String getPOName()
	{
		// The display name is looked up in the message cache under a fixed key.
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.EnvironmentVariableDAO.po_name");
	}

	public BigDecimal getVersionNumber( ID<POType.EnvironmentVariable> id ) throws AlraNoException
	{
		// Resolves through the snapshot context bound to the current thread. With no summary for
		// id the result is null; otherwise it is the version column of the row whose version_id
		// equals the summary's version id.
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if ( snapshot == null )
			return null;

		String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject ( "select version from " + getTableName () + " where version_id = ?",
									RowMappers.bigDecimalExtractor (1), versionId);
	}

	@Override
	public ID<POType.EnvironmentVariable> getIdByName(String name) throws AlraNoException
	{
		return null;
	}

	@Override
	public String getName(EnvironmentVariable po) throws AlraNoException
	{
		return po.getName();
	}

}
