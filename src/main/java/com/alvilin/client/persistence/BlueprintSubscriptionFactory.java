/*
 * Versioned factory for blueprint subscriptions that sends a POEvent after each save or remove
 * done through it, once the base operation completes. save checks the name length and records
 * whether the object is new before it delegates. Each remove overload sends an event with code 1
 * for the removed id.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

/**
 * AbstractVersionedPOFactory for programmatic processing of BlueprintSubscription
 */
public class BlueprintSubscriptionFactory extends AbstractVersionedPOFactory<POType.BlueprintSubscription, BlueprintSubscription>
{
    private static BlueprintSubscriptionFactory instance = new BlueprintSubscriptionFactory();

    public static BlueprintSubscriptionFactory getInstance()
    {
        return instance;
    }

    public BlueprintSubscription create()
    {
        return new BlueprintSubscription();
    }

    protected POType.BlueprintSubscription getPOType()
    {
        return POType.BlueprintSubscription;
    }

    public void save(VersioningContext context, BlueprintSubscription po) throws AlraNoException
    {
        // Names up to 64 characters pass and 65 or more are rejected before anything is stored; a
        // null name throws NullPointerException here.
        if (po.getName().length() > 64)
            throw new AlraNoException("The name of a Blueprint subscription must be less than 64 characters");

        // POEvent type: 2 for a new object, 3 for an update
        int type = po.isNew() ? 2 : 3;
        // isNew was read before this call so that the event type reflects the state before the
        // save.
        super.save(context, po);
        // Sent only after a successful save; if the base save throws, no event goes out.
        sendEvent(new POEvent(po.getId(), type));
    }

    public void remove(VersioningContext context, ID<POType.BlueprintSubscription> id) throws AlraNoException
    {
        super.remove(context, id);
        // Code 1 marks a removal. Like the other overload, it is sent only after the base remove
        // returns without throwing.
        sendEvent(new POEvent(id, 1));
    }

    public void remove(VersioningContext context, BlueprintSubscription po) throws AlraNoException
    {
        super.remove(context, po);
        sendEvent(new POEvent(po.getId(), 1));
    }
}
