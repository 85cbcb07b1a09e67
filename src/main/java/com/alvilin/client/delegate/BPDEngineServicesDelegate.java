/*
 * Declares the process-engine operations that clients reach through a delegate. They start an
 * instance of a referenced BPD under a versioning context, report activity outcomes and arriving
 * messages back to the engine, search and describe instances, and change an instance's lifecycle.
 * Every method declares AlraNoException, so callers handle one checked failure type.
 * Implementations come from BPDEngineServicesDelegateFactory, which asks the Registry for this
 * interface. The DelegateBean annotation names the JNDI constant and remote interface associated
 * with it.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

@DelegateBean(jndiConstant= "EJB_BPMN_ENGINE_SERVICES", remoteInterfaceName = "com.alvilin.server.ejb.bpd.BPDEngineServices")
public interface BPDEngineServicesDelegate extends AbstractDelegate {

    /**
     * This overload takes no inputs beyond the context and reference. The next two add an initial
     * parameter map keyed by String and then a list of documents, keeping the earlier arguments in
     * the same order.
     */
    public BPDInstanceId startBPD(VersioningContext versioningContext,
            Reference<POType.BPD> bpd) throws AlraNoException;

    public BPDInstanceId startBPD(VersioningContext versioningContext,
            Reference<POType.BPD> bpd,
            Map<String,Object> initialParameters)
            throws AlraNoException;

    public BPDInstanceId startBPD(VersioningContext versioningContext,
            Reference<POType.BPD> bpd,
            Map<String,Object> initialParameters,
            List<Document> initialDocuments)
            throws AlraNoException;

    /**
     * Picks a start event by BpmnObjectId, but no overload takes both a start event and initial
     * parameters.
     */
    public BPDInstanceId startBPD(VersioningContext versioningContext,
                                  Reference<POType.BPD> bpd,
                                  BpmnObjectId startEventId)
            throws AlraNoException;

    public Collection<BigDecimal> findActiveTasks(BPDInstanceId instanceId) throws AlraNoException;

    /**
     * Takes the token, activity id, process id, output values and start and end times of a
     * finished activity. activityExecutionException below is the failing counterpart, carrying the
     * error as a JDOM Element and a recoverable flag.
     */
    public void activityExecutionCompleted(BPDToken token, BigDecimal activityId, ID<POType.TWProcess> processId, Map<String,Object> outParameterMap,
            BigDecimal pInstanceId, boolean superTaskHook, Timestamp startTime, Timestamp endTime) throws AlraNoException;

    public void activityExecutionException(BPDToken token, BigDecimal activityId, Element exceptionInfo, boolean isRecoverable, Timestamp startTime, Timestamp endTime) throws AlraNoException;

    public void messageArrived(ID<POType.UCA> ucaId, VersioningContext versioningContext, List<TWProcessParameter> parameterSpec, Map<String,Object> values) throws AlraNoException;

    public List<BPDInstanceSearchResult> findBPDInstances(BPDInstanceSearchFilter criteria, int maxAllowedResults, int timeout) throws AlraNoException;

    public BPDInstanceDescriptor describeBPDExecutionContext(BPDInstanceId instanceId) throws AlraNoException;

    public String evaluateExpression(final BPDInstanceId instanceId, final int resultParameterId, final String expressionToEvaluate) throws AlraNoException;

    /**
     * The timer is picked by an int token id within the instance, not by the BPDInstanceId alone.
     */
    public void fireAttachedTimer(BPDInstanceId instanceId, int tokenID) throws AlraNoException;

    public void terminateInstance(BPDInstanceId instanceId) throws AlraNoException;

    public void resumeFailedInstance(BPDInstanceId biid) throws AlraNoException;

    public void deleteInstance(BPDInstanceId instanceId) throws AlraNoException;

    public void suspendInstance(BPDInstanceId instanceId) throws AlraNoException;

    public void resumeInstance(BPDInstanceId instanceId) throws AlraNoException;

    /**
     * Counts come back as Long values keyed by snapshot ID.
     */
    public Map<ID<POType.Snapshot>, Long> getRunningInstanceCounts() throws AlraNoException;

    public void deleteAllInstancesForTestingOnly() throws AlraNoException;

}
