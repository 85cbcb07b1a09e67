package com.alvilin.processinstaller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The process installer tools against the server on this machine: InstallProcessAppPackageTool posts
 * an installation package to the import servlet, which installs the snapshot; RetrieveDeploymentPackageTool
 * downloads the package a snapshot was deployed with to an offline server (DeploymentPackageDownloadServlet).
 */
public class DeploymentPackageToolsTest {

    private static final String PASSWORD = "Secret-pw-1";

    @Test
    public void packageIsInstalledThenRetrievedForAnOfflineServer() throws Exception {
        final String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        final String shortName = "D" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
        final Snapshot snapshot = TestUsers.runAs(user, new PrivilegedExceptionAction<Snapshot>() {
            public Snapshot run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> app = repository.createNewProject(TestUsers.uniqueName("App"), "Main", shortName, null, false);
                return repository.createSnapshot(app.getSecond().getId(), "v1", null);
            }
        });
        InstallationPackage installation = TestUsers.runAs(user, new PrivilegedExceptionAction<InstallationPackage>() {
            public InstallationPackage run() throws Exception {
                return RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .exportWithMigrationInstruction(VersioningContext.forSnapshot(snapshot.getId()), new HashMap<String, String>());
            }
        });
        String port = String.valueOf(TestServer.start().getPort());

        new InstallProcessAppPackageTool("localhost", port, user, PASSWORD).execute(installation.getFile().getPath(),
                InstallationStatus.PackageInstalled.name());
        assertEquals(InstallationStatus.PackageInstalled,
                InstallationFactory.getInstance().findBySnapshotId(snapshot.getId()).getInstallationStatus());
        assertTrue(SnapshotFactory.getInstance().findByPrimaryKey(snapshot.getId()).getIsInstalled());

        final String serverName = TestUsers.uniqueName("offline");
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Server server = repository.registerServer(null, serverName, null, "1", null, null, null, null, null, true, null);
                repository.deploySnapshot(VersioningContext.forSnapshot(snapshot.getId()), server, new HashMap<String, String>());
                return null;
            }
        });
        File target = new File(System.getProperty("java.io.tmpdir"), TestUsers.uniqueName("deployment") + ".zip");
        new RetrieveDeploymentPackageTool("localhost", port, user, PASSWORD).execute(shortName, "Main", "v1", serverName,
                target.getPath());
        assertEquals(ID.toExternalString(snapshot.getId()), new InstallationPackage(target).createReader().getExportImportPackage()
                .createReader().getDescriptor().getTarget().getSnapshot().getId());

        // the snapshot is installed here already: installing the package again is refused
        try {
            new InstallProcessAppPackageTool("localhost", port, user, PASSWORD).execute(target.getPath(),
                    InstallationStatus.PackageInstalled.name());
            fail("installed twice");
        } catch (AlraNoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("already present"));
        }
    }
}
