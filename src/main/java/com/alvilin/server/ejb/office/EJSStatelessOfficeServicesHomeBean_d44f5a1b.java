/*
 * Home bean whose create asks the EJSHome superclass for a new remote wrapper and reports any
 * failure back to the container.
 */
package com.alvilin.server.ejb.office;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessOfficeServicesHomeBean_d44f5a1b extends EJSHome
{
    static final long serialVersionUID = 61L;

    public EJSStatelessOfficeServicesHomeBean_d44f5a1b() throws RemoteException
    {
    }

    public OfficeServices create()
        throws RemoteException, CreateException
    {
        BeanO beano = null;
        boolean flag = false;
        Object obj = null;
        try
        {
            // createWrapper is given null, and its result is cast to the OfficeServices remote
            // interface and returned directly.
            return (OfficeServices)super.createWrapper(null);
        }
        catch(CreateException createexception)
        {
            // flag records that creation failed, so the finally block calls createFailure on every
            // exception path but not on success.
            flag = true;
            throw createexception;
        }
        catch(RemoteException remoteexception)
        {
            flag = true;
            throw remoteexception;
        }
        catch(Throwable throwable)
        {
            flag = true;
            // Throwables other than the two declared exceptions are wrapped in a
            // CreateFailureException.
            throw new CreateFailureException(throwable);
        }
        finally
        {
            if(flag)
                super.createFailure(beano);
        }
    }
}
