/*
 * Runs human services end to end against the test server, plus two bean mapper checks that need no
 * server. The one-time setup starts the server and creates an admin user; every other method reads
 * the resulting base, user and userId, so it must run first. deploy builds a service in a new
 * process app as that user, with a Coach and an optional Step item before it, saves it on the
 * branch tip, snapshots it and returns the snapshot context with the service id. Tests then log
 * in, post zWorkflowState 5 to dispatcher.lsw, follow the 303 to the screen request and check the
 * page. orderService serves a WSDL and SOAP answers from a local HttpServer for the web service
 * tests.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachButton;
import com.alvilin.component.coach.persistence.CoachResource;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.SOAPConnectorConfiguration;
import com.alvilin.client.persistence.SOAPConnectorHeaderParameter;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.TWProcessVariable;
import com.alvilin.component.common.EndState;
import com.alvilin.component.subprocess.persistence.SubProcess;
import com.alvilin.core.TWConstants;
import com.alvilin.component.wsconnector.persistence.WSConnector;
import com.alvilin.core.XMLUtilities;
import com.alvilin.client.calendar.PeriodNode;
import com.alvilin.core.mapper.BeanElementMapper;
import com.alvilin.core.mapper.BeanPropertyMapper;
import com.alvilin.core.chart.ChartDataSerie;
import com.alvilin.server.eai.core.ConnectorParameter;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.gartaro.langutil.collections.Pair;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jdom.Element;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Human services: a logged-in user runs a service holding a Coach through ControllerServlet (*.lsw,
 * zWorkflowState 5 = start without a task) and gets the coach's page back.
 */
public class HumanServiceCoachTest {

    /**
     * A password made unique per run with a random UUID; both the account creation and every later
     * login use it.
     */
    private static final String PASSWORD = "Coach-pw-" + UUID.randomUUID();
    /**
     * These three fields are set once by the setup method, and every helper and test reads them.
     */
    private static URI base;
    private static String user;
    private static ID<POType.User> userId;

    @BeforeClass
    public static void startServerAndCreateUser() throws Exception {
        // Relative paths such as dispatcher.lsw and services/WebAPI?wsdl are resolved against this
        // URI.
        base = TestServer.start().toURI();
        user = TestUsers.uniqueName("coach");
        // The returned id is what the Web API test expects getUserByName to report as the user's
        // Id.
        userId = TestUsers.createAdmin(user, PASSWORD);
    }

    /**
     * nameValues alternate name and value, e.g. "zWorkflowState", "5", posted to the path resolved
     * against base.
     */
    private static HttpResponse<String> send(HttpClient browser, String path, String... nameValues) throws Exception {
        return TestServer.post(browser, base.resolve(path), nameValues);
    }

    /**
     * Each call returns a fresh client logged in as the test user, so each test starts with its
     * own session.
     */
    private static HttpClient logIn() throws Exception {
        return TestServer.logIn(base, user, PASSWORD);
    }

    /**
     * Saves a service whose start item is a Coach on the CoachDesigner layout (page coaches/CoachDesigner.jsp)
     * showing html (and, unless button is null, a button of that name leading to the service's end), in a new
     * process app, and snapshots it. Unless before is null, the item it adds runs before the Coach.
     */
    private static Pair<VersioningContext, ID<POType.TWProcess>> deploy(final String coachName, final String html, final String button,
            final Step before) throws Exception {
        // The repository calls below run as the test user rather than as the thread's current
        // identity.
        return TestUsers.runAs(user, new PrivilegedExceptionAction<Pair<VersioningContext, ID<POType.TWProcess>>>() {
            public Pair<VersioningContext, ID<POType.TWProcess>> run() throws Exception {
                // createNewProject returns the new app's project and its branch; the edits and the
                // snapshot both go to that branch.
                Pair<Project, Branch> app = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createNewProject(TestUsers.uniqueName("App"), "Main", null, "coach test", false);
                ID<POType.Branch> branchId = app.getSecond().getId();
                // Edits are made at the branch tip; the snapshot taken later freezes them, and it
                // is the snapshot context, not the tip, that is returned for running.
                VersioningContext tip = VersioningContext.forTipOfBranch(branchId);
                TWProcess service = TWProcessFactory.getInstance().createProcess();
                service.setVersioningContext(tip);
                service.setName("Coach Service");
                // The item's component type is "Coach" and its name is coachName; the Coach object
                // is that item's component.
                TWProcessItem item = service.createProcessItemForTWComponent("Coach", coachName);
                Coach coach = (Coach) item.getTWComponentPO();
                // the CoachDesigner layout of the System Data toolkit, which a new process app depends on
                coach.setLayoutRef(ReferenceHelper.getLayoutByName(tip, "CoachDesigner"));
                CoachResource page = coach.addResource();
                page.setVirtualName("CoachDesignerHTML");
                // The <#= #> expressions in this text are evaluated when the page is generated,
                // e.g. <#= 6 * 7 #> becomes 42 in the first test.
                page.setResourceData(html);
                // The Coach is the start item unless a Step is given, in which case it is replaced
                // as start on the next lines.
                service.setStartProcessItem(item);
                if (before != null) {
                    TWProcessItem first = before.addTo(service, tip);
                    service.setStartProcessItem(first);
                    // The Step's item is linked to the Coach through its first end state, so a
                    // Step must return an item with at least one end state, or get(0) throws.
                    service.createProcessLink(first, item).setEndStateId(first.getTWComponentEndStates().get(0).getId());
                }
                if (button != null) {
                    // the button's end state leads to the service's end
                    CoachButton b = coach.addButton();
                    b.setButtonLabel(button);
                    b.setButtonHint(button);
                    b.setIsDisplayed(true);
                    // For button "OK" the end state id is "button-OK"; the link to the exit point
                    // below is keyed to this same id, so pressing the button leads to the end.
                    b.setEndStateId("button-" + button);
                    TWProcessLink link = service.createProcessLink(item, service.createProcessItemForTWComponent("ExitPoint", "End"));
                    link.setEndStateId(b.getEndStateId());
                }
                // The save must come before createSnapshot, or the snapshot would not contain the
                // service.
                TWProcessFactory.getInstance().save(tip, service);
                Snapshot snapshot = RepositoryServicesDelegateFactory.getInstance().newInstance()
                        .createSnapshot(branchId, "v1", "coach test");
                // Tests turn the context into zContext and the service id, as a local reference,
                // into zProcessRef.
                return new Pair<VersioningContext, ID<POType.TWProcess>>(VersioningContext.forSnapshot(snapshot.getId()), service.getId());
            }
        });
    }

    /** The job: log in, start the service by reference in its snapshot, the coach page comes back. */
    @Test
    public void loggedInUserRunsServiceAndGetsTheCoachPage() throws Exception {
        // With button and before both null, the Coach is the start item and has no buttons.
        Pair<VersioningContext, ID<POType.TWProcess>> deployed = deploy("Enter Order",
                "<html><body><h1>Enter Order</h1><p>for <#= tw.system.user_loginName #>: <#= 6 * 7 #></p></body></html>", null, null);
        HttpClient browser = logIn();

        // State 5 starts the service without a task; zContext and zProcessRef together name the
        // service inside the snapshot.
        HttpResponse<String> r = send(browser, "dispatcher.lsw",
                "zWorkflowState", "5",
                "zContext", VersioningContext.toExternalString(deployed.getFirst()),
                "zProcessRef", Reference.toExternalString(Reference.getLocalReference(deployed.getSecond())));
        // the start answers with a redirect (303) to the request that generates the coach's screen
        assertEquals(r.body(), 303, r.statusCode());
        // orElse("") makes a missing header fail the assertTrue below with an empty message
        // instead of throwing.
        String screen = r.headers().firstValue("Location").orElse("");
        assertTrue(screen, screen.contains("zWorkflowState=2") && screen.contains("zComponentName=Coach"));
        // The screen request is a GET made with the same client the user logged in with.
        r = browser.send(HttpRequest.newBuilder(base.resolve(screen)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 200, r.statusCode());
        // The login name replaces tw.system.user_loginName and 42 replaces 6 * 7.
        assertTrue(r.body(), r.body().contains("<h1>Enter Order</h1><p>for " + user + ": 42</p>"));
    }

    /** An item of a service, with what it needs in the app, that runs before the Coach. */
    private interface Step {
        /**
         * The returned item becomes the service's start item and is linked to the Coach by its
         * first end state; anything else it needs, such as classes or variables, it adds to the
         * app at tip.
         */
        TWProcessItem addTo(TWProcess service, VersioningContext tip) throws Exception;
    }

    /** Declares the service's local variable of the class named. */
    private static void declare(TWProcess service, VersioningContext tip, String name, String className) {
        // The local namespace makes the variable readable in scripts as tw.local.<name>.
        TWProcessVariable variable = service.addProcessVariable();
        variable.setName(name);
        // The class is looked up by name at tip, so an app class must already be saved there
        // before this call.
        variable.setClassId(ReferenceHelper.getClassByName(tip, className));
        variable.setNamespace(TWConstants.LOCAL_NAMESPACE_ID);
    }

    /** Starts the deployed service as the logged-in browser's user and returns the page of its Coach. */
    private static String coachPage(HttpClient browser, Pair<VersioningContext, ID<POType.TWProcess>> deployed) throws Exception {
        // The same start request as in the first test; here only the status and the final page
        // matter, not the Location's parameters.
        HttpResponse<String> r = send(browser, "dispatcher.lsw",
                "zWorkflowState", "5",
                "zContext", VersioningContext.toExternalString(deployed.getFirst()),
                "zProcessRef", Reference.toExternalString(Reference.getLocalReference(deployed.getSecond())));
        assertEquals(r.body(), 303, r.statusCode());
        r = browser.send(HttpRequest.newBuilder(base.resolve(r.headers().firstValue("Location").orElse(""))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 200, r.statusCode());
        return r.body();
    }

    /**
     * A web service integration built from the document-style WSDL of this server's Web API calls getUserByName
     * with the user's name and credentials; the typed object it returns (the WSDL's User) is read in the Coach.
     */
    @Test
    public void webServiceIntegrationReturnsATypedObject() throws Exception {
        // Names in {namespace}local form qualify the service, the header and the parameters of
        // this WSDL.
        String ns = "{http://webapi.alvilin.com}";
        final SOAPConnectorConfiguration call = new SOAPConnectorConfiguration();
        // The WSDL is fetched from the test server itself.
        call.setWsdlURI(base.resolve("services/WebAPI?wsdl").toString());
        call.setServiceName(ns + "WebAPIService");
        call.setPortName("WebAPI");
        call.setOperationName("getUserByName");
        // HTTP and auth credentials are both set to the test user, so the call runs as that user.
        call.setHttpUsername(user);
        call.setFreeTextHttpPassword(PASSWORD);
        call.setAuthType("http");
        call.setAuthUsername(user);
        call.setFreeTextAuthPassword(PASSWORD);
        // the Web API's handlers want the ClientInfo header of its clients
        SOAPConnectorHeaderParameter clientInfo = new SOAPConnectorHeaderParameter();
        clientInfo.setName(ns + "ClientInfo");
        clientInfo.setDescription(ns + "ClientInfo");
        clientInfo.setType(ns + "ClientInfo");
        // The argument is a script expression, a single-quoted string literal, whose value is the
        // header's XML text.
        clientInfo.setArgumentVariable("'<ClientInfo xmlns=\"http://webapi.alvilin.com\"><TimeZone>UTC</TimeZone><Locale>en</Locale>"
                + "<AcceptsTimeZone>false</AcceptsTimeZone></ClientInfo>'");
        // The first constructor argument of an input parameter is the expression to send: here the
        // logged-in user's name, as userName.
        call.setInputParameters(new ArrayList<ConnectorParameter>(Arrays.asList(clientInfo,
                new ConnectorParameter("tw.system.user_loginName", null, null, ns + "userName", null, "String"))));
        // For an output parameter the first argument is the target: getUserByNameReturn goes to
        // tw.local.found as class User.
        call.setOutputParameters(new ArrayList<ConnectorParameter>(Collections.singletonList(
                new ConnectorParameter("tw.local.found", null, null, ns + "getUserByNameReturn", null, "User"))));
        String page = coachPage(logIn(), deploy("Found", "<p><#= tw.local.found.Name #> has the id <#= tw.local.found.Id #></p>", null,
                new Step() {
                    public TWProcessItem addTo(TWProcess service, VersioningContext tip) throws Exception {
                        // the result goes to found, of the app's class User (the WSDL's User: Id, Name, RoleMemberships)
                        TWClass userClass = TWClassFactory.getInstance().createTWClass();
                        userClass.setName("User");
                        userClass.setType(TWClass.COMPLEX_TYPE);
                        userClass.getDefinition().addProperty("Id").setClassRef(ReferenceHelper.getClassByName(tip, "Integer"));
                        userClass.getDefinition().addProperty("Name").setClassRef(ReferenceHelper.getClassByName(tip, "String"));
                        userClass.getDefinition().addProperty("RoleMemberships").setClassRef(ReferenceHelper.getClassByName(tip, "ANY"));
                        TWClassFactory.getInstance().save(tip, userClass);
                        declare(service, tip, "found", "User");
                        // The connector's configuration is the call's XML with the root element
                        // renamed to config, stored as a string.
                        Element definition = call.toXML();
                        definition.setName("config");
                        TWProcessItem connector = service.createProcessItemForTWComponent("WSConnector", "Call");
                        ((WSConnector) connector.getTWComponentPO()).setDefinition(XMLUtilities.getXMLAsString(definition, true, true, true));
                        return connector;
                    }
                }));
        // The page must show the user's name and the same numeric id that user creation returned.
        assertTrue(page, page.contains("<p>" + user + " has the id " + userId.getData() + "</p>"));
    }

    /**
     * The namespace used alike by the WSDL, its schema and the SOAP answer.
     */
    private static final String ORDERS = "urn:test:orders";

    /**
     * A document-style service on localhost: count takes an Order (qty, an xsd:integer) and answers it with the total
     * (an xsd:long) given; the request bodies it receives go to received.
     */
    private static HttpServer orderService(final String total, final StringBuffer received) throws Exception {
        // Port 0 lets the system pick a free port; the address is built from the port actually
        // bound.
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        final String address = "http://localhost:" + server.getAddress().getPort() + "/orders";
        // One context serves both the WSDL for a GET, including ?wsdl, and the SOAP answer for any
        // other method.
        server.createContext("/orders", exchange -> {
            String response = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
                    + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='" + ORDERS + "' targetNamespace='" + ORDERS + "'>"
                    + "<types><xsd:schema targetNamespace='" + ORDERS + "' elementFormDefault='qualified'>"
                    + "<xsd:complexType name='Order'><xsd:sequence><xsd:element name='qty' type='xsd:integer'/>"
                    + "<xsd:element name='total' type='xsd:long' minOccurs='0'/></xsd:sequence></xsd:complexType>"
                    + "<xsd:element name='count'><xsd:complexType><xsd:sequence><xsd:element name='order' type='tns:Order'/></xsd:sequence></xsd:complexType></xsd:element>"
                    + "<xsd:element name='countResponse'><xsd:complexType><xsd:sequence><xsd:element name='order' type='tns:Order'/></xsd:sequence></xsd:complexType></xsd:element>"
                    + "</xsd:schema></types>"
                    + "<message name='countRequest'><part name='parameters' element='tns:count'/></message>"
                    + "<message name='countResponse'><part name='parameters' element='tns:countResponse'/></message>"
                    + "<portType name='Orders'><operation name='count'><input message='tns:countRequest'/><output message='tns:countResponse'/></operation></portType>"
                    + "<binding name='OrdersBinding' type='tns:Orders'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
                    + "<operation name='count'><soap:operation soapAction='urn:count'/><input><soap:body use='literal'/></input>"
                    + "<output><soap:body use='literal'/></output></operation></binding>"
                    + "<service name='OrdersService'><port name='OrdersPort' binding='tns:OrdersBinding'><soap:address location='" + address + "'/></port></service>"
                    + "</definitions>";
            // A non-GET is the SOAP call: its body is recorded, and the answer is a countResponse
            // with qty 1 and the given total, whatever the request held.
            if (!"GET".equals(exchange.getRequestMethod())) {
                // StringBuffer is synchronized, which matters because the handler writes on the
                // server's thread while the test reads it on its own.
                received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                response = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>"
                        + "<o:countResponse xmlns:o='" + ORDERS + "'><o:order><o:qty>1</o:qty><o:total>" + total + "</o:total></o:order></o:countResponse>"
                        + "</soapenv:Body></soapenv:Envelope>";
            }
            // The content length must count bytes, not characters, so the body is encoded first.
            byte[] out = response.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        // Tests stop the server with stop(0) in a finally block so the port is freed even when an
        // assertion fails.
        server.start();
        return server;
    }

    /** Deploys a service whose web service integration calls count of the service with the order qty, then shows the total. */
    private static Pair<VersioningContext, ID<POType.TWProcess>> deployCount(HttpServer server, final String qty) throws Exception {
        final SOAPConnectorConfiguration call = new SOAPConnectorConfiguration();
        // The WSDL comes from the local server's bound port; the soap:address inside it points to
        // the same place.
        call.setWsdlURI("http://localhost:" + server.getAddress().getPort() + "/orders?wsdl");
        call.setServiceName("{" + ORDERS + "}OrdersService");
        call.setPortName("OrdersPort");
        call.setOperationName("count");
        call.setInputParameters(new ArrayList<ConnectorParameter>(Collections.singletonList(
                new ConnectorParameter("tw.local.order = new tw.object.Order(); tw.local.order.qty = " + qty + "; tw.local.order", null, null, "{" + ORDERS + "}order", null, "Order"))));
        call.setOutputParameters(new ArrayList<ConnectorParameter>(Collections.singletonList(
                new ConnectorParameter("tw.local.order", null, null, "{" + ORDERS + "}order", null, "Order"))));
        return deploy("Total", "<p>total <#= tw.local.order.total #></p>", null, new Step() {
            public TWProcessItem addTo(TWProcess service, VersioningContext tip) throws Exception {
                TWClass order = TWClassFactory.getInstance().createTWClass();
                order.setName("Order");
                order.setType(TWClass.COMPLEX_TYPE);
                // qty and total are typed ANY here; the only numeric types involved are the WSDL's
                // xsd:integer and xsd:long.
                order.getDefinition().addProperty("qty").setClassRef(ReferenceHelper.getClassByName(tip, "ANY"));
                order.getDefinition().addProperty("total").setClassRef(ReferenceHelper.getClassByName(tip, "ANY"));
                TWClassFactory.getInstance().save(tip, order);
                declare(service, tip, "order", "Order");
                Element definition = call.toXML();
                definition.setName("config");
                TWProcessItem connector = service.createProcessItemForTWComponent("WSConnector", "Count");
                ((WSConnector) connector.getTWComponentPO()).setDefinition(XMLUtilities.getXMLAsString(definition, true, true, true));
                return connector;
            }
        });
    }

    /**
     * A web service's xsd:long result beyond the int range is not cut down to another number: an Integer cannot
     * hold it, so the call fails naming the value.
     */
    @Test
    public void webServiceLongResultIsNotCutDown() throws Exception {
        // 5000000000 is above Integer.MAX_VALUE, 2147483647.
        HttpServer server = orderService("5000000000", new StringBuffer());
        try {
            Pair<VersioningContext, ID<POType.TWProcess>> deployed = deployCount(server, "1");
            // No redirect is followed: the body of this first answer is where the failure must
            // appear.
            HttpResponse<String> r = send(logIn(), "dispatcher.lsw", "zWorkflowState", "5",
                    "zContext", VersioningContext.toExternalString(deployed.getFirst()),
                    "zProcessRef", Reference.toExternalString(Reference.getLocalReference(deployed.getSecond())));
            // 705032704 is 5000000000 minus 2^32, the low 32 bits an int cast would leave; the
            // body must instead name the value with grouping commas.
            assertTrue(r.body(), !r.body().contains("705032704") && r.body().contains("5,000,000,000"));
        } finally {
            server.stop(0);
        }
    }

    /** A number beyond the long range in an xsd:integer field of a web service's input is sent whole. */
    @Test
    public void webServiceIntegerInputKeepsItsValue() throws Exception {
        StringBuffer received = new StringBuffer();
        // A total of 1 is answered so the page can show "total 1" whatever the qty sent.
        HttpServer server = orderService("1", received);
        try {
            // 1e20 is 100000000000000000000, above Long.MAX_VALUE, 9223372036854775807.
            String page = coachPage(logIn(), deployCount(server, "1e20"));
            assertTrue(page, page.contains("<p>total 1</p>"));
            // (?s) lets the dots cross line breaks; the qty element, with or without a prefix,
            // must hold all 21 digits rather than an exponent form or a cut-down value.
            assertTrue(received.toString(), received.toString().matches("(?s).*<(\\w+:)?qty[^>]*>100000000000000000000</(\\w+:)?qty>.*"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * The System Data service "SQL Execute Statement", called as the ad hoc reports call it (ReportHelper), runs the
     * query on the data source named and gives the rows as an XMLElement.
     */
    @Test
    public void sqlExecuteStatementReturnsTheRowsAsXml() throws Exception {
        // For a one-row result the page shows the recordCount attribute and the text of the first
        // record's first column.
        String page = coachPage(logIn(), deploy("Rows",
                "<p><#= tw.local.results.getAttribute('recordCount') #>: <#= tw.local.results.xpath('record/column')[0].getText() #></p>", null,
                new Step() {
                    public TWProcessItem addTo(TWProcess service, VersioningContext tip) throws Exception {
                        declare(service, tip, "results", "XMLElement");
                        TWProcessItem item = service.createProcessItemForTWComponent("SubProcess", "Execute SQL");
                        SubProcess call = (SubProcess) item.getTWComponentPO();
                        Reference<POType.TWProcess> sqlRef = ReferenceHelper.getServiceByName(tip, "SQL Execute Statement");
                        call.setAttachedProcessRef(sqlRef);
                        // Every parameter of the called service is mapped: inputs named sql get
                        // the query, returnType gets 'XMLElement', and any other input gets the
                        // data source name; every output goes to tw.local.results.
                        for (TWProcessParameter parameter : TWProcessFactory.getInstance()
                                .findByPrimaryKey(tip, sqlRef).getProcessParameters()) {
                            if (parameter.isInputParameter()) {
                                call.createInputParameterMapping(parameter, parameter.getClassRef()).setValue(parameter.getName().equals("sql")
                                        ? "'select 6 * 7 as answer'" : parameter.getName().equals("returnType") ? "'XMLElement'" : "'jdbc/PerformanceDB'");
                            } else {
                                call.createOutputParameterMapping(parameter, parameter.getClassRef()).setValue("tw.local.results");
                            }
                        }
                        return item;
                    }
                }));
        // One record, whose single column holds 6 * 7.
        assertTrue(page, page.contains("<p>1: 42</p>"));
    }

    /**
     * A start without a service (no zProcessName, zProcessRef or zProcessId) and a screen request without a
     * task id are refused with the error page.
     */
    @Test
    public void requestsWithoutServiceOrTaskGetTheErrorPage() throws Exception {
        HttpClient browser = logIn();
        // zProcessId -1 comes without a zProcessName or zProcessRef.
        HttpResponse<String> r = send(browser, "dispatcher.lsw", "zWorkflowState", "5", "zProcessId", "-1");
        assertTrue(r.body(), r.body().contains("<h1>Error</h1>") && r.body().contains("<p>No service id is given.</p>"));

        // State 2 is the screen request, here without the task id the redirect's Location would
        // carry.
        r = send(browser, "dispatcher.lsw", "zWorkflowState", "2", "zComponentName", "Coach");
        assertTrue(r.body(), r.body().contains("<h1>Error</h1>") && r.body().contains("<p>The request has no task id.</p>"));
    }

    /** Pressing the coach's button (zWorkflowState 3) follows its end state to the service's end: process finished. */
    @Test
    public void pressingTheButtonFinishesTheService() throws Exception {
        // Giving a button makes deploy add it to the Coach together with the link from its end
        // state to the exit point.
        Pair<VersioningContext, ID<POType.TWProcess>> deployed = deploy("Confirm", "<html><body>Confirm</body></html>", "OK", null);
        HttpClient browser = logIn();
        HttpResponse<String> r = send(browser, "dispatcher.lsw",
                "zWorkflowState", "5",
                "zContext", VersioningContext.toExternalString(deployed.getFirst()),
                "zProcessRef", Reference.toExternalString(Reference.getLocalReference(deployed.getSecond())));
        String screen = r.headers().firstValue("Location").orElse("");
        r = browser.send(HttpRequest.newBuilder(base.resolve(screen)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 200, r.statusCode());

        // the coach's form posts back the screen's parameters with the next state, 3, and the button pressed
        String form = screen.substring(screen.indexOf('?') + 1).replace("zWorkflowState=2", "zWorkflowState=3")
                + "&zActType=CoachDesigner&zButtonName=OK";
        // The form is posted URL-encoded to dispatcher.lsw with the same client as the screen
        // request.
        r = browser.send(HttpRequest.newBuilder(base.resolve("dispatcher.lsw"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(r.body(), 303, r.statusCode());
        String next = r.headers().firstValue("Location").orElse("");
        // The 303 must lead to a location naming tm_process_finished.
        assertTrue(next, next.contains("tm_process_finished"));
    }

    /** The bean mapper that reads a coach's data maps a bean type with a property of its own type. */
    @Test
    public void beanOfItsOwnTypeIsMappedFromXml() throws Exception {
        // nextPeriod is itself a PeriodNode, so the mapper has to map the nested element with the
        // same type.
        PeriodNode morning = (PeriodNode) new BeanElementMapper("period", PeriodNode.class).mapBean(XMLUtilities.stringToElement(
                "<period><start>0900</start><end>1200</end><day>mon</day>"
                + "<nextPeriod><start>1300</start><end>1700</end><day>mon</day></nextPeriod></period>"));
        // The nested period's start, 1300, shows the inner element was mapped and not the outer
        // one's 0900.
        assertEquals("1300", morning.getNextPeriod().getStart());
    }

    /** The bean mapper that writes a bean as XML maps a bean type with a property of its own type. */
    @Test
    public void beanOfItsOwnTypeIsMappedToXml() throws Exception {
        // Both series start with empty data lists; only the nested label serie is of interest.
        ChartDataSerie sales = new ChartDataSerie("sales", ChartDataSerie.BAR_SERIES, new ArrayList());
        sales.setLabelSerie(new ChartDataSerie("months", ChartDataSerie.LABEL_SERIES, new ArrayList()));
        Element e = new BeanPropertyMapper("serie", ChartDataSerie.class).mapBean(sales);
        // The nested serie appears as a labelSerie element whose serieName child holds "months".
        assertEquals("months", e.getChild("labelSerie").getChildText("serieName"));
    }
}
