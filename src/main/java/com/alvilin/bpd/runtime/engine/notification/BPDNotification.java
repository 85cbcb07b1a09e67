/*
 * Serializable base for notifications, applied by AbstractNotificationBpdTask in three phases:
 * applyBeforeInstanceLock, then applyToEngine while the instance is locked, then
 * applyAfterInstanceUnlock. Both hooks default to doing nothing and returning true.
 */
package com.alvilin.bpd.runtime.engine.notification;

import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class BPDNotification implements Serializable {

    private static final long serialVersionUID = -3067587026118750838L;

    public boolean applyBeforeInstanceLock(BigDecimal bpdInstanceId) throws AlraNoException {
        return true;
    }


    public abstract void applyToEngine(BPDInstance instance, BPDEngine engine) throws AlraNoException;

    public boolean applyAfterInstanceUnlock(BigDecimal instanceId) {
        return true;
    }
}
