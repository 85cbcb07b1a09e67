/*
 * Keeps a stack of reusable worker threads, each started once and then fed one Runnable at a time.
 * runInThread borrows an idle Worker from a commons-pool StackObjectPool, whose factory creates
 * and starts a new thread when none is idle. The job is passed to the worker through a
 * lock-guarded currentJob slot. After each job the worker's own thread runs thread cleanup and
 * puts the worker back into the pool, so borrowing and returning happen on different threads.
 * Under WebSphere 6.1 the Subject current at construction is captured and given to every worker.
 */
package com.alvilin.server.scheduler;

import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.ThreadCleanupManager;
import com.alvilin.utility.ApplicationServerPlatform;

import javax.security.auth.Subject;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.log4j.Logger;

/**
 * Implements a pool of threads for tasks->queues, as well
 * as the resource pool for performing work.
 */
public class ThreadPool
{
    private static final Logger logCat = Logger.getLogger(ThreadPool.class);
    
    private ObjectPool  workers;
    private Subject subject = null;

    public ThreadPool(int minCapacity, int maxCapacity)
    {

        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
            try
            {
                subject = WebsphereDelegateHelper.getCurrentSubject();
                // Only this branch sets subject; on other platforms, or when the lookup fails,
                // workers receive null.
                logCat.debug("Using subject " + subject.getPrincipals() + " for ThreadPool threads");
            }
            catch (AlraNoException e)
            {
                logCat.error("Couldn't get current subject for ThreadPool threads", e);
            }
        }

        // In StackObjectPool, maxCapacity caps idle workers and minCapacity is only the initial
        // stack size. Borrowing from an empty stack makes a new worker, and a worker returned
        // while the idle cap is full is destroyed, which shuts its thread down.
        workers = new StackObjectPool(new WorkerFactory(), maxCapacity, minCapacity);
    }
    
    public void shutdown()
    {
        try
        {
            // Closing the pool destroys the idle workers, each through destroyObject and
            // Worker.shutdown.
            workers.close();
        }
        catch (Exception e)
        {
            logCat.error("Exception closing threadpool", e);
        }
    }
    
    public void runInThread(Runnable r)
    {
        Worker  worker  = null;
        try
        {
            // The borrowed worker is not returned here; its own thread returns it after running r.
            // If borrowing or doJob throws, the exception is logged and r does not run.
            worker  = (Worker)workers.borrowObject();
            worker.doJob(r);
        }
        catch (Exception e)
        {
            logCat.error("Exception getting a threadpool worker from the pool.");
        }
    }
    
    private class WorkerFactory
    extends BasePoolableObjectFactory
    {
        private int threadId  = 0;

        public Object makeObject() throws Exception
        {
            // The id only names the thread; ids start at 0 and rise by one per factory.
            int newThreadId = nextThreadId();
            Worker worker = new Worker(subject);
            Utils.startThread(worker,
                        "ThreadPool worker thread #" + newThreadId,
                        false);
            return worker;
            
        }

        /**
         * Increment and return the next threadId.
         * 
         * @return A distinct id for the next thread to be spawned.
         */
        private synchronized int nextThreadId()
        {
            // Synchronized because the pool may ask for new workers from several threads at once,
            // and each call must yield a distinct id.
            final int myThreadId  = threadId;
            threadId++;
            return myThreadId;
        }

        public void destroyObject(Object o) throws Exception
        {
            ((Worker)o).shutdown();
        }
    }
    
    private class Worker extends Utils.EJBThreadRootRunnable
    {
        private Runnable    currentJob;
        /**
         * Guards currentJob and shutdown, and carries the wake-up signals between doJob callers
         * and the worker thread.
         */
        private final Object lock = new Object();
        private boolean shutdown  = false;
        
        public Worker(Subject subject) {
            super(subject);
        }

        /**
         * Waits while a job is still pending in the slot, then stores r and wakes the worker
         * thread. Interrupts are ignored and the wait resumes.
         */
        void doJob(Runnable r)
        {
            synchronized (lock)
            {
                while (currentJob != null)
                {
                    try
                    {
                        lock.wait();
                    }
                    catch (InterruptedException ie)
                    {}
                }
                currentJob  = r;
                lock.notifyAll();
            }
        }
        
        /**
         * Sets the flag under the lock and wakes the thread. A job already running finishes first,
         * because the worker holds the lock while executing it.
         */
        void shutdown()
        {
            synchronized (lock)
            {
                shutdown  = true;
                lock.notifyAll();
            }
        }
        
        public void run()
        {
            // The outer loop restarts the inner one after a TaskDeath, so a worker keeps serving
            // until shutdown is set.
            while (!shutdown)
            {
                try
                {
                    while (!shutdown)
                    {
                        synchronized (lock)
                        {
                            while (currentJob == null && !shutdown)
                            {
                                try
                                {
                                    lock.wait();
                                }
                                catch (InterruptedException ie)
                                {}
                            }
                        
                            // currentJob is cleared and waiters are notified before the job runs.
                            // executeRunnable still runs inside the synchronized block, so doJob
                            // and shutdown calls on this worker wait until the job ends.
                            if (currentJob != null)
                            {
                                Runnable  r = currentJob;
                                currentJob = null;
                                lock.notifyAll();
                                try
                                {
                                    executeRunnable(r);
                                }
                                catch (Throwable t)
                                {
                                    logCat.error("Exception executing threadpooled job", t);
                                }
                                finally
                                {
                                    // Cleanup and the return to the pool happen even when the job
                                    // throws, which makes this worker available to the next
                                    // borrower.
                                    ThreadCleanupManager.cleanup();
                                    try
                                    {
                                        workers.returnObject(this);
                                    }
                                    catch (Exception e)
                                    {
                                        logCat.error("Exception returning threadpool worker to the pool.");
                                    }
                                }
                            }
                        }
                    }
                }
                catch (TaskDeath td)
                {
                    logCat.info("Caught TaskDeath - abandoning previous work");
                    // Clears any pending job so the restarted loop waits for a fresh one.
                    currentJob  = null;
                }
            }
        }
    }

}
