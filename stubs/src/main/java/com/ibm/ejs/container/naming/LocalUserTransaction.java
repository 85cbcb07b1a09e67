/*
 * Stand-in for the application server's transaction service (the host server can't be had): the
 * UserTransaction the naming service binds under "jta/usertransaction". It demarcates the
 * transactions of the Registry's transaction manager (bean "transactionManager"), the one the
 * Cores' transaction interceptor and TXCommand use, so its status is theirs.
 */
package com.ibm.ejs.container.naming;

import com.alvilin.core.Registry;

import java.util.Map;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.ResourceHolderSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * One instance serves every thread: the transaction begun by a thread is kept per thread.
 */
public class LocalUserTransaction implements UserTransaction {

    /** The name the application server binds its UserTransaction under. */
    public static final String JNDI_NAME = "jta/usertransaction";

    private final ThreadLocal<TransactionStatus> begun = new ThreadLocal<TransactionStatus>();
    private final ThreadLocal<Integer> timeout = new ThreadLocal<Integer>();

    private PlatformTransactionManager getTransactionManager() {
        return Registry.getInstance().getObject("transactionManager", PlatformTransactionManager.class);
    }

    public void begin() throws NotSupportedException, SystemException {
        if (begun.get() != null || TransactionSynchronizationManager.isActualTransactionActive()) {
            throw new NotSupportedException("The thread is already in a transaction; nested transactions are not supported");
        }
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED);
        Integer seconds = timeout.get();
        if (seconds != null && seconds.intValue() > 0) {
            definition.setTimeout(seconds.intValue());
        }
        try {
            begun.set(getTransactionManager().getTransaction(definition));
        } catch (TransactionException e) {
            throw systemException(e);
        }
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        TransactionStatus status = takeBegun();
        PlatformTransactionManager txManager = getTransactionManager();
        if (status.isRollbackOnly() || isMarkedRollbackOnly()) {
            try {
                txManager.rollback(status);
            } catch (TransactionException e) {
                throw systemException(e);
            }
            throw new RollbackException("The transaction was marked for rollback and has been rolled back");
        }
        try {
            txManager.commit(status);
        } catch (TransactionException e) {
            throw systemException(e);
        }
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        TransactionStatus status = takeBegun();
        try {
            getTransactionManager().rollback(status);
        } catch (TransactionException e) {
            throw systemException(e);
        }
    }

    /**
     * Marks the thread's transaction, whoever began it, so that it can only roll back.
     */
    public void setRollbackOnly() throws IllegalStateException, SystemException {
        TransactionStatus status = begun.get();
        if (status != null) {
            status.setRollbackOnly();
            return;
        }
        if (!TransactionSynchronizationManager.isActualTransactionActive()) {
            throw new IllegalStateException("The thread is not in a transaction");
        }
        for (Object resource : TransactionSynchronizationManager.getResourceMap().values()) {
            if (resource instanceof ResourceHolderSupport) {
                ((ResourceHolderSupport) resource).setRollbackOnly();
            }
        }
    }

    /**
     * Only three of the JTA Status values ever come back here (no transaction, marked for
     * rollback, active); the preparing, committing, rolling back and other states the JTA
     * interface defines are never reported.
     */
    public int getStatus() throws SystemException {
        if (!TransactionSynchronizationManager.isActualTransactionActive()) {
            return Status.STATUS_NO_TRANSACTION;
        }
        TransactionStatus status = begun.get();
        if ((status != null && status.isRollbackOnly()) || isMarkedRollbackOnly()) {
            return Status.STATUS_MARKED_ROLLBACK;
        }
        return Status.STATUS_ACTIVE;
    }

    /**
     * The timeout of the transactions the thread begins from now on; 0 restores the default.
     */
    public void setTransactionTimeout(int seconds) throws SystemException {
        if (seconds < 0) {
            throw new SystemException("Negative transaction timeout " + seconds);
        }
        timeout.set(seconds == 0 ? null : Integer.valueOf(seconds));
    }

    /**
     * Commit and rollback end only a transaction begun through this object on this thread. A
     * thread inside a transaction begun by other means gets IllegalStateException, whereas the JTA
     * contract ends whatever transaction the thread is in; getStatus and setRollbackOnly do see
     * such a transaction.
     */
    private TransactionStatus takeBegun() {
        TransactionStatus status = begun.get();
        if (status == null) {
            throw new IllegalStateException("No transaction was begun on this thread through the UserTransaction");
        }
        begun.remove();
        return status;
    }

    private static boolean isMarkedRollbackOnly() {
        Map<Object, Object> resources = TransactionSynchronizationManager.getResourceMap();
        for (Object resource : resources.values()) {
            if (resource instanceof ResourceHolderSupport && ((ResourceHolderSupport) resource).isRollbackOnly()) {
                return true;
            }
        }
        return false;
    }

    private static SystemException systemException(Exception cause) {
        SystemException e = new SystemException(cause.getMessage());
        e.initCause(cause);
        return e;
    }
}
