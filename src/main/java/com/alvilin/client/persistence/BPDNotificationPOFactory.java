/*
 * Unversioned factory for BPD notification objects. It is held as a lazily created singleton and
 * can look up notifications by their owning BPD instance.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByBpdInstanceIdFilter;

import java.util.List;

public class BPDNotificationPOFactory extends AbstractUnversionedPOFactory<POType.BPDNotification, BPDNotificationPO>
{
    /**
     * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
     * touches this class, and class loading makes that setup happen once and thread-safely.
     */
    private static class InstanceHolder
    {
        private static final BPDNotificationPOFactory instaince = new BPDNotificationPOFactory();
    }

    public static BPDNotificationPOFactory getInstance()
    {
        return InstanceHolder.instaince;
    }

    private BPDNotificationPOFactory()
    {
    }

    public BPDNotificationPO create()
    {
        return new BPDNotificationPO();
    }

    protected POType.BPDNotification getPOType()
    {
        return POType.BPDNotification;
    }

    public List<BPDNotificationPO> findByBpdInstance(ID<POType.BPDInstance> bpdInstanceId) throws AlraNoException
    {
        // Notifications are unversioned, so the query runs under the empty versioning context. It
        // filters by the given BPD instance id and returns the delegate's list directly.
        return psDelegate.findByFilter(VersioningContext.none(), (POType) getPOType(), new FindByBpdInstanceIdFilter(bpdInstanceId));
    }
}
