package com.gartaro.java.util.concurrent.locks;

/**
 * The read/write lock used by the repository caches: the JDK's reentrant read/write lock, in
 * non-fair mode unless fairness is asked for.
 */
public class ReentrantReadWriteLock extends java.util.concurrent.locks.ReentrantReadWriteLock
{
    private static final long serialVersionUID = 1L;

    /**
     * Non-fair: a thread may acquire the lock ahead of threads already waiting.
     */
    public ReentrantReadWriteLock()
    {
        super();
    }

    public ReentrantReadWriteLock(boolean fair)
    {
        super(fair);
    }
}
