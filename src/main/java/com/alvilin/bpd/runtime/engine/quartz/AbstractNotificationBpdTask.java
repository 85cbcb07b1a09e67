/*
 * Specializes the BPD task so that its arguments carry a BPDNotification, and maps the three task
 * phases onto the notification's hooks. applyBeforeInstanceLock runs before the lock. While
 * locked, applyToEngine runs on a new BPDEngine built from the instance's execution context.
 * applyAfterInstanceUnlock runs afterwards. The engine's resulting context is saved inside the
 * locked step.
 */
package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.bpd.runtime.engine.BPDEngine;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.ProcessServerInstrumentations;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * BPD task whose arguments carry a notification that is applied to the BPD engine.
 */
public abstract class AbstractNotificationBpdTask extends AbstractBpdTask {
    private static Logger logger = Logger.getLogger(AbstractNotificationBpdTask.class);

    /**
     * A subclass's parseArguments must return this Arguments type; each hook casts to it and would
     * otherwise fail with ClassCastException.
     */
    protected static abstract class Arguments extends AbstractBpdTask.Arguments {

        public Arguments(BigDecimal id) {
            super(id);
        }

        public abstract BPDNotification getNotification() throws AlraNoException;
    }

    protected boolean doBeforeLock(BigDecimal instanceId, AbstractBpdTask.Arguments args) throws Exception {
        boolean rc = super.doBeforeLock(instanceId, args);
        if(rc) {
            AbstractNotificationBpdTask.Arguments myArgs = (AbstractNotificationBpdTask.Arguments)args;
            // Only the superclass result decides whether the locked step runs; the notification's
            // boolean does not feed into rc.
            myArgs.getNotification().applyBeforeInstanceLock(instanceId);
        }
        return rc;
    }

    protected void doWithLock(BPDInstance instance, AbstractBpdTask.Arguments args) throws Exception {
        if(logger.isDebugEnabled())
            logger.debug("BEGIN: doWithLock for "+instance.getBpdInstanceId());
        final BPDExecutionContext engineState = BPDInstanceDAO.getBPDExecutionContext(instance);

        final int instId = ProcessServerInstrumentations.bpdEngineExecution.begin(ID.getBigDecimal(instance.getBpdInstanceId()));       
        try {

            final BPDEngine engine = new BPDEngine(engineState);
            ((AbstractNotificationBpdTask.Arguments)args).getNotification().applyToEngine(instance, engine);
            // Saved only when applyToEngine returns normally; on an exception nothing is saved,
            // though the cleanup below still runs.
            BPDInstanceDAO.save(engine.getBpdExecutionContext());
        }
        finally {
        	// The nested finally ends the instrumentation span even if disposing the execution
        	// context throws.
        	try {
                engineState.dispose();
            }
            finally {
	            ProcessServerInstrumentations.bpdEngineExecution.end(instId);
            }
		}

        if(logger.isDebugEnabled())
            logger.debug("END: doWithLock for "+instance.getBpdInstanceId());
    }

    protected void doAfterUnlock(BigDecimal instanceId, AbstractBpdTask.Arguments args) throws Exception {
        super.doAfterUnlock(instanceId, args);
        AbstractNotificationBpdTask.Arguments myArgs = (AbstractNotificationBpdTask.Arguments)args;
        myArgs.getNotification().applyAfterInstanceUnlock(instanceId);
    }
}
