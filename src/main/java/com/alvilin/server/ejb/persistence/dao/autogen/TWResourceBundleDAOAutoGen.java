/*
 * Maps resource bundle objects to rows of one table and carries reads, saves and removals through
 * to their child keys by way of a key DAO. On load, readRow fills locale parts, guid, timestamp
 * and ids, and then postLoad fetches the keys in batches and attaches each one to its bundle. On
 * save, preSave copies each parent's id into the group id, and saveInternal saves the bundles
 * through the base class before saving all changed and removed keys in a single call. The results
 * of that call are merged into each parent's result map. On removal, keys are deleted before the
 * bundles they belong to.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.TWResourceBundle;
import com.alvilin.client.persistence.TWResourceBundleKey;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.TWResourceBundleKeyDAO;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class TWResourceBundleDAOAutoGen extends VersionedPODAO<POType.ResourceBundle, TWResourceBundle> {
	public static final String COLUMN_RESOURCE_BUNDLE_ID = "RESOURCE_BUNDLE_ID";

	public static final String COLUMN_RESOURCE_BUNDLE_GROUP_ID = "RESOURCE_BUNDLE_GROUP_ID";

	public static final String COLUMN_LOCALE_LANGUAGE = "LOCALE_LANGUAGE";

	public static final String COLUMN_LOCALE_COUNTRY = "LOCALE_COUNTRY";

	public static final String COLUMN_LOCALE_VARIANT = "LOCALE_VARIANT";

	public static final String COLUMN_GUID = "GUID";

	public static final String COLUMN_VERSION_ID = "VERSION_ID";

	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";

	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";

	/**
	 * Child-key DAO used by postLoad, removePOs and saveInternal; the no-argument constructor
	 * looks it up in the registry.
	 */
	private final TWResourceBundleKeyDAO tWResourceBundleKeyDAO;

	public TWResourceBundleDAOAutoGen() {
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
				Registry.getInstance().getObject(
						PsRegistryConstants.DAO_TWRESOURCE_BUNDLE_KEY));
	}

	public TWResourceBundleDAOAutoGen(SimpleJdbcTemplate jdbc, TWResourceBundleKeyDAO tWResourceBundleKeyDAO) {
		super(jdbc);
		this.tWResourceBundleKeyDAO = tWResourceBundleKeyDAO;
	}

	@Override
	public POType.ResourceBundle getPOType() {
		return POType.ResourceBundle;
	}

	@Override
	protected String getTableName() {
		return "LSW_RESOURCE_BUNDLE";
	}

	@Override
	protected String getIdColumnName() {
		return "RESOURCE_BUNDLE_ID";
	}

	@Override
	protected TWResourceBundle createNewPOInstance() {
		return new TWResourceBundle();
	}

	@Override
	protected void readRow(TWResourceBundle po, ResultSet rs) throws SQLException,
			AlraNoException {
		// VERSION_ID and child keys are not read here; postLoad attaches the keys afterwards.
		po.setLocaleLanguage(rs.getString("LOCALE_LANGUAGE"));

		po.setLocaleCountry(rs.getString("LOCALE_COUNTRY"));

		po.setLocaleVariant(rs.getString("LOCALE_VARIANT"));

		po.setGuid(rs.getString("GUID"));

		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));

		po.setResourceBundleId(ID.get(
				com.alvilin.client.persistence.common.POType.ResourceBundle,
				rs.getString("RESOURCE_BUNDLE_ID")));

		po.setResourceBundleGroupId(ID.get(
				com.alvilin.client.persistence.common.POType.ResourceBundleGroup,
				rs.getString("RESOURCE_BUNDLE_GROUP_ID")));

		// The user id is read as a number, while the other ids are read as strings.
		po.setLastModifiedByUserId(ID.get(com.alvilin.client.persistence.common.POType.User, rs
				.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));

	}

	/**
	 * Only one constant can match a given name, so at most one bind happens. An unknown name
	 * leaves the parameter unbound, and a value of the wrong type throws ClassCastException at the
	 * cast.
	 */
	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index)
			throws SQLException {
		if (COLUMN_RESOURCE_BUNDLE_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_RESOURCE_BUNDLE_GROUP_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_LOCALE_LANGUAGE.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_LOCALE_COUNTRY.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_LOCALE_VARIANT.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_GUID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_VERSION_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
		if (COLUMN_LAST_MODIFIED.equals(colName)) {
			ps.setTimestamp(index, (Timestamp) value);
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
			ps.setString(index, (String) value);
		}
	}

	/**
	 * Returns the java.sql.Types code for a column, or -1 for any name not listed.
	 */
	@Override
	protected int getColumnType(String colName) {
		if (COLUMN_RESOURCE_BUNDLE_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_RESOURCE_BUNDLE_GROUP_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_LOCALE_LANGUAGE.equals(colName)) {
			return java.sql.Types.VARCHAR;
		}
		if (COLUMN_LOCALE_COUNTRY.equals(colName)) {
			return java.sql.Types.VARCHAR;
		}
		if (COLUMN_LOCALE_VARIANT.equals(colName)) {
			return java.sql.Types.VARCHAR;
		}
		if (COLUMN_GUID.equals(colName)) {
			return java.sql.Types.VARCHAR;
		}
		if (COLUMN_VERSION_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		if (COLUMN_LAST_MODIFIED.equals(colName)) {
			return java.sql.Types.TIMESTAMP;
		}
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) {
			return java.sql.Types.CHAR;
		}
		return -1;
	}

	/**
	 * Must stay aligned position by position with addColumnValues. The id and VERSION_ID columns
	 * are not listed.
	 */
	@Override
	protected void addColumnNames(java.util.List<String> columnNames) {
		columnNames.add(COLUMN_LOCALE_LANGUAGE);
		columnNames.add(COLUMN_LOCALE_COUNTRY);
		columnNames.add(COLUMN_LOCALE_VARIANT);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_RESOURCE_BUNDLE_GROUP_ID);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
	}

	/**
	 * The two ids are converted with ID.getDBValue, in the same positions as their names in
	 * addColumnNames.
	 */
	@Override
	protected void addColumnValues(TWResourceBundle po, java.util.List<Object> values) throws AlraNoException {
		values.add(po.getLocaleLanguage());
		values.add(po.getLocaleCountry());
		values.add(po.getLocaleVariant());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getResourceBundleGroupId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
	}

	/**
	 * Indexes the loaded bundles by id and splits the ids into batches of 100, so each find call
	 * filters on at most 100 ids; for example, 250 bundles take three queries of 100, 100 and 50.
	 */
	@Override
	public void postLoad(List<TWResourceBundle> pos) throws AlraNoException {
		// read any child TWResourceBundleKeys
		Map<ID<POType.ResourceBundle>, TWResourceBundle> posById = CollectionsFactory.buildMap(pos,
				AbstractPO.getPoToIdFunction());
		Iterator<List<ID<POType.ResourceBundle>>> chunks = BatchListIterator.wrapIterator(posById.keySet()
				.iterator(), 100);
		while (chunks.hasNext()) {
			List<ID<POType.ResourceBundle>> poIdChunk = chunks.next();
			List<TWResourceBundleKey> children = tWResourceBundleKeyDAO.find(Collections
					.<String, Object> singletonMap("RESOURCE_BUNDLE_ID", poIdChunk));
			for (TWResourceBundleKey child : children) {
				// Relies on the child's parent id matching a key of posById, which holds only
				// bundles from this load.
				TWResourceBundle po = posById.get(child.getParentId());
				po.addResourceBundleKey(child);
			}
		}
	}

	/**
	 * Deletes the keys in batches of 100 before the base class removes the bundles, so no key row
	 * is left referring to a removed bundle.
	 */
	@Override
	public void removePOs(List<ID<POType.ResourceBundle>> ids) throws AlraNoException {
		// remove the child TWResourceBundleKeys
		Iterator<List<ID<POType.ResourceBundle>>> chunks = BatchListIterator.wrapIterator(ids.iterator(),
				100);
		while (chunks.hasNext()) {
			List<ID<POType.ResourceBundle>> chunk = chunks.next();
			tWResourceBundleKeyDAO.removeByQuery(Collections.<String, Object> singletonMap(
					"RESOURCE_BUNDLE_ID", chunk));
		}
		super.removePOs(ids);
	}

	@Override
	public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException {
		// Resolves the query to ids and goes through removePOs, so removal by query also deletes
		// child keys.
		removePOs(findIds(whereMap, extraConstraints));
	}

	@Override
	protected void preSave(ID<POType.User> userId, Collection<TWResourceBundle> pos, List<Map> results)
			throws AlraNoException {
		// After the base preSave, the group id is overwritten from the parent; a bundle with no
		// parent gets a null group id.
		super.preSave(userId, pos, results);
		for (TWResourceBundle po : pos) {
			po.setResourceBundleGroupId(po.getParent() == null ? null : po.getParent().getId());
		}
	}

	@Override
	protected void saveInternal(final ID<POType.User> userId, final Timestamp saveTimestamp,
			final Collection<TWResourceBundle> pos, final List<Map> results, final Map<AbstractPO, ID> rootIds)
			throws AlraNoException {
		// Bundles are saved first, so rootIds and results are filled before the children are
		// gathered.
		super.saveInternal(userId, saveTimestamp, pos, results, rootIds);

		// save any child TWResourceBundleKeys
		Map<ID<POType.ResourceBundleKey>, TWResourceBundleKey> resourceBundleKeys = new LinkedHashMap<ID<POType.ResourceBundleKey>, TWResourceBundleKey>();
		Map<AbstractPO, ID> resourceBundleKeyRootIds = CollectionsFactory.newHashMap();
		List<Map> resourceBundleKeyResults = CollectionsFactory.newArrayList();
		// Pairs each bundle with its result map by position, which assumes results is in the same
		// order as pos.
		for (Pair<TWResourceBundle, Map> pair : Combine.combineIterables(pos, results)) {
			TWResourceBundle po = pair.getFirst();
			Map result = pair.getSecond();
			List<TWResourceBundleKey> loop_resourceBundleKeys = po.getResourceBundleKeys();
			if (loop_resourceBundleKeys != null) {
				for (TWResourceBundleKey child : loop_resourceBundleKeys) {
					// Only locally modified keys are saved, each one with its parent's root id.
					if (child.isLocallyModified()) {
						resourceBundleKeyRootIds.put(child, rootIds.get(po));
						resourceBundleKeys.put(child.getId(), child);
						resourceBundleKeyResults.add(result);
					}
				}
			}
			loop_resourceBundleKeys = po.getRemovedResourceBundleKeys();
			if (loop_resourceBundleKeys != null) {
				for (TWResourceBundleKey child : loop_resourceBundleKeys) {
					// A removed key whose id is already queued is skipped, so the same key is not
					// saved twice.
					if (!resourceBundleKeys.containsKey(child.getId())) {
						// mark removed children as deleted
						child.setRecordStateRecursively(2);
						resourceBundleKeys.put(child.getId(), child);
						resourceBundleKeyResults.add(result);
					}
				}
			}
		}
		// When no key changed, the child DAO is not called at all.
		if (!resourceBundleKeys.isEmpty()) {
			List<Map> childResults = tWResourceBundleKeyDAO.save(userId, saveTimestamp,
					CollectionsFactory.newArrayList(resourceBundleKeys.values()), resourceBundleKeyRootIds);
			// Merges each child result into its parent's result in queue order. A bundle with
			// three queued keys receives three merges into the same map, and later entries
			// overwrite earlier ones that use the same map keys.
			for (Pair<Map, Map> pair : Combine.combineIterables(resourceBundleKeyResults, childResults)) {
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			}
		}
	}

	@Override
	public String getPOName() {
		// The display name comes from the message cache rather than a literal.
		return MessageCache.getInstance().getMessage(
				"server.ejb.persistence.dao.TWResourceBundleDAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot has no summary for the id. Otherwise it reads the
	 * version column by version id, and queryForObject throws unless exactly one row matches.
	 */
	public BigDecimal getVersionNumber(ID<POType.ResourceBundle> id) throws AlraNoException {
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
			return null;
		}
		final String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject("select version from " + getTableName()
				+ " where version_id = ?", RowMappers.bigDecimalExtractor(1), versionId);
	}

	@Override
	public ID<POType.ResourceBundle> getIdByName(String name) throws AlraNoException {
		// Always returns null, so bundles cannot be found by name here.
		return null;
	}

	@Override
	public String getName(TWResourceBundle po) throws AlraNoException {
		// Always returns null; bundles have no name column in this mapping.
		return null;
	}

}
