/*
 * Stateless session bean that forwards the representation manager operations to
 * RepresentationManagerServicesCore. Each business method opens an ejbCall instrumentation period
 * labelled with the core method's name. It then runs an anonymous EjbCallExecutor through
 * handleEjbCall, which passes it to EjbServerUtils together with this bean's logger and session
 * context. Inside the executor the core is fetched from the Registry by its class and delegate
 * interface, and the caller's arguments are passed on unchanged. The period is closed in a finally
 * block, so the timing is recorded whether the core returns or throws.
 */
package com.alvilin.server.ejb.tracking;

import com.alvilin.client.delegate.RepresentationManagerServicesDelegate;
import com.alvilin.client.persistence.tracking.Table;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Stateless Session Java Bean for some operations on the representation manager
 */
public class RepresentationManagerServicesBean
    implements SessionBean {

    /**
     * Logger given to EjbServerUtils.handleEjbCall with every callback, so it is shared by all
     * business methods of this bean.
     */
    @SuppressWarnings({"UnusedDeclaration"})
	protected static final Category logger = Category.getInstance(RepresentationManagerServicesBean.class.getName());

    /**
     * Stays null until the container calls setSessionContext, and handleEjbCall hands the current
     * value to EjbServerUtils on every call.
     */
    protected SessionContext sessionContext = null;

    /**
     * Container callback; the stored context is what later business calls pass to EjbServerUtils.
     */
    public void setSessionContext(SessionContext ctx)
        throws EJBException, RemoteException {
        sessionContext = ctx;
    }

    /**
     * The lifecycle callbacks are empty because the bean's only state is the logger and the stored
     * context, and it opens nothing that would need setting up or releasing.
     */
    public void ejbCreate()
        throws CreateException {
    }

    public void ejbRemove()
        throws EJBException {
    }

    public void ejbActivate()
        throws EJBException, RemoteException {
    }

    public void ejbPassivate()
        throws EJBException, RemoteException {
    }

    /**
     * Single funnel for all six business methods, so the logger and session context are supplied
     * in one place and each method only builds the executor.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> callback)
            throws AlraNoException {
        return EjbServerUtils.handleEjbCall(callback, logger, sessionContext);
    }

    // delegate implementation

    public void processPendingActions(final String synchronizationId)
            throws RemoteException, AlraNoException {
        // begin returns an int token that must be handed back to end. The label is the core method
        // name, not this bean's name.
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.processPendingActions");
        try {
            // Void executor: the core method returns nothing, so execute must still return null to
            // satisfy the generic signature.
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            processPendingActions(synchronizationId);
                    return null;
                }
            });
        } finally {
            // Runs even when handleEjbCall throws, so every begun period is ended.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns whatever the core produces. The core returns null when no table has pending actions,
     * so callers must accept a null script.
     */
    public String createBatchScriptForPendingActions()
            throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.createBatchScriptForPendingActions");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
                public String execute() throws Exception {
                    return (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            createBatchScriptForPendingActions();
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The list is passed straight to the core; with the core shown, the upgrade calls always fail
     * with a AlraNoException.
     */
    public String previewUpgradeActions(final List<Table> selectedTables)
            throws RemoteException, AlraNoException {
        // Same begin, delegate, end pattern as the other methods; the table list is captured by
        // the final parameter and reaches the core without being copied here.
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.previewUpgradeActions");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
                public String execute() throws Exception {
                    return (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            previewUpgradeActions(selectedTables);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Void counterpart of the preview call above, passing the same kind of table list to the
     * core's prepare method.
     */
    public void prepareUpgradeActions(final List<Table> selectedTables)
            throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.prepareUpgradeActions");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            prepareUpgradeActions(selectedTables);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the batch script the core builds after consolidating the selected tables, without
     * saving them.
     */
    public String previewConsolidateActions(final List<Table> selectedTables)
            throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.previewConsolidateActions");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
                public String execute() throws Exception {
                    return (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            previewConsolidateActions(selectedTables);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Core consolidates the selected tables and saves them through TableFactory; nothing is
     * returned to the caller.
     */
    public void prepareConsolidateActions(final List<Table> selectedTables)
            throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.prepareConsolidateActions");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            prepareConsolidateActions(selectedTables);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns the core's batch script for the selected tables after they are cleaned in memory;
     * nothing is saved.
     */
    public String previewCleanActions(final List<Table> selectedTables)
            throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.previewCleanActions");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
                public String execute() throws Exception {
                    return (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            previewCleanActions(selectedTables);
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Core cleans the selected tables and saves them; this is the persisting counterpart of
     * previewCleanActions.
     */
    public void prepareCleanActions(final List<Table> selectedTables)
            throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.
          begin("RepresentationManagerServicesCore.prepareCleanActions");
        try {
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    (Registry.getInstance().
                            getEjbCore(RepresentationManagerServicesCore.class, RepresentationManagerServicesDelegate.class)).
                            prepareCleanActions(selectedTables);
                    return null;
                }
            });
        } finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

}
