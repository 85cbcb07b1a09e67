/*
 * Singleton factory whose newInstance asks the Registry for the ParticipantGroupsDelegate
 * implementation registered there, so the Registry, not this factory, picks the concrete class.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class ParticipantGroupsDelegateFactory implements AbstractDelegateFactory<ParticipantGroupsDelegate> {

    /**
     * Created eagerly when the class loads, so getInstance needs no synchronization.
     */
    private static final ParticipantGroupsDelegateFactory instance = new ParticipantGroupsDelegateFactory();

    public static ParticipantGroupsDelegateFactory getInstance() {
        return instance;
    }

    /**
     * Defers to the Registry on each call.
     */
    public ParticipantGroupsDelegate newInstance() {
        return Registry.getInstance().getDelegate(ParticipantGroupsDelegate.class);
    }

}
