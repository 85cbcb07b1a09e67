/*
 * Holds one row of a process-instance search result as fields set only by the constructor and
 * exposed through getters. For execution status 3 the constructor decodes the raw error string
 * into a readable message and a reference to the flow object involved. For every other status the
 * error message and flow object reference stay null and the raw string is dropped.
 */
package com.alvilin.bpd.runtime.monitor;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDFlowObjectReference;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoDecoratingException;

import java.io.Serializable;
import java.util.Calendar;

public class BPDInstanceSearchResult implements Serializable
{
  private BPDInstanceId instanceId;
  private String instanceName;
  private Reference<POType.BPD> bpdRef;
  private ID<POType.Snapshot> snapshotId;
  private String snapshotName;
  private boolean isTip;
  private String bpdName;
  private int executionStatus;
  private String errorMessage;
  private BPDFlowObjectReference errorFlowObjectRef;
  private String errorProcessTrail;
  private String errorStackTrace;
  /**
   * The Calendar passed in is stored and returned by getDueDate as the same object.
   */
  private final Calendar dueDate;

  public BPDInstanceSearchResult( BPDInstanceId instanceId, String instanceName, Reference<POType.BPD> bpdRef,
                                  String bpdName, String snapshotName, ID<POType.Snapshot> snapshotId, boolean isTip,
                                  int executionStatus, String errorMessage, String errorStackTrace, Calendar dueDate)
  {
    this.instanceId      = instanceId;
    this.instanceName    = instanceName;
    this.bpdRef          = bpdRef;
    this.bpdName         = bpdName;
    this.snapshotName    = snapshotName;
    this.snapshotId      = snapshotId;
    this.isTip           = isTip;
    this.executionStatus = executionStatus;
    // only this status carries an encoded error message to decode
    if ( executionStatus == 3 )
    {
      // The decoder splits the encoded string into message text and the external form of a flow
      // object reference.
      AlraNoDecoratingException.MessageDecoder decoder = AlraNoDecoratingException.newDecoder( errorMessage );
      this.errorMessage        = decoder.getMessage();
      // fromExternalString returns null when the decoder yields a null id. A non-null id must have
      // the "bpdRef//objectId/name" form that BPDFlowObjectReference.toString produces.
      this.errorFlowObjectRef  = BPDFlowObjectReference.fromExternalString( decoder.getFlowObjectId() );
    }
    // The stack trace is stored for every status, unlike the decoded message.
    this.errorStackTrace = errorStackTrace;
    this.dueDate = dueDate;
  }

  public Reference<POType.BPD> getBpdRef()
  {
    return bpdRef;
  }

  public String getBpdName()
  {
    return bpdName;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }

  public BPDFlowObjectReference getErrorFlowObjectRef()
  {
    return errorFlowObjectRef;
  }

  public int getExecutionStatus()
  {
    return executionStatus;
  }

  public BPDInstanceId getInstanceId()
  {
    return instanceId;
  }

  public String getInstanceName()
  {
    return instanceName;
  }

  public Calendar getDueDate()
  {
    return dueDate;
  }
  
  public ID<POType.Snapshot> getSnapshotId() {
    return snapshotId;
  }
  
  public String getSnapshotName() {
    return snapshotName;
  }
  
  public boolean isTip() {
    return isTip;
  }

}
