/*
 * Creates the remote task-service wrapper through the inherited createWrapper, passing a null key
 * because a stateless bean has no primary key. Any failure sets createFailed, so the finally block
 * reports it through createFailure before the exception leaves. CreateException and
 * RemoteException propagate unchanged, and other throwables become CreateFailureException.
 */
package com.alvilin.server.ejb.taskservices;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessTaskServicesHomeBean_268e2251 extends EJSHome
{
    /** serialVersionUID */
    static final long serialVersionUID = 61L;


    public TaskServicesInterface create() 
        throws javax.ejb.CreateException, RemoteException
    {
        BeanO beanO = null;
        Object primKey = null;
        boolean createFailed = false;
        try
        {
           return (TaskServicesInterface)super.createWrapper(null);
        }
        catch (javax.ejb.CreateException ex)
        {
           createFailed = true;
           throw ex;
        }
        catch (RemoteException ex)
        {
           createFailed = true;
           throw ex;
        }
        catch (Throwable ex)
        {
           createFailed = true;
           throw new CreateFailureException(ex);
        }
        finally
        {
           if (createFailed)
           {
              super.createFailure(beanO);
           }
        }
    }

    public EJSStatelessTaskServicesHomeBean_268e2251() throws RemoteException
    {
    }
}
