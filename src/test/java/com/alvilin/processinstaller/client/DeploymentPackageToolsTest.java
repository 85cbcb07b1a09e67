/*
 * Tests the process installer command-line tools and the migration of global EPV data against a
 * server started through TestServer. Each test creates a fresh admin with a unique name and,
 * running as that admin, builds its own process app, branch and snapshots through the repository
 * delegate, so tests share no data. The install tests export a snapshot as an installation package
 * and pass its file to InstallProcessAppPackageTool one installation status per call, reading back
 * the status InstallationFactory records. The retrieve tests deploy a snapshot to a newly
 * registered offline server and download the package again by short name, branch, snapshot name
 * and server name.
 */
package com.alvilin.processinstaller.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.InstallationFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Server;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.server.ejb.bpd.BPDEngineTest;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The process installer tools against the server on this machine: InstallProcessAppPackageTool posts
 * an installation package to the import servlet, which runs the installation step asked for;
 * RetrieveDeploymentPackageTool downloads the package a snapshot was deployed with to an offline
 * server (DeploymentPackageDownloadServlet).
 */
public class DeploymentPackageToolsTest {

    /**
     * Every admin created here gets this password, and every tool instance below authenticates
     * with the same user and password.
     */
    private static final String PASSWORD = "Secret-pw-1";

    /**
     * Exports an existing snapshot with an empty migration-instruction map, then installs it in
     * the four steps, in order. The snapshot's installation status is read back after each call.
     * The final step is requested as InstancedMigrated, but the status read back is
     * InstalledSuccessfully.
     */
    @Test
    public void installToolRunsTheInstallationSteps() throws Exception {
        String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        final Snapshot snapshot = newSnapshot(user, newShortName());
        // The export runs inside TestUsers.runAs, so the delegate is called as the new admin. The
        // file of the returned package is what the tool uploads at each step.
        InstallationPackage installation = TestUsers.runAs(user, new PrivilegedExceptionAction<InstallationPackage>() {
            public InstallationPackage run() throws Exception {
                return RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .exportWithMigrationInstruction(VersioningContext.forSnapshot(snapshot.getId()), new HashMap<String, String>());
            }
        });
        // The tool takes the host, the port as a string, the user and the password. The same
        // instance is reused for every step.
        InstallProcessAppPackageTool installer = new InstallProcessAppPackageTool("localhost", port(), user, PASSWORD);

        // one request per step, each step recorded on the snapshot's installation
        installer.execute(installation.getFile().getPath(), InstallationStatus.PackageInstalled.name());
        assertEquals(InstallationStatus.PackageInstalled,
                InstallationFactory.getInstance().findBySnapshotId(snapshot.getId()).getInstallationStatus());
        installer.execute(installation.getFile().getPath(), InstallationStatus.InstallationServiceExecuted.name());
        assertEquals(InstallationStatus.InstallationServiceExecuted,
                InstallationFactory.getInstance().findBySnapshotId(snapshot.getId()).getInstallationStatus());
        installer.execute(installation.getFile().getPath(), InstallationStatus.GlobalAssetMigrated.name());
        assertEquals(InstallationStatus.GlobalAssetMigrated,
                InstallationFactory.getInstance().findBySnapshotId(snapshot.getId()).getInstallationStatus());
        // the last step migrates the running instances (none here) and completes the installation
        installer.execute(installation.getFile().getPath(), InstallationStatus.InstancedMigrated.name());
        assertEquals(InstallationStatus.InstalledSuccessfully,
                InstallationFactory.getInstance().findBySnapshotId(snapshot.getId()).getInstallationStatus());
    }

    /**
     * The package of a snapshot new to the server: its first step imports the snapshot, the last
     * completes the installation, and the installed snapshot's BPD runs.
     */
    @Test
    public void installToolInstallsANewSnapshot() throws Exception {
        String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        // BPDEngineTest.deploy returns the deployed snapshot's context and a BPD id. The context
        // feeds the package export, and the BPD id is used later to start an instance in the
        // installed copy.
        Pair<VersioningContext, ID<POType.BPD>> deployed = BPDEngineTest.deploy(user, true, true);
        // The exported package is rewritten to carry a fresh snapshot id. The server therefore
        // sees a snapshot it does not yet have, and the first step has to import it.
        Pair<File, ID<POType.Snapshot>> pack = packageOfANewSnapshot(user, deployed.getFirst());
        InstallProcessAppPackageTool installer = new InstallProcessAppPackageTool("localhost", port(), user, PASSWORD);

        // These are the same four steps, in the same order, as in the previous test. Here the
        // intermediate statuses are not checked; only the final one is.
        for (InstallationStatus step : new InstallationStatus[] { InstallationStatus.PackageInstalled,
                InstallationStatus.InstallationServiceExecuted, InstallationStatus.GlobalAssetMigrated, InstallationStatus.InstancedMigrated }) {
            installer.execute(pack.getFirst().getPath(), step.name());
        }
        assertEquals(InstallationStatus.InstalledSuccessfully,
                InstallationFactory.getInstance().findBySnapshotId(pack.getSecond()).getInstallationStatus());
        // The original BPD id is combined with the new snapshot's context. A running instance
        // therefore shows that the BPD exists under the imported snapshot, and ACTIVE means the
        // instance stopped at its task.
        BPDInstanceId instance = BPDEngineTest.start(user, new Pair<VersioningContext, ID<POType.BPD>>(
                VersioningContext.forSnapshot(pack.getSecond()), deployed.getSecond()));
        assertEquals("waits at the task", BPDEngineTest.ACTIVE, BPDEngineTest.status(instance));
    }

    /**
     * The global data of a snapshot whose EPV variable has a value migrates from a snapshot whose
     * values of that variable all lie in the past: nothing is copied and the destination keeps its value.
     */
    @Test
    public void globalMigrationKeepsTheEpvValueWhenTheSourceHasOnlyPastValues() throws Exception {
        String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                // createNewProject returns the project and its branch, and only the branch is used
                // here. A unique app name and short name keep repeated runs from colliding.
                Branch branch = repository.createNewProject(TestUsers.uniqueName("App"), "Main", newShortName(), null, false).getSecond();
                Epv epv = EpvFactory.getInstance().createEpv();
                epv.setName("Limits");
                epv.addEpvVar().setName("limit");
                // The EPV is saved at the branch tip before either snapshot is taken. Its one
                // variable therefore exists in both v1 and v2.
                EpvFactory.getInstance().save(VersioningContext.forTipOfBranch(branch.getId()), epv);
                // This local reference to the variable is used both to attach values and to read
                // the values back per snapshot.
                Reference<POType.EpvVar> var = Reference.getLocalReference(epv.getEpvVars().get(0).getId());
                Snapshot source = repository.createSnapshot(branch.getId(), "v1", null);
                Snapshot destination = repository.createSnapshot(branch.getId(), "v2", null);
                // Each snapshot gets one value that took effect an hour ago (now minus 3600000
                // ms). The value is named after its snapshot, so the source holds "v1" and the
                // destination holds "v2".
                for (Snapshot snapshot : new Snapshot[] { source, destination }) {
                    EpvVarValue value = EpvVarValueFactory.getInstance().create();
                    value.setEpvVarRef(var);
                    value.setEpvVarId(Reference.getTargetId(var));
                    value.setSnapshotId(snapshot.getId());
                    value.setEffectiveOn(new Timestamp(System.currentTimeMillis() - 3600000));
                    value.setValue(snapshot.getName());
                    EpvVarValueFactory.getInstance().save(value);
                }
                // A single MIGRATE instruction names the source. The target snapshot comes from
                // the versioning context passed first.
                RuntimeServicesDelegateFactory.getInstance().newInstance().migrateGlobalData(VersioningContext.forSnapshot(destination.getId()),
                        Collections.singletonList(new MigrationInstruction(source.getId(), MigrationInstruction.Action.MIGRATE)));
                // The destination still reads "v2", because the source's only value already lies
                // in the past.
                assertEquals("v2", EpvVarValueFactory.getInstance().getEpvVarValues(var, destination.getId()).get(0).getValue());
                return null;
            }
        });
    }

    /** A deploy migrates the global data of a snapshot with a later EPV value: the destination gets a copy of it. */
    @Test
    public void globalMigrationCopiesTheLaterEpvValue() throws Exception {
        String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Branch branch = repository.createNewProject(TestUsers.uniqueName("App"), "Main", newShortName(), null, false).getSecond();
                Epv epv = EpvFactory.getInstance().createEpv();
                epv.setName("Limits");
                epv.addEpvVar().setName("limit");
                EpvFactory.getInstance().save(VersioningContext.forTipOfBranch(branch.getId()), epv);
                Reference<POType.EpvVar> var = Reference.getLocalReference(epv.getEpvVars().get(0).getId());
                Snapshot source = repository.createSnapshot(branch.getId(), "v1", null);
                Snapshot destination = repository.createSnapshot(branch.getId(), "v2", null);
                // The source gets a single value that takes effect an hour from now (now plus
                // 3600000 ms). The destination has no value before the migration.
                EpvVarValue value = EpvVarValueFactory.getInstance().create();
                value.setEpvVarRef(var);
                value.setEpvVarId(Reference.getTargetId(var));
                value.setSnapshotId(source.getId());
                value.setEffectiveOn(new Timestamp(System.currentTimeMillis() + 3600000));
                value.setValue("later");
                EpvVarValueFactory.getInstance().save(value);
                RuntimeServicesDelegateFactory.getInstance().newInstance().migrateGlobalData(VersioningContext.forSnapshot(destination.getId()),
                        Collections.singletonList(new MigrationInstruction(source.getId(), MigrationInstruction.Action.MIGRATE)));
                List<EpvVarValue> values = EpvVarValueFactory.getInstance().getEpvVarValues(var, destination.getId());
                // Exactly one value is present afterwards, and it is the copy of the source's
                // future value.
                assertEquals(1, values.size());
                assertEquals("later", values.get(0).getValue());
                return null;
            }
        });
    }

    /**
     * A deploy migrates the global data of a snapshot whose later EPV value was saved before the
     * destination's newest value: the destination, edited last, keeps its values.
     */
    @Test
    public void globalMigrationKeepsTheEpvValuesEditedAfterTheSourceValues() throws Exception {
        String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Branch branch = repository.createNewProject(TestUsers.uniqueName("App"), "Main", newShortName(), null, false).getSecond();
                Epv epv = EpvFactory.getInstance().createEpv();
                epv.setName("Limits");
                epv.addEpvVar().setName("limit");
                EpvFactory.getInstance().save(VersioningContext.forTipOfBranch(branch.getId()), epv);
                Reference<POType.EpvVar> var = Reference.getLocalReference(epv.getEpvVars().get(0).getId());
                Snapshot source = repository.createSnapshot(branch.getId(), "v1", null);
                Snapshot destination = repository.createSnapshot(branch.getId(), "v2", null);
                // saved in this order: the destination's first value, the source's, the destination's edit
                for (Snapshot snapshot : new Snapshot[] { destination, source, destination }) {
                    EpvVarValue value = EpvVarValueFactory.getInstance().create();
                    value.setEpvVarRef(var);
                    value.setEpvVarId(Reference.getTargetId(var));
                    value.setSnapshotId(snapshot.getId());
                    // Each value takes effect about an hour ahead, so all three are later values.
                    // Only the order in which they are saved tells them apart.
                    value.setEffectiveOn(new Timestamp(System.currentTimeMillis() + 3600000));
                    value.setValue(snapshot.getName());
                    EpvVarValueFactory.getInstance().save(value);
                    // The 10 ms pause keeps the three saves apart in time, in the order of the
                    // array: destination, source, destination.
                    Thread.sleep(10);
                }
                RuntimeServicesDelegateFactory.getInstance().newInstance().migrateGlobalData(VersioningContext.forSnapshot(destination.getId()),
                        Collections.singletonList(new MigrationInstruction(source.getId(), MigrationInstruction.Action.MIGRATE)));
                List<EpvVarValue> values = EpvVarValueFactory.getInstance().getEpvVarValues(var, destination.getId());
                // Two values remain, both of them the destination's own, and both read "v2". The
                // source's value is not added.
                assertEquals(2, values.size());
                assertEquals("v2", values.get(0).getValue());
                return null;
            }
        });
    }

    /** Run with too few arguments, the install tool prints its usage through the server's logging and exits with 1. */
    @Test
    public void installToolPrintsItsUsageOnTheConsole() throws Exception {
        // Runs the tool's main in a separate java process on the test classpath. It passes only
        // the host, where the usage asks for six arguments. Stderr is merged into stdout, so the
        // logged usage line ends up in the captured output.
        Process tool = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                InstallProcessAppPackageTool.class.getName(), "localhost").redirectErrorStream(true).start();
        // All output is read before waitFor. This stops the child from blocking on a full pipe,
        // and it gives the assertions the complete text.
        String output = new String(tool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is passed as the assertion message, so a failure shows what the tool printed.
        assertEquals(output, 1, tool.waitFor());
        assertTrue(output, output.contains("ERROR [main] " + InstallProcessAppPackageTool.class.getName()
                + " - Usage: InstallProcessAppPackageTool host port username password filename state"));
    }

    /**
     * Deploys snapshot v1 to a newly registered offline server. The test then downloads the
     * package for that snapshot and checks that the package's descriptor targets the deployed
     * snapshot's id. It also requests a snapshot name the app does not have.
     */
    @Test
    public void retrieveToolDownloadsThePackageOfAnOfflineServer() throws Exception {
        String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        String shortName = newShortName();
        final Snapshot snapshot = newSnapshot(user, shortName);
        final String serverName = TestUsers.uniqueName("offline");
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                // The server is registered under the unique name, which is the name the tool later
                // passes to identify it. The last argument is true.
                Server server = repository.registerServer(null, serverName, null, "1", null, null, null, null, null, true, null);
                // Deploying to this server is what gives the download servlet a package to return
                // for this snapshot and server.
                repository.deploySnapshot(VersioningContext.forSnapshot(snapshot.getId()), server, new HashMap<String, String>());
                return null;
            }
        });
        RetrieveDeploymentPackageTool retriever = new RetrieveDeploymentPackageTool("localhost", port(), user, PASSWORD);

        // A unique file name in the system temp directory keeps repeated runs from overwriting
        // each other's downloads.
        File target = new File(System.getProperty("java.io.tmpdir"), TestUsers.uniqueName("deployment") + ".zip");
        retriever.execute(shortName, "Main", "v1", serverName, target.getPath());
        // Opens the downloaded zip as an installation package, then the export package inside it.
        // The target snapshot id from its descriptor is compared with the external string form of
        // the deployed id.
        assertEquals(ID.toExternalString(snapshot.getId()), new InstallationPackage(target).createReader()
                .getExportImportPackage().createReader().getDescriptor().getTarget().getSnapshot().getId());

        // a snapshot name the process app does not have: the server answers 500 and no file is written
        File missing = new File(System.getProperty("java.io.tmpdir"), TestUsers.uniqueName("deployment") + ".zip");
        try {
            retriever.execute(shortName, "Main", "v2", serverName, missing.getPath());
            fail("retrieved a package of a missing snapshot");
        } catch (AlraNoException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("bad status 500"));
        }
        assertFalse(missing.exists());
    }

    /** A snapshot whose name has a plus sign: the tool finds it by that name. */
    @Test
    public void retrieveToolDownloadsThePackageOfASnapshotWithAPlusInItsName() throws Exception {
        final String user = TestUsers.uniqueName("inst");
        TestUsers.createAdmin(user, PASSWORD);
        final String shortName = newShortName();
        final String serverName = TestUsers.uniqueName("offline");
        final Snapshot snapshot = TestUsers.runAs(user, new PrivilegedExceptionAction<Snapshot>() {
            public Snapshot run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Branch branch = repository.createNewProject(TestUsers.uniqueName("App"), "Main", shortName, null, false).getSecond();
                // In URL form encoding a '+' stands for a space. The assertion below checks that
                // the snapshot is still found under this exact name.
                Snapshot snapshot = repository.createSnapshot(branch.getId(), "1.0+fix", null);
                Server server = repository.registerServer(null, serverName, null, "1", null, null, null, null, null, true, null);
                repository.deploySnapshot(VersioningContext.forSnapshot(snapshot.getId()), server, new HashMap<String, String>());
                return snapshot;
            }
        });
        File target = new File(System.getProperty("java.io.tmpdir"), TestUsers.uniqueName("deployment") + ".zip");
        new RetrieveDeploymentPackageTool("localhost", port(), user, PASSWORD).execute(shortName, "Main", "1.0+fix", serverName, target.getPath());
        assertEquals(ID.toExternalString(snapshot.getId()), new InstallationPackage(target).createReader()
                .getExportImportPackage().createReader().getDescriptor().getTarget().getSnapshot().getId());
    }

    /**
     * The installation package of the deployed snapshot as a server that has not seen the snapshot
     * receives it: a copy whose snapshot id is a new one. Returns the copy and the new snapshot id.
     */
    public static Pair<File, ID<POType.Snapshot>> packageOfANewSnapshot(String user, final VersioningContext deployed) throws Exception {
        InstallationPackage installation = TestUsers.runAs(user, new PrivilegedExceptionAction<InstallationPackage>() {
            public InstallationPackage run() throws Exception {
                return RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .exportWithMigrationInstruction(deployed, new HashMap<String, String>());
            }
        });
        // This random UUID replaces the deployed snapshot id's text after the dot, everywhere that
        // text appears in the package.
        String uuid = UUID.randomUUID().toString();
        // Only the text after the first '.' is replaced. For example, an id written as "P.abc" has
        // every "abc" in the XML entries of the package and of its .twx turned into the UUID.
        String oldId = ID.toExternalString(deployed.getSnapshotId());
        // The rewritten copy goes into a new temp file, and the exported package file is only
        // read.
        File copy = File.createTempFile("installation", ".zip");
        Files.write(copy.toPath(), replaceInZip(Files.readAllBytes(installation.getFile().toPath()),
                oldId.substring(oldId.indexOf('.') + 1), uuid));
        // The returned id is parsed from the fixed prefix plus the UUID written into the package,
        // then cast to a snapshot id.
        return new Pair<File, ID<POType.Snapshot>>(copy, POType.Snapshot.cast(ID.fromExternalString("2064." + uuid)));
    }

    /** The zip with the text replaced in its XML entries and in the package (.twx) it holds. */
    private static byte[] replaceInZip(byte[] zip, String text, String replacement) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both streams close at the end of the try. Closing the ZipOutputStream finishes the
        // archive before toByteArray reads it.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)); ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Entries are read in order and each is written under its original name. Only the name
            // is copied into the new ZipEntry, so other entry fields are not carried over and the
            // data is compressed again.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                byte[] data = in.readAllBytes();
                // A .twx entry is itself a zip, so the method calls itself on its bytes. The
                // recursion stops at entries that are neither .twx nor zip-wrapped.
                if (entry.getName().endsWith(".twx")) {
                    data = replaceInZip(data, text, replacement);
                } else if (entry.getName().endsWith(".xml")) {
                    // XML entries are decoded as UTF-8, replaced as plain text and encoded again.
                    // All other entries are copied byte for byte.
                    data = new String(data, StandardCharsets.UTF_8).replace(text, replacement).getBytes(StandardCharsets.UTF_8);
                }
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Builds "D" plus the first 8 hex digits of a random UUID, upper-cased. For example,
     * "1a2b3c4d-..." gives "D1A2B3C4D", always 9 characters.
     */
    private static String newShortName() {
        return "D" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
    }

    /** A new process app with branch "Main" and its snapshot "v1". */
    private static Snapshot newSnapshot(String user, final String shortName) throws Exception {
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Snapshot>() {
            public Snapshot run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> app = repository.createNewProject(TestUsers.uniqueName("App"), "Main", shortName, null, false);
                // Snapshot "v1" is taken of the new branch while running as the given user.
                return repository.createSnapshot(app.getSecond().getId(), "v1", null);
            }
        });
    }

    /**
     * TestServer.start is called on every use, and its port is returned as a string, the form the
     * tool constructors take.
     */
    private static String port() throws Exception {
        return String.valueOf(TestServer.start().getPort());
    }
}
