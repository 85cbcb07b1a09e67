package com.alvilin.server.scheduler;

import java.util.List;

/**
 * An object that is handed tasks for Queue instances.
 */
public interface TaskSink
{
    /**
     * Return the number of items the sink is capable of handling right now for the given queue.
     * @param queue The queue of interest.
     * @return The queue capacity
     */
    public int getQueueCapacity(Queue queue);

    /**
     * Give these tasks to this sink for the specified queue
     */
    public void addTasks(List<SimpleTask> tasks, Queue queue);
}
