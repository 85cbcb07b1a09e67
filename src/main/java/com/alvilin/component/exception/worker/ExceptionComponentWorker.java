/*
 * Worker whose job never completes normally: doJob resolves the component's configured message and
 * throws it as a TWComponentWorkerException. It is built by ExceptionComponentWorkerFactory with
 * the configured component name.
 */
package com.alvilin.component.exception.worker;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.common.worker.TWComponentWorkerException;
import com.alvilin.component.common.worker.TWComponentWorkerImpl;
import com.alvilin.component.common.worker.TWComponentWorkerResult;
import com.alvilin.component.exception.persistence.ExceptionComponent;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * An implementation of TWComponentWorker that takes the configured message
 * string and throws it as an exception.
 *
 */
public class ExceptionComponentWorker extends TWComponentWorkerImpl
{
    static final long serialVersionUID = 4501919071449583120L;

    // Name of the component, as found in the alrano config
    protected String componentName;

    private static final Category logCat = Logger.getLogger( ExceptionComponentWorker.class.getName() );

    /**
     * Protected so the factory in this package can build it.
     */
    protected ExceptionComponentWorker( String componentName )
    {
        this.componentName = componentName;
    }

    /**
     * Expects an ExceptionComponent, else the cast throws ClassCastException. The message is
     * resolved by parseComponentValue from the component's compiled field under the label
     * exceptionMsg, and every call ends in the throw, so no result is ever returned.
     */
    public TWComponentWorkerResult doJob( TWComponentPO componentPO )
    throws BusinessDelegateException, TWComponentWorkerException
    {
        if ( logCat.isDebugEnabled() )
        {
            logCat.debug( "ExceptionComponentWorker.doJob()" );
        }

        ExceptionComponent excomp = ( ExceptionComponent )componentPO;
        String msg = parseComponentValue( excomp.compiled, excomp.getMessage(), "exceptionMsg" );
        throw new TWComponentWorkerException(msg);
    }

    /**
     * Shows only the component name.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append( "componentName = " + componentName );

        return buf.toString();
    }
}
