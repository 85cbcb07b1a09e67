/*
 * Runs a callable under a Spring propagation behavior, starting a new transaction with deadlock
 * retries only when the behavior and the current state require one. execute first probes whether a
 * transaction is active, then needsNewTransaction picks one path: a fresh transaction with default
 * timeouts and a retry loop, suspension of the current transaction, or a direct call. Checked
 * exceptions cross Spring's TransactionCallback wrapped in CheckedExceptionWrapper and are
 * unwrapped before being rethrown as the callable's own type. The shared instance and the JDBC
 * template both come from the Registry.
 */
package com.alvilin.utility.spring;

import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.RegistryConstants;

import org.apache.log4j.Logger;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.support.CallbackPreferringPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class ProgrammaticTransactionSupport {

    private static final Logger logger = Logger.getLogger(ProgrammaticTransactionSupport.class);
    /**
     * Resolved to defaultRetryLimit in executeInNewTransaction; any other value is used as given.
     */
    public static final int UNSPECIFIED_RETRY_LIMIT = -1; // use the default
    private final PlatformTransactionManager txManager;
    private final int defaultRetryLimit;
    private final int defaultTimeoutSeconds;
    private final int defaultLongTimeoutSeconds;
    /**
     * Only logSPID uses it. It is filled from the Registry when the class initializes, so
     * JDBC_TEMPLATE must be registered before this class is first used.
     */
    private static final SimpleJdbcTemplate jdbcTemplate; 

    public ProgrammaticTransactionSupport(PlatformTransactionManager txManager, int defaultRetryLimit, int defaultTimeoutSeconds, int defaultLongTimeoutSeconds) {
        this.txManager = txManager;
        this.defaultRetryLimit = defaultRetryLimit;
        this.defaultTimeoutSeconds = defaultTimeoutSeconds;
        this.defaultLongTimeoutSeconds = defaultLongTimeoutSeconds;
    }
    
    static {
    	jdbcTemplate = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }
    
    /**
     * Returns the registered instance rather than creating a new one.
     */
    public static ProgrammaticTransactionSupport get() {
        return Registry.getInstance().getObject(RegistryConstants.PROGRAMMATIC_TRANSACTION_SUPPORT);
    }

    public int getDefaultRetryLimit() {
        return defaultRetryLimit;
    }

    public int getDefaultTimeoutSeconds() {
        return defaultTimeoutSeconds;
    }

    public int getDefaultLongTimeoutSeconds() {
        return defaultLongTimeoutSeconds;
    }

    public <A, X extends Throwable> A execute(Propagation propagation, AlraNoCallable<A, X> callable) throws X, AlraNoException {
        // propagation.value() converts the enum to the matching TransactionDefinition integer
        // constant.
        return execute(new DefaultTransactionDefinition(propagation.value()), UNSPECIFIED_RETRY_LIMIT, callable);
    }

    public <A, X extends Throwable> A executeWithLongTimeout(Propagation propagation, AlraNoCallable<A, X> callable) throws X, AlraNoException {
        DefaultTransactionDefinition definition = new DefaultTransactionDefinition(propagation.value());
        // The long timeout only takes effect if a new transaction is started; otherwise execute
        // just logs a warning.
        definition.setTimeout(getDefaultLongTimeoutSeconds());
        return execute(definition, UNSPECIFIED_RETRY_LIMIT, callable);
    }

    public <A, X extends Throwable> A execute(TransactionDefinition transactionDefinition, AlraNoCallable<A, X> callable) throws X, AlraNoException {
        return execute(transactionDefinition, UNSPECIFIED_RETRY_LIMIT, callable);
    }

    public <A, X extends Throwable> A execute(TransactionDefinition transactionDefinition,
            int retryLimit,
            AlraNoCallable<A, X> callable) throws X, AlraNoException {

        // A SUPPORTS probe joins an existing transaction without creating one, so hasTransaction
        // reports whether one is active. The cast requires the manager to return
        // DefaultTransactionStatus. A joined status is completed with commit, because rolling back
        // a participating status would mark the outer transaction rollback-only.
        TransactionStatus status = txManager.getTransaction(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_SUPPORTS));
        boolean inTransaction = ((DefaultTransactionStatus)status).hasTransaction();
        if(!inTransaction) {
            txManager.rollback(status);
        } else {
            txManager.commit(status);
        }

        int propagationBehavior = transactionDefinition.getPropagationBehavior();
        if (logger.isTraceEnabled()) {
            logger.trace("execute begins in=" + inTransaction + " def=" + transactionDefinition + " retry=" + retryLimit);
        }
        boolean ok = true;
        try {
            if (needsNewTransaction(inTransaction, propagationBehavior)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("  needs new transaction");
                }
                return executeInNewTransaction(transactionDefinition, retryLimit, callable);
            } else {
                // Timeouts and retry limits apply only to a fresh transaction, so here they are
                // ignored apart from a warning; a retry limit of 0 or -1 does not warn.
                if (transactionDefinition.getTimeout() > 0) {
                    logger.warn("Timeout explicitly requested but no new transaction is started "
                                + transactionDefinition + " def=" + transactionDefinition);
                }
                if (retryLimit > 0) {
                    CommonServerInstrumentations.invalidDeadlockRetryRequestPoint.record();
                    logger.warn("Retries explicitly requested but no new transaction is started "
                                + transactionDefinition + " def=" + transactionDefinition + " retry=" + retryLimit);
                }
                // Example: NESTED inside a transaction runs in the existing transaction, and
                // NESTED outside one runs with no transaction, because needsNewTransaction treats
                // only REQUIRED and REQUIRES_NEW as starting one.
                if (inTransaction && Propagation.NOT_SUPPORTED.value() == propagationBehavior) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("  needs transaction suspension");
                    }
                    return executeNotSupported(callable);
                } else if (!inTransaction) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("  not in transaction");
                    }
                    return executeWithNoTransaction(callable);
                } else {
                    if (logger.isTraceEnabled()) {
                        logger.trace("  already in transaction");
                    }
                    return executeInExistingTransaction(callable);
                }
            }
        } catch (Throwable t) {
            ok = false;
            if (logger.isDebugEnabled()) {
                logger.debug("execute ended with exception", t);
            }
            // Unchecked throwables and AlraNoException are rethrown unchanged, matching the throws
            // clause without any cast.
            if (t instanceof RuntimeException) {
                throw (RuntimeException)t;
            }
            if (t instanceof Error) {
                throw (Error)t;
            }
            if (t instanceof AlraNoException) {
                throw (AlraNoException)t;
            }
            // Anything left is neither unchecked nor a AlraNoException, so it can only be the
            // callable's declared checked type X.
            @SuppressWarnings("unchecked")
            X x = (X)t;
            throw x;
        } finally {
            if (ok) {
                // only log at trace if exiting successfully
                if (logger.isTraceEnabled()) {
                    logger.trace("execute ended successfully");
                }
            }
        }
    }

    /**
     * Throws for NEVER inside a transaction and for MANDATORY outside one. Inside a transaction
     * only REQUIRES_NEW starts a new one; outside, REQUIRED or REQUIRES_NEW do. SUPPORTS,
     * NOT_SUPPORTED and NESTED never lead to a new transaction here.
     */
    private boolean needsNewTransaction(boolean inExistingTransaction, int requestedPropagation) {
        if (inExistingTransaction) {
            if (Propagation.NEVER.value() == requestedPropagation) {
                throw new IllegalStateException("Transaction attribute NEVER, but there is a current transaction");
            }
            return Propagation.REQUIRES_NEW.value() == requestedPropagation;
        } else {
            if (Propagation.MANDATORY.value() == requestedPropagation) {
                throw new IllegalStateException("Transaction attribute MANDATORY, but there's no current transaction");
            }
            return Propagation.REQUIRED.value() == requestedPropagation
                   || Propagation.REQUIRES_NEW.value() == requestedPropagation;
        }
    }

    protected <A, X extends Throwable> A executeInNewTransaction(TransactionDefinition transactionDefinition,
            int retryLimit,
            final AlraNoCallable<A, X> callable) throws Throwable {
        int retryCount = 0;
        boolean retryNeeded;
        // Values below -1 are not replaced and, like 0, allow exactly one attempt, because the
        // loop condition retryCount <= retryLimit fails after the first pass.
        if (retryLimit == UNSPECIFIED_RETRY_LIMIT) {
            retryLimit = defaultRetryLimit;
        }
        Throwable lastException;
        if (retryLimit > 0) {
            CommonServerInstrumentations.dbTransactionWithRetry.record();
        } else {
            CommonServerInstrumentations.dbTransactionWithoutRetry.record();
        }
        // Example: with retryLimit 2, attempts run with retryCount 0, 1 and 2; after a third
        // concurrency failure retryCount is 3, which exceeds 2, so the loop stops. A successful
        // attempt returns from inside the loop.
        do {
            if (logger.isTraceEnabled()) {
                logger.trace("  attempt " + (1 + retryCount));
            }
            if (retryCount > 0) {
                CommonServerInstrumentations.deadlockRetryPoint.record();
            }
            // Each attempt copies the caller's definition, so filling in the default timeout never
            // changes the caller's object.
            DefaultTransactionDefinition newTransactionDefinition = new DefaultTransactionDefinition(transactionDefinition);
            if (newTransactionDefinition.getTimeout() <= 0) {
                newTransactionDefinition.setTimeout(getDefaultTimeoutSeconds());
            }
            // The begin/end pair times each attempt; finally ends the period even when the attempt
            // returns.
            int period = CommonServerInstrumentations.dbTransaction.begin();
            try {
                if (txManager instanceof CallbackPreferringPlatformTransactionManager) {
                    try {
                        // A callback-preferring manager begins, commits and rolls back the
                        // transaction itself, so this path never calls commit or rollback
                        // directly.
                        return (A) ((CallbackPreferringPlatformTransactionManager)txManager)
                                        	.execute(newTransactionDefinition, new TransactionCallback() {

                            public Object doInTransaction(TransactionStatus status) {
                                try {
                                	logSPID();
                                    A result = callable.call();
                                    // A rollback-only status after a normal return is turned into
                                    // an exception, so the attempt counts as a failure, the
                                    // manager rolls back, and shouldRetry examines it like any
                                    // other failure.
                                    if (status.isRollbackOnly()) {
                                        throw new IllegalStateException("Transaction is marked rolled back but did not throw exception");
                                    } else {
                                        CommonServerInstrumentations.dbTransactionCommit.record();
                                        return result;
                                    }
                                } catch (Error e) {
                                    throw e;
                                } catch (RuntimeException e) {
                                    throw e;
                                } catch (Throwable e) {
                                    // doInTransaction cannot declare checked exceptions, so they
                                    // travel wrapped and are unwrapped in the catch below.
                                    throw new CheckedExceptionWrapper((Exception)e);
                                }
                            }
                        });
                    } catch (Throwable e1) {
                        // Every failure here, including one raised by the manager itself, is
                        // recorded as a rollback and kept for the retry decision.
                        Throwable t = e1;
                        if (t instanceof CheckedExceptionWrapper) {
                            t = t.getCause();
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("  exception in transaction, caused rollback", t);
                        }
                        CommonServerInstrumentations.dbTransactionRollback.record();
                        lastException = t;
                    }
                } else {
                    // Without a callback-preferring manager the transaction is driven by hand:
                    // getTransaction, call, then commit or rollback.
                    TransactionStatus newTransaction = null;
                    try {
                        newTransaction = txManager.getTransaction(newTransactionDefinition);
                        logSPID();
                        A result = callable.call();
                        if (newTransaction.isRollbackOnly()) {
                            throw new IllegalStateException("Transaction is marked rolled back but did not throw exception");
                        } else {
                            CommonServerInstrumentations.dbTransactionCommit.record();
                            txManager.commit(newTransaction);
                            return result;
                        }
                    } catch (Throwable t) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("  exception in transaction, caused rollback", t);
                        }
                        CommonServerInstrumentations.dbTransactionRollback.record();
                        try {
                            // Rollback is skipped when getTransaction itself failed (status still
                            // null) or the status is already completed, for example after a commit
                            // attempt.
                            if (newTransaction != null && !newTransaction.isCompleted()) {
                                txManager.rollback(newTransaction);
                            }
                        } catch (Throwable rollbackException) {
                            logger.error("  rollback failed", rollbackException);
                            // A failed rollback ends the method immediately with no retry, and the
                            // attempt's own exception becomes only the logged context.
                            throw new IllegalStateException("rollback failed", rollbackException);
                        }
                        lastException = t;
                    }
                }
            } finally {
                CommonServerInstrumentations.dbTransaction.end(period);
            }
            // Every attempt that does not return sets lastException, so the retry decision always
            // sees that attempt's failure.
            retryNeeded = shouldRetry(lastException);
            ++retryCount;
            if (logger.isDebugEnabled() && retryNeeded) {
                logger.debug("  was concurrency failure, retry=" + (retryCount <= retryLimit));
            }
        } while (retryNeeded && retryCount <= retryLimit);
        // The warning fires only when the final failure was still retryable; a non-retryable
        // failure ends the loop early without it.
        if (retryNeeded && retryCount > retryLimit) {
            CommonServerInstrumentations.deadlockRetryLimitReachedPoint.record();
            logger.warn("  exceeded retry limit of " + retryLimit);
        }
        // Only the last attempt's exception is rethrown; exceptions from earlier attempts are
        // dropped.
        throw lastException;
    }

    /**
     * Runs the callable with the current transaction suspended by requesting NOT_SUPPORTED. On the
     * manual path, rolling back the non-transactional status in finally has nothing to undo; it
     * completes the status so the suspended transaction is resumed, whether or not the callable
     * throws.
     */
    protected <A, X extends Throwable> A executeNotSupported(final AlraNoCallable<A, X> callable) throws Throwable {
        TransactionDefinition newTransactionDefinition = new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
        if (txManager instanceof CallbackPreferringPlatformTransactionManager) {
            try {
                return (A) ((CallbackPreferringPlatformTransactionManager) txManager)
                                                .execute(newTransactionDefinition, new TransactionCallback() {

                    public Object doInTransaction(TransactionStatus status) {
                        try {
                            return callable.call();
                        } catch (Error e) {
                            throw e;
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Throwable e) {
                            throw new CheckedExceptionWrapper((Exception)e);
                        }
                    }
                });
            } catch (Throwable e1) {
                Throwable t = e1;
                if (t instanceof CheckedExceptionWrapper) {
                    t = t.getCause();
                }
                // Rethrows the unwrapped checked exception so the caller sees the callable's own
                // type.
                throw t;
            }
        } else {
            TransactionStatus newTransaction = txManager.getTransaction(newTransactionDefinition);
            try {
                return callable.call();
            } finally {
                txManager.rollback(newTransaction);
            }
        }
    }

    /**
     * Overridable hook for calls made with no transaction active; by default it calls the callable
     * directly.
     */
    protected <A, X extends Throwable> A executeWithNoTransaction(AlraNoCallable<A, X> callable) throws X, AlraNoException {
        return callable.call();
    }

    /**
     * Overridable hook; the callable runs in the caller's transaction, so an exception propagates
     * to whoever owns that transaction and no retry happens here.
     */
    protected <A, X extends Throwable> A executeInExistingTransaction(AlraNoCallable<A, X> callable) throws X, AlraNoException {
        return callable.call();
    }

    /**
     * Overridable retry policy, applied only inside executeInNewTransaction.
     */
    protected boolean shouldRetry(Throwable t) {
        return isConcurrencyFailure(t);
    }

    /**
     * Checks the throwable returned by ExceptionHandler.findLowestThrowable: a
     * ConcurrencyFailureException counts directly, and anything else is matched on text. Example:
     * a message containing "Deadlock found" lowercases to contain "deadlock" and returns true.
     */
    public static boolean isConcurrencyFailure(Throwable t) {
        t = ExceptionHandler.findLowestThrowable(t);
        if (t instanceof ConcurrencyFailureException) {
            return true;
        } else {
            String message = t.getMessage();
            String toString = t.toString();
            return containsDeadlockExceptionText(message) || containsDeadlockExceptionText(toString);
        }
    }

    /**
     * The search is case-insensitive and looks for three fixed fragments; a null message or string
     * never matches.
     */
    private static boolean containsDeadlockExceptionText(String s) {
        if (s != null) {
            s = s.toLowerCase();
            return s.indexOf("deadlock") >= 0 || s.indexOf("sqlcode: -911") >= 0 || s.indexOf("sqlcode: -913") >= 0;
        } else {
            return false;
        }
    }

    /**
     * Carries a checked exception through TransactionCallback, whose doInTransaction cannot throw
     * one; callers unwrap it with getCause.
     */
    private static final class CheckedExceptionWrapper extends RuntimeException {

        public CheckedExceptionWrapper(Exception e) {
            super(e);
        }
    }
    
    /**
     * Only at debug level: runs the configured process-id SQL and logs the result. A null or blank
     * query skips the lookup, and any failure is only logged as a warning so it cannot fail the
     * transaction.
     */
    private void logSPID() {
    	if (logger.isDebugEnabled()) {
	    	try {
				String sql = TWConfiguration.getInstance().getServer().getDbProcessIdSql();
				if (sql != null && sql.trim().length() > 0) {
					int spid = jdbcTemplate.queryForInt(sql);
					logger.debug("spid = " + spid);
				}
			} catch (Exception e) {
				logger.warn("Exception getting and logging database spid", e);
			}
    	}
    }
}
