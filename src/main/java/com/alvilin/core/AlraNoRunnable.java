package com.alvilin.core;

/**
 * A unit of work without result, usable wherever an AlraNoCallable is expected.
 */
public abstract class AlraNoRunnable implements AlraNoCallable<Void, AlraNoException> {

    public abstract void run() throws AlraNoException;

    /**
     * Final, so subclasses implement only run. The result is always null.
     */
    public final Void call() throws AlraNoException {
        run();
        return null;
    }
}
