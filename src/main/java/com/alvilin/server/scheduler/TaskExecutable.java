package com.alvilin.server.scheduler;

import com.alvilin.core.AlraNoException;

/**
 * Runs the work of one scheduled task. A failure is reported by throwing AlraNoException.
 */
public interface TaskExecutable {
    void execute(FullTask task) throws AlraNoException;
}
