/*
 * Creates CoachWorker instances named after the configured process item component; setConfig must
 * be called before createWorker.
 */
package com.alvilin.component.coach.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class CoachWorkerFactory extends TWComponentWorkerFactory
{

    ProcessItemComponentConfig config;

    public void setConfig(ProcessItemComponentConfig config) throws TWComponentException
    {
        this.config = config;
    }

    public TWComponentWorker createWorker() throws TWComponentException
    {
        // Uses the config from setConfig; with no config set this call fails.
        return new CoachWorker(config.getName());
    }
    
}
