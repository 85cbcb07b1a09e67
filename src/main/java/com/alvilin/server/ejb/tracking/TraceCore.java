package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.TraceDelegate;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.client.persistence.tracking.LoadTraceFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.PerformanceServerMessageStore;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.spring.TransactionType;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Each public method runs in its own new transaction, so a trace update commits or rolls back
 * independently of whatever transaction the caller is in.
 */
@CoreBean
public class TraceCore implements TraceDelegate
{

    private static final Logger log = Logger.getLogger(TraceCore.class);


    private static final TraceCore instance = new TraceCore();


    /**
     * Returns the shared instance of the TraceCore.
     *
     * @return TraceCore the static instance of the TraceCore
     */
    public static TraceCore getInstance()
    {
        return TraceCore.instance;
    }

	/**
     * Creates a new LoadTrace entry with all available information.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public ID received(Integer type, String synchronizationId) throws AlraNoException
	{
        LoadTrace loadTrace= createNewLoadTrace(type, synchronizationId);
		return loadTrace.getLoadTraceId();
	}
	
	/**
     * Removes the trace record.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public void deleteTraceRecord(ID loadTraceId) throws AlraNoException
	{
        LoadTraceFactory.getInstance().remove(loadTraceId);
    }

	/**
     * This will set the status that the received has completed.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public void receiveCompleted(ID loadTraceId) throws AlraNoException
	{
        // findByPrimaryKey is cast directly; getStatus is unboxed below, so a record with a null
        // status throws.
        LoadTrace loadTrace = (LoadTrace) LoadTraceFactory.getInstance().findByPrimaryKey(loadTraceId);
        // Adding 50 marks the record as fully received; later status changes test for a value of
        // 50 or more and keep this offset. Calling this twice adds 100.
        int newStatusValue = loadTrace.getStatus().intValue() + 50;
        loadTrace.setStatus(newStatusValue);
        loadTrace.setTimeReceived(new Timestamp(System.currentTimeMillis()));
        LoadTraceFactory.getInstance().save((AbstractPO) loadTrace);
	}

	/**
     * Records the validation result, failed or succeeded.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public void validated(ID loadTraceId, boolean error) throws AlraNoException
	{
        LoadTrace loadTrace = (LoadTrace) LoadTraceFactory.getInstance().findByPrimaryKey(loadTraceId);
        loadTrace.setTimeValidated(new Timestamp(System.currentTimeMillis()));
        // The flag below must be read from the old status before setStatus overwrites it; e.g. an
        // old status of 50 or more with a new base status S stores S + 50.
        Integer newStatus = error ? LoadTrace.VALIDATION_FAILED_STATUS : LoadTrace.VALIDATION_SUCCEEDED_STATUS;
        //a previous status of 50 or more keeps its offset of 50
        if (loadTrace.getStatus() >= 50)
            loadTrace.setStatus(newStatus + 50);
        else
            loadTrace.setStatus(newStatus);
        LoadTraceFactory.getInstance().save((AbstractPO) loadTrace);
	}

	/**
     * Records the load result, failed or succeeded.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public void loaded(ID loadTraceId, boolean error) throws AlraNoException
	{
        LoadTrace loadTrace = (LoadTrace) LoadTraceFactory.getInstance().findByPrimaryKey(loadTraceId);
        loadTrace.setTimeLoaded(new Timestamp(System.currentTimeMillis()));
        Integer newStatus = error ? LoadTrace.LOAD_FAILED_STATUS : LoadTrace.LOAD_SUCCEEDED_STATUS;
        //a previous status of 50 or more keeps its offset of 50
        if (loadTrace.getStatus() >= 50)
            loadTrace.setStatus(newStatus + 50);
        else
            loadTrace.setStatus(newStatus);
        LoadTraceFactory.getInstance().save((AbstractPO) loadTrace);
    }

	/**
     * Marks the data of a failed trace as deleted.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public void deleted(ID loadTraceId) throws AlraNoException
	{
        LoadTrace loadTrace = (LoadTrace) LoadTraceFactory.getInstance().findByPrimaryKey(loadTraceId);
        loadTrace.setTimeDeleted(new Timestamp(System.currentTimeMillis()));
        Integer currentStatus = loadTrace.getStatus();
        Integer newStatus;
        // Each accepted status is matched both plain and with the +50 offset. The offset forms use
        // == on Integer against an int expression, which unboxes, so the comparison is by value.
        if (currentStatus.equals(LoadTrace.VALIDATION_FAILED_STATUS)||currentStatus== (LoadTrace.VALIDATION_FAILED_STATUS+50))
        {
            //this means validation failed. we now purge those data
            newStatus = LoadTrace.VALIDATION_FAILED_RECORD_DELETED_STATUS;
        }
        else if (currentStatus.equals(LoadTrace.LOAD_FAILED_STATUS)|| currentStatus== (LoadTrace.LOAD_FAILED_STATUS+50))
        {
            //this means load failed. we now purge those data
            newStatus = LoadTrace.LOAD_FAILED_RECORD_DELETED_STATUS;
        }
        else if (currentStatus.equals(LoadTrace.VALIDATION_FAILED_RECORD_DELETED_STATUS) || currentStatus == (LoadTrace.VALIDATION_FAILED_RECORD_DELETED_STATUS+50))
        {
            //this means we already purged this data because of a validation failure
            newStatus = LoadTrace.VALIDATION_FAILED_RECORD_DELETED_STATUS;
        }
        else
        {
            // Any other status, including successes, requeued or received, is rejected and the
            // record is left unchanged because nothing is saved.
            throw new AlraNoException(PerformanceServerMessageStore.getInstance().getMessage("STATUS_VALUE_NOT_ALLOWED_IN_TRACE_DELETE")
                    .getMessageWithNumber(new String[]{currentStatus.toString()}));
        }
        //a previous status of 50 or more keeps its offset of 50
        if (loadTrace.getStatus() >= 50)
            loadTrace.setStatus(newStatus + 50);
        else
            loadTrace.setStatus(newStatus);
        LoadTraceFactory.getInstance().save((AbstractPO) loadTrace);
	}

	/**
     * Marks the trace as requeued.
	 */
    @TransactionType(propagation = Propagation.REQUIRES_NEW)
	public void requeued(ID loadTraceId) throws AlraNoException
	{
        LoadTrace loadTrace = (LoadTrace) LoadTraceFactory.getInstance().findByPrimaryKey(loadTraceId);
        loadTrace.setTimeRequeued(new Timestamp(System.currentTimeMillis()));
        //a previous status of 50 or more keeps its offset of 50
        if (loadTrace.getStatus() >= 50)
            loadTrace.setStatus(LoadTrace.REQUEUED_STATUS + 50);
        else
            loadTrace.setStatus(LoadTrace.REQUEUED_STATUS);
        LoadTraceFactory.getInstance().save((AbstractPO) loadTrace);
	}

    private LoadTrace createNewLoadTrace(Integer type, String synchronizationId) throws AlraNoException
    {
        if (log.isDebugEnabled())
            log.debug("createNewLoadTrace(" + type + ", " + synchronizationId + ")");
        // New traces start at RECEIVED_STATUS, below the +50 offset, until receiveCompleted adds
        // it.
        LoadTrace loadTrace = LoadTraceFactory.getInstance().createLoadTrace();
        loadTrace.setSynchronizationEuid(synchronizationId);
        loadTrace.setLoadType(type);
        loadTrace.setTimeReceived(new Timestamp(System.currentTimeMillis()));
        loadTrace.setStatus(LoadTrace.RECEIVED_STATUS);
        LoadTraceFactory.getInstance().save((AbstractPO) loadTrace);
        return loadTrace;
    }

}
