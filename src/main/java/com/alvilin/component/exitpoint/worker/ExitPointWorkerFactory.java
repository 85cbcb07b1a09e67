/*
 * Creates exit point workers. setConfig stores the component configuration, and each createWorker
 * call builds a new worker named after it, so setConfig must run first or createWorker throws a
 * NullPointerException.
 */
package com.alvilin.component.exitpoint.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class ExitPointWorkerFactory extends TWComponentWorkerFactory {

    ProcessItemComponentConfig config;

    public ExitPointWorkerFactory() {
    }

    public void setConfig(ProcessItemComponentConfig config)
            throws TWComponentException {
        this.config = config;
    }

    public TWComponentWorker createWorker() throws TWComponentException {
        return new ExitPointWorker(this.config.getName());
    }

}
