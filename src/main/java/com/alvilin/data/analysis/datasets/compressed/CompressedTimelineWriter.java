/*
 * Encodes timeline events as a bit stream written to a ByteStore, split into sessions that each
 * keep their own dictionaries for ids and strings. open() creates the BitOutput and the first
 * session. Each sink callback writes a common header through the current Session and then appends
 * its event-specific fields in a fixed order. newSession() ends the current session at an aligned
 * position that becomes the next session's start. close() ends the last session, writes a table of
 * per-session summaries, and then writes a trailer holding that table's position and the overall
 * first and last timestamps.
 */
package com.alvilin.data.analysis.datasets.compressed;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.EventType;
import com.alvilin.data.analysis.datasets.TimelineContentSink;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Event sink that writes a compressed bitstring.
 */
public class CompressedTimelineWriter implements TimelineContentSink {
    /**
     * When debug logging is enabled, close() also prints each session's dictionary statistics.
     */
    public static final Logger logger = Logger
            .getLogger(CompressedTimelineWriter.class);
    /**
     * The destination for the BitOutput; it is only used when open() creates the output.
     */
    private ByteStore store;
    /**
     * Created by open() and set to null by close(); every event method writes to it, so open()
     * must come before any event.
     */
    private BitOutput out;
    /**
     * Every session opened so far, in creation order; close() writes their summaries in this
     * order, and the 16-bit count allows at most 65535 of them.
     */
    private List<Session> sessions = CollectionsFactory.newArrayList();
    /**
     * The session that receives events, or null once it has been closed; every event method
     * dereferences it.
     */
    private Session session;

    /**
     * Construct a new compressed timeline writer that writes to the given byte store.
     * 
     * @param store Byte store to write to.
     */
    public CompressedTimelineWriter(ByteStore store) {
        this.store = store;
    }

    @Override
    public void open() {
        // Starting a session immediately lets events arrive without an explicit newSession() call.
        out = new BitOutput(store);
        newSession();
    }

    @Override
    public void close() {
        if (out != null) {
            // These start at the extremes so that min and max pick up real values; sessions whose
            // first timestamp is still 0 have had no event and are skipped.
            long firstTime = Long.MAX_VALUE;
            long lastTime = 0L;
            // The aligned position just after the last session's end record, which is where the
            // summary table begins.
            int sessionTableOffset = 0;
            if (session != null) {
                sessionTableOffset = closeSession();
            }
            int count = 0;
            // The count is written in 16 bits, so 65536 or more sessions cannot be represented.
            if (sessions.size() >= (1 << 16)) {
                throw new IllegalStateException("Too many sessions");
            }
            out.write(sessions.size(), 16);
            for (Session session : sessions) {
                // Each summary is the session's event-type bitmask followed by its start position,
                // written in the order the sessions were opened.
                session.writeSummary();
                if (session.getFirstTimestamp() != 0L) {
                    firstTime = Math.min(firstTime, session.getFirstTimestamp());
                    lastTime = Math.max(lastTime, session.getLastTimestamp());
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Session " + (count));
                    session.printStats();
                }
                count++;
            }
            // The stream is aligned before the fixed-width trailer: a 32-bit constant, the 32-bit
            // table position, then the first and last timestamps in 64 bits each.
            out.align();
            out.write(12245589, 32);
            out.write(sessionTableOffset, 32);
            // When no session holds events, firstTime is still Long.MAX_VALUE and lastTime is 0,
            // so both are written as 0 instead of an inverted range.
            if (firstTime > lastTime) {
                firstTime = lastTime;
            }
            out.write(firstTime, 64);
            out.write(lastTime, 64);
            out.close();
        }
        // Clearing out makes a repeated close() do nothing.
        out = null;
    }

    @Override
    public void newSession() {
        // The first session starts at position 0; each later one starts at the aligned position
        // just past the previous session's end record, and that position is what its summary
        // records.
        int offset = 0;
        if (session != null) {
            offset = closeSession();
        }
        openSession(offset);
    }

    private void openSession(int offset) {
        session = new Session(offset);
        sessions.add(session);
    }

    private int closeSession() {
        // The end record must be written before aligning so that the returned position lies past
        // it; session is then cleared so that close() does not end it a second time.
        session.close();
        int end = out.align();
        session = null;
        return end;
    }

    @Override
    public void businessData(String fieldName, int fieldType, Object value) {
        // Business data is written into the current session, and its date values are stored
        // relative to that session's latest event timestamp.
        session.writeBusinessData(fieldName, fieldType, value);
    }

    @Override
    public void instanceStarted(long timestamp, String processGuid, long instanceId, String snapshotId) {
        session.event(timestamp, EventType.InstanceStarted, processGuid, instanceId, snapshotId);
    }

    @Override
    public void instanceCompleted(long timestamp, String processGuid, long instanceId, long duration,
            String snapshotId) {
        // Each callback writes the common header through session.event and then its own fields;
        // the order of these writes is the record layout, so reordering them changes the format.
        session.event(timestamp, EventType.InstanceCompleted, processGuid, instanceId, snapshotId);
        out.writeDuration(duration);
    }

    @Override
    public void instanceFailed(long timestamp, String processGuid, long instanceId, long duration, String error,
            String stacktrace, String processSnapshotId) {
        session.event(timestamp, EventType.InstanceFailed, processGuid, instanceId, processSnapshotId);
        out.writeDuration(duration);
        error = "";
        stacktrace = "";
        out.writeString(error);
        out.writeString(stacktrace);
    }

    @Override
    public void processItemStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId,
            long itemInstanceId, String localProcessGuid, String processItemId, String localProcessSnapshotId) {
        // The longer header adds the local process guid, the local snapshot id and the process
        // item id after the common fields.
        session.event(timestamp, EventType.ProcessItemStarted, processGuid, processSnapshotId, instanceId,
                localProcessGuid, processItemId, localProcessSnapshotId);
        // Item instance ids are written directly with writeSmallLong rather than through a
        // dictionary.
        session.writeItemInstanceId(itemInstanceId);
    }

    @Override
    public void processItemCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId,
            long itemInstanceId, String localProcessGuid, String processItemId, long duration,
            String localProcessSnapshotId) {
        session.event(timestamp, EventType.ProcessItemCompleted, processGuid, processSnapshotId, instanceId,
                localProcessGuid, processItemId, localProcessSnapshotId);
        session.writeItemInstanceId(itemInstanceId);
        out.writeDuration(duration);
    }

    @Override
    public void processItemSLAThresholdTraversal(long timestamp, String processGuid, String processSnapshotId,
            long instanceId, long itemInstanceId, String localProcessGuid, String processItemId, String assignedGroup,
            long userId, String slaGuid, String metricGuid, boolean violated, double value,
            String localProcessSnapshotId, String rootSnapshotId) {
        session.event(timestamp, EventType.SLAEvaluated, processGuid, processSnapshotId, instanceId,
                localProcessGuid, processItemId, localProcessSnapshotId);
        session.writeItemInstanceId(itemInstanceId);
        // The SLA fields follow the item instance id; their order is set in
        // Session.processItemSLAThresholdTraversal.
        session.processItemSLAThresholdTraversal(assignedGroup, userId, slaGuid, metricGuid, violated, value,
                rootSnapshotId);
    }

    @Override
    public void taskCreated(long timestamp, String processGuid, String processSnapshotId, long instanceId,
            String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup,
            String localProcessSnapshotId) {
        session.event(timestamp, EventType.TaskCreated, processGuid, processSnapshotId, instanceId,
                localProcessGuid, processItemId, localProcessSnapshotId);
        // Task records carry the service id, task id and assigned group; started and completed
        // tasks then add the user id and their durations.
        session.task(serviceId, taskId, assignedGroup);
    }

    @Override
    public void taskStarted(long timestamp, String processGuid, String processSnapshotId, long instanceId,
            String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup,
            long userId, long waitDuration, String localProcessSnapshotId) {
        session.event(timestamp, EventType.TaskStarted, processGuid, processSnapshotId, instanceId, localProcessGuid,
                processItemId, localProcessSnapshotId);
        session.task(serviceId, taskId, assignedGroup);
        session.writeUserId(userId);
        out.writeDuration(waitDuration);
    }

    @Override
    public void taskCompleted(long timestamp, String processGuid, String processSnapshotId, long instanceId,
            String localProcessGuid, String processItemId, long serviceId, long taskId, String assignedGroup,
            long userId, long execDuration, long totalDuration, String localProcessSnapshotId) {
        session.event(timestamp, EventType.TaskCompleted, processGuid, processSnapshotId, instanceId,
                localProcessGuid, processItemId, localProcessSnapshotId);
        session.task(serviceId, taskId, assignedGroup);
        session.writeUserId(userId);
        // The execution duration comes before the total duration, and a reader must take them in
        // that order.
        out.writeDuration(execDuration);
        out.writeDuration(totalDuration);
    }

    @Override
    public void timingIntervalStarted(long timestamp, String processGuid, long instanceId, long timingIntervalId,
            String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId,
            String startLocalProcessSnapshotId) {
        // Timing interval events cannot be encoded by this writer; every call throws and nothing
        // is written.
        throw new UnsupportedOperationException();
    }

    @Override
    public void timingIntervalCompleted(long timestamp, String processGuid, long instanceId, long timingIntervalId,
            String startLocalProcessGuid, String startProcessItemId, long timingIntervalInstanceId,
            String endLocalProcessGuid, String endProcessItemId, long duration, String endLocalProcessSnapshotId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void flowTraversed(long timestamp, String processGuid, String processSnapshotId, long instanceId,
            String localProcessGuid, String flowId, String localProcessSnapshotId) {
        // Flow events use the short header, with the process snapshot id in its snapshot slot,
        // followed by the local process guid, the local snapshot id and the flow id.
        session.event(timestamp, EventType.FlowTraversed, processGuid, instanceId, processSnapshotId);
        session.flow(localProcessGuid, localProcessSnapshotId, flowId);
    }

    /**
     * Holds the per-session encoder state: the timestamp base for deltas, a bitmask of the event
     * types seen, and one dictionary per kind of value, so no dictionary is shared between
     * sessions.
     */
    private class Session {
        /**
         * The stream position where this session's records begin; it is written in the session
         * summary.
         */
        private int start;
        /**
         * Bit i is set once an event whose ordinal is i has been written.
         */
        private int eventTypes;
        /**
         * The timestamp of the latest event after Wire.shrinkDate; 0 means no event yet, which
         * decides whether a marker bit precedes the next event.
         */
        private long lastTimestamp;
        private long firstTimestamp;
        /**
         * Process guids and local process guids share processIdDictionary, and every kind of
         * snapshot id shares snapshotIdDictionary.
         */
        private OutputStringDictionary processIdDictionary = new OutputStringDictionary("ProcessId");
        private OutputStringDictionary snapshotIdDictionary = new OutputStringDictionary("SnapshotId");
        private OutputLongDictionary instanceIdDictionary = new OutputLongDictionary("InstanceId");
        private OutputStringDictionary businessDataFieldDictionary = new OutputStringDictionary("BusinessDataField");
        private OutputStringDictionary processItemIdDictionary = new OutputStringDictionary("ProcessItemId");
        private OutputStringDictionary trackedStringDictionary = new OutputStringDictionary("TrackedString");
        private OutputStringDictionary assignedGroupDictionary = new OutputStringDictionary("AssignedGroup");
        private OutputStringDictionary slaGuidDictionary = new OutputStringDictionary("SLAGuid");
        private OutputStringDictionary metricGuidDictionary = new OutputStringDictionary("MetricGUID");
        private OutputLongDictionary userIdDictionary = new OutputLongDictionary("UserId");
        private OutputLongDictionary serviceIdDictionary = new OutputLongDictionary("ServiceId");
        private OutputStringDictionary flowIdDictionary = new OutputStringDictionary("FlowId");

        public Session(int start) {
            this.start = start;
        }

        public void event(long timestamp, EventType eventType, String processGuid, long instanceId, String snapshotId) {
            // Timestamps go through Wire.shrinkDate before they are compared and stored, so
            // ordering and deltas use the shrunk values.
            timestamp = Wire.shrinkDate(timestamp);
            // Equal timestamps are accepted and give a delta of 0; only a decrease throws.
            if (timestamp < lastTimestamp) {
                throw new IllegalArgumentException("Events within a session must be in increasing time order");
            }
            // The first event gets no marker bit, and its delta is taken from 0, so it carries the
            // whole shrunk timestamp. Every later record is preceded by a marker bit, 1 for an
            // event and 0 for business data.
            if (lastTimestamp == 0L) {
                firstTimestamp = timestamp;
            } else {
                // event marker bit
                out.write(1, 1);
            }
            eventTypes |= 1 << eventType.ordinal();
            long delta = timestamp - lastTimestamp;
            writeTimestampDelta(delta);
            lastTimestamp = timestamp;
            // The header layout is: timestamp delta, event type in Wire.EVENT_BITS bits, process
            // guid, instance id, snapshot id.
            out.write(eventType.ordinal(), Wire.EVENT_BITS);
            processIdDictionary.write(out, processGuid);
            instanceIdDictionary.write(out, instanceId);
            snapshotIdDictionary.write(out, snapshotId);
        }

        public void event(long timestamp, EventType eventType, String processGuid, String processSnapshotId,
                long instanceId, String localProcessGuid, String processItemId, String localSnapshotId) {

            event(timestamp, eventType, processGuid, instanceId, processSnapshotId);
            processIdDictionary.write(CompressedTimelineWriter.this.out, localProcessGuid);
            snapshotIdDictionary.write(CompressedTimelineWriter.this.out, localSnapshotId);
            processItemIdDictionary.write(CompressedTimelineWriter.this.out, processItemId);
        }

        public void flow(String localProcessGuid, String localSnapshotId, String flowId) {
            processIdDictionary.write(CompressedTimelineWriter.this.out, localProcessGuid);
            snapshotIdDictionary.write(CompressedTimelineWriter.this.out, localSnapshotId);
            flowIdDictionary.write(CompressedTimelineWriter.this.out, flowId);
        }

        public void task(long serviceId, long taskId, String assignedGroup) {
            serviceIdDictionary.write(CompressedTimelineWriter.this.out, serviceId);
            // Task ids bypass the dictionaries and are written directly.
            CompressedTimelineWriter.this.out.writeSmallLong(taskId);
            assignedGroupDictionary.write(CompressedTimelineWriter.this.out, assignedGroup);
        }

        /**
         * @param delta Can be positive or 0, but not negative.
         */
        private void writeTimestampDelta(long delta) {
            // A 2-bit opcode picks the width: 0 means no payload, 1 means 8 bits for values up to
            // 255, 2 means 18 bits for values up to 262143, and 3 means 56 bits. For example, a
            // delta of 300 takes opcode 2 plus 18 bits, 20 bits in all, while a delta of 100 takes
            // 10 bits.
            if (delta == 0) {
                // A delta of 0 is written as the 2-bit opcode alone.
                out.write(0, 2);
            } else if (delta < 256) {
                out.write(1, 2);
                out.write((int)delta, 8);
            } else if (delta < (1 << 18)) {
                out.write(2, 2);
                out.write((int)delta, 18);
            } else {
                out.write(3, 2);
                out.write(delta, 56);
            }
        }

        public void writeBusinessData(String fieldName, int fieldType, Object value) {
            // business data marker bit
            out.write(0, 1);
            businessDataFieldDictionary.write(out, fieldName);
            // The type code selects the value encoding: 0 is a string through the tracked-string
            // dictionary, 1 and 3 are numbers, and 2 is a date; any other code writes only the
            // field name and the type.
            out.write(fieldType, Wire.BUSINESS_DATA_TYPE_BITS);
            switch (fieldType) {
            case 0:
                trackedStringDictionary.write(out, value.toString());
                break;
            case 1:
                // A number that is not a BigDecimal must be a Double, or the cast throws
                // ClassCastException.
                if (value instanceof BigDecimal) {
                    out.write((BigDecimal)value);
                } else {
                    out.write(((Double)value).doubleValue());
                }
                break;
            case 2:
                // Dates are stored as a sign bit plus a magnitude relative to the session's last
                // event. For example, a shrunk date of 1000 after an event at 1200 gives a delta
                // of -200, written as bit 1 and then 200. Before any event the base is 0.
                long delta = Wire.shrinkDate(((Date)value).getTime()) - lastTimestamp;
                out.write(delta < 0 ? 1 : 0, 1);
                out.writeSmallLong(Math.abs(delta));
                break;
            case 3:
                if (value instanceof BigDecimal) {
                    out.write((BigDecimal)value);
                } else {
                    out.write(((Double)value).doubleValue());
                }
                break;
            }
        }

        public void processItemSLAThresholdTraversal(String assignedGroup, long userId, String slaGuid,
                String metricGuid, boolean violated, double value, String rootSnapshotId) {
            // After the item instance id the layout is: assigned group, user id, SLA guid, metric
            // guid, one violated bit, the value, and then the root snapshot id through the shared
            // snapshot dictionary.
            assignedGroupDictionary.write(out, assignedGroup);
            writeUserId(userId);
            slaGuidDictionary.write(out, slaGuid);
            metricGuidDictionary.write(out, metricGuid);
            CompressedTimelineWriter.this.out.write(violated ? 1 : 0, 1);
            CompressedTimelineWriter.this.out.write(value);
            snapshotIdDictionary.write(CompressedTimelineWriter.this.out, rootSnapshotId);
        }

        public void writeUserId(long id) {
            userIdDictionary.write(out, id);
        }

        public void writeItemInstanceId(long id) {
            out.writeSmallLong(id);
        }

        public void printStats() {
            processIdDictionary.printStats();
            instanceIdDictionary.printStats();
            snapshotIdDictionary.printStats();
            businessDataFieldDictionary.printStats();
            processItemIdDictionary.printStats();
            trackedStringDictionary.printStats();
            assignedGroupDictionary.printStats();
            slaGuidDictionary.printStats();
            metricGuidDictionary.printStats();
            userIdDictionary.printStats();
            serviceIdDictionary.printStats();
            flowIdDictionary.printStats();
        }

        public void close() {
            // The end record has the same form as an event: a marker bit only if some event was
            // written, a zero delta, then Wire.END_OF_STREAM_EVENT in the event-type slot.
            if (lastTimestamp != 0L) {
                out.write(1, 1);
            }
            writeTimestampDelta(0L);
            out.write(Wire.END_OF_STREAM_EVENT, Wire.EVENT_BITS);
        }

        public void writeSummary() {
            // The mask takes one bit per EventType constant, and the session's start position
            // follows it.
            out.write(eventTypes, EnumSet.allOf(EventType.class).size());
            out.writeSmallLong(start);
        }

        public long getLastTimestamp() {
            return lastTimestamp;
        }

        public long getFirstTimestamp() {
            return firstTimestamp;
        }
    }
}
