/*
 * Home bean that produces the remote wrapper for a stateless event queue manager: create asks the
 * EJSHome superclass for a wrapper and returns it as an EventQueueManager. Each catch sets a
 * failed flag, and the finally calls createFailure only when that flag is set, so the cleanup runs
 * only when creation threw.
 */
package com.alvilin.server.ejb.eventmgr;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

//------------------------------------------------------------------------------
//Begin class EJSStatelessEventQueueManagerHomeBean_2170decd
//------------------------------------------------------------------------------
public class EJSStatelessEventQueueManagerHomeBean_2170decd extends EJSHome
{

    /**
     * Fixed version id for Java serialization of the home.
     */
    static final long serialVersionUID = 61L;

    // Home interface create methods from Home interface.

//------------------------------------------------------------------------------
//Method: EventQueueManagerHome.create
//------------------------------------------------------------------------------
    public EventQueueManager create()
        throws
            RemoteException,
            CreateException
    {

        BeanO beanO = null;
        boolean failed = false;

        try
        {
            // If createWrapper returns an object that is not an EventQueueManager, the cast throws
            // ClassCastException, which falls into the Throwable catch and becomes a
            // CreateFailureException.
            EventQueueManager __r = (EventQueueManager) super.createWrapper(beanO
                );
            return __r;
        }
        catch(javax.ejb.CreateException ex)
        {
            failed = true;
            throw ex;
        }
        catch(java.rmi.RemoteException ex)
        {
            failed = true;
            throw ex;
        }
        catch(Throwable ex)
        {
            failed = true;
            // CreateException and RemoteException keep their type above; every other throwable is
            // wrapped here.
            throw new CreateFailureException(ex);
        }
        finally
        {
            if(failed) super.createFailure(beanO);
        }
    }

    public EJSStatelessEventQueueManagerHomeBean_2170decd()
        throws java.rmi.RemoteException
    {
        super();
    }

} // EJSStatelessEventQueueManagerHomeBean_2170decd
