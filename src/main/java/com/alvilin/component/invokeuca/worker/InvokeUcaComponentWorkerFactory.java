/*
 * Creates InvokeUcaComponentWorker instances. setConfig stores the component configuration and
 * createWorker names each new worker after it, so setConfig must run before createWorker.
 */
package com.alvilin.component.invokeuca.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class InvokeUcaComponentWorkerFactory extends TWComponentWorkerFactory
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
        return new InvokeUcaComponentWorker(config.getName());
    }
}
