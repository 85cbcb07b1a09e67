package com.alvilin.server.ejb.analysis;

/**
 * Remote business interface for reading past process data. Every method is a remote call, so
 * arguments and results cross the wire by value, and callers must handle RemoteException as well
 * as AlraNoException.
 */
public interface HistoricalDataRetrievalService
    extends javax.ejb.EJBObject
{

    /**
     * Results are keyed by String, and each key holds a list of change records. The parameters
     * object fully decides which records are fetched.
     */
    public java.util.Map<java.lang.String,java.util.List<com.alvilin.analysis.data.DataChangeRecord>> getDataChangeHistory(com.alvilin.analysis.DataChangeRetrievalParameters parameters)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Each participant ID is paired with the versioning context and reference needed to resolve
     * it. The lookup is scoped to one BPD instance.
     */
    public com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegate.ParticipantUserMap getParticipantUserMap(java.util.Map<com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.Participant>,com.gartaro.langutil.collections.Pair<com.alvilin.client.persistence.common.versioning.VersioningContext,com.alvilin.client.persistence.common.Reference<com.alvilin.client.persistence.common.POType.Participant>>> participants, java.lang.String bpdInstanceId)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Group data is resolved for a single BPD instance, identified by its string ID.
     */
    public com.alvilin.client.delegate.HistoricalDataRetrievalServiceDelegate.GroupInfo getGroupInfo(java.lang.String bpdInstanceId)
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;

    /**
     * Maps numeric user IDs to string values. The call takes no arguments, so the result does not
     * depend on any one instance.
     */
    public java.util.Map<java.lang.Long,java.lang.String> getUserIdMapping()
        throws java.rmi.RemoteException, com.alvilin.core.AlraNoException;
}
