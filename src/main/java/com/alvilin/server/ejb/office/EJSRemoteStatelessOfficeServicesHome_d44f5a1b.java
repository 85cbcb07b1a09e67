/*
 * Remote home wrapper that forwards each client call on the OfficeServices home interface through
 * the EJB container to EJSStatelessOfficeServicesHomeBean_d44f5a1b. Every method follows one
 * sequence. It borrows an EJSDeployedSupport from the inherited container, lets preInvoke set up
 * the call and return the home bean, and runs the bean method. It then calls postInvoke and hands
 * the support object back. Each method passes one fixed integer to both preInvoke and postInvoke,
 * from 0 for create to 4 for remove(Handle), so the container can tell which method is running.
 */
package com.alvilin.server.ejb.office;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessOfficeServicesHome_d44f5a1b extends EJSWrapper implements OfficeServicesHome
{

    public EJSRemoteStatelessOfficeServicesHome_d44f5a1b() throws RemoteException
    {
    }

    public OfficeServices create()
        throws RemoteException, CreateException
    {
        // The support object carries this call's state from preInvoke to postInvoke, and it must
        // go back to the container in the finally block below.
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        OfficeServices officeservices = null;
        try
        {
            // The argument array is built only when doesJaccNeedsEJBArguments is true; otherwise
            // preInvoke receives null. create takes no parameters, so the array is empty.
            if(container.doesJaccNeedsEJBArguments(this))
                args = new Object[0];
            // preInvoke returns the target object, which is cast to the home bean type before
            // create is run on it.
            officeservices = ((EJSStatelessOfficeServicesHomeBean_d44f5a1b)container.preInvoke(this, 0, support, args)).create();
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(CreateException createexception)
        {
            // CreateException is the declared checked outcome, so it is marked checked and
            // rethrown to the client unchanged.
            support.setCheckedException(createexception);
            throw createexception;
        }
        catch(Throwable throwable)
        {
            // Any other failure is marked unchecked and reaches the client wrapped in a
            // RemoteException that keeps the original as its cause.
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            // postInvoke runs whether the bean call succeeded or threw. The nested finally returns
            // the support object even when postInvoke itself throws.
            try
            {
                container.postInvoke(this, 0, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
        return officeservices;
    }

    /**
     * Same call sequence as create, using index 1. No checked exception other than RemoteException
     * is declared, so only the unchecked path applies.
     */
    public EJBMetaData getEJBMetaData()
        throws RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        EJBMetaData ejbmetadata = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                args = new Object[0];
            ejbmetadata = ((EJSStatelessOfficeServicesHomeBean_d44f5a1b)container.preInvoke(this, 1, support, args)).getEJBMetaData();
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
        return ejbmetadata;
    }

    /**
     * Index 2 identifies this method to both preInvoke and postInvoke.
     */
    public HomeHandle getHomeHandle()
        throws RemoteException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        HomeHandle homehandle = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
                args = new Object[0];
            homehandle = ((EJSStatelessOfficeServicesHomeBean_d44f5a1b)container.preInvoke(this, 2, support, args)).getHomeHandle();
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
        return homehandle;
    }

    public void remove(Object obj)
        throws RemoteException, RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                // When the arguments are needed, the single parameter goes in slot 0 so the
                // container can see the object being removed.
                args = new Object[1];
                args[0] = obj;
            }
            ((EJSStatelessOfficeServicesHomeBean_d44f5a1b)container.preInvoke(this, 3, support, args)).remove(obj);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(RemoveException removeexception)
        {
            // RemoveException is handled like CreateException in create: it is marked checked and
            // rethrown unchanged.
            support.setCheckedException(removeexception);
            throw removeexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }

    /**
     * This overload of remove takes a Handle and uses index 4, so the container can tell it apart
     * from remove(Object) at index 3.
     */
    public void remove(Handle handle)
        throws RemoteException, RemoveException
    {
        com.ibm.ejs.container.EJSDeployedSupport support = container.getEJSDeployedSupport(this);
        Object args[] = null;
        try
        {
            if(container.doesJaccNeedsEJBArguments(this))
            {
                args = new Object[1];
                args[0] = handle;
            }
            ((EJSStatelessOfficeServicesHomeBean_d44f5a1b)container.preInvoke(this, 4, support, args)).remove(handle);
        }
        catch(RemoteException remoteexception)
        {
            support.setUncheckedException(remoteexception);
        }
        catch(RemoveException removeexception)
        {
            support.setCheckedException(removeexception);
            throw removeexception;
        }
        catch(Throwable throwable)
        {
            support.setUncheckedException(throwable);
            throw new RemoteException("bean method raised unchecked exception", throwable);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, support);
            }
            finally
            {
                container.putEJSDeployedSupport(support);
            }
        }
    }
}
