package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.Installation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.InstallationDAOAutoGen;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class InstallationDAO extends InstallationDAOAutoGen
{
  /**
   * Own copy of the connection for the lookup queries; it stays null when the no-argument
   * constructor is used.
   */
  private SimpleJdbcTemplate jdbc;

  /**
   * Constructor.
   */
  public InstallationDAO()
  {
  }

  /**
   * Constructor.
   *
   * @param jdbc the db connection
   */
  public InstallationDAO(final SimpleJdbcTemplate jdbc)
  {
    super(jdbc);
    this.jdbc = jdbc;
  }

  /**
   * Acquire a 'for update' lock on the installation row.
   *
   * @param snapshotId the snapshot that this installation belongs to
   * @return the installation
   * @throws AlraNoException if an db error occurs
   */
  public Installation acquireInstallationLock(final ID<POType.Snapshot> snapshotId) throws AlraNoException
  {
    return findByInstalledSnapshotId(snapshotId, true);
  }

  /**
   * Find the installation for the specified snapshot. If forUpdate is
   * false, no lock will be acquired. Otherwise, a lock will be acquired
   * so that snapshot installations can be synchronized.
   *
   * @param snapshotId the id of the Snapshot
   * @param forUpdate whether the access is "for update", i.e. whether to "acquire a lock"
   * @return the Installation being sought, null if not found
   * @throws AlraNoException if error occurs
   */
  public Installation findByInstalledSnapshotId(final ID<POType.Snapshot> snapshotId, final boolean forUpdate) throws AlraNoException
  {
    String acquireLockForUpdateQuery = TWConfiguration.getInstance().getServer().getAcquireInstallationLock();
    String selectInstalaltionQuery = TWConfiguration.getInstance().getServer().getSelectInstallationStatus();
    // The lock query and the plain select come from server configuration and must take the
    // snapshot id as their only parameter.
    String query = forUpdate ? acquireLockForUpdateQuery : selectInstalaltionQuery;
    List<Installation> installations = jdbc.query(query,
                                new ParameterizedRowMapper<Installation>()
                                {
                                  public Installation mapRow(ResultSet rs, int rowNum) throws SQLException
                                  {
                                    try
                                    {
                                      Installation installation = createNewPOInstance();
                                      // The id is read from the configured id column as a UUID
                                      // string before the other fields are read.
                                      installation.setId(ID.get((POType.WithUUID) getPOType(), rs.getString(getIdColumnName())));
                                      installation.setVersioningContext(VersioningContext.none());
                                      // read all the fields into the po
                                      readRow(installation, rs);
                                      return installation;
                                    }
                                    catch (AlraNoException e)
                                    {
                                      // the row mapper cannot throw checked exceptions
                                      throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
                                    }
                                  }
                                },
    new Object[]{ ID.getDBValue(snapshotId) });
    // postLoad runs on every row found, even though only the first one is returned.
    postLoad(installations);
    if (installations.size() == 0)
      return null;
    // Record state 3 is set only on the locked copy, so a plain read never carries it.
    if (forUpdate)
      installations.get(0).setRecordState(3);
    return installations.get(0);
  }

  public List<Installation> findByFilter(Filter filter) throws AlraNoException
  {
    if (filter instanceof FindBySnapshotIdFilter)
    {
      ID<POType.Snapshot> id = ((FindBySnapshotIdFilter) filter).getSnapshotId();
      // Snapshot lookups use the generated find keyed on the SNAPSHOT_ID column.
      return find(Collections.singletonMap("SNAPSHOT_ID", id));
    }
    return super.findByFilter(filter);
  }
}
