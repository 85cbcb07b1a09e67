/*
 * Creates a PostponeTaskActionWorker named after the configured component.
 */
package com.alvilin.component.taskaction.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class PostponeTaskActionWorkerFactory extends TWComponentWorkerFactory
{
    /**
     * setConfig must be called before createWorker, which reads the name from this field.
     */
    ProcessItemComponentConfig config;

    public TWComponentWorker createWorker() throws TWComponentException
    {
        return new PostponeTaskActionWorker(config.getName());
    }


    public void setConfig(ProcessItemComponentConfig config)
            throws TWComponentException
    {
        this.config = config;
    }
}
