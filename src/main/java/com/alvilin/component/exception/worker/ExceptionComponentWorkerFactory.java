/*
 * Builds exception component workers from a component configuration that must be set before use.
 */
package com.alvilin.component.exception.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class ExceptionComponentWorkerFactory  extends TWComponentWorkerFactory  
{
    ProcessItemComponentConfig config;
    
    public ExceptionComponentWorkerFactory()
    {
        super();
    }
    
    public void setConfig( ProcessItemComponentConfig config ) 
    throws TWComponentException
    {
        this.config = config;
    }
        
    /**
     * setConfig must run first; with no config the getName call throws NullPointerException. Each
     * call returns a new worker named after the configuration.
     */
    public TWComponentWorker createWorker() throws TWComponentException
    {
        return new ExceptionComponentWorker( config.getName());
    }
}
