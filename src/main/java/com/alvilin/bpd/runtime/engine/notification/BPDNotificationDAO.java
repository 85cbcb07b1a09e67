/*
 * Static helpers that store notifications as rows tied to a BPD instance. createNotificationPO
 * serializes a notification into a row's data, and getBPDNotification rebuilds it. Rows can also
 * be loaded by key, listed per instance or removed, and saveException records a failure on a row.
 * No state is kept between calls; each method works through the shared BPDNotificationPOFactory
 * instance.
 */
package com.alvilin.bpd.runtime.engine.notification;

import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.util.BPDEngineUtils;
import com.alvilin.client.persistence.BPDNotificationPO;
import com.alvilin.client.persistence.BPDNotificationPOFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.List;

import org.apache.log4j.Logger;

public class BPDNotificationDAO {
    private static final int MAX_ERROR_CHARS = 2000;
    private static final int MAX_ERROR_STACK_TRACE_CHARS = 2000;

    private static final Logger logger = Logger.getLogger(BPDNotificationDAO.class);

    public static ID<POType.BPDNotification> createNotificationPO(BPDInstanceId bpdInstanceId, BPDNotification notification) throws AlraNoException {
        final BPDNotificationPO bpdNotificationPO = BPDNotificationPOFactory.getInstance().create();
        // The numeric instance id is wrapped as an ID of the BPDInstance type, so the row points
        // at its owning instance.
        bpdNotificationPO.setBpdInstanceId(ID.get((POType.WithNumericID) POType.BPDInstance, bpdInstanceId.getData()));
        bpdNotificationPO.setData(DAOHelper.serializeObject(notification));
        // New rows start with status 1; saveException later sets status 2 on a row.
        bpdNotificationPO.setStatus(1L);
        BPDNotificationPOFactory.getInstance().save(bpdNotificationPO);
        return bpdNotificationPO.getId();
    }

    public static BPDNotificationPO loadNotificationPO(ID<POType.BPDNotification> bpdNotificationId) throws AlraNoException {
        return BPDNotificationPOFactory.getInstance().findQuietlyByPrimaryKey(bpdNotificationId);
    }

    public static void removeNotificationPO(ID<POType.BPDNotification> bpdNotificationId) throws AlraNoException {
        BPDNotificationPOFactory.getInstance().remove(bpdNotificationId);
    }

    public static BPDNotification getBPDNotification(BPDNotificationPO bpdNotification) throws AlraNoException {
        // The cast assumes the data was written by createNotificationPO; a stored object of any
        // other type fails with ClassCastException.
        return (BPDNotification)DAOHelper.loadObject(bpdNotification.getData());
    }

    public static BPDNotificationPO[] getNotificationPOs(ID<POType.BPDInstance> bpdInstanceId) throws AlraNoException {
        final List<BPDNotificationPO> bpdNotificationPOs = BPDNotificationPOFactory.getInstance().findByBpdInstance(bpdInstanceId);
        // The list is copied into an array of exactly its size, so an empty result gives an empty
        // array.
        return bpdNotificationPOs.toArray(new BPDNotificationPO[bpdNotificationPOs.size()]);
    }

    /**
     * Any exception while recording is logged and not rethrown, so callers can use this in their
     * own error path without a second failure escaping.
     */
    public static void saveException(BPDNotificationPO bpdNotificationPO, Throwable throwable) {
        if(logger.isDebugEnabled() ) logger.debug("BEGIN: saveException(), notificationId = " +  bpdNotificationPO.getId() + ", throwable = " +throwable);
        try {
            bpdNotificationPO.setStatus(2L);
            // The message and the stack trace are each cut to at most 2000 characters by
            // BPDEngineUtils before being stored.
            bpdNotificationPO.setError(BPDEngineUtils.getErrorMessage(throwable, MAX_ERROR_CHARS));
            bpdNotificationPO.setErrorStackTrace(BPDEngineUtils.getErrorStackTrace(throwable, MAX_ERROR_STACK_TRACE_CHARS));
            BPDNotificationPOFactory.getInstance().save(bpdNotificationPO);

        } catch (Exception e) {
            logger.error("Cannot store the exception data in the BPD Instance table, reason: " + e, e);
        }
    }
}
