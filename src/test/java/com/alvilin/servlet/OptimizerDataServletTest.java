package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.jdom.Element;
import org.junit.Test;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.analysis.time.TimeRange;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.analysis.TimelineQueryParameters;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;

/**
 * The optimizer's historical data (OptimizerDataServlet, /optimizerdata/*): the timeline of a time
 * range, read from the tracking data by HistoricalDataRetrievalServiceCore and streamed in packets.
 */
public class OptimizerDataServletTest {

    @Test
    public void streamsTheTimelineOfATimeRange() throws Exception {
        String user = TestUsers.uniqueName("opt");
        TestUsers.create(user, "Secret-pw-1");
        TimelineQueryParameters params = new TimelineQueryParameters(
            new TimeRange(new Date(System.currentTimeMillis() - 86400000L), new Date()), null, false, false,
            Collections.emptyList(), Collections.emptyList());
        Element request = new Element("timeline");
        XmlSerializable.Helper.addChildElement(request, params, "params");
        XmlSerializable.Helper.addChildList(request, Collections.emptyList(), "filters");

        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start(), "optimizerdata/default").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic "
            + Base64.getEncoder().encodeToString((user + ":Secret-pw-1").getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("xml=" + URLEncoder.encode(XMLUtilities.getXMLAsString(request), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, c.getResponseCode());

        DataInputStream in = new DataInputStream(c.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        assertEquals("ODAT", new String(header, StandardCharsets.US_ASCII));
        int dataBytes = 0;
        for (int channel = in.read(); channel != 0; channel = in.read()) {
            byte[] block = new byte[in.readUnsignedShort()];
            in.readFully(block);
            if (channel == 2) {
                fail(new String(block, StandardCharsets.UTF_8));
            }
            assertEquals(1, channel);
            dataBytes += block.length;
        }
        assertTrue("timeline data", dataBytes > 0);
    }
}
