package com.alvilin.streaming.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportClient;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

/**
 * Export and import over HTTP streaming: ExportImportClient (HttpStreamingClient) calls
 * ExportImportStreamingServlet at /exportimport/default as a user of the server.
 */
public class ExportImportStreamingServletTest {

    private static final String PASSWORD = "Secret-pw-14";

    private static String target;
    private static String user;
    private static Snapshot snapshot;

    @BeforeClass
    public static void setUp() throws Exception {
        target = new URL(TestServer.start(), "exportimport/default").toString();
        user = TestUsers.uniqueName("stream");
        TestUsers.createAdmin(user, PASSWORD);
        snapshot = TestUsers.runAs(user, new PrivilegedExceptionAction<Snapshot>() {
            public Snapshot run() throws Exception {
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("Streamed"), "Main", null, "streamed", false);
                return RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(app.getSecond().getId(), "v1", "first");
            }
        });
    }

    @Test
    public void exportIsStreamedToTheClientFile() throws Exception {
        File file = File.createTempFile("export", ".zip");
        try {
            ExportResult result = new ExportImportClient(target, user, PASSWORD)
                    .doExport(VersioningContext.forSnapshot(snapshot.getId()), new ExportInfo(), file);
            assertNotNull(result);
            assertEquals("the zip stays on the server side of the result", null, result.getZipFile());
            byte[] zip = Files.readAllBytes(file.toPath());
            assertTrue("no export file received", zip.length > 4);
            assertEquals('P', zip[0]);
            assertEquals('K', zip[1]);
        } finally {
            file.delete();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        File file = File.createTempFile("export", ".zip");
        try {
            new ExportImportClient(target, user, PASSWORD + "x")
                    .doExport(VersioningContext.forSnapshot(snapshot.getId()), new ExportInfo(), file);
            fail("exported without valid credentials");
        } catch (AlraNoException expected) {
            assertTrue(expected.getMessage(), String.valueOf(expected.getMessage()).contains("401"));
        } finally {
            file.delete();
        }
    }

    @Test
    public void failedImportComesBackAsTheCallersException() throws Exception {
        File file = File.createTempFile("notanexport", ".xml");
        try {
            Files.write(file.toPath(), "<notAnExport/>".getBytes("UTF-8"));
            new ExportImportClient(target, user, PASSWORD)
                    .doImport(VersioningContext.forSnapshot(snapshot.getId()), null, file);
            fail("an invalid export file was imported");
        } catch (AlraNoException expected) {
            // the server's exception, sent back on the result channel
        } finally {
            file.delete();
        }
    }
}
