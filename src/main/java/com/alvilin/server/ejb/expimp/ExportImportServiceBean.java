/*
 * Remote session-bean entry point for export and import. The container calls setSessionContext
 * first, and that stored context is the only state each business call later hands to
 * EjbServerUtils.handleEjbCall. Every business method follows the same path: it opens an ejbCall
 * instrumentation period, builds an anonymous executor whose body resolves ExportImportServiceCore
 * from the Registry and forwards the unchanged arguments, runs it through handleEjbCall, and ends
 * the period in a finally block. No result is altered on the way back.
 */
package com.alvilin.server.ejb.expimp;

import com.alvilin.client.delegate.ExportImportServiceDelegate;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Session bean facade over ExportImportServiceCore. Each business method times the call under the
 * core's method name, then runs the core through handleEjbCall so that failures reach the caller
 * as AlraNoException.
 */
public class ExportImportServiceBean implements SessionBean {

  /**
   * Shared by all bean instances and passed into every handleEjbCall, so failures from any
   * business method are logged under this bean's class name.
   */
  protected static final Category logger = Category.getInstance(ExportImportServiceBean.class.getName());

  /**
   * Stays null until the container calls setSessionContext; handleEjbCall forwards whatever is
   * stored here, so business calls depend on that callback having run.
   */
  protected SessionContext sessionContext = null;

  /**
   * Container callback; the stored context is what handleEjbCall later passes to EjbServerUtils
   * alongside the logger.
   */
  public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
    this.sessionContext = sessionContext;
  }

  /**
   * The bean keeps no state beyond the session context, so the create, remove, activate and
   * passivate callbacks have nothing to set up or release.
   */
  public void ejbCreate() throws CreateException {
  }

  public void ejbRemove() throws EJBException {
  }

  public void ejbActivate() throws EJBException, RemoteException {
  }

  public void ejbPassivate() throws EJBException, RemoteException {
  }
  
  /**
   * Single funnel used by every business method below; it adds this class's logger and the current
   * session context to the executor before delegating.
   */
  protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  public ImportResult importModel(final VersioningContext context, final TWImportInfo importInfo)
      throws RemoteException, AlraNoException {
    // begin returns an int handle that must be given back to end; the label uses the core's class
    // and method name, so timings are recorded against the core operation rather than the bean.
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.importModel");
    try {
      // The executor body runs only inside handleEjbCall, and the core is looked up from the
      // Registry on each call rather than cached in a field.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ImportResult>() {
        public ImportResult execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .importModel(context, importInfo);
        }
      });
    } finally {
      // Placed in finally so the period is closed even when handleEjbCall throws, keeping begin
      // and end calls paired.
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Forwards branch details and a file path string; the core reads that path on the server side
   * and returns the versioning context produced by the import.
   */
  public VersioningContext import60Model(final BranchCreationDetails branchDetails, final String importFile)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.import60Model");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<VersioningContext>() {
        public VersioningContext execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .import60Model(branchDetails, importFile);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public ExportResult export(final VersioningContext context, final ExportInfo exportInfo)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.export");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ExportResult>() {
        public ExportResult execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .export(context, exportInfo);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The descriptor collection is passed through as given; the core iterates it to add one toolkit
   * section per descriptor after the root.
   */
  public ExportImportPackage exportWithDependencies(final PackageDescriptor rootDescriptor,
      final Collection<PackageDescriptor> toolkitDescriptors)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.exportWithDependencies");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ExportImportPackage>() {
        public ExportImportPackage execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .exportWithDependencies(rootDescriptor, toolkitDescriptors);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public ExportInfo findExportDependencies(final VersioningContext context, final ExportInfo exportInfo)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.findExportDependencies");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<ExportInfo>() {
        public ExportInfo execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .findExportDependencies(context, exportInfo);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * Raw Set is used for both the executor type and the return, so element types are whatever the
   * core produces.
   */
  public Set getNamesForType(final VersioningContext context, final POType type)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.getNamesForType");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Set>() {
        public Set execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .getNamesForType(context, type);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public Set getExternalIdsForType(final VersioningContext context, final POType type)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.getExternalIdsForType");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Set>() {
        public Set execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .getExternalIdsForType(context, type);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  /**
   * The process id list is forwarded unchanged, and the raw List returned by the core's report
   * goes back to the caller as is.
   */
  public List basicReport(final VersioningContext context, final List processIds)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.basicReport");
    try {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List>() {
        public List execute() throws Exception {
          return (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .basicReport(context, processIds);
        }
      });
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public void sendStatusReport(final StatusObject obj)
      throws RemoteException, AlraNoException {
    int _period = CommonServerInstrumentations.ejbCall.begin("ExportImportServiceCore.sendStatusReport");
    try {
      // Void executor because the core method returns nothing; execute still has to return a
      // value, hence the null below.
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
        public Void execute() throws Exception {
          (Registry.getInstance().getEjbCore(ExportImportServiceCore.class, ExportImportServiceDelegate.class))
              .sendStatusReport(obj);
          return null;
        }
      });
      // The explicit return still passes through the finally block, so the instrumentation period
      // ends after the status report call.
      return;
    } finally {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

}
