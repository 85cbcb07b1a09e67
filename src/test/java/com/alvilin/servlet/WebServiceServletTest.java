/*
 * The class setup runs once and starts the server. It creates an admin user and a process app
 * holding two web services: Calc, with operations upper and square, and the protected Guarded,
 * with upper. Each operation points to a one-step service built by service(), whose only item is a
 * script that computes the output parameter from the input. A snapshot "v1" is taken after both
 * services are saved and becomes the app's default; the Calc URL is kept in endpoint. The tests
 * read the WSDL with get to learn its targetNamespace, send SOAP 1.1 envelopes with call, and
 * check the replies, the faults, the password check and the HTML page.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvilin.client.delegate.RepositoryServicesDelegate;
import com.alvilin.client.delegate.RepositoryServicesDelegateFactory;
import com.alvilin.client.persistence.Branch;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.WebService;
import com.alvilin.client.persistence.WebServiceFactory;
import com.alvilin.client.persistence.WebServiceOperation;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.twscript.persistence.Script;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;
import com.alvilin.utility.functions.BinaryFunction;
import com.gartaro.langutil.collections.Pair;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.PrivilegedExceptionAction;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web services that process apps expose (WebServiceServlet, /webservices/APP/NAME.tws, Axis through the
 * program's own engine configuration): a process app holds the web service Calc whose operations upper and
 * square each run a service computing its output from its input.
 */
public class WebServiceServletTest {

    /**
     * Set once by deployWebService and read by every test. It holds the URL of Calc, and the other
     * URLs are resolved against it.
     */
    private static URI endpoint;
    private static String user;
    private static String password;

    @BeforeClass
    public static void deployWebService() throws Exception {
        URI base = TestServer.start().toURI();
        user = TestUsers.uniqueName("ws");
        // A password made random for each run; the protected-service test sends both this value
        // and a changed copy.
        password = "Ws-pw-" + UUID.randomUUID();
        TestUsers.createAdmin(user, password);
        // "WS" plus the first six characters of a random UUID, all hex digits, uppercased, for
        // example "WS3F2A9C". It is both the app's short name and the path segment in the endpoint
        // URL.
        final String app = "WS" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        TestUsers.runAs(user, new PrivilegedExceptionAction<Void>() {
            public Void run() throws Exception {
                RepositoryServicesDelegate repository = RepositoryServicesDelegateFactory.getInstance().newInstance();
                Pair<Project, Branch> project = repository.createNewProject(TestUsers.uniqueName("Web Services"), "Main", app, "web services", false);
                // Everything is saved at the tip of the "Main" branch, and the snapshot below is
                // taken only after both services are stored.
                VersioningContext tip = VersioningContext.forTipOfBranch(project.getSecond().getId());
                WebService webService = WebServiceFactory.getInstance().createWebService();
                webService.setName("Calc");
                webService.setDescription("Upper case and square");
                // The service Upper has input text and output result, both of type String. The
                // Square service below uses number and squared, both Integer.
                addOperation(webService, "upper", service(tip, "Upper", "text", "result", "String", "tw.local.result = tw.local.text.toUpperCase();"));
                addOperation(webService, "square", service(tip, "Square", "number", "squared", "Integer", "tw.local.squared = tw.local.number * tw.local.number;"));
                WebServiceFactory.getInstance().save(tip, webService);
                WebService guarded = WebServiceFactory.getInstance().createWebService();
                guarded.setName("Guarded");
                // This flag is the only difference from Calc's upper. It makes the service require
                // a caller name and password.
                guarded.setIsProtected(true);
                addOperation(guarded, "upper", service(tip, "Guarded Upper", "text", "result", "String", "tw.local.result = tw.local.text.toUpperCase();"));
                WebServiceFactory.getInstance().save(tip, guarded);
                // The snapshot is taken after both save calls, so it holds both web services. The
                // endpoint URL names only the app and the service, never a snapshot.
                repository.setDefaultSnapshot(repository.createSnapshot(project.getSecond().getId(), "v1", "web services").getId());
                return null;
            }
        });
        // Resolved against the server base, for example "webservices/WS3F2A9C/Calc.tws".
        endpoint = base.resolve("webservices/" + app + "/Calc.tws");
    }

    /** A service with one input and one output of the type, and a script computing the output. */
    private static ID<POType.TWProcess> service(VersioningContext tip, String name, String input, String output, String type, final String script) throws Exception {
        // The service gets two parameters of the same type, resolved by name in the tip context.
        // Its only step is a script item that starts the run and links to an exit item.
        TWProcess service = TWProcessFactory.getInstance().createProcess();
        service.setName(name);
        for (String parameter : new String[] {input, output}) {
            TWProcessParameter p = service.addProcessParameter();
            p.setName(parameter);
            p.setClassId(ReferenceHelper.getClassByName(tip, type));
            // The comparison is by reference. The loop visits the very String objects passed in,
            // so the first becomes the input and the second the output.
            p.setParameterType(parameter == input ? TWProcessParameter.PARAMETER_TYPE_INPUT : TWProcessParameter.PARAMETER_TYPE_OUTPUT);
        }
        // The callback sets up the new Script component, giving it the default script type and the
        // script text.
        TWProcessItem item = service.createProcessItemForTWComponent("Script", name, new BinaryFunction() {
            public Object execute(Object processItem, Object component) {
                ((Script) component).setScriptTypeId(Script.DEFAULT_SCRIPT_TYPE_ID);
                ((Script) component).setScript(script);
                return null;
            }
        });
        service.setStartProcessItem(item);
        // The link leaves the script on the first end state its component reports and goes to an
        // ExitPoint named "End".
        service.createProcessLink(item, service.createProcessItemForTWComponent("ExitPoint", "End"))
                .setEndStateId(item.getTWComponentEndStates().get(0).getId());
        TWProcessFactory.getInstance().save(tip, service);
        return service.getId();
    }

    private static void addOperation(WebService webService, String name, ID<POType.TWProcess> serviceId) {
        WebServiceOperation operation = webService.addOperation();
        operation.setName(name);
        // A local reference, because the service lives in the same app and at the same tip as the
        // web service.
        operation.setProcessRef(Reference.getLocalReference(serviceId));
    }

    private static HttpResponse<String> get(String query) throws Exception {
        // The query is appended to the Calc URL as given: "?WSDL" fetches the WSDL, and "" fetches
        // the page.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(endpoint + query)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts the operation with its arguments (name, value, ...), in the namespace of the WSDL. */
    private static HttpResponse<String> call(URI target, String namespace, String operation, String... arguments) throws Exception {
        // Arguments come in name/value pairs, and an odd count throws at arguments[i + 1]. Values
        // are inserted verbatim. For example, ("text", "hello") becomes
        // "<ws:text>hello</ws:text>".
        String body = "";
        for (int i = 0; i < arguments.length; i += 2) {
            body += "<ws:" + arguments[i] + ">" + arguments[i + 1] + "</ws:" + arguments[i] + ">";
        }
        // The ws prefix is bound to the namespace taken from the WSDL, so the operation and
        // argument elements are matched in the service's own namespace.
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"" + namespace + "\">"
                + "<soapenv:Body><ws:" + operation + ">" + body + "</ws:" + operation + ">"
                + "</soapenv:Body></soapenv:Envelope>";
        // A SOAP 1.1 request: an XML content type and a SOAPAction header holding an empty quoted
        // string.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(target)
                .header("Content-Type", "text/xml; charset=UTF-8").header("SOAPAction", "\"\"")
                .POST(HttpRequest.BodyPublishers.ofString(envelope)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The job: the WSDL names both operations; each returns the output its service computes from the input. */
    @Test
    public void operationsReturnWhatTheirServicesCompute() throws Exception {
        HttpResponse<String> wsdl = get("?WSDL");
        assertEquals(wsdl.body(), 200, wsdl.statusCode());
        assertTrue(wsdl.body(), wsdl.body().contains("name=\"upper\"") && wsdl.body().contains("name=\"square\""));
        // The first targetNamespace attribute in the WSDL becomes the namespace for every call in
        // this test.
        Matcher namespace = Pattern.compile("targetNamespace=\"([^\"]+)\"").matcher(wsdl.body());
        assertTrue(wsdl.body(), namespace.find());

        HttpResponse<String> r = call(endpoint, namespace.group(1), "upper", "text", "hello");
        assertEquals(r.body(), 200, r.statusCode());
        // The pattern accepts any namespace prefix and any attributes on result, and (?s) lets the
        // wildcards run across line breaks.
        assertTrue(r.body(), r.body().matches("(?s).*<(\\w+:)?result[^>]*>HELLO</(\\w+:)?result>.*"));
        r = call(endpoint, namespace.group(1), "square", "number", "12");
        assertEquals(r.body(), 200, r.statusCode());
        // 12 squared gives 144 in the squared element.
        assertTrue(r.body(), r.body().matches("(?s).*<(\\w+:)?squared[^>]*>144</(\\w+:)?squared>.*"));

        // an unknown operation, and a process app that does not exist: a SOAP fault, nothing after it
        assertOneFault(call(endpoint, namespace.group(1), "cube", "number", "3"));
        // Resolving "../NoSuchApp/Calc.tws" against .../webservices/WS3F2A9C/Calc.tws gives
        // .../webservices/NoSuchApp/Calc.tws, the same service name under an app that does not
        // exist.
        assertOneFault(call(endpoint.resolve("../NoSuchApp/Calc.tws"), namespace.group(1), "upper", "text", "hello"));
    }

    private static void assertOneFault(HttpResponse<String> r) {
        // The body must contain a Fault element and end with the envelope's closing tag.
        assertTrue(r.body(), r.body().contains("Fault>") && r.body().trim().endsWith(":Envelope>"));
        // The split uses limit -1, so the empty tail is kept. A single ":Envelope>" yields 2
        // parts, while a second envelope written after the fault would yield 3.
        assertEquals(r.body(), 2, r.body().split(":Envelope>", -1).length);
    }

    /** A protected web service runs as the caller it names: refused (a SOAP fault) when the password does not verify. */
    @Test
    public void protectedWebServiceChecksTheCallersPassword() throws Exception {
        // Resolved against Calc.tws, so Guarded.tws sits in the same app directory.
        URI guarded = endpoint.resolve("Guarded.tws");
        HttpResponse<String> wsdl = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(guarded + "?WSDL")).build(), HttpResponse.BodyHandlers.ofString());
        Matcher namespace = Pattern.compile("targetNamespace=\"([^\"]+)\"").matcher(wsdl.body());
        assertTrue(wsdl.body(), namespace.find());

        // The caller's name and password travel as extra elements next to text. Prefixing "wrong-"
        // makes sure the password cannot match.
        HttpResponse<String> r = call(guarded, namespace.group(1), "upper", "text", "hello", "username", user, "password", "wrong-" + password);
        // Only the fault and the missing HELLO are checked here, not the status code.
        assertTrue(r.body(), r.body().contains("Fault>") && !r.body().contains("HELLO"));
        r = call(guarded, namespace.group(1), "upper", "text", "hello", "username", user, "password", password);
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().matches("(?s).*<(\\w+:)?result[^>]*>HELLO</(\\w+:)?result>.*"));
    }

    /** A browser's GET shows the page with the web service's name and its WSDL link. */
    @Test
    public void browserGetShowsThePage() throws Exception {
        // The plain URL with no query, as a browser would request it.
        HttpResponse<String> r = get("");
        assertEquals(r.body(), 200, r.statusCode());
        // The page must carry the service name as its heading and a link ending in Calc.tws?WSDL.
        assertTrue(r.body(), r.body().contains("<h1>Calc</h1>") && r.body().contains("Calc.tws?WSDL\""));
        assertFalse(r.body(), r.body().contains("Fault"));
    }
}
