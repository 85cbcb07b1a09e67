/*
 * Forwards each remote home operation of the export-import service to the home bean,
 * EJSStatelessExportImportServiceHomeBean_41c5d761, through the inherited EJB container. Every
 * method follows one sequence. It takes an EJSDeployedSupport from the container, then calls
 * preInvoke with the method's index to get the bean reference. It calls the same method on that
 * bean, runs postInvoke with the same index and hands the support object back. A checked exception
 * the method declares is recorded on the support object and rethrown unchanged; any other
 * throwable is recorded as unchecked and wrapped in a RemoteException. The indexes 0 to 4 follow
 * the order of the methods in the class.
 */
package com.alvilin.server.ejb.expimp;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessExportImportServiceHome_41c5d761 extends EJSWrapper implements ExportImportServiceHome {

    /**
     * The constructor only defers to EJSWrapper; the container field used by every method below is
     * not declared here and comes from that superclass.
     */
    public EJSRemoteStatelessExportImportServiceHome_41c5d761() throws RemoteException {
        super();
    }

    // Implementation of create
    @Override
    public ExportImportServiceInterface create() throws RemoteException, javax.ejb.CreateException {
        // The support object carries per-call state from preInvoke, through the exception setters,
        // to postInvoke, so one instance must reach all of them and goes back to the container
        // only at the very end.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        ExportImportServiceInterface result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // Arguments are packed for the container only when it reports that JACC authorization
            // needs them; otherwise preInvoke receives null. create has no parameters, so the
            // array here is empty rather than null.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[0];
            }

            // Index 0 identifies create to preInvoke, whose return value is cast to the home bean
            // class; postInvoke below must be given the same index.
            beanRef = container.preInvoke(this, 0, s, ejbSuppliedArguments);

            // Call bean implementation of create
            result = ((EJSStatelessExportImportServiceHomeBean_41c5d761)beanRef).create();

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.CreateException ex) {
            // CreateException is the application exception declared by create, so it is marked
            // checked and reaches the caller unchanged.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            // Anything else, such as a runtime exception from the home bean, is marked unchecked
            // and then wrapped, because create can only let RemoteException and CreateException
            // escape.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            // postInvoke runs on every path, and the nested finally returns the support object to
            // the container even when postInvoke itself throws.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of getEJBMetaData for this home
    @Override
    public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        javax.ejb.EJBMetaData result = null;

        // getEJBMetaData declares no application exception, so unlike create it has no checked
        // branch; every throwable apart from RemoteException is wrapped.
        try {
            Object[] ejbSuppliedArguments = null;

            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[0];
            }

            // Index 1 belongs to getEJBMetaData and is repeated in its postInvoke call.
            beanRef = container.preInvoke(this, 1, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((EJSStatelessExportImportServiceHomeBean_41c5d761)beanRef).getEJBMetaData();

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of getHomeHandle for this home
    @Override
    public javax.ejb.HomeHandle getHomeHandle()
        throws java.rmi.RemoteException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        javax.ejb.HomeHandle result = null;

        // getHomeHandle follows the same shape as getEJBMetaData: an empty argument array when
        // JACC asks for one, and no checked-exception branch.
        try {
            Object[] ejbSuppliedArguments = null;

            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[0];
            }

            // Index 2 belongs to getHomeHandle; the matching postInvoke uses 2 as well.
            beanRef = container.preInvoke(this, 2, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((EJSStatelessExportImportServiceHomeBean_41c5d761)beanRef).getHomeHandle();

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of remove by primary key
    @Override
    public void remove(Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // Both remove overloads pass a one-element array, so when JACC needs the arguments the
            // container receives the primary key itself.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[1];
                ejbSuppliedArguments[0] = primaryKey;
            }

            // Index 3 belongs to remove by primary key; the method returns nothing, so there is no
            // result variable.
            beanRef = container.preInvoke(this, 3, s, ejbSuppliedArguments);

            ((EJSStatelessExportImportServiceHomeBean_41c5d761)beanRef).remove(primaryKey);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            // RemoveException is the declared application exception of both remove overloads and
            // is passed back as checked.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    // Implementation of remove by handle
    @Override
    public void remove(javax.ejb.Handle obHandle) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // The handle overload mirrors remove by primary key, placing the handle in the single
            // array slot instead of a key.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[1];
                ejbSuppliedArguments[0] = obHandle;
            }

            // Index 4 belongs to remove by handle and closes the 0 to 4 sequence of this wrapper.
            beanRef = container.preInvoke(this, 4, s, ejbSuppliedArguments);

            // Call bean implementation of remove by handle
            ((EJSStatelessExportImportServiceHomeBean_41c5d761)beanRef).remove(obHandle);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                // The index passed to postInvoke must stay equal to the one given to preInvoke.
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

}
