/*
 * Starts the test server, creates an administrator with a random password, and opens an HTTP
 * listener on a free localhost port that queues each request body it receives. Each test builds a
 * client port from the WSDL file, points it at the server's BPMWSAPI address with the user's
 * credentials, and calls startProcessWithCallback with correlation data naming the listener. It
 * then blocks on the shared queue for the callback and reads the reply's elements by local name.
 * The queue is static and shared by every test, so each test clears it before its call. The
 * listener must be running before a callback is built, since callbackAddress reads its bound port.
 */
package com.ibm.bpm.api.jaxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alvilin.bpd.component.flowcomponent.event.model.BPDEvent;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDFlowObjectImpl;
import com.alvilin.bpd.model.impl.BPDLaneImpl;
import com.alvilin.bpd.model.impl.BPDLocationImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.impl.BPDSizeImpl;
import com.alvilin.bpd.model.runtime.BPDParameter;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.ibm.xmlns.prod.bpm.ws.services._7_5.BPMWSAPIPortType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ArrayOfVariable;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.CallbackType;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.Process;
import com.ibm.xmlns.prod.bpm.ws.types._7_5.ProcessInstance;
import com.ibm.xmlns.prod.icm.ws.types._5.ICMCorrelationDataType;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;
import javax.xml.ws.WebServiceException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The BPM web service over JAX-WS (BPMWSAPIImpl at /BPMWSAPI, sun-jaxws.xml) and its callback: the test
 * calls StartProcessWithCallback through the program's port type, as a user made through the program's own
 * user management, and runs the callback listener on localhost.
 */
public class BPMWSAPITest {

    /**
     * Namespace of the service and port QNames; it has to match the WSDL's target namespace, or
     * Service.create and getPort cannot find the service and port.
     */
    private static final String SERVICES_NS = "http://www.ibm.com/xmlns/prod/bpm/ws/services/7.5.1";
    /**
     * Random for each run, so the user created in setup gets a password no other run shares;
     * port() sends it with the user name on every call.
     */
    private static final String PASSWORD = "Pw-" + UUID.randomUUID();

    private static URL base;
    private static String userName;
    private static HttpServer listener;
    /**
     * Filled by the listener's handler thread and drained by the tests with poll; it is unbounded,
     * so add never blocks the handler.
     */
    private static final BlockingQueue<String> callbacks = new LinkedBlockingQueue<String>();

    @BeforeClass
    public static void startServerListenerAndUser() throws Exception {
        // The endpoint in port() is resolved against this URL with new URL(base, "BPMWSAPI"), so
        // base needs a trailing slash, or its last path segment would be replaced rather than
        // extended.
        base = TestServer.start();
        userName = TestUsers.uniqueName("bpmws");
        // an administrator: the test also makes the process app it starts
        TestUsers.createAdmin(userName, PASSWORD);
        // Port 0 lets the system pick a free port, which callbackAddress reads back; a backlog of
        // 0 means the system default.
        listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each request body is queued whole as UTF-8 text before the reply is sent, so a test
        // polling the queue can see the body as soon as the service's callback has been received.
        listener.createContext("/callback", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                callbacks.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // 202 with length -1 sends a reply that has no body.
            exchange.sendResponseHeaders(202, -1);
            exchange.close();
        });
        listener.start();
    }

    @AfterClass
    public static void stopListener() {
        // Null when setup failed before the listener was created; stop(0) closes it without
        // waiting for open exchanges to finish.
        if (listener != null)
            listener.stop(0);
    }

    private static String callbackAddress() {
        // Valid only after setup has started the listener; the path has to match the context
        // created there.
        return "http://localhost:" + listener.getAddress().getPort() + "/callback";
    }

    private static BPMWSAPIPortType port() throws Exception {
        // A relative path, resolved against the working directory, so the tests have to run from
        // the project directory.
        URL wsdl = new File("src/main/webapp/WEB-INF/wsdl/BPMWS.wsdl").toURI().toURL();
        Service service = Service.create(wsdl, new QName(SERVICES_NS, "BPMWSAPISoapService"));
        BPMWSAPIPortType port = service.getPort(new QName(SERVICES_NS, "BPMWSAPISoapPort"), BPMWSAPIPortType.class);
        Map<String, Object> context = ((BindingProvider) port).getRequestContext();
        // Replaces the endpoint address given in the WSDL with the test server's address, so every
        // call goes to the server started in setup.
        context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, new URL(base, "BPMWSAPI").toString());
        context.put(BindingProvider.USERNAME_PROPERTY, userName);
        context.put(BindingProvider.PASSWORD_PROPERTY, PASSWORD);
        return port;
    }

    /**
     * Builds the correlation data the callback is expected to echo back; the task GUID is derived
     * from the case GUID so both can be checked, e.g. case "a" gives task "task-a".
     */
    private static CallbackType callback(String address, String caseGUID) {
        ICMCorrelationDataType correlation = new ICMCorrelationDataType();
        correlation.setCaseGUID(caseGUID);
        correlation.setTaskGUID("task-" + caseGUID);
        correlation.setObjectStoreName("store");
        CallbackType callback = new CallbackType();
        callback.setAddress(address);
        callback.setCorrelationData(correlation);
        return callback;
    }

    private static Document nextCallback() throws Exception {
        // Waits at most 30 seconds; poll returns null on timeout, which the assert turns into a
        // clear failure instead of a parse error.
        String body = callbacks.poll(30, TimeUnit.SECONDS);
        assertNotNull("no callback arrived", body);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace-aware parsing is needed, because text() and the variable check match elements
        // with getElementsByTagNameNS.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Document document, String localName) {
        // Matches the local name in any namespace; only the first such element counts, and null is
        // returned when there is none.
        org.w3c.dom.NodeList nodes = document.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /**
     * A process app with a snapshot holding the diagram start -> end, made as the engine's designer code makes
     * it; returns the process as the web service names it.
     */
    private static Process deployStartToEnd() throws Exception {
        // Runs the repository calls as the test user, so the project, the diagram and the snapshot
        // are created under that identity.
        return TestUsers.runAs(userName, new PrivilegedExceptionAction<Process>() {
            public Process run() throws Exception {
                // createNewProject returns the new project together with its first branch; the
                // branch id is what the diagram and the snapshot are saved against.
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                    .createNewProject(TestUsers.uniqueName("WS"), "Main", null, "BPM web service test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                // The diagram is saved at the branch tip, and createSnapshot then captures that
                // tip, so save has to come before the snapshot.
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);
                BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
                BPDBusinessProcessDiagramImpl bpd = (BPDBusinessProcessDiagramImpl) factory.createDiagram("Case", 500, 200);
                bpd.createPool("Pool", new BPDSizeImpl(500, 200));
                BPDPoolImpl pool = (BPDPoolImpl) bpd.getDefaultPool();
                // output variables of the System Data types, set by their defaults
                BPDParameter status = pool.createOutputParameter("status", ReferenceHelper.getClassByName(tip, "String"));
                status.setHasDefault(Boolean.TRUE);
                status.setDefaultValue("'done'");
                BPDParameter total = pool.createOutputParameter("total", ReferenceHelper.getClassByName(tip, "Integer"));
                total.setHasDefault(Boolean.TRUE);
                total.setDefaultValue("6 * 7");
                BPDParameter tags = pool.createOutputParameter("tags", ReferenceHelper.getClassByName(tip, "String"));
                tags.setArrayOf(Boolean.TRUE);
                tags.setHasDefault(Boolean.TRUE);
                tags.setDefaultValue("(function () { var tags = new tw.object.listOf.String(); tags[0] = 'a'; tags[1] = 'b'; return tags; })()");
                BPDLaneImpl lane = pool.getLanes().get(0);
                BPDFlowObjectImpl start = (BPDFlowObjectImpl) lane.createFlowObject("Event", "Start", new BPDLocationImpl(20, 50));
                ((BPDEvent) start.getComponent()).setEventType(1);
                BPDFlowObjectImpl end = (BPDFlowObjectImpl) lane.createFlowObject("Event", "End", new BPDLocationImpl(300, 50));
                ((BPDEvent) end.getComponent()).setEventType(2);
                // The only sequence flow joins the start's right port to the end's left port, so
                // an instance reaches its end right after it starts.
                bpd.createFlow("SequenceFlow", start.newOutputPort("rightCenter"), end.newInputPort("leftCenter"));
                factory.save(tip, bpd);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                    .createSnapshot(branchId, "v1", "BPM web service test");
                Process process = new Process();
                // The snapshot id and the diagram's local reference, both in external string form,
                // are what name the process to the web service.
                process.setSnapshotId(VersioningContext.toExternalString(VersioningContext.forSnapshot(snapshot.getId())));
                process.setReference(Reference.toExternalString(Reference.getLocalReference(bpd.getId())));
                return process;
            }
        });
    }

    /**
     * The job: the process starts in the engine, runs to its end, and the listener hears "completed" with the
     * process's output variables.
     */
    @Test
    public void startedProcessCallsBackWhenCompleted() throws Exception {
        Process process = deployStartToEnd();
        // Cleared after deployment and right before the call, so a leftover callback from an
        // earlier test cannot be taken for this one.
        callbacks.clear();
        String caseGUID = UUID.randomUUID().toString();
        ProcessInstance instance = port().startProcessWithCallback(process, new ArrayOfVariable(),
            callback(callbackAddress(), caseGUID));

        assertNotNull(instance);
        assertTrue(instance.getId() > 0);
        // The instance has to name the same diagram reference that deployStartToEnd put into the
        // request.
        assertEquals(process.getReference(), instance.getReference());
        Document reply = nextCallback();
        assertEquals(String.valueOf(instance.getId()), text(reply, "id"));
        assertEquals("Completed", text(reply, "status"));
        assertEquals(caseGUID, text(reply, "caseGUID"));
        assertEquals("task-" + caseGUID, text(reply, "taskGUID"));
        // Expected in the order the output parameters were declared: status, total, tags.
        // Whitespace is stripped, so formatting between the name and value elements does not
        // matter.
        org.w3c.dom.NodeList variables = reply.getElementsByTagNameNS("*", "variable");
        assertEquals(3, variables.getLength());
        // each variable is its name and its value
        assertEquals("statusdone", variables.item(0).getTextContent().replaceAll("\\s", ""));
        assertEquals("total42", variables.item(1).getTextContent().replaceAll("\\s", ""));
        assertEquals("tagsab", variables.item(2).getTextContent().replaceAll("\\s", ""));
    }

    /** A process that cannot be started: the caller gets a fault and the listener hears "did not start". */
    @Test
    public void unknownProcessFaultsAndCallsBackDidNotStart() throws Exception {
        callbacks.clear();
        Process process = new Process();
        // Random ids make a well-formed request that names no deployed snapshot or diagram.
        process.setSnapshotId(VersioningContext.toExternalString(
            VersioningContext.forSnapshot(ID.get(POType.Snapshot, UUID.randomUUID().toString()))));
        process.setReference(ID.toExternalString(ID.get(POType.BPD, UUID.randomUUID().toString())));
        String caseGUID = UUID.randomUUID().toString();
        try {
            port().startProcessWithCallback(process, new ArrayOfVariable(), callback(callbackAddress(), caseGUID));
            // Reached only if the call returned normally, which would mean the unknown process was
            // started.
            fail("an unknown process must not start");
        } catch (WebServiceException expected) {
            // the fault of the failed start
        }
        Document reply = nextCallback();
        // With no instance started, the callback carries id -1 and status DidNotStart, yet it
        // still echoes the case GUID.
        assertEquals("-1", text(reply, "id"));
        assertEquals("DidNotStart", text(reply, "status"));
        assertEquals(caseGUID, text(reply, "caseGUID"));
    }

    /** Snapshot and reference are required; a callback without an address is refused; nothing is sent. */
    @Test
    public void incompleteRequestsAreRefusedWithoutCallback() throws Exception {
        callbacks.clear();
        Process noSnapshot = new Process();
        // Only the reference is set, so the fault message has to name the missing snapshotId.
        noSnapshot.setReference(ID.toExternalString(ID.get(POType.BPD, UUID.randomUUID().toString())));
        try {
            port().startProcessWithCallback(noSnapshot, new ArrayOfVariable(), callback(callbackAddress(), "a"));
            fail("a process without snapshot must be refused");
        } catch (WebServiceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("snapshotId"));
        }
        Process process = new Process();
        process.setSnapshotId(VersioningContext.toExternalString(
            VersioningContext.forSnapshot(ID.get(POType.Snapshot, UUID.randomUUID().toString()))));
        process.setReference(ID.toExternalString(ID.get(POType.BPD, UUID.randomUUID().toString())));
        try {
            // The process is well formed, but the callback address is empty, which has to be
            // refused.
            port().startProcessWithCallback(process, new ArrayOfVariable(), callback("", "b"));
            fail("a callback without address must be refused");
        } catch (WebServiceException expected) {
            // InvalidParameterException
        }
        // Two seconds with nothing queued shows that neither refused request led to a callback.
        assertNull(callbacks.poll(2, TimeUnit.SECONDS));
    }
}
