/*
 * Exposes the remote business operations of the event queue manager: it browses the error queue
 * with two int arguments and removes or requeues either all messages or those named in a String
 * array. Each method forwards to the same-named method of EventQueueManagerBean inside a container
 * preInvoke/postInvoke bracket. Indexes 0 to 4, in method order, tie each preInvoke to its
 * postInvoke. AlraNoException passes through unchanged; any other throwable is recorded as
 * unchecked and wrapped in RemoteException. The borrowed EJSDeployedSupport goes back to the
 * container in a nested finally after postInvoke.
 */
package com.alvilin.server.ejb.eventmgr;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.PageOfResults;

import java.rmi.RemoteException;

//------------------------------------------------------------------------------
//Begin class EJSRemoteStatelessEventQueueManager_2170decd
//------------------------------------------------------------------------------
public class EJSRemoteStatelessEventQueueManager_2170decd extends EJSWrapper implements EventQueueManager
{

    // Remote interface methods

//------------------------------------------------------------------------------
//Method: EventQueueManager.browseErrorQueue
//------------------------------------------------------------------------------
    public PageOfResults browseErrorQueue(int __p0, int __p1)
        throws RemoteException, AlraNoException, com.alvilin.core.AlraNoException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        // Stays null until the bean call returns a page.
        PageOfResults __r = null;
        Object[] __p = (Object[]) null;
        try
        {
              // An argument array is built only when the container reports that JACC needs it;
              // otherwise preInvoke gets null.
              if (container.doesJaccNeedsEJBArguments(this))
              {
                __p = new Object[2];
                // The argument array holds objects, so the two ints are boxed; for example, (2,
                // 50) becomes {Integer 2, Integer 50}.
                __p[0] = new Integer(__p0);
                __p[1] = new Integer(__p1);
              }
            // preInvoke with index 0 returns the bean instance, cast to EventQueueManagerBean,
            // which receives the original int values rather than the boxed copies.
            __r = ((EventQueueManagerBean) container.preInvoke(this, 0, __s, __p)).browseErrorQueue(__p0
                , __p1
            );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (com.alvilin.core.AlraNoException ex)
        {
            // AlraNoException is the declared application exception: it is marked checked and
            // reaches the client unchanged, not wrapped.
            __s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            // Runtime exceptions and errors from the bean, or from preInvoke, are recorded as
            // unchecked and surface as a RemoteException with the original as its cause.
            __s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        }
        finally
        {
            try
            {
                // Runs on every exit path with index 0, even when preInvoke threw, and receives
                // the exception state recorded on __s.
                container.postInvoke(this, 0, __s);
            }
            finally
            {
                // Inner finally, so __s is returned to the container even if postInvoke throws.
                container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

//------------------------------------------------------------------------------
//Method: EventQueueManager.removeAllMessages
//------------------------------------------------------------------------------
    public int removeAllMessages()
        throws RemoteException, AlraNoException, com.alvilin.core.AlraNoException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        // The int result starts at 0 and is set only by the bean call.
        int __r = 0;
        Object[] __p = (Object[]) null;
        try
        {
              // removeAllMessages has no parameters, so the array is empty when arguments are
              // needed.
              if (container.doesJaccNeedsEJBArguments(this))
                  __p = new Object[0];
            // Index 1 pairs this preInvoke with the postInvoke in the finally below.
            __r = ((EventQueueManagerBean) container.preInvoke(this, 1, __s, __p)).removeAllMessages(
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (com.alvilin.core.AlraNoException ex)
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
                // Same index 1 as the preInvoke above.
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
//Method: EventQueueManager.removeMessages
//------------------------------------------------------------------------------
    public int removeMessages(String[] __p0)
        throws RemoteException, AlraNoException, com.alvilin.core.AlraNoException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        int __r = 0;
        Object[] __p = (Object[]) null;
        try
        {
              if (container.doesJaccNeedsEJBArguments(this))
              {
                __p = new Object[1];
                // The array reference itself, not its elements, becomes the single argument entry.
                __p[0] = __p0;
              }
            // Index 2; a null array is forwarded to the bean as null, because nothing here checks
            // it.
            __r = ((EventQueueManagerBean) container.preInvoke(this, 2, __s, __p)).removeMessages(__p0
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (com.alvilin.core.AlraNoException ex)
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
//Method: EventQueueManager.requeueAllMessages
//------------------------------------------------------------------------------
    public int requeueAllMessages()
        throws RemoteException, AlraNoException, com.alvilin.core.AlraNoException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        int __r = 0;
        Object[] __p = (Object[]) null;
        try
        {
              if (container.doesJaccNeedsEJBArguments(this))
                  __p = new Object[0];
            // Index 3 identifies requeueAllMessages to the container.
            __r = ((EventQueueManagerBean) container.preInvoke(this, 3, __s, __p)).requeueAllMessages(
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (com.alvilin.core.AlraNoException ex)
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
                // Same index 3 as the preInvoke above.
                container.postInvoke(this, 3, __s);
            }
            finally
            {
                container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

//------------------------------------------------------------------------------
//Method: EventQueueManager.requeueMessages
//------------------------------------------------------------------------------
    public int requeueMessages(String[] __p0)
        throws RemoteException, AlraNoException, com.alvilin.core.AlraNoException
    {

        EJSDeployedSupport __s = container.getEJSDeployedSupport(this);
        int __r = 0;
        Object[] __p = (Object[]) null;
        try
        {
              if (container.doesJaccNeedsEJBArguments(this))
              {
                __p = new Object[1];
                // As in removeMessages, the whole String array is the one argument exposed to the
                // container.
                __p[0] = __p0;
              }
            // Index 4; the bean receives the same array reference the caller passed.
            __r = ((EventQueueManagerBean) container.preInvoke(this, 4, __s, __p)).requeueMessages(__p0
                         );

        }
        catch (java.rmi.RemoteException ex)
        {
            __s.setUncheckedException(ex);
        }
        catch (com.alvilin.core.AlraNoException ex)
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
                // Same index 4 as the preInvoke above.
                container.postInvoke(this, 4, __s);
            }
            finally
            {
                container.putEJSDeployedSupport(__s);
            }
        }
        return __r;
    }

    /**
     * Delegates to EJSWrapper, which supplies the container field used by every method.
     */
    public EJSRemoteStatelessEventQueueManager_2170decd()
        throws java.rmi.RemoteException
    {
        super();
    }

} // EJSRemoteStatelessEventQueueManager_2170decd
