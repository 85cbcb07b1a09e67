/*
 * Receives callbacks when a scheduled task starts, completes or fails, plus the name of the event
 * manager reporting them.
 */
package com.alvilin.server.scheduler;

import java.util.Date;

public interface TaskExecutionListener {
    void setEventManagerName(String serverName);

    void taskExecutionStarting(FullTask task);

    void taskCompleted(FullTask task, Date completionTime);

    void taskError(FullTask task, Date completionTime, Throwable error);
}
