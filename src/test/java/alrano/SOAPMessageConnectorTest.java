/*
 * Runs SOAPMessageConnector.callWebService against an in-process HTTP server that serves a
 * one-operation WSDL on GET and answers POSTs with a greeting or a fault. Each test starts a fresh
 * server on a free port, and the handler records the SOAPAction header and body it received. The
 * tests then check what was sent and what came back: the echoed name, the quoted action, a SOAP
 * fault surfacing as RemoteException, and an unknown charset surfacing as SAXException.
 */
package alrano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.SAXException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The SOAP message connector sends a whole SOAP envelope to a service described by a WSDL and gives back
 * the response envelope. The service is a tiny endpoint on localhost that answers with the text of the request.
 */
public class SOAPMessageConnectorTest {

    private static final String NS = "urn:test:echo";

    /**
     * The soap:address points away from the test server, so the tests can only see the greeting if
     * the connector posts to the endpoint passed to it.
     */
    private static final String WSDL = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'"
            + " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:tns='" + NS + "' targetNamespace='" + NS + "'>"
            + "<message name='echoRequest'/><message name='echoResponse'/>"
            + "<portType name='Echo'><operation name='echo'><input message='tns:echoRequest'/><output message='tns:echoResponse'/></operation></portType>"
            + "<binding name='EchoBinding' type='tns:Echo'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='echo'><soap:operation soapAction='urn:echo'/><input><soap:body use='literal'/></input>"
            + "<output><soap:body use='literal'/></output></operation></binding>"
            + "<service name='EchoService'><port name='EchoPort' binding='tns:EchoBinding'><soap:address location='http://localhost/none'/></port></service>"
            + "</definitions>";

    private HttpServer server;
    private String base;
    /**
     * These are volatile because the handler runs on the server's dispatcher thread while the
     * assertions read them on the test thread.
     */
    private volatile String receivedAction;
    private volatile String receivedBody;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base so that concurrent
        // runs do not collide.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/echo", this::handle);
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once without waiting for exchanges still open.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String response;
        int status = 200;
        // GET serves the WSDL at the ?wsdl URL; every other method is treated as a SOAP post.
        if ("GET".equals(exchange.getRequestMethod())) {
            response = WSDL;
        } else {
            receivedAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                receivedBody = bytes.toString(StandardCharsets.UTF_8);
            }
            // A body containing <fail gets HTTP 500 with a SOAP fault, the status SOAP 1.1 uses
            // for faults. Its faultstring is the text the fault test looks for.
            if (receivedBody.contains("<fail")) {
                status = 500;
                response = envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>order refused</faultstring></soapenv:Fault>");
            } else {
                // Takes the text of the last name element, with or without a prefix: for
                // <e:name>Ada</e:name> it yields Ada. With no name element nothing matches, and
                // the whole body is kept as the name.
                String name = receivedBody.replaceAll("(?s).*<(?:\\w+:)?name>([^<]*)</(?:\\w+:)?name>.*", "$1");
                response = envelope("<e:echoResponse xmlns:e='" + NS + "'><e:greeting>Hello " + name + "</e:greeting></e:echoResponse>");
            }
        }
        byte[] out = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The content length is the byte count of the UTF-8 encoding, not the character count, so
        // non-ASCII names still give a correct length.
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * Uses the test server both for the WSDL and as the endpoint, with a fresh connector for each
     * call.
     */
    private String call(String body, String soapAction, String charset) throws Exception {
        return new SOAPMessageConnector().callWebService(base + "/echo?wsdl", NS, "EchoService", base + "/echo",
                envelope(body), soapAction, null, null, charset);
    }

    @Test
    public void envelopeIsSentAndTheResponseEnvelopeComesBack() throws Exception {
        String response = call("<e:echo xmlns:e='" + NS + "'><e:name>Ada</e:name></e:echo>", "urn:echo", "UTF-8");
        assertTrue(receivedBody, receivedBody.contains("<e:name>Ada</e:name>"));
        // The connector is expected to send the action wrapped in double quotes, the form SOAP 1.1
        // uses for the SOAPAction header.
        assertEquals("\"urn:echo\"", receivedAction);
        assertTrue(response, response.contains("Hello Ada"));
        assertTrue(response, response.contains("Envelope"));
    }

    @Test
    public void serviceFaultAndBadCharsetAreReported() throws Exception {
        try {
            call("<fail/>", null, "UTF-8");
            fail("a SOAP fault must fail the call");
        } catch (RemoteException e) {
            // String.valueOf turns a null message into "null", so a missing message fails the
            // assertion instead of throwing a NullPointerException.
            assertTrue(String.valueOf(e.getMessage()), String.valueOf(e.getMessage()).contains("order refused"));
        }
        try {
            // Combines a null action with an unknown charset name; the resulting error must name
            // that charset.
            call("<e:echo xmlns:e='" + NS + "'/>", null, "no-such-charset");
            fail("an unknown charset must fail the call");
        } catch (SAXException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no-such-charset"));
        }
    }
}
