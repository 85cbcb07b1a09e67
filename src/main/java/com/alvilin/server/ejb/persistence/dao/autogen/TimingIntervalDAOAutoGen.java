/*
 * Persists TimingInterval objects in LSW_TIMING_INTERVAL as versioned roots and manages their
 * child bounds through a TimingIntervalBoundDAO. State that has no column of its own travels as
 * XML: preSave serializes it into xmlData, addColumnValues stores it as bytes in XML_DATA and
 * postSave clears it. On load, postLoad parses the XML back into the object and then attaches the
 * bounds, fetched in chunks of 100 interval IDs. saveInternal saves the intervals and then, in one
 * batch, their changed and removed bounds, merging each bound's result map into its interval's
 * result, while removal deletes bounds by interval ID before deleting the intervals.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.TimingIntervalBoundDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;
import com.alvilin.utility.db.QueryUtil;

import java.io.StringReader;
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

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * This class is auto-generated.
 */
public abstract class TimingIntervalDAOAutoGen extends VersionedRootPODAO<POType.TimingInterval, TimingInterval> 
{
	public static final String COLUMN_TIMING_INTERVAL_ID = "TIMING_INTERVAL_ID";
	public static final String COLUMN_EXTERNAL_UNIQUE_ID = "EXTERNAL_UNIQUE_ID";
	public static final String COLUMN_INTERVAL_START = "INTERVAL_START";
	public static final String COLUMN_INTERVAL_END = "INTERVAL_END";
	public static final String COLUMN_XML_DATA = "XML_DATA";
	public static final String COLUMN_NAME = "NAME";
	public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
	public static final String COLUMN_GUID = "GUID";
	public static final String COLUMN_VERSION_ID = "VERSION_ID";
	public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
	public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
	
	/**
	 * Child DAO used by postLoad, removePOs and saveInternal, always keyed by TIMING_INTERVAL_ID.
	 */
	private final TimingIntervalBoundDAO timingIntervalBoundDAO;
	
	/**
	 * Takes both the JDBC template and the bound DAO from the Registry singleton, so both must be
	 * registered before this constructor runs.
	 */
	public TimingIntervalDAOAutoGen() 
	{
		this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE), 
				Registry.getInstance().getObject(PsRegistryConstants.DAO_TIMING_INTERVAL_BOUND));
	}
	
	public TimingIntervalDAOAutoGen(SimpleJdbcTemplate jdbc, TimingIntervalBoundDAO timingIntervalBoundDAO) 
	{
		super(jdbc);
		this.timingIntervalBoundDAO = timingIntervalBoundDAO;
	}

	public POType.TimingInterval getPOType()
	{
		return POType.TimingInterval;
	}

	protected String getTableName()
	{
		return "LSW_TIMING_INTERVAL";
	}

	protected String getIdColumnName()
	{
		return "TIMING_INTERVAL_ID";
	}
	
	protected TimingInterval createNewPOInstance()
	{
		return new TimingInterval();
	}

	/**
	 * Copies plain columns and typed IDs onto the new object. XML_DATA arrives as bytes and is
	 * only turned into a string here; parsing it into the object's fields waits for postLoad.
	 */
	protected void readRow(TimingInterval po, ResultSet rs) throws SQLException, AlraNoException
	{
		po.setExternalUniqueId(rs.getString(COLUMN_EXTERNAL_UNIQUE_ID));
		po.setIntervalStart(rs.getString(COLUMN_INTERVAL_START));
		po.setIntervalEnd(rs.getString(COLUMN_INTERVAL_END));
		po.setName(rs.getString(COLUMN_NAME));
		po.setDescription(rs.getString(COLUMN_DESCRIPTION));
		po.setGuid(rs.getString(COLUMN_GUID));
		po.setLastModified(rs.getTimestamp(COLUMN_LAST_MODIFIED));
		po.setTimingIntervalId(ID.get(POType.TimingInterval, rs.getString(COLUMN_TIMING_INTERVAL_ID)));
		po.setLastModifiedByUserId(ID.get(POType.User, rs.getBigDecimal(COLUMN_LAST_MODIFIED_BY_USER_ID)));
		po.setXmlData(DAOHelper.byteArrayToString(rs.getBytes(COLUMN_XML_DATA)));
	}

	/**
	 * Binds one value by its column name. The names are distinct, so at most one branch runs, and
	 * an unknown name binds nothing. XML_DATA expects the byte array built in addColumnValues and
	 * is written through QueryUtil.setBytes instead of a plain setter.
	 */
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int index) throws SQLException
	{
		if (COLUMN_TIMING_INTERVAL_ID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_INTERVAL_START.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_INTERVAL_END.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_XML_DATA.equals(colName)) QueryUtil.setBytes(index, ps, (byte[]) value);
		if (COLUMN_NAME.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_DESCRIPTION.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_GUID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_VERSION_ID.equals(colName)) ps.setString(index, (String) value);
		if (COLUMN_LAST_MODIFIED.equals(colName)) ps.setTimestamp(index, (Timestamp) value);
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) ps.setString(index, (String) value);
	}

	/**
	 * Returns the JDBC type for a column, with XML_DATA as BLOB, or -1 for an unknown name.
	 */
	protected int getColumnType(String colName)
	{
		if (COLUMN_TIMING_INTERVAL_ID.equals(colName)) return Types.CHAR;
		if (COLUMN_EXTERNAL_UNIQUE_ID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_INTERVAL_START.equals(colName)) return Types.VARCHAR;
		if (COLUMN_INTERVAL_END.equals(colName)) return Types.VARCHAR;
		if (COLUMN_XML_DATA.equals(colName)) return Types.BLOB;
		if (COLUMN_NAME.equals(colName)) return Types.VARCHAR;
		if (COLUMN_DESCRIPTION.equals(colName)) return Types.VARCHAR;
		if (COLUMN_GUID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_VERSION_ID.equals(colName)) return Types.VARCHAR;
		if (COLUMN_LAST_MODIFIED.equals(colName)) return Types.TIMESTAMP;
		if (COLUMN_LAST_MODIFIED_BY_USER_ID.equals(colName)) return Types.CHAR;
		return -1;
	}

	/**
	 * The order must match addColumnValues exactly; XML_DATA is last in both lists and pairs with
	 * the byte array built from xmlData. The row key and VERSION_ID are not added here.
	 */
	protected void addColumnNames(List<String> columnNames)
	{
		columnNames.add(COLUMN_EXTERNAL_UNIQUE_ID);
		columnNames.add(COLUMN_INTERVAL_START);
		columnNames.add(COLUMN_INTERVAL_END);
		columnNames.add(COLUMN_NAME);
		columnNames.add(COLUMN_DESCRIPTION);
		columnNames.add(COLUMN_GUID);
		columnNames.add(COLUMN_LAST_MODIFIED);
		columnNames.add(COLUMN_LAST_MODIFIED_BY_USER_ID);
		columnNames.add(COLUMN_XML_DATA);
	}

	protected void addColumnValues(TimingInterval po, List<Object> values) throws AlraNoException
	{
		values.add(po.getExternalUniqueId());
		values.add(po.getIntervalStart());
		values.add(po.getIntervalEnd());
		values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));
		// Converts the XML string prepared in preSave into bytes for the BLOB column.
		byte[] xmlData = DAOHelper.stringToByteArray(po.getXmlData());
		values.add(xmlData);
	}

	public void postLoad(List<TimingInterval> pos) throws AlraNoException
	{
		// Parses each loaded XML string into the object's own fields through loadXML, then drops
		// the string so that only the parsed state stays on the object. Any parse or load error is
		// rethrown as an AlraNoException and stops the whole load.
		for(TimingInterval po : pos)
		{
			String xml = po.getXmlData();
			if (xml != null)
			{
				StringReader sr = new StringReader(xml);
				SAXBuilder builder = new SAXBuilder();
				// stored XML must not pull in external entities
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				try
				{
					Element rootElement = builder.build(sr).getRootElement();
					po.loadXML(rootElement);
				}
				catch(Exception e)
				{
					throw AlraNoException.asAlraNoException(e);
				}
				po.setXmlData(null);
			}
		}

		// Indexes the loaded intervals by ID so each child can be routed to its parent; equal IDs
		// collapse into one map entry.
		Map<ID<POType.TimingInterval>, TimingInterval> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.TimingInterval>getPoToIdFunction());
		// Queries bounds for at most 100 interval IDs at a time; for example, 250 intervals give
		// three queries with 100, 100 and 50 IDs.
		Iterator<List<ID<POType.TimingInterval>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);
		while (chunks.hasNext())
		{
			List<ID<POType.TimingInterval>> poIdChunk = chunks.next();
			List<TimingIntervalBound> children = timingIntervalBoundDAO.find(Collections.singletonMap(COLUMN_TIMING_INTERVAL_ID, poIdChunk));
			for(TimingIntervalBound child : children)
			{
				// Each returned bound is attached to the interval found through its parent ID; the
				// query only returns bounds whose TIMING_INTERVAL_ID is in this chunk.
				TimingInterval po = posById.get(child.getParentId());
				po.addTimingIntervalBound(child);
			}
		}
	}

	/**
	 * Deletes the bounds of the given intervals first, in chunks of 100 IDs, and only then deletes
	 * the interval rows through the base class, so bounds go before the intervals that own them.
	 * An empty list runs no bound queries.
	 */
	public void removePOs(List<ID<POType.TimingInterval>> ids) throws AlraNoException
	{
		Iterator<List<ID<POType.TimingInterval>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
		while (chunks.hasNext())
		{
			List<ID<POType.TimingInterval>> chunk = chunks.next();
			timingIntervalBoundDAO.removeByQuery(Collections.singletonMap(COLUMN_TIMING_INTERVAL_ID, chunk));
		}
		super.removePOs(ids);
	}

	/**
	 * Resolves the matching IDs first so that the removal goes through removePOs and deletes the
	 * bounds as well, not just the interval rows.
	 */
	public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException
	{
		removePOs(findIds(whereMap, extraConstraints));
	}

	/**
	 * Builds a data element from each object's saveXML. If the element has no attributes and no
	 * children, xmlData becomes null; otherwise it holds the serialized string, which
	 * addColumnValues then writes.
	 */
	protected void preSave(ID<POType.User> userId, Collection<TimingInterval> pos, List<Map> results) throws AlraNoException
	{
		super.preSave(userId, pos, results);
		for(TimingInterval po : pos)
		{
			Element root = new Element("data");
			po.saveXML(root);
			if (root.getAttributes().isEmpty() && root.getChildren().isEmpty())
				po.setXmlData(null);
			else
				po.setXmlData(XMLUtilities.getXMLAsString(root, false, false, true));
		}
	}

	/**
	 * Clears the serialized XML once the save is done so it is not kept on the objects, just as
	 * postLoad does after loading.
	 */
	protected void postSave(ID<POType.User> userId, Collection<TimingInterval> pos, List<Map> results) throws AlraNoException
	{
		super.postSave(userId, pos, results);
		for(TimingInterval po : pos)
		{
			po.setXmlData(null);
		}
	}

	/**
	 * After the base save, gathers every bound to write. Locally modified bounds are keyed by ID
	 * in insertion order. Removed bounds are added with record state 2 unless the same ID was
	 * already taken from the current list. TimingIntervalBoundResults receives the parent's result
	 * map once per bound added, so it stays in step with the map's values and each child's result
	 * can later be merged into its parent's map.
	 */
	protected void saveInternal(ID<POType.User> userId, Timestamp saveTimestamp, Collection<TimingInterval> pos, List<Map> results, Map<AbstractPO, ID> rootIds) throws AlraNoException
	{
		super.saveInternal(userId, saveTimestamp, pos, results, rootIds);
		Map<ID, TimingIntervalBound> TimingIntervalBounds = new LinkedHashMap<ID, TimingIntervalBound>();
		Map<AbstractPO, ID> TimingIntervalBoundRootIds = CollectionsFactory.newHashMap();
		List<Map> TimingIntervalBoundResults = CollectionsFactory.newArrayList();

		// Walks pos and results together, so the i-th result map belongs to the i-th interval.
		for(Pair<TimingInterval, Map> pair : Combine.combineIterables(pos, results))
		{
			TimingInterval po = pair.getFirst();
			Map result = pair.getSecond();
			List<TimingIntervalBound> timingIntervalBoundList = po.getTimingIntervalBounds();
			if(timingIntervalBoundList != null)
			{
				for(TimingIntervalBound child : timingIntervalBoundList)
				{
					if (child.isLocallyModified())
					{
						// Modified bounds carry their interval's root ID from rootIds; removed
						// bounds below get no entry in this map.
						TimingIntervalBoundRootIds.put(child, rootIds.get(po));
						TimingIntervalBounds.put(child.getId(), child);
						TimingIntervalBoundResults.add(result);
					}
				}
			}

			timingIntervalBoundList = po.getRemovedTimingIntervalBounds();
			if(timingIntervalBoundList != null)
			{
				for(TimingIntervalBound child : timingIntervalBoundList)
				{
					if (!TimingIntervalBounds.containsKey(child.getId()))
					{
						// removed children are saved with record state 2
						child.setRecordStateRecursively(2);
						TimingIntervalBounds.put(child.getId(), child);
						TimingIntervalBoundResults.add(result);
					}
				}
			}
		}
		// Calls the bound DAO only when there is something to save. The returned results are
		// paired in order with the parent result maps, so an interval with two saved bounds
		// receives both children's entries in its own result map.
		if (!TimingIntervalBounds.isEmpty())
		{
			List<Map> childResults = timingIntervalBoundDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(TimingIntervalBounds.values()), TimingIntervalBoundRootIds);
			for(Pair<Map, Map> pair : Combine.combineIterables(TimingIntervalBoundResults, childResults))
			{
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			}
		}
	}

	public String getPOName()
	{
		return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.TimingIntervalDAO.po_name");
	}

	/**
	 * Returns null when the thread's snapshot holds no version summary for this ID. Otherwise it
	 * reads VERSION from the row whose VERSION_ID equals that summary's version ID.
	 */
	public BigDecimal getVersionNumber(ID<POType.TimingInterval> id) throws AlraNoException
	{
		SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
		POVersionSummary snapshot = sc.getPOVersionSummary(id);
		if (snapshot == null) {
			return null;
		}
		String versionId = snapshot.getVersionId().toString();
		return jdbc.queryForObject(
				"select version from " + getTableName() + " where version_id = ?",
				RowMappers.bigDecimalExtractor(1),
				versionId);
	}
	
	public ID<POType.TimingInterval> getIdByName(String poName) throws AlraNoException { return null; }
	
	/**
	 * Unlike bounds, intervals have a name: getName returns the object's name, while getIdByName
	 * still returns null.
	 */
	public String getName(TimingInterval po) throws AlraNoException { return po.getName(); }
}
