/*
 * Checks the running server's instrumentation over HTTP. get fetches a path under the server's
 * base URL as XML, and blackoutCalls reads one call count from it with XPath. The test makes sure
 * collection is on, makes two bean calls and expects the count to rise by two. It then calls the
 * reset path and expects the count in that response to be zero.
 */
package com.alvilin.instrumentation.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.alvilin.client.delegate.EventMgrDelegateFactory;
import com.alvilin.test.TestServer;

/**
 * The instrumentation data of the running server (/instrumentation, InstrumentationServlet), as
 * InstrumentationInitializerServlet set it up at start-up: its XML and its reset.
 */
public class InstrumentationServletTest {

    /** Every call of a bean is one period of the "EJB/EJB Call" instrumentation, by Core method. */
    private static final String BLACKOUT_CALLS =
            "number(/mbeanData/instrumentations/instrumentation[@path='EJB/EJB Call']/stat[@label='EventMgrCore.updateBlackoutCalendars']/@count)";

    /**
     * Set once before all tests; every request is resolved against it.
     */
    private static URL base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = TestServer.start();
    }

    private static Document get(String path) throws Exception {
        // Every fetch must answer 200 with an XML content type before its body is parsed.
        HttpURLConnection conn = (HttpURLConnection) new URL(base, path).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(conn.getContentType().startsWith("text/xml"));
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream());
    }

    private static double blackoutCalls(Document doc) throws Exception {
        // The XPath number() gives NaN when the stat element is absent, for example before any
        // call has been counted. That case reads as 0.
        double count = (Double) XPathFactory.newInstance().newXPath().evaluate(BLACKOUT_CALLS, doc, XPathConstants.NUMBER);
        return Double.isNaN(count) ? 0 : count;
    }

    @Test
    public void callsAreCountedAndReset() throws Exception {
        Document doc = get("instrumentation");
        assertEquals("true", XPathFactory.newInstance().newXPath().evaluate("/mbeanData/instrumentations/@collecting", doc));
        double before = blackoutCalls(doc);

        EventMgrDelegateFactory.getInstance().newInstance().updateBlackoutCalendars();
        EventMgrDelegateFactory.getInstance().newInstance().updateBlackoutCalendars();
        // Both calls go through fresh delegates, so the count is before + 2. A delta of 0 demands
        // the exact number.
        assertEquals(before + 2, blackoutCalls(get("instrumentation")), 0);

        // The document returned by the reset path itself already shows the count at zero.
        assertEquals(0, blackoutCalls(get("instrumentation/reset")), 0);
    }
}
