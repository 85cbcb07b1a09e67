/*
 * Maps ScoreboardReportLink objects, the ordered report links held by a scoreboard, to rows of the
 * LSW_SCBD_RPT_LINK table. readRow fills the link's fields, including its parent SCBD_ID and a
 * REPORT_REF resolved through the thread's snapshot context. addColumnNames and addColumnValues
 * build lists paired by position for writes. preSave copies the parent's ID into SCBD_ID so the
 * written row names its current parent. The links have no children of their own to load.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ScoreboardReportLinkDAOAutoGen extends
    VersionedPODAO<POType.ScoreboardReportLink, com.alvilin.client.persistence.ScoreboardReportLink> {
  /**
   * COLUMN_SCBD_ID and COLUMN_SEQ are used by the scoreboard DAO to select links by parent and to
   * order them.
   */
  public static final String COLUMN_SCBD_RPT_LINK_ID="SCBD_RPT_LINK_ID";
  public static final String COLUMN_SCBD_ID="SCBD_ID";
  public static final String COLUMN_REPORT_REF="REPORT_REF";
  public static final String COLUMN_SEQ="SEQ";
  public static final String COLUMN_GUID="GUID";
  public static final String COLUMN_VERSION_ID="VERSION_ID";
  public static final String COLUMN_LAST_MODIFIED="LAST_MODIFIED";
  public static final String COLUMN_LAST_MODIFIED_BY_USER_ID="LAST_MODIFIED_BY_USER_ID";

  /**
   * Takes the JDBC template from the Registry singleton.
   */
  public ScoreboardReportLinkDAOAutoGen() {
    this(Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE));
  }

  public ScoreboardReportLinkDAOAutoGen(SimpleJdbcTemplate jdbc) {
    super(jdbc);
  }

  public POType.ScoreboardReportLink getPOType() {
    return POType.ScoreboardReportLink;
  }

	protected String getTableName() {
		return "LSW_SCBD_RPT_LINK";
	}

	protected String getIdColumnName() {
		return "SCBD_RPT_LINK_ID";
	}

  protected com.alvilin.client.persistence.ScoreboardReportLink createNewPOInstance() {
	  return new com.alvilin.client.persistence.ScoreboardReportLink();
	}

	/**
	 * SEQ is read as a BigDecimal, SCBD_ID is wrapped as a Scoreboard-typed ID, and REPORT_REF is
	 * parsed as a TWUUID and resolved through the thread's snapshot context.
	 */
	@Override
	protected void readRow(com.alvilin.client.persistence.ScoreboardReportLink po, ResultSet rs) throws SQLException, AlraNoException {
	  // scalar members, read directly into members
		po.setSeq(rs.getBigDecimal("SEQ"));
		po.setGuid(rs.getString("GUID"));
		po.setLastModified(rs.getTimestamp("LAST_MODIFIED"));

	  // scalar members, need to processes values before setting them
		po.setScbdRptLinkId(ID.get(POType.ScoreboardReportLink,rs.getString("SCBD_RPT_LINK_ID")));
		po.setScbdId(ID.get(POType.Scoreboard,rs.getString("SCBD_ID")));
		po.setLastModifiedByUserId(ID.get(POType.User,rs.getBigDecimal("LAST_MODIFIED_BY_USER_ID")));
		po.setReportRef(VersionedAccess.get().getThreadSnapshotContext().getReference(POType.Report, TWUUID.fromString(rs.getString("REPORT_REF"))));
	}

	/**
	 * SEQ is bound with setObject as DECIMAL so a BigDecimal passes straight through. The other
	 * columns, except LAST_MODIFIED, are cast to String, and a name not listed binds nothing.
	 */
	@Override
	protected void setStatementValue(PreparedStatement ps, Object value, String colName, int pos) throws SQLException {
		if ("SCBD_RPT_LINK_ID".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("SCBD_ID".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("REPORT_REF".equals(colName)) {
			ps.setString(pos, (String) value);
		}
		if ("SEQ".equals(colName)) {
			ps.setObject(pos, value, Types.DECIMAL);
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
		if ("SCBD_RPT_LINK_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("SCBD_ID".equals(colName)) {
			return Types.CHAR;
		}
		if ("REPORT_REF".equals(colName)) {
			return Types.CHAR;
		}
		if ("SEQ".equals(colName)) {
			return Types.DECIMAL;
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
	 * position; both hold six entries. SCBD_ID is written here, so the parent link is stored with
	 * every save.
	 */
	@Override
	protected void addColumnNames(List<String> values) {
	  // simple members
		values.add("SEQ");
		values.add("GUID");
		values.add("LAST_MODIFIED");
		values.add("SCBD_ID");
		values.add("LAST_MODIFIED_BY_USER_ID");

		// references
		values.add("REPORT_REF");
	}

	/**
	 * SCBD_ID comes from getScbdId, which preSave has set from the link's parent; the report
	 * reference is converted through the thread's mutable snapshot context.
	 */
	@Override
	protected void addColumnValues(com.alvilin.client.persistence.ScoreboardReportLink po, List<Object> values) throws AlraNoException {
	  // simple members
		values.add(po.getSeq());
		values.add(po.getGuid());
		values.add(po.getLastModified());
		values.add(ID.getDBValue(po.getScbdId()));
		values.add(ID.getDBValue(po.getLastModifiedByUserId()));

		// references
		values.add(VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue(po.getReportRef()));
	}


	/**
	 * Does nothing, because links have no child objects to attach.
	 */
	public void postLoad(List<com.alvilin.client.persistence.ScoreboardReportLink> pos) throws AlraNoException {
		// no children
  }

  /**
   * After the parent logic, each link's SCBD_ID is set to its parent's ID, or to null when it has
   * no parent. This keeps the SCBD_ID value written by addColumnValues in step with the link's
   * current parent.
   */
  @Override
	protected void preSave(ID<POType.User> userId, Collection<com.alvilin.client.persistence.ScoreboardReportLink> scoreboardReportLinks, List<Map> results) throws AlraNoException {
		super.preSave(userId, scoreboardReportLinks, results);
    for (ScoreboardReportLink po : scoreboardReportLinks) {
		  po.setScbdId(po.getParent() == null?null:po.getParent().getId());
    }
  }

	public String getPOName() {
    return MessageCache.getInstance().getMessage("server.ejb.persistence.dao.ScoreboardReportLinkDAO.po_name");
  }

  /**
   * Returns null when the ID is not in the thread's snapshot. Otherwise it reads the VERSION
   * column of the row whose VERSION_ID matches the snapshot's version ID, and Spring's
   * queryForObject throws unless exactly one row matches.
   */
  public BigDecimal getVersionNumber(ID<POType.ScoreboardReportLink> id) throws AlraNoException {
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
  public ID<POType.ScoreboardReportLink> getIdByName(String name) throws AlraNoException {
    return null;
  }

  /**
   * Returns null for every link.
   */
  public String getName(com.alvilin.client.persistence.ScoreboardReportLink po) throws AlraNoException {
    return null;
  }
}
