/*
 * Acts as the home bean that the remote home wrapper calls into. Its create asks the inherited
 * EJSHome to build a wrapper, returns that wrapper as the service's remote interface, and notifies
 * the superclass when building it fails.
 */
package com.alvilin.server.ejb.expimp;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessExportImportServiceHomeBean_41c5d761 extends EJSHome {

    static final long serialVersionUID = 61L;

    public EJSStatelessExportImportServiceHomeBean_41c5d761() throws RemoteException {
        super();
    }

    // Implementation of create method from the home interface
    public ExportImportServiceInterface create() throws RemoteException, javax.ejb.CreateException {
        ExportImportServiceInterface result = null;
        BeanO beanO = null;
        Object beanRef = null;
        boolean createFailure = false;

        try {
            result = (ExportImportServiceInterface)super.createWrapper(beanO);
        } catch (javax.ejb.CreateException ex) {
            createFailure = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailure = true;
            throw ex;
        } catch (Throwable ex) {
            createFailure = true;
            throw new CreateFailureException(ex);
        } finally {
            // Each failure path sets createFailure before its exception leaves, so this block
            // reports the failed create to the superclass; a successful create skips it.
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
        return result;
    }

}
