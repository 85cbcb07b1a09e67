/*
 * Stores and reads binary deployment packages keyed by a snapshot id and a server id, using SQL
 * text taken from configuration. insertDeploymentPackage runs in a new transaction with a long
 * timeout, takes the deployment package table lock, opens the package's file and passes the stream
 * to addFile. addFile counts the rows for the pair and then updates the stored bytes or inserts a
 * new row. retrieveDeploymentPackage reads the bytes back, as a byte array on Postgres and as a
 * Blob on other databases. The two remove methods delete by server id alone.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.dao.DeploymentPackageDaoConfig;
import com.alvilin.data.DeploymentPackageData;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.server.core.DBLockHelper;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

public class DeploymentPackageDAO {
    private final static Logger logger = Logger.getLogger(DeploymentPackageDAO.class);
    private SimpleJdbcTemplate jdbc;
    /**
     * Holds the configured SQL statements, read once in the constructor; every query in this class
     * comes from here, so each statement's parameter order must match the bindings below.
     */
    private DeploymentPackageDaoConfig queries;

    public DeploymentPackageDAO(SimpleJdbcTemplate jdbc, TWConfiguration twConfiguration) {
        this.jdbc = jdbc;
        queries = twConfiguration.getServer().getDeploymentPackageDao();
    }

    public void insertDeploymentPackage(final InstallationPackage expImpPackage, final ID<POType.Snapshot> snapshotId, final ID<POType.Server> serverId) throws AlraNoException {
       // REQUIRES_NEW makes the lock and the write commit or roll back apart from any transaction
       // the caller already has open.
       ProgrammaticTransactionSupport.get().executeWithLongTimeout(Propagation.REQUIRES_NEW, new AlraNoCallable<Void, AlraNoException>() {
            public Void call() throws AlraNoException {
                // The lock is taken first, so the row count in addFile that chooses between insert
                // and update is read while it is held.
                DBLockHelper.acquireDeploymentPackageTableLock();
                File file = expImpPackage.getFile();
                // The file size is read before the file is opened and is passed on as the byte
                // count for the JDBC stream setter.
                final long length = file.length();
                final InputStream input;
                try {
                    input = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    logger.error("unable to find the import.zip inside export import package ", e);
                    throw new AlraNoException("unable to find the import.zip from package", e);
                }
                if (input == null) {
                    // Shouldn't hit this condition...
                    logger.error("Unable to open file to be added.");
                    throw new AlraNoException("Unable to open file to be added");
                }
                // The stream is closed whether or not the write succeeds; a failure to close is
                // raised as a AlraNoException.
                try {
                    // The stream is consumed by a single update or insert, so it must be opened
                    // fresh for each call.
                    addFile(snapshotId, serverId, input, length);
                } finally {
                    try {
                        input.close();
                    } catch (Exception closeException) {
                        logger.error("Unable to close package's zip file", closeException);
                        throw new AlraNoException("Unable to close package's zip file", closeException);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Deletes by server UUID only, so the packages stored for every snapshot on that server go
     * together.
     */
    public void removeDeploymentPackageFromServer(ID<POType.Server> serverId) throws AlraNoException {
        String deletePackageByServerQuery = queries.getRemoveDeploymentPackageFromServer();
        jdbc.update(deletePackageByServerQuery, new Object[]{ID.getUUID(serverId)});
    }

    /**
     * Uses a separate configured statement from the package delete; calling one does not run the
     * other.
     */
    public void removeDeploymentRecordFromServer(ID<POType.Server> serverId) throws AlraNoException {
        String deleteDeploymentByServerQuery = queries.getRemoveDeploymentRecordFromServer();
        jdbc.update(deleteDeploymentByServerQuery, new Object[]{ID.getUUID(serverId)});
    }

    /**
     * A count of zero inserts a new row, and any positive count updates instead. The two branches
     * bind in different orders: the update puts the stream at position 1 and the snapshot and
     * server UUIDs at 2 and 3, while the insert puts the UUIDs at 1 and 2 and the stream at 3.
     */
    private void addFile(final ID<POType.Snapshot> snapshotId, final ID<POType.Server> serverId, final InputStream input, final long length) throws AlraNoException {
       String insertQuery = queries.getInsertDeploymentPackage();
       String updateQuery = queries.getUpdateDeploymentPackage();
       int count = jdbc.queryForInt(queries.getSelectPackageCount(), new Object[]{ID.getUUID(snapshotId), ID.getUUID(serverId)});
       if (count > 0) {
          jdbc.getJdbcOperations().update(updateQuery, new PreparedStatementSetter() {
             public void setValues(final PreparedStatement statement) throws SQLException {
                try {
                   // The long length is narrowed to int here, as the stream setter takes an int
                   // length.
                   QueryUtil.setBinaryStream(1, statement, input, (int) length);
                   statement.setObject(2, ID.getUUID(snapshotId));
                   statement.setObject(3, ID.getUUID(serverId));
                } catch (IOException e ) {
                   // setValues may only throw SQLException, so the IOException is wrapped and then
                   // goes through Spring's usual SQLException translation.
                   throw new SQLException(e);
                }
             }
          });
       } else {
          jdbc.getJdbcOperations().update(insertQuery, new PreparedStatementSetter() {
             public void setValues(final PreparedStatement statement) throws SQLException {
                try {
                   statement.setObject(1,  ID.getUUID(snapshotId));
                   statement.setObject(2, ID.getUUID(serverId));
                   QueryUtil.setBinaryStream(3, statement, input, (int) length);
                } catch (IOException e) {
                   throw new SQLException(e);
                }
             }
          });
       }
    }

    /**
     * Returns null when no row matches, and also when a non-Postgres Blob column is null.
     * Otherwise it wraps column 1 as a stream, together with its length and the two ids.
     */
    public DeploymentPackageData retrieveDeploymentPackage(final ID<POType.Snapshot> snapshotId, final ID<POType.Server> serverId) throws AlraNoException {
        String retrieveQuery = queries.getRetrieveDeploymentPackage();
        return (DeploymentPackageData) jdbc.getJdbcOperations().query(retrieveQuery, new Object[]{ID.getUUID(snapshotId), ID.getUUID(serverId)}, new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                if (!rs.next()) {
                    return null;
                } else if (QueryUtil.getDatabaseType() == DatabaseType.POSTGRES) {
                    // Postgres reads the column as a byte array, and the length comes from that
                    // array rather than from a Blob.
                    byte[] bytes = rs.getBytes(1);
                    InputStream stream = new ByteArrayInputStream(bytes);
                    return new DeploymentPackageData(stream, bytes.length, serverId, snapshotId);
                } else {
                    Blob blob = rs.getBlob(1);
                    if (blob == null) {
                        return null;
                    }
                    InputStream data = blob.getBinaryStream();
                    return new DeploymentPackageData(data, blob.length(), serverId, snapshotId);
                }
            }
        });
    }
}
