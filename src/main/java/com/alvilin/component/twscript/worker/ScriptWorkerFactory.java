/*
 * Builds ScriptWorker instances: setConfig stores the component configuration, and each
 * createWorker call returns a new worker named from it, so setConfig must come first or
 * createWorker fails on a null config.
 */
package com.alvilin.component.twscript.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class ScriptWorkerFactory extends TWComponentWorkerFactory
{
    ProcessItemComponentConfig config;

    @Override
    public void setConfig(ProcessItemComponentConfig config) throws TWComponentException
    {
        this.config = config;
    }

    @Override
    public TWComponentWorker createWorker() throws TWComponentException
    {
        return new ScriptWorker(config.getName());
    }
}
