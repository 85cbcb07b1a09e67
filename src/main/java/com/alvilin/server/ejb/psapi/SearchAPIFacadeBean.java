/*
 * Exposes the search operations as an EJB session bean by forwarding each call to the
 * SearchAPIFacadeCore obtained from Registry. Every business method has the same shape: it opens
 * an instrumentation period labelled with the core method name and runs the core call inside an
 * EjbCallExecutor. That executor is passed to handleEjbCall together with this bean's logger and
 * session context, and the period is closed in a finally block. The bean keeps no search state of
 * its own. Its container lifecycle callbacks do nothing, and the only field set at runtime is the
 * session context.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.SearchAPIFacadeDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.psapi.data.BusinessDataAlias;
import com.alvilin.psapi.data.ColumnSorter;
import com.alvilin.psapi.data.SavedSearch;
import com.alvilin.psapi.data.Task;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class SearchAPIFacadeBean implements SessionBean {

    /**
     * Static and shared by every instance; handed to EjbServerUtils.handleEjbCall with each call.
     */
    protected static final Category logger = Category.getInstance(SearchAPIFacadeBean.class.getName());
    /**
     * Null until the container calls setSessionContext; handleEjbCall receives whatever it holds
     * at call time.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException {
        this.sessionContext = sessionContext;
    }

    /**
     * No setup is needed at creation, because each business method looks up its core through
     * Registry when it runs.
     */
    public void ejbCreate() throws javax.ejb.CreateException {
        /* no op */
    }

    public void ejbRemove() throws javax.ejb.EJBException {
        /* no op */
    }

    /**
     * Activation and passivation have nothing to save or restore here, since the only instance
     * field is the session context.
     */
    public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
        /* no op */
    }

    public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
        /* no op */
    }

    /**
     * Every business method runs its core call through this, so all of them pass the same logger
     * and session context to EjbServerUtils.handleEjbCall.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException {

        return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
    }

    public List<SavedSearch> getSavedSearches() throws RemoteException, AlraNoException {
        // The value returned by begin is passed to end in the finally block, so the period is
        // closed whether the core call returns or throws.
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.getSavedSearches");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<SavedSearch>>() {
                public List<SavedSearch> execute() throws Exception {
                    // The core is fetched from Registry on each call, keyed by the core class and
                    // the SearchAPIFacadeDelegate interface, rather than kept in a field.
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).getSavedSearches();
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * name is final so the anonymous executor can capture it; every parameter forwarded by the
     * methods below is final for the same reason.
     */
    public java.util.List<java.util.Map<String, java.lang.Object>> executeSavedSearch(final java.lang.String name) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.executeSavedSearch");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Map<String, Object>>>() {
                public List<Map<String, Object>> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).executeSavedSearch(name);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Returns whatever Query the core finds for name; nothing is checked or defaulted here when no
     * saved search matches.
     */
    public com.alvilin.psapi.data.Query findSavedSearchByName(final java.lang.String name) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findSavedSearchByName");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.psapi.data.Query>() {
                public com.alvilin.psapi.data.Query execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findSavedSearchByName(name);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The query is passed to the core unchanged; this bean applies no paging or filtering of its
     * own.
     */
    public com.alvilin.psapi.data.QueryResult executeSearch(final com.alvilin.psapi.data.Query query) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.executeSearch");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.psapi.data.QueryResult>() {
                public com.alvilin.psapi.data.QueryResult execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).executeSearch(query);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Forwards to the core's executeSearchUnfiltered instead of executeSearch. The distinct label
     * lets the two calls be timed apart.
     */
    public com.alvilin.psapi.data.QueryResult executeSearchUnfiltered(final com.alvilin.psapi.data.Query query) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.executeSearchUnfiltered");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.psapi.data.QueryResult>() {
                public com.alvilin.psapi.data.QueryResult execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).executeSearchUnfiltered(query);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * The BigDecimal id goes to the core as given, with no conversion or range check here.
     */
    public com.alvilin.psapi.data.BPDInstance findBPDInstanceById(final java.math.BigDecimal instanceId) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findBPDInstanceById");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.psapi.data.BPDInstance>() {
                public com.alvilin.psapi.data.BPDInstance execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findBPDInstanceById(instanceId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public com.alvilin.psapi.data.BPD findBPDByBPDInstanceId(final java.math.BigDecimal instanceId) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findBPDByBPDInstanceId");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.psapi.data.BPD>() {
                public com.alvilin.psapi.data.BPD execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findBPDByBPDInstanceId(instanceId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * Same pass-through as findBPDInstanceById, but keyed by task id and timed under its own
     * label.
     */
    public com.alvilin.psapi.data.Task findTaskById(final java.math.BigDecimal taskId) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findTaskById");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<com.alvilin.psapi.data.Task>() {
                public com.alvilin.psapi.data.Task execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findTaskById(taskId);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * taskSorter is forwarded as given, so the order of the returned list is decided by the core.
     */
    public List<Task> findTasksByBPDInstanceId(final java.math.BigDecimal bpdInstanceId, final ColumnSorter taskSorter) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findTasksByBPDInstanceId");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Task>>() {
                public List<Task> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findTasksByBPDInstanceId(bpdInstanceId, taskSorter);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * bpdIds is a raw Collection forwarded unchanged; the element type is not checked in this
     * bean.
     */
    public Collection<BusinessData> findBusinessDataByBPDId(final Collection bpdIds) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findBusinessDataByBPDId");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Collection<BusinessData>>() {
                public Collection<BusinessData> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findBusinessDataByBPDId(bpdIds);
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    public void saveSavedSearch(final java.lang.String searchName, final java.lang.String searchQuery, final long userId, final boolean shared) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.saveSavedSearch");
        try {
            // A Void executor returns null only because handleEjbCall needs a result type; the
            // result is discarded and the method returns nothing.
            handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
                public Void execute() throws Exception {
                    Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).saveSavedSearch(searchName, searchQuery, userId, shared);
                    return null;
                }
            });
        }
        finally {
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }

    /**
     * aliasFilter and maxCount are forwarded unchanged; this bean does not enforce maxCount
     * itself.
     */
    public List<BusinessDataAlias> findSearchableBusinessDataAliases(final String aliasFilter, final int maxCount) throws RemoteException, AlraNoException {
        final int _period = CommonServerInstrumentations.ejbCall.begin("SearchAPIFacadeCore.findSearchableBusinessDataAliases");
        try {
            return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<BusinessDataAlias>>() {
                public List<BusinessDataAlias> execute() throws Exception {
                    return Registry.getInstance().getEjbCore(SearchAPIFacadeCore.class, SearchAPIFacadeDelegate.class).findSearchableBusinessDataAliases(aliasFilter, maxCount);
                }
            });
        }
        finally {
            // Closed in finally like the others, so a failing lookup or core call still ends its
            // measurement.
            CommonServerInstrumentations.ejbCall.end(_period);
        }
    }
}
