/*
 * Tests that build a small zipped office document in memory, store it with a process instance
 * through the document delegate, and then ask the office services to prepare it again. The helpers
 * officeDocument and put write the zip with uncompressed entries. The helper unzip reads the
 * prepared bytes back into a map from entry name to bytes, so the test can compare the body part
 * byte for byte and parse the metadata part. A second test starts a local HTTP server on a free
 * loopback port in place of the collaboration web service, records the SOAP request body it
 * receives, and checks that each site setting appears in it.
 */
package com.alvilin.server.ejb.office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;
import org.jdom.Element;
import org.junit.Test;

import com.alvilin.client.delegate.BPDInstanceDocumentAPIDelegateFactory;
import com.alvilin.client.delegate.OfficeServicesDelegate;
import com.alvilin.client.delegate.OfficeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.utility.CipherHelper;
import com.alvilin.data.Document;
import com.alvilin.test.TestUsers;

/**
 * Office documents of a process instance through the office services (OfficeServicesDelegate, the
 * OfficeServices bean and OfficeServicesCore): the document kept with the instance comes back
 * with the process metadata filled in, for the office add-in's task pane.
 */
public class OfficeDocumentTest {

    /**
     * Metadata part as stored in the document. Both ids start empty, so any values the test later
     * reads from this part can only have been written by the preparation step.
     */
    private static final String METADATA = "<LombardiMetadata xmlns=\"http://www.alvilin.com/schemas/office2007/LombardiMetadata\""
        + " ProcessInstanceId=\"\" TaskId=\"\"/>";
    /**
     * Body part. It is expected back unchanged, byte for byte, in the prepared document.
     */
    private static final byte[] BODY = "<w:document xmlns:w=\"urn:w\">text</w:document>".getBytes(StandardCharsets.UTF_8);

    @Test
    public void preparedDocumentCarriesTheProcessMetadata() throws Exception {
        final String user = TestUsers.uniqueName("off");
        TestUsers.create(user, "Secret-pw-1");
        // nextInt(99999999) returns 0 to 99999998, so the id falls between 900000000 and
        // 999999998. This keeps repeated runs against the same database unlikely to reuse an
        // instance id.
        final long instanceId = 900000000L + new Random().nextInt(99999999);
        final String name = TestUsers.uniqueName("doc");

        // Creation and preparation both run as the new user, who is also set as the document's
        // author. The returned bytes are checked outside the action.
        byte[] prepared = TestUsers.runAs(user, new PrivilegedExceptionAction<byte[]>() {
            public byte[] run() throws Exception {
                Document doc = new Document();
                doc.setBpdInstanceID(instanceId);
                doc.setDocName(name);
                doc.setFileName(name + ".docx");
                doc.setContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                doc.setAuthor(SecurityDelegateFactory.getInstance().newInstance().getUserByName(user));
                doc.setDocumentData(officeDocument());
                BPDInstanceDocumentAPIDelegateFactory.getInstance().newInstance().createDocument(doc);

                OfficeServicesDelegate office = OfficeServicesDelegateFactory.getInstance().newInstance();
                try {
                    // The name with an extra character matches no stored document of the instance,
                    // so this call must throw AlraNoException before the real call below is made.
                    office.prepareDocumentData(BigDecimal.valueOf(instanceId), BigDecimal.ONE, name + "x", "T", "C", null);
                    fail("a document the instance does not have");
                } catch (AlraNoException expected) {
                    // not found
                }
                // Task id 77, the document name, the pane title and the additional-data XML passed
                // here are the values the assertions below expect to find in the metadata part.
                return office.prepareDocumentData(BigDecimal.valueOf(instanceId), BigDecimal.valueOf(77), name,
                    "Pane", "Control", "<Order>12</Order>");
            }
        });

        Map<String, byte[]> entries = unzip(prepared);
        assertArrayEquals(BODY, entries.get("word/document.xml"));
        // The metadata part is decoded as UTF-16, matching how officeDocument encoded it.
        Element metadata = XMLUtilities.stringToElement(new String(entries.get("customXml/item1.xml"), "UTF-16"));
        assertEquals(String.valueOf(instanceId), metadata.getAttributeValue("ProcessInstanceId"));
        assertEquals("77", metadata.getAttributeValue("TaskId"));
        assertEquals(name, metadata.getAttributeValue("ProcessInstanceDocumentName"));
        assertEquals("Pane", metadata.getAttributeValue("CustomTaskPaneTitle"));
        // The first child of the metadata element must be AdditionalData wrapping the Order
        // element passed in, looked up in AdditionalData's own namespace.
        Element additional = (Element) metadata.getChildren().get(0);
        assertEquals("AdditionalData", additional.getName());
        assertNotNull(additional.getChild("Order", additional.getNamespace()));
        // The other custom XML part must still be present after preparation.
        assertTrue(entries.containsKey("customXml/item2.xml"));
    }

    /**
     * The process instance's SharePoint site is asked of the collaboration service with the site's settings:
     * parent and workspace site with their templates, the language and the instance.
     */
    @Test
    public void instanceSiteIsRequestedWithItsSettings() throws Exception {
        final StringBuilder request = new StringBuilder();
        // Port 0 lets the system pick a free port; it is read back from getAddress below to build
        // the site URL.
        HttpServer collaboration = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        collaboration.createContext("/LombardiCollaborationService.asmx", exchange -> {
            // Records the whole SOAP request so the checks after the call can search it for each
            // setting.
            request.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A fixed SOAP reply with a result of 0, so the delegate call receives a well-formed
            // response.
            byte[] answer = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<CreateDiscussionForumResponse xmlns=\"http://office.gartaro.com/sharepoint/collaborationservice/\">"
                + "<CreateDiscussionForumResult>0</CreateDiscussionForumResult></CreateDiscussionForumResponse></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            // The length is given up front, so the response is sent with a fixed content length
            // rather than chunked.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        collaboration.start();
        try {
            // The password goes in encrypted with the program's cipher helper. 4242 is the
            // instance id and 1033 the language id that the checks below look for.
            OfficeServicesDelegateFactory.getInstance().newInstance().createProcessInstanceSharePointSite("sp-user",
                CipherHelper.getAlranoInstance().encrypt("sp-pw"), BigDecimal.valueOf(4242),
                "http://localhost:" + collaboration.getAddress().getPort() + "/sites", false, "Projects", "STS#1", "STS#2",
                "Order 12", "the order's site", 1033);
        } finally {
            // Stops the server whether or not the call threw; a delay of 0 stops it at once.
            collaboration.stop(0);
        }
        String body = request.toString();
        // Each fragment runs from the end of an element name, through its value, to the next '<'.
        // A match therefore pins the value to that element even if the opening tag carries a
        // namespace prefix. The whole body is the failure message.
        for (String part : new String[] { "parentSiteName>Projects<", "parentSiteTemplate>STS#1<", "workspaceSiteName>Order 12<",
            "workspaceSiteTemplate>STS#2<", "lcid>1033<", "instanceId>4242<" })
            assertTrue(body, body.contains(part));
    }

    /** A minimal office document: body, the process metadata part and another custom part. */
    private static byte[] officeDocument() throws Exception {
        // Entries are written in this order. close writes the zip's central directory, so the
        // bytes are read only after it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        put(zip, "word/document.xml", BODY);
        // Both custom parts are UTF-16 encoded, which is why the test decodes the prepared
        // metadata part as UTF-16.
        put(zip, "customXml/item1.xml", METADATA.getBytes("UTF-16"));
        put(zip, "customXml/item2.xml", "<other/>".getBytes("UTF-16"));
        zip.close();
        return bytes.toByteArray();
    }

    /** Stored entries carry their sizes, as office documents do. */
    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        // ZipOutputStream requires a STORED (uncompressed) entry to have its size and CRC-32 set
        // before putNextEntry, or it throws ZipException.
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        // The CRC is computed over exactly the bytes written below, so the entry checks out when
        // read back.
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Reads every entry of the zip into a map from entry name to content. If a name repeats, the
     * last entry with that name wins.
     */
    private static Map<String, byte[]> unzip(byte[] data) throws Exception {
        Map<String, byte[]> entries = new HashMap<String, byte[]>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the current entry, which stops the loop.
            for (int n; (n = zip.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            entries.put(e.getName(), out.toByteArray());
        }
        return entries;
    }
}
