/*
 * Tests drive /importsnapshot the way the designer does. Each logs in through TWHttpClient, then
 * posts a single multipart file to the same URL. The field name picks the step: "upload.zip"
 * returns a one-line analysis, and "import.zip" performs the import, with deploy taken from the
 * query string. The login and post helpers at the end carry this protocol. One test builds a
 * package of a snapshot that already exists on the server. Another installs the package of a new
 * snapshot and runs its BPD. The last shows a file that is not a package being analyzed as "6.X"
 * and then rejected on import.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.Test;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWHttpClient;
import com.alvilin.processinstaller.client.DeploymentPackageToolsTest;
import com.alvilin.server.ejb.bpd.BPDEngineTest;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The import servlet (/importsnapshot/*) as the designer's import and TWHttpClient post to it, after
 * a form login: an uploaded package is analyzed (which of its snapshots are new here), then imported.
 */
public class ImportSnapshotServletTest {

    private static final String PASSWORD = "Secret-pw-1";

    @Test
    public void uploadedPackageIsAnalyzedThenImported() throws Exception {
        final String user = TestUsers.uniqueName("imp");
        TestUsers.createAdmin(user, PASSWORD);
        final String name = TestUsers.uniqueName("App");
        // "I" plus eight uppercased hex digits from a random UUID, so each run creates an app
        // under a short name not used before.
        final String shortName = "I" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
        // The repository calls run as the new user. They create the app with branch "Main", take
        // snapshot "v1" and export it with its dependencies; the exported file is the package that
        // gets uploaded.
        File pack = TestUsers.runAs(user, new PrivilegedExceptionAction<File>() {
            public File run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> app = repository.createNewProject(name, "Main", shortName, "imported", false);
                Snapshot snapshot = repository.createSnapshot(app.getSecond().getId(), "v1", null);
                // The export is taken from the snapshot that was just created, so every snapshot
                // in the package already exists here. That is why the analysis below reports it as
                // not new.
                return repository.exportWithDependencies(VersioningContext.forSnapshot(snapshot.getId())).getFile();
            }
        });
        HttpClient client = login(user);

        // the snapshot is on this server already: analysis says so (F = not new, F = not a toolkit)
        PostMethod upload = post(client, "upload.zip", pack, "");
        assertEquals(200, upload.getStatusCode());
        String analysis = upload.getResponseBodyAsString();
        // A package in the current format is tagged "7.X"; fileThatIsNoPackage gets "6.X" for a
        // file that is not one.
        assertTrue(analysis, analysis.startsWith("7.X"));
        // After the flags come the app name, the short name and the snapshot name, all separated
        // by '|'.
        assertTrue(analysis, analysis.endsWith("|F|F|" + name + "|" + shortName + "|v1"));
        // the upload is kept on the server for the import that follows
        assertTrue(new File(analysis.substring(3, analysis.indexOf('|'))).isFile());

        // The package is posted again, this time under "import.zip". With deploy=false, nothing is
        // installed.
        PostMethod imported = post(client, "import.zip", pack, "?deploy=false");
        assertEquals(imported.getResponseBodyAsString(), 200, imported.getStatusCode());
    }

    /** deploy=true: the installation package of a snapshot new to this server is installed, and its BPD runs. */
    @Test
    public void packageOfANewSnapshotIsDeployed() throws Exception {
        String user = TestUsers.uniqueName("imp");
        TestUsers.createAdmin(user, PASSWORD);
        Pair<VersioningContext, ID<POType.BPD>> deployed = BPDEngineTest.deploy(user, true, true);
        // The helper returns the installation package file together with the ID of the snapshot it
        // holds, which is new to this server.
        Pair<File, ID<POType.Snapshot>> pack = DeploymentPackageToolsTest.packageOfANewSnapshot(user, deployed.getFirst());

        PostMethod post = new PostMethod("/alrano/importsnapshot/default?deploy=true");
        // The snapshot's external ID goes with the file, so the servlet knows which snapshot in
        // the package to install.
        post.setRequestEntity(new MultipartRequestEntity(new Part[] { new StringPart("snapshot_id", ID.toExternalString(pack.getSecond())),
                new FilePart("import.zip", pack.getFirst()) }, post.getParams()));
        login(user).executeMethod(post);
        assertEquals(post.getResponseBodyAsString(), 200, post.getStatusCode());

        // The BPD ID from the original deployment is reused inside the new snapshot's context, so
        // this start works only if that snapshot carries the BPD under the same ID.
        BPDInstanceId instance = BPDEngineTest.start(user, new Pair<VersioningContext, ID<POType.BPD>>(
                VersioningContext.forSnapshot(pack.getSecond()), deployed.getSecond()));
        assertEquals("waits at the task", BPDEngineTest.ACTIVE, BPDEngineTest.status(instance));
    }

    @Test
    public void fileThatIsNoPackage() throws Exception {
        String user = TestUsers.uniqueName("imp");
        TestUsers.createAdmin(user, PASSWORD);
        // A temporary file ending in .zip whose content is plain text, not an archive.
        File notAPackage = File.createTempFile("legacy", ".zip");
        Files.write(notAPackage.toPath(), "not a package".getBytes("UTF-8"));
        HttpClient client = login(user);

        // the analysis takes it for an export of the earlier format, to be imported by the 6.x import
        PostMethod upload = post(client, "upload.zip", notAPackage, "");
        assertEquals(200, upload.getStatusCode());
        assertTrue(upload.getResponseBodyAsString().startsWith("6.X"));

        PostMethod imported = post(client, "import.zip", notAPackage, "?deploy=false");
        // The import step fails with a 500 response and an error text, even though the analysis
        // step accepted the same file.
        assertEquals(500, imported.getStatusCode());
        assertTrue(imported.getResponseBodyAsString(), imported.getResponseBodyAsString().startsWith("Error: Import did not complete"));
    }

    /**
     * Every call builds a new TWHttpClient and asserts that the form login succeeded. It returns
     * the logged-in HttpClient, so each test works in its own session.
     */
    private static HttpClient login(String user) throws Exception {
        URL url = new URL(TestServer.start(), "importsnapshot/default");
        TWHttpClient tw = new TWHttpClient(url.toString(), user, PASSWORD);
        assertTrue(tw.login());
        return tw.getHttpClient();
    }

    /**
     * The query is appended exactly as given, so callers pass "" or a string that starts with "?".
     */
    private static PostMethod post(HttpClient client, String field, File file, String query) throws Exception {
        PostMethod post = new PostMethod("/alrano/importsnapshot/default" + query);
        post.setRequestEntity(new MultipartRequestEntity(new Part[] { new FilePart(field, file) }, post.getParams()));
        client.executeMethod(post);
        // Reading the body here makes HttpClient buffer it in the method, so callers can still
        // read it after this returns.
        post.getResponseBodyAsString();
        return post;
    }
}
