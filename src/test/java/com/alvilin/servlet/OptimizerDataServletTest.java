/*
 * Checks the optimizer's data stream and two of the readers it feeds. The time range test inserts
 * instance and task rows straight into the tracking database with trackInstance, then calls
 * timeline, which posts the query form to /optimizerdata/default with Basic authentication and
 * unpacks the reply into a CompressedTimelineReader. That reply is a four-byte ODAT header
 * followed by packets of a channel byte, an unsigned-short length and a block: channel 1 is
 * timeline data, 2 an error text and 0 the end. The other two tests use the bit stream and the
 * flat file reader directly, without the server.
 */
package com.alvilin.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import org.jdom.Element;
import org.junit.Test;

import com.alvilin.analysis.XmlSerializable;
import com.alvilin.analysis.time.TimeRange;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.analysis.TimelineQueryParameters;
import com.alvilin.data.analysis.datasets.DatasetProcessor;
import com.alvilin.data.analysis.datasets.Timeline;
import com.alvilin.data.analysis.datasets.compressed.BitInput;
import com.alvilin.data.analysis.datasets.compressed.BitOutput;
import com.alvilin.data.analysis.datasets.compressed.ByteStore;
import com.alvilin.data.analysis.datasets.compressed.CompressedTimelineReader;
import com.alvilin.data.analysis.datasets.compressed.InMemoryLimitByteStore;
import com.alvilin.data.analysis.datasets.flat.FlatfileTimelineReader;
import com.alvilin.test.TestServer;
import com.alvilin.test.TestUsers;

/**
 * The optimizer's historical data (OptimizerDataServlet, /optimizerdata/*): the timeline of a time
 * range, read from the tracking data by HistoricalDataRetrievalServiceCore and streamed in packets.
 * The tracking data of instances and their tasks is put on a day of the past no other data uses.
 */
public class OptimizerDataServletTest {

    /** Two instances, the second started ending first: each kind of event comes in time order, not in id order. */
    @Test
    public void streamsTheTimelineOfATimeRange() throws Exception {
        String user = TestUsers.uniqueName("opt");
        TestUsers.create(user, "Secret-pw-1");
        Random random = new Random();
        // One day in milliseconds; nextInt(3650) moves the start from 0 to 3649 days past the
        // base.
        long day = 86400000L;
        long start = 631152000000L + random.nextInt(3650) * day;   // a day of the 1990s
        // Each instance takes its id and the next id for its task row, so the second instance uses
        // +2 to avoid clashing with the first one's task.
        long instanceId = 8000000000L + random.nextInt(1000000000);
        trackInstance(instanceId, start, start + 7200000L);
        // The second instance runs from 20 minutes to 90 minutes after start, so it starts after
        // the first and ends before the first ends at 2 hours.
        trackInstance(instanceId + 2, start + 1200000L, start + 5400000L);
        // The range runs from an hour before start to a day after, which covers both instances.
        CompressedTimelineReader reader = timeline(user, "Secret-pw-1", start - 3600000L, start + day);
        assertEquals(start, reader.getMinimumTime());
        // The latest event is the first instance's end at start + 2 hours, even though the second
        // instance has the higher id.
        assertEquals(start + 7200000L, reader.getMaximumTime());
    }

    /** A tracked string whose body the reader gets in two buffer loads, split inside a character, reads back whole. */
    @Test
    public void readsATrackedStringSplitByARefill() {
        ByteStore store = new InMemoryLimitByteStore();
        BitOutput out = new BitOutput(store);
        // 4093 zero bytes of padding come before the string, and skip(4093) below passes over
        // them.
        for (int i = 0; i < 4093; i++) {
            out.write(0, 8);
        }
        out.writeString("J\u00fcrgen");
        out.close();
        BitInput in = new BitInput(store.newReader());
        in.skip(4093);
        // the writer stores the default charset's bytes
        assertEquals(new String("J\u00fcrgen".getBytes()), in.readString());
    }

    /** A flat file timeline's SLA evaluation whose value column is empty plays with the value 0. */
    @Test
    public void playsAnSlaEvaluationWithAnEmptyValue() throws Exception {
        File file = File.createTempFile("timeline", ".txt");
        // The fields are tab-separated; the empty one between "1" and the last "snap" is the value
        // column.
        Files.write(file.toPath(), "1000\tSLAEvaluated\tbpd-guid\t7\tsnap\tbpd-guid\tsnap\titem-1\t8\tsla-guid\tgroup\t9\tmetric-guid\t1\t\tsnap"
            .getBytes(StandardCharsets.UTF_8));
        // Starting at -1 makes the assertion fail if the callback is never run.
        final double[] played = {-1};
        new FlatfileTimelineReader(null, file).getCursor(null, null).playEventsForward(new DatasetProcessor.Stub() {
            public void processItemSLAThresholdTraversal(Timeline.EventContext context, long timestamp, String processGuid,
                    String processSnapshotId, long instanceId, long itemInstanceId, String localProcessGuid, String processItemId,
                    String assignedGroup, long userId, String slaGuid, String metricGuid, boolean violated, double value,
                    String localProcessSnapshotId, String rootSnapshotId) {
                played[0] = value;
            }
        }, null);
        file.delete();
        assertEquals(0.0, played[0], 0.0);
    }

    /** The timeline of a time range, as the optimizer asks /optimizerdata/default for it. */
    public static CompressedTimelineReader timeline(String user, String password, long from, long to) throws Exception {
        TimelineQueryParameters params = new TimelineQueryParameters(
            new TimeRange(new Date(from), new Date(to)), null, false, false,
            Collections.emptyList(), Collections.emptyList());
        Element request = new Element("timeline");
        XmlSerializable.Helper.addChildElement(request, params, "params");
        XmlSerializable.Helper.addChildList(request, Collections.emptyList(), "filters");

        // The request is a form with one field, xml, carrying the URL-encoded timeline element.
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.start(), "optimizerdata/default").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Basic "
            + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("xml=" + URLEncoder.encode(XMLUtilities.getXMLAsString(request), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        out.close();
        assertEquals(200, c.getResponseCode());

        DataInputStream in = new DataInputStream(c.getInputStream());
        byte[] header = new byte[4];
        in.readFully(header);
        assertEquals("ODAT", new String(header, StandardCharsets.US_ASCII));
        ByteStore timeline = new InMemoryLimitByteStore();
        ByteStore.Writer writer = timeline.getWriter();
        // A stream ending before a channel 0 byte makes read return -1, and readUnsignedShort then
        // throws EOFException.
        for (int channel = in.read(); channel != 0; channel = in.read()) {
            byte[] block = new byte[in.readUnsignedShort()];
            in.readFully(block);
            if (channel == 2) {
                // A channel 2 block is an error text from the server and fails the test with that
                // text.
                fail(new String(block, StandardCharsets.UTF_8));
            }
            assertEquals(1, channel);
            // Only channel 1 blocks are collected, in order, into the store the reader is built
            // on.
            writer.write(block, 0, block.length);
        }
        writer.close();
        return new CompressedTimelineReader(timeline);
    }

    /** An instance from start to end, with a task created, started and closed within its first hour. */
    private static void trackInstance(long instanceId, long start, long end) throws Exception {
        String sql = "insert into performance.LSW_TASK (TASK_ID, FUNCTIONAL_TASK_ID, IS_INSTANCE, SYSTEM_TASK_ID,"
            + " STARTING_PROCESS_ID, STARTING_PROCESS_SNAPSHOT_ID, CREATED_BY_PROCESS_ITEM_ID, CREATION_TIME, START_TIME,"
            + " END_TIME, STATUS, SNAPSHOT_ID) values (?, ?, ?, ?, 'bpd-guid', 'snap', ?, ?, ?, ?, 1, 'snap')";
        Connection c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/processserver", "processserver", "processserver");
        try {
            PreparedStatement st = c.prepareStatement(sql);
            Object[][] rows = {
                {instanceId, instanceId, "T", String.valueOf(instanceId), null, start, start, end},
                {instanceId + 1, instanceId, "F", "41", "activity-1", start + 600000L, start + 1200000L, start + 3600000L}};
            for (Object[] row : rows) {
                st.setLong(1, (Long) row[0]);
                st.setLong(2, (Long) row[1]);
                st.setString(3, (String) row[2]);
                st.setString(4, (String) row[3]);
                st.setString(5, (String) row[4]);
                st.setTimestamp(6, new Timestamp((Long) row[5]));
                st.setTimestamp(7, new Timestamp((Long) row[6]));
                st.setTimestamp(8, new Timestamp((Long) row[7]));
                st.executeUpdate();
            }
        } finally {
            // Closing the connection in finally ends it even when an insert fails.
            c.close();
        }
    }
}
