/*
 * Each test creates a fresh admin user, deploys a BPD and exports it through the streaming export
 * servlet. It then logs in with TWHttpClient and posts that file as a multipart form to
 * /import60snapshot, along with name, shortName, descriptionText and principals fields. The first
 * test follows the import through the repository: it finds the app by short name, then the "Main"
 * branch, then the "Initial Import" snapshot, and starts the "Claim" BPD in that snapshot. The
 * second test sends an empty principals field and checks only the HTTP status and that the app
 * exists.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.util.UUID;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.Test;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.persistence.BranchFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWHttpClient;
import com.alvilin.server.ejb.bpd.BPDEngineTest;
import com.alvilin.streaming.servlet.ExportImportStreamingServletTest;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * The import of an export file of the earlier format (/import60snapshot/*), as the streaming export
 * writes it: the file becomes a new process app, branch "Main", with the snapshot "Initial Import",
 * whose BPD runs, and the principals posted along get their permission on it.
 */
public class Import60SnapshotServletTest {

    private static final String PASSWORD = "Secret-pw-1";

    @Test
    public void exportFileBecomesANewProcessApp() throws Exception {
        String user = TestUsers.uniqueName("imp60");
        ID<POType.User> userId = TestUsers.createAdmin(user, PASSWORD);
        String name = TestUsers.uniqueName("Legacy");
        // "L" plus the first eight hex digits of a random UUID, uppercased (nine characters, for
        // example "L3F2A9C01"), so repeated runs on one server never ask for a short name that is
        // already taken; this short name is the key for finding the app afterwards.
        String shortName = "L" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
        // The file under test comes from the export servlet, run over a BPD deployed just now, so
        // its layout is exactly what that servlet writes.
        File export = ExportImportStreamingServletTest.export(new URL(TestServer.start(), "exportimport/default").toString(),
                user, PASSWORD, BPDEngineTest.deploy(user, true, true));

        URL url = new URL(TestServer.start(), "import60snapshot/default");
        TWHttpClient tw = new TWHttpClient(url.toString(), user, PASSWORD);
        assertTrue(tw.login());
        HttpClient client = tw.getHttpClient();
        // The path is relative and is sent through the HttpClient that performed the login, so the
        // post runs in that user's session.
        PostMethod post = new PostMethod("/alrano/import60snapshot/default");
        // The principals value is one comma-separated record: the user's external ID, the user
        // name twice, then USER and READ.
        post.setRequestEntity(new MultipartRequestEntity(new Part[] { new StringPart("name", name),
                new StringPart("shortName", shortName), new StringPart("descriptionText", "from 6"),
                new StringPart("principals", ID.toExternalString(userId) + "," + user + "," + user + ",USER,READ"),
                new FilePart("import.zip", export) }, post.getParams()));
        client.executeMethod(post);
        // The response body is the assertion message, so a failed import shows the servlet's own
        // error text.
        assertEquals(post.getResponseBodyAsString(), 200, post.getStatusCode());

        Project app = ProjectFactory.getInstance().findByShortName(shortName);
        assertEquals(name, app.getName());
        // The lookup goes app ID, then the branch named "Main", then the snapshot "Initial Import"
        // in that branch. The context is pinned to that snapshot, so the BPD found next is the
        // imported copy, not the one deployed before the export.
        VersioningContext imported = VersioningContext.forSnapshot(SnapshotFactory.getInstance().findByNameInBranch("Initial Import",
                BranchFactory.getInstance().findByBranchNameProjectId(app.getId(), "Main").getId()).getId());
        BPDInstanceId instance = BPDEngineTest.start(user, new Pair<VersioningContext, ID<POType.BPD>>(imported,
                BPDBusinessProcessDiagramFactory.getInstance().findByName(imported, "Claim").getId()));
        // ACTIVE shows the imported BPD was started and is now waiting at its task.
        assertEquals("waits at the task", BPDEngineTest.ACTIVE, BPDEngineTest.status(instance));
    }

    /** An import whose principals field is empty grants no permission and still runs. */
    @Test
    public void importWithEmptyPrincipals() throws Exception {
        String user = TestUsers.uniqueName("imp60");
        TestUsers.createAdmin(user, PASSWORD);
        // Same scheme as the first test: "L" plus eight uppercased hex digits.
        String shortName = "L" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
        File export = ExportImportStreamingServletTest.export(new URL(TestServer.start(), "exportimport/default").toString(),
                user, PASSWORD, BPDEngineTest.deploy(user, true, true));
        TWHttpClient tw = new TWHttpClient(new URL(TestServer.start(), "import60snapshot/default").toString(), user, PASSWORD);
        assertTrue(tw.login());
        PostMethod post = new PostMethod("/alrano/import60snapshot/default");
        // The principals part is sent as an empty string, not left out, so the servlet receives
        // the field with no records in it.
        post.setRequestEntity(new MultipartRequestEntity(new Part[] { new StringPart("name", TestUsers.uniqueName("Legacy")),
                new StringPart("shortName", shortName), new StringPart("descriptionText", "from 6"),
                new StringPart("principals", ""), new FilePart("import.zip", export) }, post.getParams()));
        tw.getHttpClient().executeMethod(post);
        assertEquals(post.getResponseBodyAsString(), 200, post.getStatusCode());
        // No BPD is started here; the only checks are a 200 response and an app stored under the
        // short name.
        assertTrue(ProjectFactory.getInstance().findByShortName(shortName) != null);
    }
}
