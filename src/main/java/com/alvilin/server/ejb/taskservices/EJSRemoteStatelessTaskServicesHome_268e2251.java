/*
 * Forwards each remote home call (create, EJB metadata, home handle and both remove forms) to the
 * container's home bean, bracketing it with the container's invocation protocol. Every method
 * borrows an EJSDeployedSupport and calls preInvoke with a fixed method index to obtain the home
 * bean. It then delegates, calls postInvoke with the same index, and hands the support object back
 * in nested finally blocks so it is released even if postInvoke throws. Declared application
 * exceptions are recorded as checked and rethrown. Any other Throwable is recorded as unchecked
 * and wrapped in RemoteException.
 */
package com.alvilin.server.ejb.taskservices;

import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelessTaskServicesHome_268e2251 extends EJSWrapper implements TaskServicesHome
{

//Declare home methods.

    public com.alvilin.server.ejb.taskservices.TaskServicesInterface create()
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        // The support object carries per-call state from preInvoke to postInvoke and must be given
        // back through putEJSDeployedSupport, which the finally block guarantees on every exit
        // path.
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        com.alvilin.server.ejb.taskservices.TaskServicesInterface result = null;
        try
        {
            // The argument array is built only when the container's JACC check asks for it;
            // otherwise preInvoke receives null. Because create takes no parameters, the array is
            // empty rather than null when it is requested.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // Index 0 identifies create to the container, and postInvoke below passes the same
            // index so the container closes the call it opened.
            EJSStatelessTaskServicesHomeBean_268e2251 beanRef = ((EJSStatelessTaskServicesHomeBean_268e2251)container.preInvoke(this, 0, s, args));
            result = (beanRef.create());    
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (javax.ejb.CreateException ex)
        {
            // CreateException is the declared application exception, so it is recorded as checked
            // on the support object before postInvoke runs, then rethrown unchanged.
            s.setCheckedException(ex);
            result = null;
            throw ex;
        }
        catch (Throwable ex)
        {
            // Any other failure, such as a runtime exception from the bean, is recorded as
            // unchecked and wrapped so the caller sees only the remote contract, with the original
            // kept as cause.
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // The nested try/finally returns the support object to the container even when
            // postInvoke itself throws.
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    public javax.ejb.EJBMetaData getEJBMetaData()
        throws java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        javax.ejb.EJBMetaData result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // Index 1 selects getEJBMetaData; the matching postInvoke uses the same index.
            EJSStatelessTaskServicesHomeBean_268e2251 beanRef = ((EJSStatelessTaskServicesHomeBean_268e2251)container.preInvoke(this, 1, s, args));
            result = (beanRef.getEJBMetaData());
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    public javax.ejb.HomeHandle getHomeHandle()
        throws java.rmi.RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        javax.ejb.HomeHandle result = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[0];
            }
            // Index 2 selects getHomeHandle.
            EJSStatelessTaskServicesHomeBean_268e2251 beanRef = ((EJSStatelessTaskServicesHomeBean_268e2251)container.preInvoke(this, 2, s, args));
            result = (beanRef.getHomeHandle());
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
            result = null;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
                
    }

    public void remove(Object primaryKey)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // When arguments are requested, the one-slot array holds the primary key so the
                // container sees what is being removed.
                args = new Object[1];
                args[0] = primaryKey;
            }
            // Index 3 is remove by primary key and index 4 is the Handle overload, which keeps the
            // two overloads distinct to the container.
            EJSStatelessTaskServicesHomeBean_268e2251 beanRef = ((EJSStatelessTaskServicesHomeBean_268e2251)container.preInvoke(this, 3, s, args));
            beanRef.remove(primaryKey);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex)
        {
            // RemoveException is declared, so it passes through unchanged after being recorded as
            // checked.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
                
    }

    public void remove(javax.ejb.Handle handle)
        throws java.rmi.RemoteException, javax.ejb.RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object args[] = null;

        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // Here the handle, not a key, fills the single argument slot.
                args = new Object[1];
                args[0] = handle;
            }
            EJSStatelessTaskServicesHomeBean_268e2251 beanRef = ((EJSStatelessTaskServicesHomeBean_268e2251)container.preInvoke(this, 4, s, args));
            beanRef.remove(handle);
        }
        catch (java.rmi.RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (javax.ejb.RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
                
    }

//Constructor
    public EJSRemoteStatelessTaskServicesHome_268e2251()
        throws java.rmi.RemoteException
    {
        // The container field used by every method is inherited from EJSWrapper; nothing in this
        // constructor assigns it.
        super();
    }
}
