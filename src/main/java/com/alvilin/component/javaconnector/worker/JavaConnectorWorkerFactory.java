/*
 * Builds JavaConnectorWorker instances named after the component config stored by setConfig.
 * setConfig must run before createWorker, otherwise config.getName() is called on null.
 */
package com.alvilin.component.javaconnector.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class JavaConnectorWorkerFactory extends TWComponentWorkerFactory
{
    /**
     * Kept between calls; each worker takes the name this config holds at the moment createWorker
     * runs.
     */
    ProcessItemComponentConfig config;
    
    /* (non-Javadoc)
     * @see com.alvilin.component.common.worker.TWComponentWorkerFactory#setConfig(com.alvilin.core.config.common.ProcessItemComponentConfig)
     */
    @Override
    public void setConfig(ProcessItemComponentConfig config)
    {
        this.config = config;
    }

    /* (non-Javadoc)
     * @see com.alvilin.component.common.worker.TWComponentWorkerFactory#createWorker()
     */
    @Override
    public TWComponentWorker createWorker() throws TWComponentException
    {
        return new JavaConnectorWorker(config.getName());
    }
}
