/*
 * Reads one named managed asset from an export/import package file in a fixed imports directory
 * and writes its length and content into the process server database. execute finds the file and
 * calls readManagedAsset to get the asset's ID, the package's target snapshot ID, its bytes and
 * its size. It then runs one JDBC transaction that finds the asset version visible in that
 * snapshot, sets that version's length, and updates or inserts the content row keyed by the
 * asset's UUID. A missing file, asset or database row is logged, and the step then ends without
 * making changes.
 */
package com.alvilin.tools.dbupgrade.steps;

import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.ExportImportPackageReader;
import com.alvilin.schema.alrano.x700.xpackage.PackageFile;
import com.alvilin.schema.alrano.x700.xpackage.PackageObject;
import com.alvilin.tools.dbupgrade.DatabasePointer;
import com.alvilin.tools.dbupgrade.DatabaseUpgradeStep;
import com.alvilin.tools.dbupgrade.UpgradeContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.logging.Logger;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * Updates the version of a managed asset in the target database from the
 * specified managed asset of the same name from the specified import file.
 */
public class UpdateManagedAsset implements DatabaseUpgradeStep {
    private static final Logger logger = Logger.getLogger(UpdateManagedAsset.class.getName());
    /**
     * Returns the asset's UUID and current version for one snapshot. It joins the asset to its
     * version records on the snapshot's branch and keeps the version whose sequence range covers
     * the snapshot's sequence number; a null end means the version is still open. Example: for a
     * snapshot with SEQ_NUM 10, a version with START 5 and END null or END 12 matches, but one
     * with END 10 does not.
     */
    private static final String SELECT_ASSET_UUID_AND_VERSION_ID_SQL = "SELECT ASSET_UUID, VERSION_ID FROM LSW_MANAGED_ASSET, LSW_PO_VERSIONS, LSW_SNAPSHOT "
            + "WHERE LSW_MANAGED_ASSET.MANAGED_ASSET_ID = LSW_PO_VERSIONS.PO_ID "
            + "AND LSW_MANAGED_ASSET.VERSION_ID = LSW_PO_VERSIONS.PO_VERSION_ID "
            + "AND LSW_PO_VERSIONS.BRANCH_ID = LSW_SNAPSHOT.BRANCH_ID "
            + "AND LSW_SNAPSHOT.SNAPSHOT_ID = ? "
            + "AND LSW_MANAGED_ASSET.MANAGED_ASSET_ID = ? "
            + "AND LSW_PO_VERSIONS.START_SEQ_NUM <= LSW_SNAPSHOT.SEQ_NUM "
            + "AND (LSW_PO_VERSIONS.END_SEQ_NUM IS NULL OR LSW_PO_VERSIONS.END_SEQ_NUM > LSW_SNAPSHOT.SEQ_NUM)";
    /**
     * The update is keyed by both asset ID and version, so only the row for the version found in
     * the snapshot changes.
     */
    private static final String UPDATE_ASSET_SQL = "UPDATE LSW_MANAGED_ASSET SET LENGTH = ? WHERE MANAGED_ASSET_ID = ? AND VERSION_ID = ?";
    private static final String UPDATE_ASSET_DATA_SQL = "UPDATE LSW_MANAGED_ASSET_DATA SET ASSET_DATA = ? WHERE ASSET_DATA_ID = ?";
    /**
     * The row count decides whether execute updates the content or inserts it.
     */
    private static final String SELECT_ASSET_DATA_SQL = "SELECT COUNT(*) FROM LSW_MANAGED_ASSET_DATA WHERE ASSET_DATA_ID = ?";
    /**
     * The columns are bound in the same order as UPDATE_ASSET_DATA_SQL, so one set of bind calls
     * serves both statements.
     */
    private static final String INSERT_ASSET_DATA_SQL = "INSERT INTO LSW_MANAGED_ASSET_DATA (ASSET_DATA, ASSET_DATA_ID) VALUES (?, ?)";

    /**
     * Directory against which sourceImportFileName is resolved in execute.
     */
    private String baseImportPath;
    private String sourceImportFileName;
    private String managedAssetName;
    
    public UpdateManagedAsset(String sourceImportFileName, String managedAssetName) {
        this.sourceImportFileName = sourceImportFileName;
        this.managedAssetName = managedAssetName;
        // The path is built from the "was.install.root" system property followed by the BPM,
        // Lombardi and imports directories.
        baseImportPath = System.getProperty("was.install.root") + File.separator + "BPM" + File.separator + "Lombardi" + File.separator + "imports";
    }

    @Override
    public String getDescription() {
        return "Update " + managedAssetName + " from " + sourceImportFileName;
    }

    @Override
    public boolean shouldExecute(UpgradeContext ctx) {
        // The step always runs; missing inputs are handled inside execute by logging.
        return true;
    }

    @Override
    public void execute(UpgradeContext ctx) throws Exception {
        File importFile = new File(baseImportPath, sourceImportFileName);
        // Only an existing regular file is read; a directory or a missing path goes to the log
        // message in the else branch.
        if (importFile.exists() && importFile.isFile()) {
            final ManagedAssetInfo managedAsset = readManagedAsset(importFile, managedAssetName);
            if (managedAsset == null) {
                logger.info("Managed asset " + managedAssetName + " does not exist in import file " + sourceImportFileName);
            }
            else {
                SimpleJdbcTemplate jdbc = ctx.getJdbcTemplate(DatabasePointer.ProcessServerDatabase);
                // All statements run on the single connection passed to the callback, so they
                // share one transaction.
                jdbc.getJdbcOperations().execute(new ConnectionCallback() {
                    @Override
                    public Object doInConnection(Connection connection) throws SQLException, DataAccessException {
                        // The caller's auto-commit mode is saved so the finally block can restore
                        // it. Turning it off groups the writes so that a rollback undoes all of
                        // them.
                        boolean autoCommit = connection.getAutoCommit();
                        connection.setAutoCommit(false);
                        PreparedStatement statement = null;
                        ResultSet resultSet = null;
                        try {
                            statement = connection.prepareStatement(SELECT_ASSET_UUID_AND_VERSION_ID_SQL);
                            // IDs are bound in their database form through ID.getDBValue, and the
                            // cast expects a String.
                            statement.setString(1, (String) ID.getDBValue(managedAsset.getSnapshotId()));
                            statement.setString(2, (String) ID.getDBValue(managedAsset.getId()));
                            resultSet = statement.executeQuery();
                            // Only the first matching row is used.
                            if (!resultSet.next()) {
                                logger.warning("Managed asset " + managedAsset + " does not exist in the database");
                                return null;
                            }
                            // The UUID keys the content row, and versionId limits the length
                            // update to one version.
                            String uuid = resultSet.getString(1);
                            String versionId = resultSet.getString(2);
                            // These are closed before the variables are reused, so the finally
                            // block only has to close the most recent result set and statement.
                            resultSet.close();
                            statement.close();

                            statement = connection.prepareStatement(UPDATE_ASSET_SQL);
                            // The length comes from the file size recorded in the package, not
                            // from the length of the data array.
                            statement.setLong(1, managedAsset.getLength());
                            statement.setString(2, (String) ID.getDBValue(managedAsset.getId()));
                            statement.setString(3, versionId);
                            statement.executeUpdate();
                            statement.close();

                            statement = connection.prepareStatement(SELECT_ASSET_DATA_SQL);
                            statement.setString(1, uuid);
                            resultSet = statement.executeQuery();
                            // The count stays 0 when no row comes back, which leads to an insert.
                            int count = 0;
                            if (resultSet.next()) {
                                count = resultSet.getInt(1);
                            }
                            resultSet.close();
                            statement.close();

                            // Example: a count of 1 replaces the existing content, and a count of
                            // 0 inserts a new row under that UUID.
                            statement = connection.prepareStatement(count > 0 ? UPDATE_ASSET_DATA_SQL : INSERT_ASSET_DATA_SQL);
                            statement.setBytes(1, managedAsset.getData());
                            statement.setString(2, uuid);
                            statement.executeUpdate();
                            statement.close();
                            // The commit is reached only after all four statements have succeeded.
                            connection.commit();
                        } catch (SQLException e) {
                            // Any SQLException undoes the length update and the content write,
                            // then is rethrown so the step fails.
                            connection.rollback();
                            throw e;
                        } finally {
                            // Close failures here are only logged at fine level, so they cannot
                            // replace an exception already being thrown.
                            connection.setAutoCommit(autoCommit);
                            if (resultSet != null) {
                                try {
                                    resultSet.close();
                                } catch (SQLException e) {
                                    logger.fine(e.getMessage());
                                }
                            }
                            if (statement != null) {
                                try {
                                    statement.close();
                                } catch (SQLException e) {
                                    logger.fine(e.getMessage());
                                }
                            }
                        }
                        return null;
                    }
                });
            }
        }
        else {
            logger.info("Import file " + sourceImportFileName + " does not exist");
        }
    }

    /**
     * Scans the package descriptor for the first object that has the managed asset type and
     * exactly this name. It then looks for the package file whose ID equals that object's ID and
     * reads its whole stream into a byte array. It returns null if no object matches or if the
     * matching object has no file; the snapshot ID always comes from the package's target.
     */
    private ManagedAssetInfo readManagedAsset(File importFile, String managedAssetName) throws AlraNoException, IOException {
        ExportImportPackage pack = new ExportImportPackage(importFile);
        ExportImportPackageReader reader = null;
        InputStream fileInputStream = null;
        try {
            reader = pack.createReader();
            Iterator objectIterator = reader.getDescriptor().getObjects().getObjectList().iterator();
            while (objectIterator.hasNext()) {
                PackageObject obj = (PackageObject) objectIterator.next();
                if (POType.ManagedAsset.getExportName().equals(obj.getType()) && managedAssetName.equals(obj.getName())) {
                    Iterator fileIterator = reader.getDescriptor().getFiles().getFileList().iterator();
                    while (fileIterator.hasNext()) {
                        PackageFile file = (PackageFile)fileIterator.next();
                        if (obj.getId().equals(file.getId())) {
                            ID<POType.ManagedAsset> id = ID.fromExternalString(file.getId());
                            fileInputStream = reader.getObjectFileInputStream(id, file.getPath());
                            return new ManagedAssetInfo(
                                    id,
                                    ID.fromExternalString(reader.getDescriptor().getTarget().getSnapshot().getId()),
                                    managedAssetName,
                                    DAOHelper.streamToBytes(fileInputStream, 4096),
                                    reader.getObjectFileSize(id, file.getPath()));
                        }
                    }
                    // The search stops at the first name match even when no file is found, so
                    // later objects with the same name are never checked.
                    return null;
                }
            }
            return null;
        } finally {
            // This runs on every exit, including the returns above, and only after the result has
            // been built, so the content has already been read.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }
    
    /**
     * Holds the values read from the package for execute; the fields are set only in the
     * constructor.
     */
    private class ManagedAssetInfo {
        private ID<POType.ManagedAsset> id;
        private ID<POType.Snapshot> snapshotId;
        private String name;
        private byte[] data;
        private long length;

        private ManagedAssetInfo(ID<POType.ManagedAsset> id, ID<POType.Snapshot> snapshotId, String name, byte[] data, long length) {
            this.id = id;
            this.snapshotId = snapshotId;
            this.name = name;
            this.data = data;
            this.length = length;
        }

        public ID<POType.ManagedAsset> getId() {
            return id;
        }

        public ID<POType.Snapshot> getSnapshotId() {
            return snapshotId;
        }

        public String getName() {
            return name;
        }

        public byte[] getData() {
            return data;
        }

        public long getLength() {
            return length;
        }

        @Override
        public String toString() {
            // Used to identify the asset in the warning logged when no database row matches.
            return name + " " + id;
        }
    }
}
