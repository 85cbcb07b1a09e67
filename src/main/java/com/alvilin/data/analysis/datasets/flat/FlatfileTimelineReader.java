/*
 * Replays a tab-separated event log from a file to a DatasetProcessor, one typed timeline event
 * per line, in file order. Reading stops at the end of the file or at a line starting with "END",
 * whichever comes first. Each line goes into a reusable ParsedLine, which splits it into columns
 * on first access and caches the decoded fields. Column positions depend on the event type, so
 * several index constants share a number. A Cursor opens its own reader, can skip ahead to a
 * timestamp, and passes each line that survives the EventQuery filters to the processor. It pushes
 * back the one line that stopped it.
 */
package com.alvilin.data.analysis.datasets.flat;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.analysis.EventType;
import com.alvilin.data.analysis.datasets.BusinessDataMap;
import com.alvilin.data.analysis.datasets.DatasetProcessor;
import com.alvilin.data.analysis.datasets.Timeline;
import com.alvilin.optimizer.scenario.ScenarioContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FlatfileTimelineReader implements Timeline {
	private final ScenarioContext scenario;
	private final File flatfile;

	/**
	 * -1 marks a bound that has not been read yet. If the file has no data lines, the bound stays
	 * -1, so every call reads the file again.
	 */
	private long minTime = -1;
	private long maxTime = -1;

	/**
	 * The first five columns are read for every played event. Columns 5 and 6 hold the local
	 * process id and local snapshot id for the item-level events.
	 */
	private static final int IDX_TIMESTAMP = 0;
	private static final int IDX_EVENT_TYPE = 1;
	private static final int IDX_PROCESS_ID = 2;
	private static final int IDX_INSTANCE_ID = 3;
	private static final int IDX_SNAPSHOT_ID = 4;

	private static final int IDX_LOCAL_PROCESS_ID = 5;
	private static final int IDX_LOCAL_PROCESS_SNAPSHOT_ID = 6;
	private static final int IDX_PROCESS_ITEM_ID = 7;
	private static final int IDX_ITEM_INSTANCE_ID = 8;

	/**
	 * Task and SLA layouts reuse positions. For example, column 8 is the service id on task lines
	 * but the item instance id on process item and SLA lines. Column 12 is the wait duration on
	 * TaskStarted and the exec duration on TaskCompleted.
	 */
	private static final int IDX_SERVICE_ID = 8;
	private static final int IDX_TASK_ID = 9;
	private static final int IDX_SLA_GUID = 9;
	private static final int IDX_ASSIGNED_GROUP_ID = 10;
	private static final int IDX_USER_ID = 11;
	private static final int IDX_WAIT_DURATION = 12;
	private static final int IDX_EXEC_DURATION = 12;
	private static final int IDX_TOTAL_DURATION = 13;
	private static final int IDX_METRIC_GUID = 12;
	private static final int IDX_SLA_VIOLATED = 13;
	private static final int IDX_SLA_VALUE = 14;
	private static final int IDX_SLA_ROOT_SNAPSHOT_ID = 15;

	/**
	 * The timing interval layout has no column of its own for the start local process id. That id
	 * is read from column 5 through getLocalProcessId.
	 */
	private static final int IDX_TIMING_INTERVAL_ID = 7;
	private static final int IDX_START_PROCESS_ITEM_ID = 8;
	private static final int IDX_TIMING_INTERVAL_INSTANCE_ID = 9;
	private static final int IDX_END_LOCAL_PROCESS_ID = 10;
	private static final int IDX_END_PROCESS_ITEM_ID = 11;

	private static final int IDX_FLOW_ID = 7;

	public FlatfileTimelineReader( ScenarioContext scenario, File flatfile ) {
		this.scenario = scenario;
		this.flatfile = flatfile;
	}

	public ScenarioContext getGeneratingScenarioContext() {
		return scenario;
	}

	/**
	 * Once the file is gone, getCursor fails, because the FileNotFoundException from opening the
	 * reader is wrapped in a RuntimeException.
	 */
	public void cleanup() {
		flatfile.delete();
	}

	/**
	 * Only the first data line is read. Its timestamp is the minimum only if lines are in
	 * ascending time order, which Cursor.advanceTo also relies on.
	 */
	public long getMinimumTime() {
		if (minTime==-1) {
			try {
				BufferedReader in = new BufferedReader( new FileReader(flatfile) );
				try {
					// The loop body runs at most once. Its two breaks separate "no data line"
					// (minTime stays -1) from "first line parsed".
					while (true) {
						String line = in.readLine();
						if (line==null || line.startsWith("END"))
							break;
						ParsedLine pline = new ParsedLine();
						pline.setNextLine( line );
						minTime = pline.getTimestamp();
						break;
					}
				} finally {
					in.close();
				}
			} catch (IOException ioe) {
				throw new RuntimeException("Couldn't read file "+flatfile,ioe);
			}
		}
		return minTime;
	}

	/**
	 * Finds the last data line by reading the whole file once, so the cost grows with file size;
	 * the result is cached after the first success.
	 */
	public long getMaximumTime() {
		if (maxTime==-1) {
			try {
				BufferedReader in = new BufferedReader( new FileReader(flatfile) );
				try {
					String lastline = null;
					String line = null;
					// lastline trails one read behind line. For lines "A", "B", "END", the loop
					// stops with line "END" and lastline "B", which is the last data line.
					do {
						lastline = line;
						line = in.readLine();
					} while (line!=null && !line.startsWith("END"));
					// A null lastline means the first read already hit END or end of file, so
					// maxTime keeps its -1 marker.
					if (lastline!=null) {
						ParsedLine pline = new ParsedLine();
						pline.setNextLine( lastline );
						maxTime = pline.getTimestamp();
					}
				} finally {
					in.close();
				}
			} catch (IOException ioe) {
				throw new RuntimeException("Couldn't read file "+flatfile,ioe);
			}
		}
		return maxTime;
	}

	/**
	 * Every call opens a fresh reader, so cursors do not share position. With a non-null
	 * timestamp, earlier lines are consumed before the cursor is returned.
	 */
	public TimelineCursor getCursor( Date timestamp, EventQuery query ) {
		try {
			Cursor cursor = new Cursor();
			if (timestamp!=null)
				cursor.advanceTo(timestamp);
			return cursor;
		} catch (IOException ioe) {
			throw new RuntimeException("Exception creating cursor",ioe) ;
		}
	}

	/**
	 * The cursor is also the EventContext handed to processor callbacks. A single ParsedLine is
	 * reused for every read, so playBusinessData sees whatever line is current at the time of the
	 * call. pushedLine holds at most one raw line that is waiting to be read again.
	 */
	private class Cursor implements TimelineCursor, EventContext {
		private BufferedReader input;
		private ParsedLine line = new ParsedLine();
		private String pushedLine;

		public Cursor() throws FileNotFoundException {
			input = new BufferedReader( new FileReader(flatfile) );
		}

		/**
		 * Close errors are ignored. Setting input to null means any later read from the file
		 * fails, although a pushed-back line can still be taken by getNextLine.
		 */
		public void close() {
			try { input.close(); } catch (IOException e) {}
			input = null;
		}

		/**
		 * Lines before the timestamp are consumed and discarded. The stream stays open and the
		 * first line at or after the timestamp is kept for the next read.
		 */
		public void advanceTo( Date timestamp ) {
			long until = timestamp.getTime();
			while (true) {
				getNextLine( line );
				// An empty ParsedLine stands for END or end of file. Nothing is pushed back in
				// that case.
				if (line.isEmpty())
					return;
				// Example: with until = 1000 and lines stamped 900 and 1000, the 900 line is
				// discarded and the 1000 line is pushed back.
				if (line.getTimestamp()>=until) {
					pushLineToHead( line );
					return;
				}
			}
		}

		public void playEventsForward( DatasetProcessor processor, Date untilTimestamp ) {
			// EMPTY_QUERY is passed in place of caller filters.
			playEventsForward( EventQuery.EMPTY_QUERY, processor, untilTimestamp );
		}

		public void playEventsForward( EventQuery query, DatasetProcessor processor, Date untilTimestamp ) {
			try {
				// A null limit plays until END or end of file.
				long until = (untilTimestamp==null ? Long.MAX_VALUE : untilTimestamp.getTime());
				while (true) {
					getNextLine( line );
					// Reaching the end of the data returns normally; the finally block still
					// closes the reader.
					if (line.isEmpty())
						return;
					long lineTimestamp = line.getTimestamp();
					// The line that stops the loop has already been read. pushLineToHead keeps it
					// for the next read.
					if (lineTimestamp>=until) {
						pushLineToHead( line );
						return;
					}
					// Only lines stamped strictly before the limit reach playEvent, which may
					// still drop them through the query.
					playEvent( line, lineTimestamp, query, processor );
				}
			} finally {
				// The reader is closed on every exit, including exceptions from the processor.
				// After a forward play, only the pushed-back line remains available.
				close();
			}
		}

		public void playEventsBackward( DatasetProcessor processor, Date untilTimestamp ) {
			playEventsBackward( EventQuery.EMPTY_QUERY, processor, untilTimestamp );
		}

		public void playEventsBackward( EventQuery query, DatasetProcessor processor, Date untilTimestamp ) {
		}

		/**
		 * Walks the current line's business data as triples of name, type code and value, starting
		 * at a position chosen by event type. Here code 0 is a string, 1 a double, 2 a long and 3
		 * a KPI double, and an empty numeric value is played as zero. Example: on an
		 * InstanceCompleted line, columns 5 to 7 holding "amount", "1", "12.5" give
		 * businessData("amount", 12.5). A false return from the processor stops the walk early.
		 */
		public void playBusinessData( DatasetProcessor.BusinessDataProcessor processor ) {
			int firstBusinessData = line.getFirstBusinessDataIndex( line.getEventType() );
			// Timing interval and SLA lines get -1 and have no business data to play.
			if (firstBusinessData<0)
				return ;

			int numElements = line.elements.size();

			// A trailing triple that is missing its type or value column makes elements.get throw
			// IndexOutOfBoundsException.
			for (int i=firstBusinessData ; i<numElements ; i+=3) {
				String businessDataName = line.elements.get(i);
				// A type column that is not an integer throws NumberFormatException before the
				// switch.
				int businessDataType = Integer.parseInt(line.elements.get(i+1));
				String value = line.elements.get(i+2);
				switch (businessDataType) {
				case 0: // string
					if (!processor.businessData( businessDataName, value ))
						return ;
					break ;
				case 1: // number
					double dblValue = ("".equals(value)?0.0:Double.parseDouble(value));
					if (!processor.businessData( businessDataName, dblValue ))
						return ;
					break ;
				case 2: // date / long
					long longValue = ("".equals(value)?0L:Long.parseLong(value));
					if (!processor.businessData( businessDataName, longValue ))
						return ;
					break ;

				// KPIs
				case 3:
					double kpiValue = ("".equals(value)?0.0:Double.parseDouble(value));
					if (!processor.kpiData( businessDataName, kpiValue ))
						return ;
					break ;

				// Any code outside 0 to 3 aborts the walk with the field name in the message.
				// Triples already delivered stay delivered.
				default: throw new RuntimeException("Bad business data: unexpected type "+businessDataType+
													" for business data property "+businessDataName );
				}
			}
		}

		/**
		 * A pushed-back line is served before the stream is read, and setNextLine rebuilds its
		 * parsed state from the raw text. A line starting with "END" is turned into null, so
		 * callers see it exactly like end of file.
		 */
		private void getNextLine( ParsedLine line ) {
			if (pushedLine!=null) {
				line.setNextLine(pushedLine);
				pushedLine = null;
				return;
			}
			try {
				String l = input.readLine();
				if (l!=null && l.startsWith("END")) {
					l = null;
				}
				line.setNextLine(l);
			} catch (IOException e) {
				throw new RuntimeException("Can't read next line of input",e) ;
			}
		}

		/**
		 * Only the raw text is kept. The shared ParsedLine is overwritten by the next read anyway.
		 */
		private void pushLineToHead( ParsedLine line ) {
			pushedLine = line.line;
		}

		/**
		 * Filters run in order of the common columns, then the type-specific ones, and the first
		 * rejection drops the line silently. For most types, the business data check
		 * (query.acceptsBusinessData on the line as a BusinessDataMap) is applied last, just
		 * before the processor callback.
		 */
		private void playEvent( ParsedLine line, long lineTimestamp, EventQuery query, DatasetProcessor processor ) {
			if (!query.acceptsTimestamp( lineTimestamp ))
				return ;

			EventType evtType = line.getEventType();
			if (!query.acceptsEventType( evtType ))
				return ;

			String processGuid = line.getProcessId();
			if (!query.acceptsProcessGuid( processGuid ))
				return ;

			long instanceId = line.getInstanceId();
			if (!query.acceptsInstanceId( instanceId ))
				return ;

			// The snapshot id in column 4 is read for every event type and passed to most
			// callbacks.
			String processSnapshotId = line.getSnapshotId() ;

			switch (evtType) {
			case InstanceStarted:
				if (query.acceptsBusinessData( line ))
					processor.instanceStarted( this, lineTimestamp, processGuid, instanceId, processSnapshotId );
				break;
			case InstanceCompleted:
				if (query.acceptsBusinessData( line ))
					processor.instanceCompleted( this, lineTimestamp, processGuid, instanceId, line.getDuration(), processSnapshotId );
				break;
			case InstanceFailed:
				if (query.acceptsBusinessData( line ))
					processor.instanceFailed( this, lineTimestamp, processGuid, instanceId, line.getDuration(), null, null, processSnapshotId );
				break;
			// Process item layout: local process id in column 5, local snapshot id in column 6,
			// item id in column 7, item instance id in column 8.
			case ProcessItemStarted: {
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String processItemId = line.getProcessItemId();
					if (!query.acceptsProcessItemId( processItemId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.processItemStarted( this, lineTimestamp, processGuid, processSnapshotId, instanceId,
								line.getItemInstanceId(), localProcessGuid, processItemId,
								localProcessSnapshotId );
					}}
				break;
			case ProcessItemCompleted: {
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String processItemId = line.getProcessItemId();
					if (!query.acceptsProcessItemId( processItemId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.processItemCompleted( this, lineTimestamp, processGuid, processSnapshotId, instanceId,
								line.getItemInstanceId(), localProcessGuid, processItemId,
								line.getDuration(), localProcessSnapshotId );
					}}
				break;
			// Task layout adds service id in column 8, task id in column 9 and assigned group in
			// column 10. TaskStarted and TaskCompleted also carry the user id in column 11.
			case TaskCreated: {
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String processItemId = line.getProcessItemId();
					if (!query.acceptsProcessItemId( processItemId ))
						return ;
					long serviceId = line.getServiceId();
					if (!query.acceptsServiceId( serviceId ))
						return ;
					long taskId = line.getTaskId();
					if (!query.acceptsTaskId( taskId ))
						return ;
					String assignedGroup = line.getAssignedGroup() ;
					if (!query.acceptsAssignedGroupId( assignedGroup ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.taskCreated( this, lineTimestamp, processGuid, processSnapshotId, instanceId,
								localProcessGuid, processItemId, serviceId, taskId, assignedGroup, localProcessSnapshotId );
					}}
				break;
			case TaskStarted: {
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String processItemId = line.getProcessItemId();
					if (!query.acceptsProcessItemId( processItemId ))
						return ;
					long serviceId = line.getServiceId();
					if (!query.acceptsServiceId( serviceId ))
						return ;
					long taskId = line.getTaskId();
					if (!query.acceptsTaskId( taskId ))
						return ;
					String assignedGroup = line.getAssignedGroup() ;
					if (!query.acceptsAssignedGroupId( assignedGroup ))
						return ;
					long userId = line.getUserId() ;
					if (!query.acceptsUserId( userId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.taskStarted( this, lineTimestamp, processGuid, processSnapshotId, instanceId,
								localProcessGuid, processItemId, serviceId, taskId, assignedGroup,
								userId, line.getWaitDuration(), localProcessSnapshotId );
					}}
				break;
			case TaskCompleted: {
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String processItemId = line.getProcessItemId();
					if (!query.acceptsProcessItemId( processItemId ))
						return ;
					long serviceId = line.getServiceId();
					if (!query.acceptsServiceId( serviceId ))
						return ;
					long taskId = line.getTaskId();
					if (!query.acceptsTaskId( taskId ))
						return ;
					String assignedGroup = line.getAssignedGroup() ;
					if (!query.acceptsAssignedGroupId( assignedGroup ))
						return ;
					long userId = line.getUserId() ;
					if (!query.acceptsUserId( userId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.taskCompleted( this, lineTimestamp, processGuid, processSnapshotId, instanceId,
								localProcessGuid, processItemId, serviceId, taskId, assignedGroup,
								userId, line.getExecDuration(), line.getTotalDuration(), localProcessSnapshotId );
				}}
				break;
			// Timing interval layout: interval id in column 7, start item id in column 8, interval
			// instance id in column 9. The start local process id shares column 5 with the other
			// item events.
			case TimingIntervalStarted: {
					long timingIntervalId = line.getTimingIntervalId();
					if (!query.acceptsTimingIntervalId( timingIntervalId ))
						return ;
					String startLocalProcessGuid = line.getStartLocalProcessId();
					if (!query.acceptsLocalProcessGuid( startLocalProcessGuid ))
						return ;
					String startProcessItemId = line.getStartProcessItemId();
					if (!query.acceptsProcessItemId( startProcessItemId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.timingIntervalStarted( this, lineTimestamp, processGuid, instanceId,
								timingIntervalId, startLocalProcessGuid, startProcessItemId,
								line.getTimingIntervalInstanceId(), localProcessSnapshotId );
					}}
				break;
			case TimingIntervalCompleted: {
					long timingIntervalId = line.getTimingIntervalId();
					if (!query.acceptsTimingIntervalId( timingIntervalId ))
						return ;
					String startLocalProcessGuid = line.getStartLocalProcessId();
					if (!query.acceptsLocalProcessGuid( startLocalProcessGuid ))
						return ;
					String startProcessItemId = line.getStartProcessItemId();
					if (!query.acceptsProcessItemId( startProcessItemId ))
						return ;
					// Completed intervals also carry the end local process id in column 10 and the
					// end item id in column 11.
					String endLocalProcessGuid = line.getEndLocalProcessId();
					String endProcessItemId = line.getEndProcessItemId();
					if (!query.acceptsProcessItemId( endProcessItemId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
						processor.timingIntervalCompleted( this, lineTimestamp, processGuid, instanceId,
								timingIntervalId, startLocalProcessGuid, startProcessItemId,
								line.getTimingIntervalInstanceId(), endLocalProcessGuid, endProcessItemId,
								line.getDuration(), localProcessSnapshotId );
					}}
				break;
			// SLA layout: item instance id 8, SLA guid 9, assigned group 10, user 11, metric guid
			// 12, violated flag 13, value 14, root snapshot id 15. The line has no business data
			// columns and is passed on once the id filters accept it.
			case SLAEvaluated :	{
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String processItemId = line.getProcessItemId();
					if (!query.acceptsProcessItemId( processItemId ))
						return ;
					String assignedGroup = line.getAssignedGroup() ;
					if (!query.acceptsAssignedGroupId( assignedGroup ))
						return ;
					long userId = line.getUserId() ;
					if (!query.acceptsUserId( userId ))
						return ;
					long itemInstanceId = line.getItemInstanceId() ;
					String slaGuid = line.getSlaGuid() ;
					String metricGuid = line.getMetricGuid() ;
					boolean violated = line.isSlaViolated() ;
					// getSlaValue returns null for an empty column, which is played as 0.0 like
					// an empty business data number.
					BigDecimal slaValue = line.getSlaValue() ;
					double value = (slaValue==null ? 0.0 : slaValue.doubleValue()) ;
					String rootSnapshotId = line.getSlaRootSnapshotId() ;
					String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
					processor.processItemSLAThresholdTraversal( this, lineTimestamp,
							processGuid, processSnapshotId, instanceId, itemInstanceId,
							localProcessGuid, processItemId, assignedGroup,
							userId, slaGuid, metricGuid,
							violated, value, localProcessSnapshotId, rootSnapshotId );
				} break ;
			// The flow id sits in column 7, where item events keep their process item id.
			case FlowTraversed : {
					String localProcessGuid = line.getLocalProcessId();
					if (!query.acceptsLocalProcessGuid( localProcessGuid ))
						return ;
					String localProcessSnapshotId = line.getLocalProcessSnapshotId() ;
					String flowId = line.getFlowId() ;
					if (!query.acceptsFlowId( flowId ))
						return ;
					if (query.acceptsBusinessData( line )) {
						processor.flowTraversed( this, lineTimestamp, processGuid, processSnapshotId, instanceId,
								localProcessGuid, flowId,
								localProcessSnapshotId );
					}} break ;
			default:
				// EventType.valueOf already rejects names outside the enum, so this case is
				// reached only by enum constants with no branch above.
				throw new RuntimeException("Unrecognized eventType: "+evtType);
			}
		}
	}


	/**
	 * Holds one raw line and decodes columns lazily. Cached fields use 0, -1 or null as the "not
	 * read" marker, so a column whose real value equals the marker is parsed again on each call
	 * but gives the same result. It doubles as the BusinessDataMap that EventQuery inspects.
	 */
	static final class ParsedLine implements BusinessDataMap {
		private String line ;
		/**
		 * The capacity of 100 leaves room for long runs of business data triples without regrowth.
		 */
		private List<String> elements = CollectionsFactory.newArrayList(100);
		private long timestamp = 0L;
		private EventType eventType;
		private String processId = null;
		private long instanceId = 0L;
		private String localProcessId = null;
		private long duration = -1;
		private long itemInstanceId = 0L;
		private long serviceId=0L;
		private long taskId=0L;
		private long userId=0L;
		private long timingIntervalId=0L;
		private String endLocalProcessId=null;
		private long timingIntervalInstanceId=0L;
		private Map<String,Object> businessData = CollectionsFactory.newHashMap();

		private String snapshotId;
		private String localProcessSnapshotId;

		public ParsedLine() {
		}

		public boolean isEmpty() {
			return line==null;
		}

		/**
		 * Resets every cache along with the text so no value from the previous line can leak into
		 * the next. A null line marks the end of the data and makes isEmpty true.
		 */
		void setNextLine( String line ) {
			this.line = line ;
			elements.clear();
			timestamp = 0L;
			eventType = null;
			processId = null;
			instanceId = 0L;
			localProcessId = null;
			duration = -1L;
			itemInstanceId = 0L;
			serviceId=0L;
			taskId=0L;
			userId=0L;
			timingIntervalId=0L;
			endLocalProcessId=null;
			timingIntervalInstanceId=0L;
			businessData.clear();
			snapshotId = null ;
			localProcessSnapshotId = null ;
		}

		/**
		 * Splitting at each tab keeps empty columns: "a\t\tb" becomes ["a", "", "b"], and a
		 * trailing tab adds a final "". A split adds at least one element, so an empty list
		 * reliably means "not yet split".
		 */
		private void parseIfNecessary() {
			if (elements.isEmpty() && this.line!=null) {
				String wholeLine = this.line;
				int nextTab=0;
				while ( (nextTab=wholeLine.indexOf('\t')) >= 0) {
					elements.add( wholeLine.substring(0,nextTab) );
					wholeLine = wholeLine.substring(nextTab+1);
				}
				elements.add( wholeLine );
			}
		}

		/**
		 * Every getter funnels through parseIfNecessary, so the first accessor called splits the
		 * line. A non-numeric column throws NumberFormatException.
		 */
		public long getTimestamp() {
			if (timestamp==0L) {
				parseIfNecessary();
				timestamp = Long.parseLong( elements.get( IDX_TIMESTAMP ));
			}
			return timestamp;
		}

		public EventType getEventType() {
			if (eventType==null) {
				parseIfNecessary();
				// valueOf needs the exact enum constant name and throws IllegalArgumentException
				// for any other text.
				eventType = EventType.valueOf( elements.get(IDX_EVENT_TYPE) );
			}
			return eventType;
		}

		public String getSnapshotId() {
			if (this.snapshotId == null) {
				parseIfNecessary() ;
				this.snapshotId = elements.get( IDX_SNAPSHOT_ID ) ;
			}
			return this.snapshotId ;
		}

		public String getProcessId() {
			if (processId==null) {
				parseIfNecessary();
				processId = elements.get( IDX_PROCESS_ID );
			}
			return processId;
		}

		public long getInstanceId() {
			if (instanceId==0L) {
				parseIfNecessary();
				instanceId = Long.parseLong( elements.get(IDX_INSTANCE_ID) );
			}
			return instanceId;
		}

		public String getLocalProcessId() {
			if (localProcessId == null) {
				parseIfNecessary() ;
				localProcessId = elements.get( IDX_LOCAL_PROCESS_ID ) ;
			}
			return localProcessId ;
		}

		public String getLocalProcessSnapshotId() {
			if (this.localProcessSnapshotId == null) {
				parseIfNecessary() ;
				this.localProcessSnapshotId = elements.get( IDX_LOCAL_PROCESS_SNAPSHOT_ID ) ;
			}
			return this.localProcessSnapshotId ;
		}

		/**
		 * The column is chosen per event type by getDurationIndex, and -1 doubles as the "not
		 * read" marker.
		 */
		public long getDuration() {
			if (duration==-1) {
				parseIfNecessary();
				duration = Long.parseLong(elements.get( getDurationIndex(getEventType()) ));
			}
			return duration;
		}

		/**
		 * These three durations are not cached and are parsed on every call.
		 */
		public long getWaitDuration() {
			parseIfNecessary() ;
			return Long.parseLong( elements.get( IDX_WAIT_DURATION ) ) ;
		}

		public long getExecDuration() {
			parseIfNecessary() ;
			return Long.parseLong( elements.get( IDX_EXEC_DURATION ) ) ;
		}

		public long getTotalDuration() {
			parseIfNecessary() ;
			return Long.parseLong( elements.get( IDX_TOTAL_DURATION ) ) ;
		}

		/**
		 * Uncached string getters return the column text as is, so an empty column yields ""
		 * rather than null.
		 */
		public String getProcessItemId() {
			parseIfNecessary();
			return elements.get(IDX_PROCESS_ITEM_ID) ;
		}

		public long getItemInstanceId() {
			if (itemInstanceId==0L) {
				parseIfNecessary();
				itemInstanceId = Long.parseLong( elements.get(IDX_ITEM_INSTANCE_ID) );
			}
			return itemInstanceId;
		}

		public long getServiceId() {
			if (serviceId==0) {
				parseIfNecessary();
				serviceId = Long.parseLong(elements.get(IDX_SERVICE_ID));
			}
			return serviceId;
		}

		public long getTaskId() {
			if (taskId==0) {
				parseIfNecessary();
				taskId = Long.parseLong(elements.get(IDX_TASK_ID));
			}
			return taskId;
		}

		public long getUserId() {
			if (userId==0) {
				parseIfNecessary();
				userId = Long.parseLong(elements.get(IDX_USER_ID));
			}
			return userId;
		}

		public String getAssignedGroup() {
			parseIfNecessary();
			return elements.get(IDX_ASSIGNED_GROUP_ID) ;
		}

		public long getTimingIntervalId() {
			if (timingIntervalId==0L) {
				parseIfNecessary();
				timingIntervalId = Long.parseLong(elements.get(IDX_TIMING_INTERVAL_ID));
			}
			return timingIntervalId;
		}

		public long getTimingIntervalInstanceId() {
			if (timingIntervalInstanceId==0L) {
				parseIfNecessary() ;
				timingIntervalInstanceId = Long.parseLong(elements.get( IDX_TIMING_INTERVAL_INSTANCE_ID ));
			}
			return timingIntervalInstanceId ;
		}

		/**
		 * Start local process id and local process id are the same column.
		 */
		public String getStartLocalProcessId() {
			return getLocalProcessId();
		}

		public String getStartProcessItemId() {
			parseIfNecessary() ;
			return elements.get( IDX_START_PROCESS_ITEM_ID) ;
		}

		public String getEndLocalProcessId() {
			if (endLocalProcessId==null) {
				parseIfNecessary() ;
				endLocalProcessId = elements.get(IDX_END_LOCAL_PROCESS_ID );
			}
			return endLocalProcessId;
		}

		public String getEndProcessItemId() {
			parseIfNecessary();
			return elements.get( IDX_END_PROCESS_ITEM_ID) ;
		}

		public String getFlowId() {
			parseIfNecessary();
			return elements.get( IDX_FLOW_ID) ;
		}


		public String getSlaGuid() {
			parseIfNecessary();
			return elements.get( IDX_SLA_GUID ) ;
		}

		public String getMetricGuid() {
			parseIfNecessary();
			return elements.get( IDX_METRIC_GUID ) ;
		}

		/**
		 * Only the exact text "1" counts as violated; "0", "", or "true" all give false.
		 */
		public boolean isSlaViolated() {
			parseIfNecessary();
			return "1".equals(elements.get( IDX_SLA_VIOLATED )) ;
		}

		/**
		 * Returns null for an empty column. Any other non-numeric text makes the BigDecimal
		 * constructor throw NumberFormatException.
		 */
		public BigDecimal getSlaValue() {
			parseIfNecessary();
			String valueString = elements.get( IDX_SLA_VALUE );
			return valueString != null && !"".equals(valueString) ? new BigDecimal(valueString) : null;
		}

		public String getSlaRootSnapshotId() {
			parseIfNecessary();
			return elements.get( IDX_SLA_ROOT_SNAPSHOT_ID );
		}

		private int getDurationIndex( EventType eventType ) {
			switch (eventType) {
			case InstanceCompleted:
				return 4;
			case InstanceFailed:
				return 4;
			case ProcessItemCompleted:
				return 7;
			case TimingIntervalCompleted:
				return 10;
			default:
				return -1;
			}
		}

		/**
		 * Gives the column where name/type/value triples begin for each event type. -1 means the
		 * line carries no business data.
		 */
		private int getFirstBusinessDataIndex( EventType eventType ) {
			switch (eventType) {
			case InstanceStarted:
				return 4;
			case InstanceCompleted:
				return 5;
			case InstanceFailed:
				return 7;
			case ProcessItemStarted:
				return 7;
			case ProcessItemCompleted:
				return 8;
			case TaskCreated:
				return 9;
			case TaskStarted:
				return 11;
			case TaskCompleted:
				return 12;
			case FlowTraversed:
				return 6;
			default:
				return -1;
			}
		}

		// implementation of BusinessDataMap

		public boolean hasTrackedData( String fieldName ) {
			readBusinessDataIfNecessary();
			return businessData.containsKey(fieldName);
		}

		/**
		 * Codes follow the stored object's class: 1 String, 2 Double, 3 Long, and 0 when the field
		 * is absent. Callers can check this before using a typed getter.
		 */
		public int getTrackedValueType( String fieldName ) {
			readBusinessDataIfNecessary();
			Object value = businessData.get(fieldName);
			if (value == null)
				return 0; // no value
			if (value instanceof String )
				return 1; // string
			if (value instanceof Double )
				return 2; // number
			if (value instanceof Long)
				return 3; // date
			return 0;
		}

		/**
		 * An absent field makes the unboxing throw NullPointerException, and a field stored under
		 * another type throws ClassCastException.
		 */
		public double getTrackedNumberValue( String fieldName ) {
			readBusinessDataIfNecessary();
			return ((Double)businessData.get( fieldName )).doubleValue();
		}

		public long getTrackedDateValue( String fieldName ) {
			readBusinessDataIfNecessary();
			return ((Long)businessData.get( fieldName )).longValue();
		}

		public String getTrackedStringValue( String fieldName ) {
			readBusinessDataIfNecessary();
			return (String)businessData.get( fieldName );
		}

		/**
		 * Builds the map from the same triples playBusinessData walks, using codes 1 string, 2
		 * Double and 3 Long. An empty map is the "not read" marker, so a line without business
		 * data repeats this scan on each call. getEventType runs first, which makes sure elements
		 * has been split before its size is read.
		 */
		private void readBusinessDataIfNecessary() {
			if (businessData.isEmpty()) {
				int firstBusinessData = getFirstBusinessDataIndex( getEventType() );
				if (firstBusinessData<0)
					return ;

				int length = elements.size();
				for (int i=firstBusinessData ; i<length ; i+=3) {
					String fieldName = elements.get(i);
					int type = Integer.parseInt( elements.get(i+1) );
					String value = elements.get(i+2);
					if (type==1) {
						businessData.put( fieldName, value );
					} else if (type==2) {
						// Double.valueOf and Long.valueOf throw NumberFormatException on an empty
						// or malformed value, so such a line fails the whole lookup.
						businessData.put( fieldName, Double.valueOf(value) );
					} else if (type==3) {
						businessData.put( fieldName, Long.valueOf(value) );
					}else {
						throw new RuntimeException("Unrecognized business data type: "+type);
					}
				}
			}
		}
	}
}
