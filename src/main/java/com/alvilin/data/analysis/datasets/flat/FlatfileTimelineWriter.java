/*
 * Writes each timeline event as one tab-separated line that starts with the date and the
 * EventType's string form, followed by fields specific to the event. Every event method first
 * calls newRecord. newRecord puts a newline before every record except the first and decides
 * whether businessData may append extra name/type/value fields to that same line. open must be
 * called before any event, since the writer is created only there, and close adds the final line
 * terminator and closes the file once. Every IOException is rethrown through
 * AlraNoRuntimeException.asAlraNoRuntimeException.
 */
package com.alvilin.data.analysis.datasets.flat;

import com.alvilin.analysis.EventType;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.data.analysis.datasets.TimelineContentSink;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Writes timeline content to a tab-separated flatfile, one record per line.
 */
public class FlatfileTimelineWriter implements TimelineContentSink {

  /**
   * Target file; nothing is created or opened until open runs.
   */
  private File file;
  /**
   * Buffered writer set by open, shared by every write method and closed by close.
   */
  private Writer out;

  /**
   * Set by newRecord for the current record: true after most event records, false after an SLA
   * traversal record, and false before any record, so businessData then throws.
   */
  private boolean allowBusinessData;

  /**
   * Records started so far; while it is zero, neither a separator nor a final newline is written.
   */
  private int recordCount;
  /**
   * Makes close idempotent.
   */
  private boolean closed;

  public FlatfileTimelineWriter(String filename) {
    this(new File(filename));
  }

  public FlatfileTimelineWriter(File file) {
    this.file = file;
  }

  public void open() {
    try {
      // FileWriter creates the file or truncates an existing one.
      out = new BufferedWriter(new FileWriter(file));
    } catch (IOException e) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
    }
  }

  /**
   * Sessions leave no mark in the flatfile, so this does nothing.
   */
  public void newSession() {
  }

  public void close() {
    if (!closed) {
      // Set before writing, so a second close does nothing even if this one throws.
      closed = true;
      try {
        // write final line terminator
        if (recordCount != 0) out.write('\n');
        // Closing the BufferedWriter flushes buffered text to the file.
        out.close();
      } catch (IOException ex) {
        throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
      }
    }
  }

  public void businessData(String name, int storageType, Object value) {
    // Business data extends the line of the most recent record: for example, name "region", type 2
    // and value "east" append a tab, region, a tab, 2, a tab and east.
    if (!allowBusinessData) throw new IllegalStateException("Business data not expected");
    try {
      // A Date is written as milliseconds since the epoch, null as an empty field, and anything
      // else by its string form.
      if (value instanceof Date) {
        out.write("\t" + name + "\t" + storageType + "\t" + ((Date) value).getTime());
      } else {
        out.write("\t" + name + "\t" + storageType + "\t" + (value == null ? "" : value));
      }
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void instanceStarted(long date, String processGuid, long instanceId, String snapshotId) {
    try {
      // Starts the line and lets business data follow it.
      newRecord(true);
      // Fields: date, event type, processGuid, instanceId, snapshotId.
      out.write(date + "\t" + EventType.InstanceStarted + "\t" + processGuid +
          "\t" + instanceId +
          "\t" + snapshotId);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void instanceCompleted(long date, String processGuid, long instanceId, long duration, String snapshotId) {
    try {
      newRecord(true);
      // snapshotId comes before duration here, unlike the parameter order.
      out.write(date + "\t" + EventType.InstanceCompleted + "\t" + processGuid +
          "\t" + instanceId +
          "\t" + snapshotId +
          "\t" + duration);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  /**
   * The line has eight tab-separated fields, the last two always empty.
   */
  public void instanceFailed(long date, String processGuid, long instanceId, long duration, String message, String category, String snapshotId) {
    try {
      newRecord(true);
      // message and category are written as empty fields
      out.write(date + "\t" + EventType.InstanceFailed + "\t" + processGuid +
          "\t" + instanceId +
          "\t" + snapshotId +
          "\t" + duration +
          "\t" +
          "\t"
      );
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void processItemStarted(long date, String processGuid, String snapshotId, long rootInstanceId, long instanceId, String localProcessGuid, String processItemId, String localSnapshotId) {
    try {
      newRecord(true);
      // instanceId is the last field, after processItemId, while rootInstanceId takes the fourth
      // column.
      out.write(date + "\t" + EventType.ProcessItemStarted + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + localSnapshotId +
          "\t" + processItemId +
          "\t" + instanceId);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void processItemCompleted(long date, String processGuid, String snapshotId, long rootInstanceId, long itemInstanceId, String localProcessGuid, String processItemId, long duration, String localSnapshotId) {
    try {
      newRecord(true);
      // Same layout as a started item, plus duration at the end.
      out.write(date + "\t" + EventType.ProcessItemCompleted + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + localSnapshotId +
          "\t" + processItemId +
          "\t" + itemInstanceId +
          "\t" + duration);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void processItemSLAThresholdTraversal(long date, String processGuid, String snapshotId, long rootInstanceId, long itemId, String localProcessGuid, String processItemId, String assignedGroup, long userId, String slaGuid, String metricName, boolean before, double metricDuration, String rootSnapshotId, String originalInstanceId) {
    try {
      // Passing false means a later businessData call throws until another event starts a new
      // record.
      newRecord(false);
      // This layout has no localSnapshotId column; before is written as 1 or 0, and metricDuration
      // in Java's double string form.
      out.write(date + "\t" + EventType.SLAEvaluated + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + processItemId +
          "\t" + itemId +
          "\t" + slaGuid +
          "\t" + assignedGroup +
          "\t" + userId +
          "\t" + metricName +
          "\t" + (before ? 1 : 0) +
          "\t" + metricDuration +
          "\t" + originalInstanceId
      );
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void taskCreated(long date, String processGuid, String snapshotId, long rootInstanceId, String localProcessGuid, String processItemId, long taskInstanceId, long taskTemplateId, String name, String localSnapshotId) {
    try {
      newRecord(true);
      // Item columns as in processItemStarted, then taskInstanceId, taskTemplateId and name.
      out.write(date + "\t" + EventType.TaskCreated + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + localSnapshotId +
          "\t" + processItemId +
          "\t" + taskInstanceId +
          "\t" + taskTemplateId +
          "\t" + name);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void taskStarted(long date, String processGuid, String snapshotId, long rootInstanceId, String localProcessGuid, String processItemId, long taskInstanceId, long taskTemplateId, String name, long userId, long duration, String localSnapshotId) {
    try {
      newRecord(true);
      // taskCreated's layout followed by userId and duration.
      out.write(date + "\t" + EventType.TaskStarted + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + localSnapshotId +
          "\t" + processItemId +
          "\t" + taskInstanceId +
          "\t" + taskTemplateId +
          "\t" + name +
          "\t" + userId +
          "\t" + duration);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void taskCompleted(long date, String processGuid, String snapshotId, long rootInstanceId, String localProcessGuid, String processItemId, long taskInstanceId, long taskTemplateId, String name, long userId, long workDuration, long elapsedDuration, String localSnapshotId) {
    try {
      newRecord(true);
      // taskCreated's layout followed by userId, workDuration and elapsedDuration.
      out.write(date + "\t" + EventType.TaskCompleted + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + localSnapshotId +
          "\t" + processItemId +
          "\t" + taskInstanceId +
          "\t" + taskTemplateId +
          "\t" + name +
          "\t" + userId +
          "\t" + workDuration +
          "\t" + elapsedDuration);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void timingIntervalStarted(long date, String processGuid, long rootInstanceId, long taskInstanceId, String localProcessGuid, String processItemId, long flowObjectInstanceId, String snapshotId) {
    try {
      newRecord(true);
      // Throws UnsupportedOperationException; the catch below handles only an IOException from
      // newRecord.
      throw new UnsupportedOperationException("not implemented");
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void timingIntervalCompleted(long date, String processGuid, long rootInstanceId, long taskInstanceId, String startLocalProcessGuid, String startProcessItemId, long startFlowObjectInstanceId, String endLocalProcessGuid, String endProcessItemId, long duration, String snapshotId) {
    try {
      newRecord(true);
      // As with timingIntervalStarted, no line content is written for this event.
      throw new UnsupportedOperationException("not implemented");
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  public void flowTraversed(long date, String processGuid, String snapshotId, long rootInstanceId, String localProcessGuid, String flowId, String localSnapshotId) {
    try {
      newRecord(true);
      // Item columns as in processItemStarted up to localSnapshotId, then flowId.
      out.write(date + "\t" + EventType.FlowTraversed + "\t" + processGuid +
          "\t" + rootInstanceId +
          "\t" + snapshotId +
          "\t" + localProcessGuid +
          "\t" + localSnapshotId +
          "\t" + flowId);
    } catch (IOException ex) {
      throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
    }
  }

  /**
   * Separates records with newlines rather than terminating them: the first call writes nothing
   * and sets recordCount to 1, each later call writes '\n' first, and close adds the last one. It
   * also records whether this record may take business data.
   */
  private void newRecord(boolean allowBusinessData) throws IOException {
    this.allowBusinessData = allowBusinessData;
    if (recordCount != 0) {
      out.write('\n');
    }
    recordCount++;
  }
}
