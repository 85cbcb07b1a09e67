/*
 * Exposes the remote home operations of the event queue manager by forwarding each call to the
 * home bean between a container preInvoke and postInvoke. Every call borrows an EJSDeployedSupport
 * from the container, records any exception on it, and hands it back in a nested finally. A fixed
 * index per method ties each preInvoke to its postInvoke: create 0, getEJBMetaData 1,
 * getHomeHandle 2, remove by key 3 and remove by handle 4. Arguments are packed into an Object
 * array only when the container reports that JACC needs them; otherwise null is passed.
 * CreateException and RemoveException are rethrown as they are, while other throwables are wrapped
 * in RemoteException.
 */
package com.alvilin.server.ejb.eventmgr;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

//------------------------------------------------------------------------------
//Begin class EJSRemoteStatelessEventQueueManagerHome_2170decd
//------------------------------------------------------------------------------
public class EJSRemoteStatelessEventQueueManagerHome_2170decd extends EJSWrapper implements EventQueueManagerHome
{

    // Home interface methods

//------------------------------------------------------------------------------
//Method: EventQueueManagerHome.create
//------------------------------------------------------------------------------
    public EventQueueManager create()
        throws RemoteException, CreateException
    {

        // Borrows a per-call support object that carries exception state from the bean call
        // through to postInvoke.
        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        EventQueueManager __r = null;
        // Stays null unless the container asks for the arguments, so preInvoke normally receives
        // null.
        Object[] __p = (Object[]) null;
        try
        {
              // create takes no parameters, so when arguments are needed an empty array is passed
              // rather than null.
              if (container.doesJaccNeedsEJBArguments(this))
                  __p = new Object[0];
            // preInvoke with index 0 returns the home bean instance, which is cast and asked to
            // create the wrapper; if preInvoke itself throws, the catches below still record the
            // exception and the finally still runs postInvoke.
            __r = ((EJSStatelessEventQueueManagerHomeBean_2170decd) container.preInvoke(this, 0, __s, __p)).create(
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (javax.ejb.CreateException ex)
        {
            // CreateException is recorded as checked on the support object and then rethrown
            // unchanged to the caller.
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            // Any other throwable, such as a RuntimeException or an Error, is recorded as
            // unchecked and reaches the client as a RemoteException with the original as its
            // cause.
            __s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        }
        finally
        {
            try
            {
                // Runs on every exit path with the same index 0 as preInvoke and receives the
                // support object with whatever exception was recorded above.
                container.postInvoke(this, 0, __s);
            }
            finally
            {
                // Inner finally, so the support object goes back to the container even when
                // postInvoke throws.
                container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

//------------------------------------------------------------------------------
//Method: EventQueueManagerHome.getEJBMetaData
//------------------------------------------------------------------------------
    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        EJBMetaData __r = null;
        Object[] __p = (Object[]) null;
        try
        {
              if (container.doesJaccNeedsEJBArguments(this))
                  __p = new Object[0];
            // Index 1 identifies getEJBMetaData; there is no checked application exception here,
            // so only RemoteException and other throwables are handled.
            __r = ((EJSStatelessEventQueueManagerHomeBean_2170decd) container.preInvoke(this, 1, __s, __p)).getEJBMetaData(
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            __s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, __s);
            }
            finally
            {
                container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

//------------------------------------------------------------------------------
//Method: EventQueueManagerHome.getHomeHandle
//------------------------------------------------------------------------------
    public HomeHandle getHomeHandle()
        throws RemoteException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        HomeHandle __r = null;
        Object[] __p = (Object[]) null;
        try
        {
              if (container.doesJaccNeedsEJBArguments(this))
                  __p = new Object[0];
            // Index 2; the handle comes from the home bean and is handled the same way as the
            // metadata call.
            __r = ((EJSStatelessEventQueueManagerHomeBean_2170decd) container.preInvoke(this, 2, __s, __p)).getHomeHandle(
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            __s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, __s);
            }
            finally
            {
                container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

//------------------------------------------------------------------------------
//Method: EventQueueManagerHome.remove
//------------------------------------------------------------------------------
    public void remove(Object __primKey)
        throws RemoteException, RemoveException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __p = (Object[]) null;
        try
        {
              // Only when the container needs the arguments is the key placed in a one-element
              // array; the bean receives __primKey directly either way.
              if (container.doesJaccNeedsEJBArguments(this))
              {
                  __p = new Object[1];
                  __p[0] = __primKey;
              }
            ((EJSStatelessEventQueueManagerHomeBean_2170decd) container.preInvoke(this, 3, __s, __p)).remove(__primKey
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex)
        {
            // RemoveException is this method's declared checked exception, so it is recorded as
            // checked and rethrown unchanged.
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            __s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        }
        finally
        {
            try
            {
                // Index 3 matches the preInvoke above; the handle-based overload uses 4, which
                // keeps the two remove methods distinct to the container.
                container.postInvoke(this, 3, __s);
            }
            finally
            {
                container.putEJSDeployedSupport(__s);
            }
        }
    }

//------------------------------------------------------------------------------
//Method: EventQueueManagerHome.remove
//------------------------------------------------------------------------------
    public void remove(Handle __handle)
        throws RemoteException, RemoveException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        Object[] __p = (Object[]) null;
        try
        {
              if (container.doesJaccNeedsEJBArguments(this))
              {
                  __p = new Object[1];
                  // For index 4 the single argument exposed to the container is the handle, not a
                  // key.
                  __p[0] = __handle;
              }
            ((EJSStatelessEventQueueManagerHomeBean_2170decd) container.preInvoke(this, 4, __s, __p)).remove(__handle
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex)
        {
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            __s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, __s);
            }
            finally
            {
                container.putEJSDeployedSupport(__s);
            }
        }
    }

    /**
     * Delegates to EJSWrapper; the container field that every method uses is inherited and is not
     * set here.
     */
    public EJSRemoteStatelessEventQueueManagerHome_2170decd()
        throws java.rmi.RemoteException
    {
        super();
    }

} // EJSRemoteStatelessEventQueueManagerHome_2170decd
