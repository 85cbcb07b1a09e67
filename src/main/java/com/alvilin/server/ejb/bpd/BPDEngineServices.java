/*
 * Remote EJB contract for the BPD runtime engine: starting instances, feeding activity outcomes
 * back, querying and describing instances, and controlling their lifecycle. A BPDInstanceId
 * returned by startBPD is the key the query, description and control methods take. Activity
 * callbacks instead locate their place by a BPDToken and an execution ID. messageArrived is keyed
 * by a UCA ID and versioning context rather than an instance. Every method declares
 * RemoteException and AlraNoException.
 */
package com.alvilin.server.ejb.bpd;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

import org.jdom.Element;

public interface BPDEngineServices extends EJBObject {
  /**
   * Simplest start. The overloads below add initial data, initial data plus documents, or a
   * starting event ID in place of data.
   */
  BPDInstanceId startBPD(VersioningContext vc, Reference<POType.BPD> ref)
      throws RemoteException, AlraNoException;

  BPDInstanceId startBPD(VersioningContext vc, Reference<POType.BPD> ref,
      Map<String, Object> initData) throws RemoteException,
      AlraNoException;

  BPDInstanceId startBPD(VersioningContext vc, Reference<POType.BPD> ref,
      Map<String, Object> initData, List<Document> docs)
      throws RemoteException, AlraNoException;

  BPDInstanceId startBPD(VersioningContext vc, Reference<POType.BPD> ref,
      BpmnObjectId eventId) throws RemoteException, AlraNoException;

  public Collection<BigDecimal> findActiveTasks(BPDInstanceId bpdId)
      throws RemoteException, AlraNoException;

  /**
   * The completed and exception callbacks share token, execution ID, callback-wait flag and
   * start/end timestamps. The completed form also carries result values, the TWProcess ID and a
   * task ID, while the exception form carries a JDOM Element instead.
   */
  public void activityExecutionCompleted(BPDToken token,
      BigDecimal executionId, ID<POType.TWProcess> twProcessId,
      Map<String, Object> resultValues, BigDecimal taskId,
      boolean isWaitingForCallback,
      Timestamp executionStart,
      Timestamp executionCompleted)
      throws RemoteException, AlraNoException;

  public void activityExecutionException(BPDToken token,
      BigDecimal executionId, Element exceptionElement,
      boolean isWaitingForCallback,
      Timestamp executionStart,
      Timestamp executionCompleted)
      throws RemoteException, AlraNoException;

  public void messageArrived(ID<POType.UCA> ucaId, VersioningContext vc,
      List<TWProcessParameter> participants, Map<String, Object> params)
      throws RemoteException, AlraNoException;

  /**
   * Paged search: startIndex and numRows pick the window of matching results returned.
   */
  public List<BPDInstanceSearchResult> findBPDInstances(
      BPDInstanceSearchFilter filter, int startIndex, int numRows)
      throws RemoteException, AlraNoException;

  /**
   * Returns a BPDInstanceDescriptor, whose BPDInstanceDescriptorNode tree describes the instance's
   * execution context.
   */
  public BPDInstanceDescriptor describeBPDExecutionContext(
      BPDInstanceId bpdId) throws RemoteException, AlraNoException;

  /**
   * tokenId is an int here, while descriptor nodes store token IDs as strings. The result is
   * returned as a String.
   */
  public String evaluateExpression(BPDInstanceId bpdId, int tokenId,
      String expression) throws RemoteException, AlraNoException;

  public void fireAttachedTimer(BPDInstanceId bpdId, int nodeId)
      throws RemoteException, AlraNoException;

  public void terminateInstance(BPDInstanceId bpdId)
      throws RemoteException, AlraNoException;

  public void resumeFailedInstance(BPDInstanceId bpdId)
      throws RemoteException, AlraNoException;

  public void deleteInstance(BPDInstanceId bpdId) throws RemoteException,
      AlraNoException;

  public void suspendInstance(BPDInstanceId bpdId) throws RemoteException,
      AlraNoException;

  public void resumeInstance(BPDInstanceId bpdId) throws RemoteException,
      AlraNoException;

  /**
   * Maps each snapshot ID to a count of its running instances.
   */
  public Map<ID<POType.Snapshot>, Long> getRunningInstanceCounts()
      throws RemoteException, AlraNoException;

  void deleteAllInstancesForTestingOnly() throws RemoteException,
      AlraNoException;
}
