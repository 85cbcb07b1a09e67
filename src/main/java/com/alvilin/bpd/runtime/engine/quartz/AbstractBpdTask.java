/*
 * Runs one scheduled task against a single BPD instance. The raw argument string is parsed by the
 * subclass's parseArguments. Then, in one transaction, doBeforeLock runs; inside a
 * LockBPDInstanceCommand the instance is reloaded, its execution status is checked and doWithLock
 * runs; finally doAfterUnlock runs. Any failure is reduced to its root cause and passed to
 * errorOccured, which may record it on the instance and queue a tracking record. It is then
 * rethrown unless it only says the instance cannot run in its current status.
 */
package com.alvilin.bpd.runtime.engine.quartz;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDExecutionContext;
import com.alvilin.bpd.runtime.engine.BPDInstanceDAO;
import com.alvilin.bpd.runtime.engine.util.LockBPDInstanceCommand;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.persistence.BPDInstance;
import com.alvilin.client.persistence.BPDInstanceFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.ReferenceFixerHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.worker.TrackedValuesRecord;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoDecoratingException;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.queue.TransferQueue;
import com.alvilin.server.scheduler.FullTask;
import com.alvilin.server.scheduler.TaskExecutable;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Category;

public abstract class AbstractBpdTask implements TaskExecutable {
    private static Category logger = Category.getInstance(AbstractBpdTask.class);

    /**
     * Defines arguments needed for BPD task
     * Subclasses should implement parseArguments to define how to parse
     * specific format of task arguments
     */

    public static class Arguments {
    	protected BigDecimal bpdInstanceId;
    	
        public Arguments(BigDecimal bpdInstanceId) {
        	this.bpdInstanceId = bpdInstanceId;  
        }

        public BigDecimal getBpdInstanceId() {
            return bpdInstanceId;
        }
    }

    /**
     * @param s raw task arguments
     * @return parsed task arguments
     */
    protected abstract Arguments parseArguments(String s) throws AlraNoException;


    /**
     * Scheduler entry point: the subclass turns the raw argument string into Arguments, and the
     * result drives the shared flow. Being final, it cannot be bypassed by subclasses.
     */
    public final void execute(FullTask task) throws AlraNoException {
        Arguments args = parseArguments(task.getArguments());
        execute(args);
    }

    protected final void execute(final Arguments args) throws AlraNoException {
    	if (logger.isDebugEnabled())
        	logger.debug("BEGIN: execute(), class = " + this.getClass().getName());

    	if (logger.isDebugEnabled())
            logger.debug("execute(): raw args = " + args + ", parsed args = " + args);

    	// Declared outside the try so the catch block can pass it to errorOccured; it stays null
    	// if reading the id fails before it is set.
    	BPDInstanceId instanceIdForException = null;
        try {
            final BigDecimal bpdInstanceId = args.getBpdInstanceId();
            instanceIdForException = new BPDInstanceId(bpdInstanceId);
            // A null id is thrown here and handled by the catch below like any other failure, so
            // it goes to errorOccured and is then rethrown.
            if (bpdInstanceId==null) {
				throw new RuntimeException("Cannot execute BPDJob. The job parameter: BPD_INSTANCE_ID is null");
			}

            // The instance is loaded fresh under the command and the instance cache is refreshed
            // if needed. Its status is checked before doWithLock sees it. Any checked or unchecked
            // failure is converted to AlraNoException.
            final LockBPDInstanceCommand command = new LockBPDInstanceCommand(new BPDInstanceId(bpdInstanceId)) {
                protected Object doExecuteDuringLock() throws AlraNoException {
                    try{
                        BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get((POType.WithNumericID) POType.BPDInstance, bpdInstanceId));
                        BPDInstanceDAO.updateInstanceCacheIfNecessary(instance);

                        assertProperExecutionStatus(instance);
                        doWithLock(instance, args);

                    } catch (Exception e) {
                        throw AlraNoException.asAlraNoException(e);

                    }

                    return null;
                }
            };

            // All phases share one TXCommand transaction. If doBeforeLock returns false, neither
            // the locked work nor doAfterUnlock happens. doAfterUnlock runs only if
            // command.execute returns normally.
            new TXCommand() {
                protected Object doInTransaction() throws AlraNoException {
                    try{
                        if(doBeforeLock(bpdInstanceId, args)) {
                            command.execute();
                            doAfterUnlock(bpdInstanceId, args);
                        }
                    } catch (Exception e) {
                        throw AlraNoException.asAlraNoException(e);
                    }

                    return null;
                }
            }.execute();

            if(logger.isDebugEnabled())
                logger.debug("END: execute()");
        }
        catch (Throwable e) {
        	// AlraNoDecoratingException is kept as it is; anything else is reduced to its lowest
        	// locatable cause, so handlers see the root problem rather than wrappers.
        	Throwable realException = (e instanceof AlraNoDecoratingException) ? e : ExceptionHandler.findLowestLocatable(e);
        	// A failure inside errorOccured is only logged, so it never replaces the original
        	// exception.
        	try
        	{
            	errorOccured(instanceIdForException, args, realException);
        	}
        	catch(Throwable nestedException)
        	{
        		logger.error("Exception occured when invoking errorOccured(...), Reason: " + nestedException, nestedException);
        	}

            // BPDIncorrectExecutionStatus ends the task quietly: it has already been given to
            // errorOccured, which ignores it, and it is not rethrown. Every other error propagates
            // as AlraNoException.
            if ((realException instanceof BPDIncorrectExecutionStatus) == false) {
            	throw AlraNoException.asAlraNoException(realException);
            }
        }
    }

    /**
     * Hook run inside the transaction before locking. Returning false skips both the locked step
     * and doAfterUnlock; the default always proceeds.
     */
    protected boolean doBeforeLock(BigDecimal bpdInstanceId, Arguments args) throws Exception {
        return true;
    }
    /**
     * Receives the freshly loaded instance only after it has passed assertProperExecutionStatus.
     */
    protected abstract void doWithLock(BPDInstance instance, Arguments args) throws Exception;
    protected void doAfterUnlock(BigDecimal instanceId, Arguments args) throws Exception {
    }

    /**
     * @param throwable  This parameter may be instance of Exception or Error
     *                   This is lowest locatable throwable taken from Exception or Error object thrown by BPD Engine
     *                   This parameter should be used to evaluate root cause of an exception without unnecessary nested wrappers
     */
    protected void errorOccured(BPDInstanceId bpdInstanceId, Arguments args,
    		Throwable throwable) throws Exception {
        // Status rejections and concurrency failures are not recorded on the instance. Any other
        // error is saved, but only when an instance id is known.
        if ((throwable instanceof BPDIncorrectExecutionStatus) == false && !ProgrammaticTransactionSupport.isConcurrencyFailure(throwable)) {
        	if(bpdInstanceId != null){
                BPDInstanceDAO.saveException(bpdInstanceId, throwable);

                // When performance server communication is on and the instance's execution context
                // has tracking enabled, a tracking record for the failed instance is queued. The
                // instance id serves as functional, parent and task id, the status is 2, and the
                // span runs from the instance's creation time to now.
                if(TWConfiguration.getInstance().getCommon().getPerformanceServerCommunication().isEnabled()) {            
                    final BPDInstance instance = BPDInstanceFactory.getInstance().findByPrimaryKey(ID.get((POType.WithNumericID) POType.BPDInstance, bpdInstanceId.getData()));
                    final BPDExecutionContext executionContext = BPDInstanceDAO.getBPDExecutionContext(instance);
                    if (executionContext.isTrackingEnabled()) {
                        TrackedValuesRecord tvr = new TrackedValuesRecord();
                        tvr.setFunctionalTaskId(ID.getBigDecimal(instance.getBpdInstanceId()));
                        tvr.setParentTaskId(ID.getBigDecimal(instance.getBpdInstanceId()));
                        tvr.setTaskId(ID.getBigDecimal(instance.getBpdInstanceId()));
                        tvr.setStatus(2);
                        tvr.setCreationTime(instance.getCreateDatetime());
                        tvr.setEndTime(new Timestamp(System.currentTimeMillis()));
                        VersioningContext context =BPDInstanceDAO.getVersioningContext(bpdInstanceId.getData()); 
                        tvr.setRootVersioningContext(context);
                        // BPD name, guid and context are filled in only when the instance's BPD
                        // reference resolves in its versioning context; otherwise those fields
                        // stay unset.
                        if(ReferenceFixerHelper.resolvesToExistingObject(context, instance.getBpdRef())){
                            BPDBusinessProcessDiagramImpl bpd = BPDBusinessProcessDiagramFactory.getInstance().findByPrimaryKey(context, instance.getBpdRef());
                            tvr.setBpdName(bpd.getDisplayName());
                            tvr.setStartingProcessGuid(bpd.getGuid());
                            tvr.setStartingProcessContext(bpd.getVersioningContext());
                        }
                        tvr.setUserId(null);
                        (new TransferQueue()).queueForTransfer(tvr, 0L);
                    }
                }
        	}
        }
    }

    /**
     * Looks up the jdbc/AlraNoDB data source through the default ServiceLocator on every call and
     * returns a new connection, which the caller must close.
     */
    protected final Connection getConnection() throws Exception {
        Object object = ServiceLocator.getDefaultInstance().lookup("jdbc/AlraNoDB");
        DataSource datasource = (DataSource) PortableRemoteObject.narrow(object, DataSource.class);
        return datasource.getConnection();
    }

    /**
     * Rejects a missing instance and execution status values 2, 3, 4 and 5, each with its own
     * message naming the instance id; any other status passes. Throwing
     * BPDIncorrectExecutionStatus makes execute drop the task without recording or rethrowing.
     */
    private void assertProperExecutionStatus(BPDInstance instance) throws AlraNoException {
        if(instance==null) {
            throw new BPDIncorrectExecutionStatus("Couldn't find BPD instance.");
        } else if (instance.getExecutionStatus().intValue() == 2) {
            throw new BPDIncorrectExecutionStatus(MessageCache.getInstance().getMessage("bpd.runtime.engine.quartz.QuartzBPDJob.bpd_already_completed", new Object[]{instance.getBpdInstanceId()}));
        }
        else if (instance.getExecutionStatus().intValue() == 3) {
        	throw new BPDIncorrectExecutionStatus(MessageCache.getInstance().getMessage("bpd.runtime.engine.quartz.QuartzBPDJob.bpd_already_failed", new Object[]{instance.getBpdInstanceId()}));
        }
        else if (instance.getExecutionStatus().intValue() == 4) {
        	throw new BPDIncorrectExecutionStatus(MessageCache.getInstance().getMessage("bpd.runtime.engine.quartz.QuartzBPDJob.bpd_already_terminated", new Object[]{instance.getBpdInstanceId()}));
        }
        else if (instance.getExecutionStatus().intValue() == 5) {
        	throw new BPDIncorrectExecutionStatus(MessageCache.getInstance().getMessage("bpd.runtime.engine.quartz.QuartzBPDJob.bpd_did_not_start", new Object[]{instance.getBpdInstanceId()}));
        }
    }
}
