/*
 * Starts the test server, creates an admin user and deploys one process snapshot, then drives the
 * export/import servlet through its HTTP clients. The round-trip test exports the snapshot's BPD
 * to a zip, imports it into a new project and starts the imported process there. The other tests
 * send a wrong password, an argument of an unexpected class and a file that is not an export, and
 * check how each is refused. Every temporary file is deleted in a finally block.
 */
package com.alvilin.streaming.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.client.delegate.BPDEngineServicesDelegateFactory;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportImportClient;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.server.ejb.bpd.BPDEngineTest;
import com.alvilin.streaming.http.HttpStreamingClient;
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
    /** The snapshot of a process app holding a BPD (start, gateway, task, end) and its human service. */
    private static Pair<VersioningContext, ID<POType.BPD>> deployed;

    @BeforeClass
    public static void setUp() throws Exception {
        // The servlet address is resolved against the server base URL; if the base does not end in
        // a slash, its last path segment is replaced.
        target = new URL(TestServer.start(), "exportimport/default").toString();
        user = TestUsers.uniqueName("stream");
        TestUsers.createAdmin(user, PASSWORD);
        // Every test reads this one deployment.
        deployed = BPDEngineTest.deploy(user, true, true);
    }

    /**
     * The BPD of the snapshot, exported with what it uses, to the export file (zip) the client
     * receives.
     */
    public static File export(String target, String user, String password, Pair<VersioningContext, ID<POType.BPD>> deployed)
            throws Exception {
        // The caller gets the temporary file and must delete it.
        File file = File.createTempFile("export", ".zip");
        ExportInfo exportInfo = new ExportInfo();
        // Only the BPD's id is listed in the export request.
        exportInfo.add(deployed.getSecond());
        ExportResult result = new ExportImportClient(target, user, password).doExport(deployed.getFirst(), exportInfo, file);
        assertEquals("the zip stays on the server side of the result", null, result.getZipFile());
        return file;
    }

    /** The round trip: the exported file imported into another process app, whose BPD then runs to its task. */
    @Test
    public void exportedFileImportsAndItsProcessRuns() throws Exception {
        File file = export(target, user, PASSWORD, deployed);
        try {
            // A new project gives an empty branch tip to import into.
            final VersioningContext tip = TestUsers.runAs(user, new PrivilegedExceptionAction<VersioningContext>() {
                public VersioningContext run() throws Exception {
                    return VersioningContext.forTipOfBranch(RepositoryServicesDelegateFactory.getInstance().newInstance()
                            .createNewProject(TestUsers.uniqueName("Imported"), "Main", null, "streamed", false).getSecond().getId());
                }
            });
            assertNotNull(new ExportImportClient(target, user, PASSWORD).doImport(tip, null, file));
            // The imported diagram is looked up by the name Claim in the new branch and started
            // there.
            BPDInstanceId instance = BPDEngineTest.start(user, new Pair<VersioningContext, ID<POType.BPD>>(tip,
                    BPDBusinessProcessDiagramFactory.getInstance().findByName(tip, "Claim").getId()));
            assertEquals("waits at the imported human service's task", BPDEngineTest.ACTIVE, BPDEngineTest.status(instance));
            // Exactly one task must be open for the new instance.
            assertEquals(1, BPDEngineServicesDelegateFactory.getInstance().newInstance().findActiveTasks(instance).size());
        } finally {
            file.delete();
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        File file = File.createTempFile("export", ".zip");
        try {
            // One extra character breaks the password; the refusal must arrive as an
            // AlraNoException whose message carries the HTTP status 401.
            new ExportImportClient(target, user, PASSWORD + "x")
                    .doExport(deployed.getFirst(), new ExportInfo(), file);
            fail("exported without valid credentials");
        } catch (AlraNoException expected) {
            assertTrue(expected.getMessage(), String.valueOf(expected.getMessage()).contains("401"));
        } finally {
            file.delete();
        }
    }

    /** An argument of a class that no client sends is not read at all. */
    @Test
    public void argumentOfAnotherClassIsRefused() throws Exception {
        try {
            // Calls the servlet's doExport directly with a java.util.Date argument, bypassing
            // ExportImportClient; the client must raise the server's HTTP 500 answer as an
            // IOException.
            new HttpStreamingClient(target, user, PASSWORD).invoke("doExport", new Object[] {new java.util.Date()});
            fail("an argument no client sends was read");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("HTTP 500"));
        }
    }

    @Test
    public void failedImportComesBackAsTheCallersException() throws Exception {
        File file = File.createTempFile("notanexport", ".xml");
        try {
            // A small XML file that is not an export zip.
            Files.write(file.toPath(), "<notAnExport/>".getBytes("UTF-8"));
            new ExportImportClient(target, user, PASSWORD)
                    .doImport(deployed.getFirst(), null, file);
            fail("an invalid export file was imported");
        } catch (AlraNoException expected) {
            // the server's exception, sent back on the result channel
        } finally {
            file.delete();
        }
    }
}
