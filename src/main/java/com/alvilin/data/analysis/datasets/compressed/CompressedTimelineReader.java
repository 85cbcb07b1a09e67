/*
 * Reads a bit-packed event timeline held in a ByteStore and replays its events, in time order, to
 * a DatasetProcessor. The constructor parses a fixed footer at the end of the store and then a
 * session table; each Session records which event types it contains and where its stream begins. A
 * Cursor opens a SessionCursor for each session that matches the query's event types. It keeps
 * them in a singly linked list ordered by each one's next timestamp and event code, so
 * playEventsForward always decodes from the head and so merges the sessions. Each event is decoded
 * field by field through per-session dictionaries, filtered against the query and passed on.
 * Business data attached to an event is parsed only if the processor asks for it through the
 * shared EventContext, and is skipped otherwise.
 */
package com.alvilin.data.analysis.datasets.compressed;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.EventType;
import com.alvilin.data.analysis.datasets.DatasetProcessor;
import com.alvilin.data.analysis.datasets.Timeline;
import com.alvilin.optimizer.scenario.ScenarioContext;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class CompressedTimelineReader implements Timeline
{
   private static final Logger logger = Logger.getLogger(CompressedTimelineReader.class);

   /**
    * Not used by any decoding step; it is only stored and returned through the scenario accessors,
    * and marked transient so Java serialization leaves it out.
    */
   private transient ScenarioContext scenario;
   /**
    * Filled once by the constructor from the session table; each Cursor builds its own
    * SessionCursors from these entries, each with a new reader on the store.
    */
   private Set<Session> sessions = CollectionsFactory.newHashSet();
   private ByteStore store;
   /**
    * Time bounds from the footer, already passed through Wire.growDate, unlike the raw timestamps
    * a SessionCursor decodes.
    */
   private long minimumTime, maximumTime;

   /**
    * Cached once so a decoded event code can be turned into its EventType by index; the code is
    * taken as the ordinal, matching the bit positions used in eventMask.
    */
   private static EventType[] eventTypeValues = EventType.values();

   /**
    * Reads the 24-byte footer at the end of the store: 32 magic bits, a 32-bit offset of the
    * session table, then two 64-bit time bounds, 32+32+64+64 = 192 bits = 24 bytes. A different
    * magic value aborts with IllegalStateException before the session table is touched.
    */
   public CompressedTimelineReader(ByteStore store)
   {
      this.store = store;
      ByteStore.Reader reader = store.newReader();
      reader.seek(reader.size() - 24);
      BitInput input = new BitInput(reader);
      int magic = input.read(32);
      if (magic != 12245589)
         throw new IllegalStateException("Not a valid timeline");
      int sessionTableOffset = input.read(32);
      minimumTime = Wire.growDate(input.readLong(64));
      maximumTime = Wire.growDate(input.readLong(64));

      // The session table gets a fresh BitInput so bit decoding starts at the table offset; it
      // holds a 16-bit count followed by that many Session records.
      reader.seek(sessionTableOffset);
      input = new BitInput(reader);
      int sessionCount = input.read(16);
      for (int i =0; i<sessionCount; i++)
         sessions.add(new Session(input));
      // This reader serves only the footer and the table; each cursor later opens its own readers
      // on the store.
      reader.close();

      logger.debug("Parsed timeline footer:");
      logger.debug("   min = "+new Date(minimumTime));
      logger.debug("   max = "+new Date(maximumTime));
      logger.debug("   sessions = "+sessions.size());
   }

   public ScenarioContext getGeneratingScenarioContext()
   {
      return scenario;
   }

   public void setGeneratingScenario(ScenarioContext scenario)
   {
      this.scenario = scenario;
   }

   /**
    * Frees the underlying store, which every cursor from getCursor also reads from, so cursors
    * should not be used after this.
    */
   public void cleanup()
   {
      store.free();
   }

   public long getMinimumTime()
   {
      return minimumTime;
   }

   public long getMaximumTime()
   {
      return maximumTime;
   }

   /**
    * Replay always starts at the beginning: a non-null start timestamp throws. A null query means
    * every session and event type is included.
    */
   public Timeline.TimelineCursor getCursor(Date timestamp, EventQuery query)
   {
      if (timestamp != null)
         throw new UnsupportedOperationException("getCursor with start timestamp not supported");
      return new Cursor(store, sessions, query);
   }

   /**
    * One entry of the session table: a bitmask with one bit per EventType ordinal telling which
    * event types occur in the session, and the offset where its event stream starts.
    */
   static private class Session
   {
      private int eventMask;
      private int startOffset;

      public int getEventMask()
      {
         return eventMask;
      }

      public Session(BitInput input)
      {
         // The mask width equals the number of EventType constants, so adding a constant changes
         // the layout of every session record.
         eventMask = input.read(EnumSet.allOf(EventType.class).size());
         startOffset = (int)input.readSmallLong();
      }

      public int getStartOffset()
      {
         return startOffset;
      }
   }

   /**
    * Decoding state for one session's stream: its own reader and BitInput, the next event's raw
    * timestamp and event code already read ahead, and a private set of dictionaries. The Cursor
    * links these through next to form its ordered list.
    */
   static private class SessionCursor
   {
      private Session session;
      private ByteStore.Reader reader;
      private BitInput input;
      private SessionCursor previous, next;
      private long lastTimestamp;
      private long nextTimestamp;
      private int nextEventType;

      /**
       * Each dictionary belongs to this session only, so a session's values are decoded through
       * the same instances in the order its stream was written, independent of other sessions.
       */
      private final InputStringDictionary processIdDictionary = new InputStringDictionary();
      private final InputLongDictionary instanceIdDictionary = new InputLongDictionary();
      private final InputStringDictionary processItemIdDictionary = new InputStringDictionary();
      private final InputStringDictionary assignedGroupDictionary = new InputStringDictionary();
      private final InputStringDictionary slaGuidDictionary = new InputStringDictionary();
      private final InputStringDictionary metricGuidDictionary = new InputStringDictionary();
      private final InputLongDictionary userIdDictionary = new InputLongDictionary();
      private final InputLongDictionary serviceIdDictionary = new InputLongDictionary();
      private final InputStringDictionary flowIdDictionary = new InputStringDictionary();
      private final InputStringDictionary businessDataFieldDictionary = new InputStringDictionary();
      private final InputStringDictionary trackedStringDictionary = new InputStringDictionary();
      private final InputStringDictionary snapshotIdDictionary = new InputStringDictionary();

      /**
       * Reads ahead the first timestamp and event code so this cursor can be ordered against the
       * others before any event body is decoded.
       */
      public SessionCursor(ByteStore store, Session session)
      {
         this.session = session;
         reader = store.newReader();
         reader.seek(session.getStartOffset());
         input = new BitInput(reader);
         readNextTimestamp();
         readNextEventType();
      }

      public SessionCursor getPrevious()
      {
         return previous;
      }

      public void setPrevious(SessionCursor previous)
      {
         this.previous = previous;
      }

      public SessionCursor getNext()
      {
         return next;
      }

      public void setNext(SessionCursor next)
      {
         this.next = next;
      }

      public BitInput getInput()
      {
         return input;
      }

      // A 2-bit code selects how wide the delta to the previous timestamp is
      public long readNextTimestamp()
      {
         // Codes: 0 repeats the previous timestamp, 1 adds 8 bits, 2 adds 18 bits, 3 adds 56 bits.
         // lastTimestamp starts at 0, so the first event's delta is its whole value. Example:
         // previous 1,000, code 1 and value 25 give 1,025.
         int deltaSize = input.read(2);
         switch (deltaSize)
            {
            case 0:
               nextTimestamp = lastTimestamp;
               break;
            case 1:
               nextTimestamp = lastTimestamp+input.read(8);
               break;
            case 2:
               nextTimestamp = lastTimestamp+input.read(18);
               break;
            case 3:
               nextTimestamp = lastTimestamp+input.readLong(56);
               break;
            }
         // The result stays in the stream's stored units; the Cursor applies Wire.growDate when it
         // needs a time.
         lastTimestamp = nextTimestamp;
         return nextTimestamp;
      }

      public int readNextEventType()
      {
         // Read right after the timestamp; the code is either an EventType ordinal or
         // Wire.END_OF_STREAM_EVENT, which the Cursor checks before using it as an index.
         nextEventType = (input.read(Wire.EVENT_BITS));
         return nextEventType;
      }

      public long getNextTimestamp()
      {
         return nextTimestamp;
      }

      public int getNextEventType()
      {
         return nextEventType;
      }

      public InputStringDictionary getProcessIdDictionary()
      {
         return processIdDictionary;
      }

      public InputStringDictionary getSnapshotIdDictionary()
      {
         return snapshotIdDictionary;
      }

      public InputLongDictionary getInstanceIdDictionary()
      {
         return instanceIdDictionary;
      }

      public InputStringDictionary getProcessItemIdDictionary()
      {
         return processItemIdDictionary;
      }

      public InputStringDictionary getAssignedGroupDictionary()
      {
         return assignedGroupDictionary;
      }

      public InputStringDictionary getSlaGuidDictionary()
      {
         return slaGuidDictionary;
      }

      public InputStringDictionary getMetricGuidDictionary()
      {
         return metricGuidDictionary;
      }

      public InputLongDictionary getUserIdDictionary()
      {
         return userIdDictionary;
      }

      public InputLongDictionary getServiceIdDictionary()
      {
         return serviceIdDictionary;
      }

      public InputStringDictionary getFlowIdDictionary()
      {
         return flowIdDictionary;
      }

      public InputStringDictionary getBusinessDataFieldDictionary()
      {
         return businessDataFieldDictionary;
      }

      public InputStringDictionary getTrackedStringDictionary()
      {
         return trackedStringDictionary;
      }
   }

   /**
    * Mutable holder for one business data field of the current event: type 0 uses stringValue, 1
    * and 3 use doubleValue and 2 uses longValue, matching parseBusinessData and playBusinessData.
    */
   private static class BusinessData
   {
      private String name;
      private int type;
      private double doubleValue;
      private String stringValue;
      private long longValue;

      public String getName()
      {
         return name;
      }

      public void setName(String name)
      {
         this.name = name;
      }

      public int getType()
      {
         return type;
      }

      public void setType(int type)
      {
         this.type = type;
      }

      public double getDoubleValue()
      {
         return doubleValue;
      }

      public void setDoubleValue(double doubleValue)
      {
         this.doubleValue = doubleValue;
      }

      public String getStringValue()
      {
         return stringValue;
      }

      public void setStringValue(String stringValue)
      {
         this.stringValue = stringValue;
      }

      public long getLongValue()
      {
         return longValue;
      }

      public void setLongValue(long longValue)
      {
         this.longValue = longValue;
      }
   }

   /**
    * Replays events by merging the session streams; input, timestamp and the business data flags
    * describe only the event being dispatched and are overwritten for each event.
    */
   static private class Cursor implements Timeline.TimelineCursor
   {
      /**
       * -1 sets every bit, so with no query, or a query with no event type set, all sessions and
       * event types pass.
       */
      private int eventMask = -1;
      private SessionCursor headSession;
      private EventQuery query;
      /**
       * Reused across events; only the first businessDataCount entries belong to the current
       * event.
       */
      private final List<BusinessData> businessData = CollectionsFactory.newArrayList();
      private int businessDataCount;
      private boolean businessDataParsed;
      private boolean businessDataAllowed;
      private BitInput input;
      private long timestamp;

      /**
       * Handed to every processor callback; its playBusinessData reads from the cursor's current
       * input position, so it only makes sense while the callback for that event is running.
       */
      final EventContext context = new EventContext()
      {
         public void playBusinessData(DatasetProcessor.BusinessDataProcessor processor)
         {
            // Parsing happens once per event; a second call replays the cached entries instead of
            // reading the stream again.
            if (!businessDataParsed)
            {
               // Refused for event types whose includeBusinessData() is false; the section after
               // such an event is still consumed by skipBusinessData.
               if (!businessDataAllowed)
                  throw new IllegalStateException("Business data retrievel not supported for this event type");
               parseBusinessData();
            }
            // Stops as soon as the processor returns false, but businessDataComplete is called in
            // either case. Type codes other than 0 to 3 are passed over without a call.
            boolean keepGoing = true;
            for (int i = 0; i < businessDataCount && keepGoing; i++)
            {
               BusinessData data = businessData.get(i);
               switch (data.getType())
                  {
                  case 0:
                     keepGoing = processor.businessData(data.getName(), data.getStringValue());
                     break;
                  case 1:
                     keepGoing = processor.businessData(data.getName(), data.getDoubleValue());
                     break;
                  case 2:
                     keepGoing = processor.businessData(data.getName(), data.getLongValue());
                     break;
                  case 3:
                     keepGoing = processor.kpiData(data.getName(), data.getDoubleValue());
                     break;
                  }
            }
            processor.businessDataComplete();
         }
      };

      private Cursor(ByteStore store, Set<Session> sessions, EventQuery query)
      {
         if (query != null)
         {
            Set<EventType> eventTypes = query.getEventTypes();
            if (eventTypes != null)
            {
               // Builds the mask from the requested types; for example, types with ordinals 0 and
               // 3 give 0b1001 = 9.
               eventMask = 0;
               for (EventType eventType : eventTypes)
                  eventMask |= 1<<eventType.ordinal();
            }
            this.query = query;
         }
         // A session whose mask shares no bit with the requested types is never opened, so its
         // stream is not read at all.
         for (Session session : sessions)
         {
            if (0 != (eventMask & session.getEventMask()))
            {
               SessionCursor sc = new SessionCursor(store, session);
               insert(sc);
            }
         }
      }

      /**
       * Pushes the new cursor to the front and lets adjustHeadSession move it down, an insertion
       * sort that keeps the list ordered as cursors are added.
       */
      private void insert(SessionCursor cursor)
      {
         if (headSession == null)
            headSession = cursor;
         else
         {
            cursor.setNext(headSession);
            headSession = cursor;
            adjustHeadSession();
         }
      }

      public void playEventsForward(DatasetProcessor processor, Date untilTimestamp)
      {
         // A null limit replays each session to its end marker.
         long endTime = untilTimestamp == null ? Long.MAX_VALUE : untilTimestamp.getTime();
         while (headSession != null)
         {
            input = headSession.getInput();
            timestamp = Wire.growDate(headSession.getNextTimestamp());
            int eventType = headSession.getNextEventType();
            // A session that reaches the limit or its end marker is unlinked and never re-added,
            // so a later call on this cursor does not replay it.
            if (timestamp >= endTime || eventType == Wire.END_OF_STREAM_EVENT)
               headSession = headSession.getNext();
            else
            {
               EventType et = eventTypeValues[eventType];
               // The mask only decides whether the processor is called; the event is still fully
               // decoded so the bit position stays correct.
               boolean wanted = 0 != (eventMask & (1<<eventType));
               // Reset for each event so playBusinessData parses this event's section, not the
               // previous event's cache.
               businessDataParsed = false;
               businessDataAllowed = et.includeBusinessData();

               // Every event starts with process id, instance id and snapshot id, read in this
               // fixed order before any type-specific field.
               String processGuid = headSession.getProcessIdDictionary().read(input);
               long instanceId = headSession.getInstanceIdDictionary().read(input);
               String processSnapshotId = headSession.getSnapshotIdDictionary().read(input);
               if (query != null)
               {
                  // Even when the query rejects the event, all its fields are still read below;
                  // only the processor call is skipped.
                  wanted &= query.acceptsTimestamp(timestamp) && query.acceptsProcessGuid(processGuid) && query.acceptsInstanceId(instanceId);
               }

               switch (et)
               {
                  case InstanceStarted:
                  {
                     if (wanted)
                        processor.instanceStarted(context, timestamp, processGuid, instanceId, processSnapshotId);
                     break;
                  }
                  case InstanceCompleted:
                  {
                     // The duration is read before the wanted check because it precedes later
                     // fields in the stream.
                     long duration = input.readDuration();
                     if (wanted)
                        processor.instanceCompleted(context, timestamp, processGuid, instanceId, duration, processSnapshotId);
                     break;
                  }
                  case InstanceFailed:
                  {
                     long duration = input.readDuration();
                     if (wanted)
                     {
                        // Strings are decoded only when needed; otherwise skipString advances past
                        // the same two strings.
                        String error = input.readString();
                        String stacktrace = input.readString();
                        processor.instanceFailed(context, timestamp, processGuid, instanceId, duration, error, stacktrace, processSnapshotId);
                     }
                     else
                     {
                        input.skipString();
                        input.skipString();
                     }
                     break;
                  }
                  case ProcessItemStarted:
                  {
                     // The local process id goes through the same dictionary as the event's own
                     // process id.
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String processItemId = headSession.getProcessItemIdDictionary().read(input);
                     long itemInstanceId = readItemInstanceId();
                     if (wanted)
                     {
                        if (query == null || (query.acceptsProcessItemId(processItemId) && query.acceptsLocalProcessGuid(localProcessGuid)))
                           processor.processItemStarted(context, timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, localProcessSnapshotId);
                     }
                     break;
                  }
                  case ProcessItemCompleted:
                  {
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String processItemId = headSession.getProcessItemIdDictionary().read(input);
                     long itemInstanceId = readItemInstanceId();
                     long duration = input.readDuration();
                     if (wanted)
                     {
                        if (query == null || (query.acceptsProcessItemId(processItemId) && query.acceptsLocalProcessGuid(localProcessGuid)))
                           processor.processItemCompleted(context, timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, duration, localProcessSnapshotId);
                     }
                     break;
                  }
                  case TaskCreated:
                  {
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String processItemId = headSession.getProcessItemIdDictionary().read(input);
                     long serviceId = headSession.getServiceIdDictionary().read(input);
                     // Task ids are stored directly as small longs, not through a dictionary.
                     long taskId = input.readSmallLong();
                     String assignedGroup = headSession.getAssignedGroupDictionary().read(input);
                     if (wanted)
                     {
                        if (query == null || (query.acceptsProcessItemId(processItemId) && query.acceptsLocalProcessGuid(localProcessGuid) && query.acceptsServiceId(serviceId) && query.acceptsTaskId(taskId) && query.acceptsAssignedGroupId(assignedGroup)))
                           processor.taskCreated(context, timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, localProcessSnapshotId);
                     }
                     break;
                  }
                  case TaskStarted:
                  {
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String processItemId = headSession.getProcessItemIdDictionary().read(input);
                     long serviceId = headSession.getServiceIdDictionary().read(input);
                     long taskId = input.readSmallLong();
                     String assignedGroup = headSession.getAssignedGroupDictionary().read(input);
                     long userId = readUserId();
                     long waitDuration = input.readDuration();
                     if (wanted)
                     {
                        if (query == null || (query.acceptsProcessItemId(processItemId) && query.acceptsLocalProcessGuid(localProcessGuid) && query.acceptsServiceId(serviceId) && query.acceptsTaskId(taskId) && query.acceptsAssignedGroupId(assignedGroup) && query.acceptsUserId(userId)))
                           processor.taskStarted(context, timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, waitDuration, localProcessSnapshotId);
                     }
                     break;
                  }
                  case TaskCompleted:
                  {
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String processItemId = headSession.getProcessItemIdDictionary().read(input);
                     long serviceId = headSession.getServiceIdDictionary().read(input);
                     long taskId = input.readSmallLong();
                     String assignedGroup = headSession.getAssignedGroupDictionary().read(input);
                     long userId = readUserId();
                     long execDuration = input.readDuration();
                     long totalDuration = input.readDuration();
                     if (wanted)
                     {
                        if (query == null || (query.acceptsProcessItemId(processItemId) && query.acceptsLocalProcessGuid(localProcessGuid) && query.acceptsServiceId(serviceId) && query.acceptsTaskId(taskId) && query.acceptsAssignedGroupId(assignedGroup) && query.acceptsUserId(userId)))
                           processor.taskCompleted(context, timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, processItemId, serviceId, taskId, assignedGroup, userId, execDuration, totalDuration, localProcessSnapshotId);
                     }
                     break;
                  }
                  // These event types cannot be decoded here; reaching one ends the replay with an
                  // exception and leaves the stream unread past it.
                  case TimingIntervalStarted:
                  {
                     throw new UnsupportedOperationException();
                  }
                  case TimingIntervalCompleted:
                  {
                     throw new UnsupportedOperationException();
                  }
                  case SLAEvaluated:
                  {
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String processItemId = headSession.getProcessItemIdDictionary().read(input);
                     long itemInstanceId = readItemInstanceId();
                     String assignedGroup = headSession.getAssignedGroupDictionary().read(input);
                     long userId = readUserId();
                     String slaGuid = headSession.getSlaGuidDictionary().read(input);
                     String metricGuid = headSession.getMetricGuidDictionary().read(input);
                     // One bit for the violation flag, then the value; a second snapshot id
                     // follows the value.
                     boolean violated = input.read(1) != 0;
                     double value = input.readDouble();
                     String rootSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     if (wanted)
                     {
                        // Only process item, local process and assigned group are checked against
                        // the query here; user id is passed on without a check.
                        if (query == null || (query.acceptsProcessItemId(processItemId) && query.acceptsLocalProcessGuid(localProcessGuid) && query.acceptsAssignedGroupId(assignedGroup)))
                           processor.processItemSLAThresholdTraversal(context, timestamp, processGuid, processSnapshotId, instanceId, itemInstanceId, localProcessGuid, processItemId, assignedGroup, userId, slaGuid, metricGuid, violated, value, localProcessSnapshotId, rootSnapshotId);
                     }
                     break;
                  }
                  case FlowTraversed:
                  {
                     String localProcessGuid = headSession.getProcessIdDictionary().read(input);
                     String localProcessSnapshotId = headSession.getSnapshotIdDictionary().read(input);
                     String flowId = headSession.getFlowIdDictionary().read(input);
                     if (wanted)
                     {
                        if (query == null || (query.acceptsFlowId(flowId)))
                           processor.flowTraversed(context, timestamp, processGuid, processSnapshotId, instanceId, localProcessGuid, flowId, localProcessSnapshotId);
                     }
                     break;
                  }
               }
               // Business data follows every event's fields; if the processor did not parse it, it
               // must be skipped so the next timestamp is read at the right bit.
               if (!businessDataParsed)
                  skipBusinessData();

               // The next event is read ahead before repositioning, since ordering uses these
               // values.
               headSession.readNextTimestamp();
               headSession.readNextEventType();
               adjustHeadSession();
            }
         }
      }

      // Moves the head session back to its place so the list stays ordered by next event
      private void adjustHeadSession()
      {
         // Only the head can be out of place, because every other cursor kept its values since the
         // list was last ordered. Example: next timestamps 5, 3, 4, 9: the 5 is swapped behind 3,
         // then behind 4, and stops before 9, giving 3, 4, 5, 9.
         SessionCursor second = headSession.getNext();
         if (second != null && comesBefore(second, headSession))
         {
            SessionCursor current = headSession;
            headSession = second;
            current.setNext(second.getNext());
            second.setNext(current);
            SessionCursor previous = second;
            for (SessionCursor next = current.getNext(); next != null && comesBefore(next, current); next = current.getNext())
            {
               previous.setNext(next);
               current.setNext(next.getNext());
               next.setNext(current);
               previous = next;
            }
         }
      }

      /**
       * Orders by raw next timestamp and, on a tie, puts the smaller event code first; fully equal
       * cursors do not come before each other, so adjustHeadSession leaves them in place.
       */
      private boolean comesBefore(SessionCursor a, SessionCursor b)
      {
         long atime = a.getNextTimestamp();
         long btime = b.getNextTimestamp();
         if (atime == btime)
            return a.getNextEventType()<b.getNextEventType();
         else
            return atime<btime;
      }

      private long readUserId()
      {
         return headSession.getUserIdDictionary().read(input);
      }

      /**
       * Item instance ids are stored directly as small longs rather than through a dictionary.
       */
      private long readItemInstanceId()
      {
         return input.readSmallLong();
      }

      public void playEventsForward(EventQuery query, DatasetProcessor processor, Date untilTimestamp)
      {
         // The query argument is ignored; the cursor's own query applies
         playEventsForward(processor, untilTimestamp);
      }

      /**
       * Each field is preceded by a 0 bit and a 1 bit ends the section, so an event with no
       * business data costs one bit.
       */
      private void parseBusinessData()
      {
         businessDataCount = 0;
         businessDataParsed = true;
         while (0 == input.read(1))
         {
            String fieldName = headSession.getBusinessDataFieldDictionary().read(input);
            int fieldType = input.read(Wire.BUSINESS_DATA_TYPE_BITS);
            BusinessData data = addBusinessData(fieldName, fieldType);
            switch (fieldType)
               {
               case 0:
                  data.setStringValue(headSession.getTrackedStringDictionary().read(input));
                  break;
               case 1:
                  data.setDoubleValue(input.readDouble());
                  break;
               case 2:
               {
                  int sign = input.read(1);
                  // Long values are stored relative to the event's timestamp. Example: timestamp
                  // 10,000 with sign 1 and a grown delta of 500 gives 9,500; sign 0 would give
                  // 10,500.
                  long delta = Wire.growDate(input.readSmallLong());
                  data.setLongValue(sign == 0 ? timestamp+delta : timestamp-delta);
                  break;
               }
               case 3:
                  data.setDoubleValue(input.readDouble());
                  break;
               default:
                  throw new IllegalStateException();
               }
         }
      }

      /**
       * Returns the entry at index businessDataCount, reusing an older entry when one exists, so
       * events with no more fields than earlier ones allocate nothing.
       */
      private BusinessData addBusinessData(String fieldName, int fieldType)
      {
         BusinessData data;
         if (businessDataCount >= businessData.size())
         {
            data = new BusinessData();
            businessData.add(data);
         }
         else
         {
            data = businessData.get(businessDataCount);
            if (data == null)
            {
               data = new BusinessData();
               businessData.add(data);
            }
         }
         data.setName(fieldName);
         data.setType(fieldType);
         businessDataCount += 1;
         return data;
      }

      /**
       * Mirrors parseBusinessData read for read, dictionary reads included, so both leave the
       * input at the same position; a layout change must be made in both.
       */
      private void skipBusinessData()
      {
         while (0 == input.read(1))
         {
            headSession.getBusinessDataFieldDictionary().read(input);
            int fieldType = input.read(Wire.BUSINESS_DATA_TYPE_BITS);
            switch (fieldType)
               {
               case 0:
                  headSession.getTrackedStringDictionary().read(input);
                  break;
               case 1:
                  input.readDouble();
                  break;
               case 2:
               {
                  // Sign bit and delta are read but not converted, since the value is discarded.
                  input.read(1);
                  input.readSmallLong();
                  break;
               }
                  case 3:
                     input.readDouble();
                     break;

                  default:
                  throw new IllegalStateException();
               }
         }
      }

      /**
       * Does no work; the shared store is released only through the timeline's cleanup().
       */
      public void close()
      {
      }
   }
}
