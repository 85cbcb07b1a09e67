/*
 * Maps Scoreboard objects to rows of the LSW_SCBD table and carries their ScoreboardReportLink
 * children along through a separate link DAO. On load, readRow fills each object's scalar and
 * reference fields, and postLoad then attaches the children, fetched in batches of parent IDs and
 * ordered by SEQ. On write, addColumnNames and addColumnValues build parallel lists matched by
 * position, while setStatementValue and getColumnType handle each column by name. saveInternal
 * saves the parents first, then saves the modified and removed children in one call and merges
 * each child's result into its parent's result map. Removal deletes the child links by SCBD_ID
 * before the scoreboard rows.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ScoreboardReportLinkDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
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

public abstract class ScoreboardDAOAutoGen extends
    VersionedRootPODAO<POType.Scoreboard, com.alvilin.client.persistence.Scoreboard> {
  /**
   * Column names of LSW_SCBD; the methods below repeat these values as string literals rather than
   * using the constants, so renaming a column means changing both.
   */
  public static final String COLUMN_SCBD_ID="SCBD_ID";
  public static final String COLUMN_TITLE="TITLE";
  public static final String COLUMN_LAYOUT_REF="LAYOUT_REF";
  public static final String COLUMN_PARTICIPANT_REF="PARTICIPANT_REF";
  public static final String COLUMN_CSS_OVERRIDE="CSS_OVERRIDE";
  public static final String COLUMN_ENABLED="ENABLED";
  public static final String COLUMN_REPORT_TITLE="REPORT_TITLE";
  public static final String COLUMN_ALERT_TITLE="ALERT_TITLE";
  public static final String COLUMN_NAME="NAME";
  public static final String COLUMN_DESCRIPTION="DESCRIPTION";
  public static final String COLUMN_GUID="GUID";
  public static final String COLUMN_VERSION_ID="VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED="LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID="LAST_MODIFIED_BY_USER_ID";

  /**
   * Link DAO used by postLoad to fetch children, by removePOs to delete them and by saveInternal
   * to save them.
   */
  private final ScoreboardReportLinkDAO scoreboardReportLinkDAO;

  /**
   * Takes the JDBC template and the link DAO from the Registry singleton and hands both to the
   * two-argument constructor.
   */
  public ScoreboardDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE),
         Registry.getInstance().getObject(PsRegistryConstants.DAO_SCOREBOARD_REPORT_LINK));
  }

  public ScoreboardDAOAutoGen(SimpleJdbcTemplate jdbc, ScoreboardReportLinkDAO scoreboardReportLinkDAO) {
    super(jdbc);
    this.scoreboardReportLinkDAO = scoreboardReportLinkDAO;
  }

  public POType.Scoreboard getPOType() {
    return POType.Scoreboard;
  }

	protected String getTableName() {
		return "LSW_SCBD";
	}

	protected String getIdColumnName() {
		return "SCBD_ID";
	}

  protected com.alvilin.client.persistence.Scoreboard createNewPOInstance() {
	  return new com.alvilin.client.persistence.Scoreboard();
	}

	/**
	 * Plain text and timestamp columns are copied as read, and ID columns are wrapped as typed
	 * IDs. LAYOUT_REF and PARTICIPANT_REF are parsed as TWUUID strings and resolved through the
	 * thread's snapshot context. ENABLED is turned into a boolean by DAOHelper.charToBoolean.
	 * VERSION_ID is not read here.
	 */
	@Override
	protected void readRow(com.alvilin.client.persistence.Scoreboard po, ResultSet rs) throws SQLException, AlraNoException {
	  // scalar members, read directly into members
		po.setTitle(rs.getString("TITLE"));
		po.setCssOverride(rs.getString("CSS_OVERRIDE"));
		po.setReportTitle(rs.getString("REPORT_TITLE"));
		po.setAlertTitle(rs.getString("ALERT_TITLE"));
		po.setName(rs.getString("NAME"));
		po.setDescription(rs.getString("DESCRIPTION"));
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));

	  // scalar members, need to processes values before setting them
		po.setScoreboardId(ID.get(POType.Scoreboard,rs.getString("SCBD_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User,rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
		// The reference depends on the snapshot context of the calling thread, so the same row can
		// resolve differently under another snapshot.
		po.setLayoutRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Layout, TWUUID.fromString(rs.getString("LAYOUT_REF"))));
		po.setParticipantRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Participant, TWUUID.fromString(rs.getString("PARTICIPANT_REF"))));
		po.setEnabled(DAOHelper.charToBoolean(rs.getString("ENABLED")));
	}

	/**
	 * Every column except LAST_MODIFIED is bound with setString, so its value must already be a
	 * String and any other type fails the cast; LAST_MODIFIED must be a Timestamp. A column name
	 * not listed here binds nothing.
	 */
	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int pos) throws SQLException {
		if ("SCBD_ID".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("TITLE".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("LAYOUT_REF".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("PARTICIPANT_REF".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("CSS_OVERRIDE".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("ENABLED".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("REPORT_TITLE".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("ALERT_TITLE".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("NAME".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("DESCRIPTION".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("GUID".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("VERSION_ID".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("LAST_MODIFIED".equals(colName)) {
			ps.setTimestamp(pos, (Timestamp) value);
		}
		if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
			ps.setString(pos, (String) value);
		}
	}

	/**
	 * Gives the java.sql.Types code for each column and -1 for any name not listed.
	 */
	@Override
	protected int getColumnType(String colName) {
		if ("SCBD_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("TITLE".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("LAYOUT_REF".equals(colName)) {
			return Types.CHAR;
		}
		if ("PARTICIPANT_REF".equals(colName)) {
			return Types.CHAR;
		}
		if ("CSS_OVERRIDE".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("ENABLED".equals(colName)) {
			return Types.CHAR;
		}
		if ("REPORT_TITLE".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("ALERT_TITLE".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("NAME".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("DESCRIPTION".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("GUID".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("VERSION_ID".equals(colName)) {
			return Types.VARCHAR;
		}
		if ("LAST_MODIFIED".equals(colName)) {
			return Types.TIMESTAMP;
		}
		if ("LAST_MODIFIED_BY_USER_ID".equals(colName)) {
			return Types.CHAR;
		}
		return -1;
	}

	/**
	 * The order here must match addColumnValues entry for entry, since the two lists are paired by
	 * position; both hold twelve entries. SCBD_ID and VERSION_ID are not added here.
	 */
	@Override
	protected void addColumnNames(List<String> values) {
	  // simple members
		values.add("TITLE");
		values.add("CSS_OVERRIDE");
		values.add("REPORT_TITLE");
		values.add("ALERT_TITLE");
		values.add("NAME");
		values.add("DESCRIPTION");
		values.add("GUID");
		values.add("LAST_MODIFIED");
		values.add("LAST_MODIFIED_BY_USER_ID");

		// references
		values.add("LAYOUT_REF");
		values.add("PARTICIPANT_REF");

		// other members
		values.add("ENABLED");
	}

	/**
	 * Converts each field to its database form in the same order as addColumnNames. The user ID
	 * goes through ID.getDBValue, the references through the thread's mutable snapshot context,
	 * and the enabled flag through DAOHelper.booleanToChar.
	 */
	@Override
	protected void addColumnValues(com.alvilin.client.persistence.Scoreboard po, List<Object> values) throws AlraNoException {
	  // simple members
		values.add(po.getTitle());
		values.add(po.getCssOverride());
		values.add(po.getReportTitle());
		values.add(po.getAlertTitle());
		values.add(po.getName());
		values.add(po.getDescription());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));

		// references
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getLayoutRef()));
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getParticipantRef()));

		// other members
		values.add(DAOHelper.booleanToChar(po.getEnabled()));
	}


  /**
   * Indexes the loaded scoreboards by ID and walks the ID set in batches of up to 100, so the
   * number of link queries grows with the number of scoreboards divided by 100 rather than with
   * each scoreboard.
   */
  public void postLoad(List<com.alvilin.client.persistence.Scoreboard> pos) throws AlraNoException {
		Map<ID<POType.Scoreboard>, com.alvilin.client.persistence.Scoreboard> posById = CollectionsFactory.buildMap(pos, AbstractPO.<POType.Scoreboard>getPoToIdFunction());
		Iterator<List<ID<POType.Scoreboard>>> chunks = BatchListIterator.wrapIterator(posById.keySet().iterator(), 100);

		{List<ID<POType.Scoreboard>> poIdChunk;
			for (; chunks.hasNext(); ) {
				poIdChunk = chunks.next();
				// Fetches every link whose SCBD_ID is in the batch, ordered by SEQ, so each
				// parent's links are added in SEQ order.
				List<ScoreboardReportLink> children = scoreboardReportLinkDAO.findOrdered(Collections.singletonMap(ScoreboardReportLinkDAOAutoGen.COLUMN_SCBD_ID, poIdChunk), Collections.singletonList(ScoreboardReportLinkDAOAutoGen.COLUMN_SEQ));
				for (ScoreboardReportLink child : children) {
					// The child's parent ID finds the in-memory scoreboard it belongs to.
					Scoreboard po = posById.get(child.getParentId());
					po.addScoreboardReportLink(child);
				}
			}}
	}

	/**
	 * Deletes the link rows for each batch of up to 100 parent IDs before super removes the
	 * scoreboards, so no link rows are left pointing at a removed scoreboard.
	 */
	@Override
	public void removePOs(List<ID<POType.Scoreboard>> ids) throws AlraNoException {
		Iterator<List<ID<POType.Scoreboard>>> chunks = BatchListIterator.wrapIterator(ids.iterator(), 100);
		{List<ID<POType.Scoreboard>> chunk;
			for (; chunks.hasNext(); ) {
				chunk = chunks.next();
				scoreboardReportLinkDAO.removeByQuery(Collections.singletonMap(ScoreboardReportLinkDAOAutoGen.COLUMN_SCBD_ID, chunk));
			}}
		super.removePOs(ids);
	}

  /**
   * Resolves the matching IDs first and routes them through removePOs, so a query-based delete
   * also removes the child links.
   */
  @Override
	public void removeByQuery(Map<String, ?> whereMap, String... extraConstraints) throws AlraNoException{
	  removePOs(findIds(whereMap, extraConstraints));
  }

	/**
	 * Adds nothing to the parent behaviour and only delegates.
	 */
	@Override
  protected void preSave(ID<POType.User> userId, Collection<com.alvilin.client.persistence.Scoreboard> scoreboards, List<Map> results) throws AlraNoException {
	  super.preSave(userId, scoreboards, results);
  }

	protected void saveInternal(final ID<POType.User> userId, final Timestamp saveTimestamp, Collection<com.alvilin.client.persistence.Scoreboard> scoreboards, List<Map> results, final Map<AbstractPO, ID> rootIds) throws AlraNoException {
		super.saveInternal(userId, saveTimestamp, scoreboards, results, rootIds); // save the parent po, note that saving a po by itself never affects the results received from the child po's
	  // cascading
	  Map<ID, ScoreboardReportLink> ScoreboardReportLinks = new LinkedHashMap<ID, ScoreboardReportLink>();
		Map<AbstractPO, ID> ScoreboardReportLinkRootIds = CollectionsFactory.newHashMap();
		List<Map> ScoreboardReportLinkResults = CollectionsFactory.newArrayList();
		for (Pair<com.alvilin.client.persistence.Scoreboard, Map> pair : Combine.combineIterables(scoreboards, results)) {
			com.alvilin.client.persistence.Scoreboard po = pair.getFirst();
			Map result = pair.getSecond();
			List<ScoreboardReportLink> loop_ScoreboardReportLinks = po.getScoreboardReportLinks();
			if (loop_ScoreboardReportLinks != null) {
				for (ScoreboardReportLink child : loop_ScoreboardReportLinks) {
					// Only locally modified children are saved, each with its parent's root ID.
					if (child.isLocallyModified()) {
						ScoreboardReportLinkRootIds.put(child, rootIds.get(po));
						ScoreboardReportLinks.put(child.getId(), child);
						ScoreboardReportLinkResults.add(result);
					}
				}
			}
			// Removed children are queued unless a child with the same ID is already queued from
			// the live list; they get no root ID entry.
			loop_ScoreboardReportLinks = po.getRemovedScoreboardReportLinks();
			if (loop_ScoreboardReportLinks != null) {
				for (ScoreboardReportLink child : loop_ScoreboardReportLinks) {
					if (!ScoreboardReportLinks.containsKey(child.getId())) {
						// Sets record state 2 on the removed child through
						// setRecordStateRecursively before it goes to the link DAO's save.
						child.setRecordStateRecursively(2);
						ScoreboardReportLinks.put(child.getId(), child);
						ScoreboardReportLinkResults.add(result);
					}
				}
			}
		}
		// When no child changed, the link DAO is not called at all.
		if (!ScoreboardReportLinks.isEmpty()) {
			// The child list is built from the map's values, so its order is the map's iteration
			// order, which is insertion order. The zip below depends on the order of the saved children
			// lining up with the results list.
			List<Map> childResults = scoreboardReportLinkDAO.save(userId, saveTimestamp, CollectionsFactory.newArrayList(ScoreboardReportLinks.values()), ScoreboardReportLinkRootIds);
			// Each child's result entries are copied into its parent's result map. When a parent
			// has several changed children, all of them merge into the same map, and a later key
			// overwrites an earlier one.
			for (Pair<Map, Map> pair : Combine.combineIterables(ScoreboardReportLinkResults, childResults)) {
				Map parentResult = pair.getFirst();
				Map childResult = pair.getSecond();
				parentResult.putAll(childResult);
			} //save individual po's and add back result (temp id -> actual id) back to parent
		}
	}

  /**
   * Looks up the display name from the MessageCache by a fixed key.
   */
  public String getPOName() {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ScoreboardDAO.po_name");
  }

  /**
   * Returns null when the ID is not in the thread's snapshot. Otherwise it reads the VERSION
   * column of the row whose VERSION_ID matches the snapshot's version ID, through Spring's
   * queryForObject, which throws unless exactly one row matches.
   */
  public BigDecimal getVersionNumber(ID<POType.Scoreboard> id) throws AlraNoException {
    SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
    // check if ID exists in snapshot
    POVersionSummary snapshot = sc.getPOVersionSummary(id);
    if (snapshot == null) {
      return null;
    }
    // id does exist in snapshot so get its version_id
    String versionId = snapshot.getVersionId().toString();
    // use version_id to get the version's version column value
    return this.jdbc.queryForObject("select version from "
      + getTableName()
      + " where version_id = ?", RowMappers.bigDecimalExtractor(1), new Object[]{versionId});
  }

  /**
   * Returns null for every name.
   */
  public ID<POType.Scoreboard> getIdByName(String name) throws AlraNoException {
    return null;
  }

  /**
   * The display name is the scoreboard's NAME value.
   */
  public String getName(com.alvilin.client.persistence.Scoreboard po) throws AlraNoException {
    return po.getName();
  }
}
