/*
 * Runs a subclass's doInTransaction body through ProgrammaticTransactionSupport under a new
 * PROPAGATION_REQUIRED transaction definition. The three execute methods differ only in the retry
 * count they pass: zero, the support object's default limit, or a value the caller gives. Each
 * wraps the body in an AlraNoCallable that calls doInTransaction on this instance and returns its
 * result.
 */
package com.alvilin.server.core;

import com.alvilin.core.AlraNoCallable;
import com.alvilin.core.AlraNoException;
import com.alvilin.utility.spring.ProgrammaticTransactionSupport;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * Runs {@link #doInTransaction()} in a PROPAGATION_REQUIRED transaction,
 * optionally retrying on deadlock.
 */
@Deprecated
public abstract class TXCommand<T>
{
    private static final Category logger = Logger.getLogger(TXCommand.class);
    /**
     * Fetched once when the class loads and shared by every command.
     */
    private static final ProgrammaticTransactionSupport pts = ProgrammaticTransactionSupport.get();
    
    /**
     * Subclasses put the transactional work here, and its return value becomes the execute result.
     */
    protected abstract T doInTransaction() throws AlraNoException;
    
    public final T execute() throws AlraNoException
    {
        // A retry count of 0 runs the body with no deadlock retries.
        return pts.execute(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED), 0, 
            new AlraNoCallable<T,AlraNoException>()
            {
                public T call() throws AlraNoException
                {
                    return TXCommand.this.doInTransaction();
                }
            }
        );
    }

    public final T executeInDeadlockRetryLoop() throws AlraNoException
    {
        // The retry limit comes from the support object's default, not from this class.
        return pts.execute(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED), pts.getDefaultRetryLimit(), 
            new AlraNoCallable<T,AlraNoException>()
            {
                public T call() throws AlraNoException
                {
                    return TXCommand.this.doInTransaction();
                }
            }
        );
    }

    /**
     * The caller's count is passed through as given.
     */
    public final T executeInDeadlockRetryLoop(int retriesOnDeadlock) throws AlraNoException
    {
        return pts.execute(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRED), retriesOnDeadlock, 
            new AlraNoCallable<T,AlraNoException>()
            {
                public T call() throws AlraNoException
                {
                    return TXCommand.this.doInTransaction();
                }
            }
        );
    }
}
