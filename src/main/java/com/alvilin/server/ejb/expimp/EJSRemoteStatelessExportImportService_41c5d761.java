/*
 * Exposes the export-import business methods remotely by forwarding each call to an
 * ExportImportServiceBean obtained through the inherited EJB container. Each method takes an
 * EJSDeployedSupport, then passes its own index, 0 to 8 in the order the methods appear, to
 * preInvoke to get the bean. It calls the matching bean method and ends with postInvoke under the
 * same index before returning the support object. When JACC needs the EJB arguments, the
 * parameters are copied into an array in declaration order for preInvoke. AlraNoException is the
 * one declared application exception and is rethrown unchanged; any other throwable becomes a
 * RemoteException.
 */
package com.alvilin.server.ejb.expimp;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class EJSRemoteStatelessExportImportService_41c5d761 extends EJSWrapper implements ExportImportServiceInterface {

    /**
     * The constructor only defers to EJSWrapper, which supplies the container field every method
     * here relies on.
     */
    public EJSRemoteStatelessExportImportService_41c5d761() throws RemoteException {
        super();
    }

    // Implementation of business method 0
    public VersioningContext import60Model(com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails details, java.lang.String userName) throws RemoteException, com.alvilin.core.AlraNoException {
        // The same support object is passed to preInvoke, to whichever exception setter runs, and
        // to postInvoke, then handed back to the container in the innermost finally.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        VersioningContext result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // The array holds details then userName, the order of the method's parameters; if JACC
            // does not need arguments, null goes to preInvoke instead.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = details;
                ejbSuppliedArguments[1] = userName;
            }

            // Index 0 marks import60Model for both preInvoke and postInvoke; the returned
            // reference is cast to ExportImportServiceBean.
            beanRef = container.preInvoke(this, 0, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).import60Model(details, userName);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            // AlraNoException is the declared application exception: recorded as checked and
            // rethrown as is.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            // A runtime exception or error from the bean is recorded as unchecked before being
            // wrapped, so postInvoke sees the failure while the caller gets a RemoteException with
            // the original as cause.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of business method 1
    public ExportInfo findExportDependencies(VersioningContext version, ExportInfo exportInfo) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        ExportInfo result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // findExportDependencies passes the versioning context and the export info, in that
            // order, as its two JACC arguments.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = version;
                ejbSuppliedArguments[1] = exportInfo;
            }

            // Index 1 belongs to findExportDependencies.
            beanRef = container.preInvoke(this, 1, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).findExportDependencies(version, exportInfo);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            // postInvoke runs whether the bean call succeeded or threw; the nested finally still
            // returns the support object if postInvoke itself fails.
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of business method 2
    public ExportResult export(VersioningContext version, ExportInfo exportInfo) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        ExportResult result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // export takes the same two parameters as findExportDependencies and packs them in the
            // same order, version first.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = version;
                ejbSuppliedArguments[1] = exportInfo;
            }

            // Index 2 belongs to export and is repeated in its postInvoke call.
            beanRef = container.preInvoke(this, 2, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).export(version, exportInfo);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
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
        // result is only read after the finally block has closed the container call.
        return result;
    }

    // Implementation of business method 3
    public ImportResult importModel(VersioningContext version, TWImportInfo importInfo) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        ImportResult result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // importModel places the versioning context first and the TWImportInfo second in the
            // argument array.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = version;
                ejbSuppliedArguments[1] = importInfo;
            }

            // Index 3 belongs to importModel.
            beanRef = container.preInvoke(this, 3, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).importModel(version, importInfo);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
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
        return result;
    }

    // Implementation of business method 4
    public ExportImportPackage exportWithDependencies(PackageDescriptor pDescr, Collection requested) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        ExportImportPackage result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // exportWithDependencies places the package descriptor first and the requested
            // collection second; the collection is handed over without being copied.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = pDescr;
                ejbSuppliedArguments[1] = requested;
            }

            // Index 4 belongs to exportWithDependencies.
            beanRef = container.preInvoke(this, 4, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).exportWithDependencies(pDescr, requested);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of business method 5
    public List basicReport(VersioningContext version, List pos) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        List result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // basicReport places the versioning context first and the pos list second in the
            // argument array.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = version;
                ejbSuppliedArguments[1] = pos;
            }

            // Index 5 belongs to basicReport.
            beanRef = container.preInvoke(this, 5, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).basicReport(version, pos);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 5, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of business method 6
    public Set getExternalIdsForType(VersioningContext context, com.alvilin.client.persistence.common.POType poType) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        Set result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // getExternalIdsForType and getNamesForType take the same context and POType
            // parameters and pack them identically; only their indexes and bean calls differ.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = context;
                ejbSuppliedArguments[1] = poType;
            }

            // Index 6 belongs to getExternalIdsForType.
            beanRef = container.preInvoke(this, 6, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).getExternalIdsForType(context, poType);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 6, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of business method 7
    public Set getNamesForType(VersioningContext context, com.alvilin.client.persistence.common.POType poType) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;
        Set result = null;

        try {
            Object[] ejbSuppliedArguments = null;

            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[2];
                ejbSuppliedArguments[0] = context;
                ejbSuppliedArguments[1] = poType;
            }

            // Index 7 belongs to getNamesForType, one above getExternalIdsForType, matching their
            // order in the class.
            beanRef = container.preInvoke(this, 7, s, ejbSuppliedArguments);

            // Call bean implementation
            result = ((ExportImportServiceBean)beanRef).getNamesForType(context, poType);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                container.postInvoke(this, 7, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    // Implementation of business method 8
    public void sendStatusReport(StatusObject status) throws RemoteException, com.alvilin.core.AlraNoException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object beanRef = null;

        try {
            Object[] ejbSuppliedArguments = null;

            // sendStatusReport has a single parameter, so its argument array has one slot holding
            // the status object.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                ejbSuppliedArguments = new Object[1];
                ejbSuppliedArguments[0] = status;
            }

            // Index 8 belongs to sendStatusReport, the last method; it returns nothing, so no
            // result is kept.
            beanRef = container.preInvoke(this, 8, s, ejbSuppliedArguments);

            // Call bean implementation
            ((ExportImportServiceBean)beanRef).sendStatusReport(status);

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.alvilin.core.AlraNoException ex) {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        }
        finally {
            try {
                // The same index 8 must reach postInvoke so that the container pairs it with the
                // preInvoke above.
                container.postInvoke(this, 8, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

}
