package com.alvilin.component.taskaction.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

/**
 * Builds a TaskActionWorker per execution. The configuration must be set before createWorker is
 * called, or createWorker fails on a null config.
 */
public class TaskActionWorkerFactory extends TWComponentWorkerFactory {

    ProcessItemComponentConfig config;

    /**
     * Configure the factory when it is initialized.
     */
    @Override
    public void setConfig(ProcessItemComponentConfig c) throws TWComponentException {
        config = c;
    }

    /**
     * Creates the object that will do the actual work of executing the
     * component.
     *
     * @return the worker to execute
     */
    @Override
    public TWComponentWorker createWorker() throws TWComponentException {
        // Only the configured name is passed on, so each worker is tied to the component's name
        // and not the rest of the configuration.
        return new TaskActionWorker(config.getName());
    }
}
