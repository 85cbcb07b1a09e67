/*
 * Reads and writes LSW_PARTICIPANT_GROUP rows, which link a participant to a user group either in
 * a snapshot or at a branch tip; the TIP and HIDDEN flags are stored as characters via DAOHelper.
 * The constructor builds every SQL string once from the column constants, and later methods only
 * bind positional parameters. Methods that take a VersioningContext normalise it with toSnapshot,
 * then use a tip query keyed by branch id or a snapshot query keyed by snapshot id. findAll joins
 * LSW_PARTICIPANT to add the participant name, which ParticipantGroupRowMapper reads by column
 * name.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.server.core.RowMappers;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.List;

import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class ParticipantGroupDAO {

  public static final String TABLE_NAME = "LSW_PARTICIPANT_GROUP";
  public static final String SNAPSHOT_TABLE_NAME = "LSW_SNAPSHOT";

  /**
   * The trailing numbers give each column's placeholder position in insertSql, where HIDDEN is
   * bound seventh even though it is declared fourth here.
   */
  public static final String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";                      // 1
  public static final String COLUMN_BRANCH_ID = "BRANCH_ID";                       // 2
  public static final String COLUMN_TIP = "TIP";                       // 3
  public static final String COLUMN_HIDDEN = "HIDDEN";                       // 7
  public static final String COLUMN_PARTICIPANT_ID = "PARTICIPANT_ID";                    // 4
  public static final String COLUMN_CACHED_PART_VERSION_ID = "CACHED_PART_VERSION_ID";         // 5
  public static final String COLUMN_GROUP_ID = "GROUP_ID";                       // 6

  private SimpleJdbcTemplate jdbc;

  /**
   * Each string holds ? placeholders bound by position, so reordering a string's conditions needs
   * the matching Object array in its method reordered too.
   */
  private String insertSql;
  private String findGroupSql;
  private String findGroupSqlCheckArchived;
  private String findTipGroupSql;
  private String findAllSql;
  private String findAllTipSql;
  private String removeTipSql;
  private String hideGroupsSql;

  public ParticipantGroupDAO(SimpleJdbcTemplate jdbc) {
    this.jdbc = jdbc;

    insertSql = "insert into " +
        TABLE_NAME + " (" +
        COLUMN_SNAPSHOT_ID + "," +
        COLUMN_BRANCH_ID + "," +
        COLUMN_TIP + "," +
        COLUMN_PARTICIPANT_ID + "," +
        COLUMN_CACHED_PART_VERSION_ID + "," +
        COLUMN_GROUP_ID + "," +
        COLUMN_HIDDEN + ") " +
        "values (?,?,?,?,?,?,?)";

    // Snapshot lookup that skips hidden rows; placeholders are participant, snapshot, TIP and
    // HIDDEN, in that order.
    findGroupSql = "select " +
        COLUMN_GROUP_ID + " from " +
        TABLE_NAME + " where " +
        COLUMN_PARTICIPANT_ID + "=? and " +
        COLUMN_SNAPSHOT_ID + "=? and " +
        COLUMN_TIP + "=? and " +
        COLUMN_HIDDEN + "=?";

    // Same as findGroupSql without the HIDDEN condition, so hidden (archived) rows can also match.
    findGroupSqlCheckArchived = "select " +
        COLUMN_GROUP_ID + " from " +
        TABLE_NAME + " where " +
        COLUMN_PARTICIPANT_ID + "=? and " +
        COLUMN_SNAPSHOT_ID + "=? and " +
        COLUMN_TIP + "=?";

    // Tip lookup keyed by branch id instead of snapshot id.
    findTipGroupSql = "select " +
        COLUMN_GROUP_ID + " from " +
        TABLE_NAME + " where " +
        COLUMN_PARTICIPANT_ID + "=? and " +
        COLUMN_BRANCH_ID + "=? and " +
        COLUMN_TIP + "=? and " +
        COLUMN_HIDDEN + "=?";

    // The inner join drops any group row whose CACHED_PART_VERSION_ID has no matching
    // LSW_PARTICIPANT VERSION_ID, and supplies the NAME column the row mapper needs.
    findAllSql = "select t0." + COLUMN_SNAPSHOT_ID + "," +
        "t0." + COLUMN_BRANCH_ID + "," +
        "t0." + COLUMN_TIP + "," +
        "t0." + COLUMN_PARTICIPANT_ID + "," +
        "t0." + COLUMN_CACHED_PART_VERSION_ID + "," +
        "t0." + COLUMN_GROUP_ID + "," +
        "t0." + COLUMN_HIDDEN + "," +
        "t1.NAME" +
        " from " + TABLE_NAME + " t0 inner join LSW_PARTICIPANT t1 on t1.VERSION_ID = t0.CACHED_PART_VERSION_ID" +
        " where " + COLUMN_SNAPSHOT_ID + "=? and " +
        COLUMN_TIP + "=? and " +
        COLUMN_HIDDEN + "=?";

    findAllTipSql = "select t0." + COLUMN_SNAPSHOT_ID + "," +
        "t0." + COLUMN_BRANCH_ID + "," +
        "t0." + COLUMN_TIP + "," +
        "t0." + COLUMN_PARTICIPANT_ID + "," +
        "t0." + COLUMN_CACHED_PART_VERSION_ID + "," +
        "t0." + COLUMN_GROUP_ID + "," +
        "t0." + COLUMN_HIDDEN + "," +
        "t1.NAME" +
        " from " + TABLE_NAME + " t0 inner join LSW_PARTICIPANT t1 on t1.VERSION_ID = t0.CACHED_PART_VERSION_ID" +
        " where " + COLUMN_BRANCH_ID + "=? and " +
        COLUMN_TIP + "=? and " +
        COLUMN_HIDDEN + "=?";

    // Removes a participant's tip rows on one branch whatever their HIDDEN value.
    removeTipSql = "delete from " +
        TABLE_NAME + " where " +
        COLUMN_PARTICIPANT_ID + "=? and " +
        COLUMN_BRANCH_ID + "=? and " +
        COLUMN_TIP + "=?";

    // Sets HIDDEN on every non-tip row of one snapshot; the new flag is the first placeholder.
    hideGroupsSql = "update " +
        TABLE_NAME + " set " +
        COLUMN_HIDDEN + "=? where " +
        COLUMN_SNAPSHOT_ID + "=? and " +
        COLUMN_TIP + "=?";
  }

  public void insert(final ID<POType.Snapshot> snapshotId, final ID<POType.Branch> branchId, final boolean tip,
                     final ID<POType.Participant> participantId, final TWUUID participantVersionId,
                     final ID<POType.UserGroup> groupId, final boolean hidden)
      throws AlraNoException
  {
    // Values follow the column order of insertSql. IDs pass through ID.getDBValue and booleans
    // through DAOHelper.booleanToChar; the group id is bound as DECIMAL and the rest as CHAR.
    // participantVersionId must be non-null because toString is called on it.
    jdbc.getJdbcOperations().update(insertSql, new PreparedStatementSetter() {
      public void setValues(PreparedStatement ps) throws SQLException {
        ps.setObject(1, ID.getDBValue(snapshotId), Types.CHAR);
        ps.setObject(2, ID.getDBValue(branchId), Types.CHAR);
        ps.setObject(3, DAOHelper.booleanToChar(tip), Types.CHAR);
        ps.setObject(4, ID.getDBValue(participantId), Types.CHAR);
        ps.setObject(5, participantVersionId.toString(), Types.CHAR);
        ps.setObject(6, ID.getDBValue(groupId), Types.DECIMAL);
        ps.setObject(7, DAOHelper.booleanToChar(hidden), Types.CHAR);
      }
    });
  }

  /**
   * Non-cached lookup to find a participant's entry in the participant_groups table (and thus,
   * the group to which he belongs) for the given VersioningContext.
   * <p/>
   * Note that, if the given VersioningContext is for TIP and this is a repository,
   * the branch's tip group is returned.
   *
   * @param version
   * @param participantId
   * @param checkArchived if true, hidden (archived) entries are not filtered out
   * @return
   * @throws com.alvilin.core.AlraNoException AlraNoException
   */
  public ID<POType.UserGroup> findGroup(VersioningContext version, ID<POType.Participant> participantId, boolean checkArchived)
      throws AlraNoException
  {

    // In a repository a tip context goes straight to the branch tip row, so checkArchived has no
    // effect on that path.
    if (version.isTip() && EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository())
    {
      return findTipGroup(version, participantId);
    }

    // Every other context is converted so its snapshot id can be bound; the query then matches
    // only rows with TIP false.
    version = VersioningContext.toSnapshot(version);

    List<ID<POType.UserGroup>> results = null;
    if (checkArchived)
    {
      // Three values: participant, snapshot and TIP false, with no HIDDEN condition.
      results = jdbc.query(findGroupSqlCheckArchived, RowMappers.typedIdExtractor(POType.UserGroup, 1),
                                                              new Object[] { ID.getDBValue(participantId),
                                                                  ID.getDBValue(version.getSnapshotId()),
                                                                  DAOHelper.booleanToChar(false) });
    }
    else
    {
      // The fourth value binds HIDDEN to false so archived rows are not returned.
      results = jdbc.query(findGroupSql, RowMappers.typedIdExtractor(POType.UserGroup, 1),
                                                              new Object[] { ID.getDBValue(participantId),
                                                                  ID.getDBValue(version.getSnapshotId()),
                                                                  DAOHelper.booleanToChar(false),
                                                                  DAOHelper.booleanToChar(false) });
    }
    // An empty result gives null; with several matches the first row returned is used, and the SQL
    // has no ORDER BY to fix which one that is.
    return (results.isEmpty()) ? null : results.get(0);

  }

  /**
   * Non-cached lookup to find a participant's entry in the participant_groups table (and thus,
   * the group to which he belongs) for the given VersioningContext, ignoring hidden entries.
   *
   * @param version
   * @param participantId
   * @return
   * @throws com.alvilin.core.AlraNoException AlraNoException
   */
  public ID<POType.UserGroup> findGroup(VersioningContext version, ID<POType.Participant> participantId)
      throws AlraNoException
  {
    return findGroup(version, participantId, false);
  }

  /**
   * Get users in a group
   *
   * @param groupId
   * @return
   * @throws com.alvilin.core.AlraNoException AlraNoException
   */
  public Collection<ID<POType.Participant>> getGroupParticipants(String groupId)
      throws AlraNoException
  {
    // The SQL text comes from the server runtime configuration, with the group id as its single
    // bound parameter; the first column of each row becomes a participant ID.
    return jdbc.query(TWConfiguration.getInstance().getServer().getRuntime().getGetGroupParticipants(),
                            RowMappers.typedIdExtractor(POType.Participant, 1), new Object[] { groupId });
  }

  public List<ParticipantGroup> findAll(VersioningContext version)
  {
    // After conversion, a tip context queries by branch id with TIP true, otherwise by snapshot id
    // with TIP false; both exclude hidden rows.
    version = VersioningContext.toSnapshot(version);

    List<ParticipantGroup> result = null;

    if (version.isTip())
    {
      result = jdbc.query(findAllTipSql, new ParticipantGroupRowMapper(),
          new Object[]{
              ID.getDBValue(version.getBranchId()),
              DAOHelper.booleanToChar(true),
              DAOHelper.booleanToChar(false)});
    }
    else
    {
      result = jdbc.query(findAllSql, new ParticipantGroupRowMapper(),
          new Object[]{
              ID.getDBValue(version.getSnapshotId()),
              DAOHelper.booleanToChar(false),
              DAOHelper.booleanToChar(false)});
    }

    return result;
  }

  public ID<POType.UserGroup> findTipGroup(VersioningContext version, ID<POType.Participant> participantId)
  {
    version = VersioningContext.toSnapshot(version);

    // Binds participant, branch, TIP true and HIDDEN false, and returns the first row's group or
    // null, as findGroup does.
    List<ID<POType.UserGroup>> results = jdbc.query(findTipGroupSql, RowMappers.typedIdExtractor(POType.UserGroup, 1),
                                                          new Object[] { ID.getDBValue(participantId),
                                                              ID.getDBValue(version.getBranchId()),
                                                              DAOHelper.booleanToChar(true),
                                                              DAOHelper.booleanToChar(false) });

    return (results.isEmpty()) ? null : results.get(0);
  }

  public void removeTip(ID<POType.Participant> participantId, VersioningContext version)
  {
    version = VersioningContext.toSnapshot(version);

    // Only tip rows on the context's branch are deleted; the participant's snapshot rows stay.
    jdbc.update(removeTipSql, new Object[] { ID.getDBValue(participantId),
                                                   ID.getDBValue(version.getBranchId()),
                                                   DAOHelper.booleanToChar(true) });
  }

  public void hideParticipantGroups(VersioningContext version, boolean hidden)
  {
    version = VersioningContext.toSnapshot(version);

    // Only non-tip rows of the context's snapshot change, so tip rows keep their HIDDEN value;
    // calling again with hidden false reverses an earlier hide.
    jdbc.update(hideGroupsSql, new Object[] { DAOHelper.booleanToChar(hidden),
                                                    ID.getDBValue(version.getSnapshotId()),
                                                    DAOHelper.booleanToChar(false) });
  }

  /**
   * Reads columns by name, so it fits only the select lists of findAllSql and findAllTipSql, which
   * include t1.NAME; as an inner class each instance holds a reference to the enclosing DAO.
   */
  class ParticipantGroupRowMapper implements ParameterizedRowMapper<ParticipantGroup> {
    public ParticipantGroup mapRow(ResultSet rs, int rowNum) throws SQLException {
      ParticipantGroup pg = new ParticipantGroup();
        pg.setSnapshotId(ID.get(POType.Snapshot, rs.getString(COLUMN_SNAPSHOT_ID)));
        pg.setBranchId(ID.get(POType.Branch, rs.getString(COLUMN_BRANCH_ID)));
        pg.setTip(DAOHelper.charToBoolean(rs.getString(COLUMN_TIP)));
        pg.setParticipantId(ID.get(POType.Participant, rs.getString(COLUMN_PARTICIPANT_ID)));
        // Parses the stored CACHED_PART_VERSION_ID text, which insert writes from TWUUID.toString.
        pg.setParticipantVersionId(TWUUID.fromString(rs.getString(COLUMN_CACHED_PART_VERSION_ID)));
        // The group id is read as BigDecimal, matching its DECIMAL binding in insert, while the
        // other IDs are read as strings.
        pg.setGroupId(ID.get(POType.UserGroup, rs.getBigDecimal(COLUMN_GROUP_ID)));
        pg.setHidden(DAOHelper.charToBoolean(rs.getString(COLUMN_HIDDEN)));
        pg.setParticipantName(rs.getString("NAME"));

        return pg;
      }
  }
}
