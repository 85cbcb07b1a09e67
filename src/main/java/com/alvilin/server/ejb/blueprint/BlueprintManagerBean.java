/*
 * Exposes blueprint login, project and process listing, subscription, publish and update as
 * session-bean methods that each forward to a BlueprintManagerCore fetched from the Registry.
 * Every method wraps its forward in an EjbCallExecutor handed to handleEjbCall, which passes the
 * bean's logger and session context on to EjbServerUtils. Each call is bracketed by a begin/end
 * timing period labelled with the core method name. The bean keeps no state of its own beyond the
 * session context supplied by the container.
 */
package com.alvilin.server.ejb.blueprint;

import com.alvilin.client.delegate.BlueprintManagerDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.blueprint.BlueprintSession;
import com.alvilin.data.blueprint.Process;
import com.alvilin.data.blueprint.Project;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class BlueprintManagerBean
    implements SessionBean
{
    protected static final Category logger = Category.getInstance(BlueprintManagerBean.class.getName());
    /**
     * Null until the container calls setSessionContext; handleEjbCall passes it on as it is.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext)
        throws EJBException, RemoteException
    {
        this.sessionContext = sessionContext;
    }

    /**
     * The lifecycle callbacks do nothing, because the bean holds nothing to set up, save or
     * release.
     */
    public void ejbCreate()
        throws CreateException
    {
    }

    public void ejbRemove()
        throws EJBException
    {
    }

    public void ejbActivate()
        throws EJBException, RemoteException
    {
    }

    public void ejbPassivate()
        throws EJBException, RemoteException
    {
    }

    /**
     * Funnels every business method's executor through EjbServerUtils.handleEjbCall with this
     * bean's logger and session context, so all methods share one place for call handling and
     * exception translation.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> e) throws AlraNoException {
        return EjbServerUtils.handleEjbCall(e, logger, sessionContext);
    }

    public BlueprintSession login(final URL url, final String username, final String password) throws RemoteException, AlraNoException
    {
        // The timing period opens before the call and is closed in finally, so it ends even when
        // handleEjbCall throws.
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.login");
        try {

        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BlueprintSession>() {
            public BlueprintSession execute() throws Exception
            {
                // The core is looked up anew on each call rather than cached in the bean.
                return Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).login(url, username, password);
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    public BlueprintSession login(final URL url, final String username, final String password, final String account) throws RemoteException, AlraNoException
    {
        // Uses the same timing label as the three-argument login, so both overloads are measured
        // together.
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.login");
        try {

        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<BlueprintSession>() {
            public BlueprintSession execute() throws Exception
            {
                // Passes the account through to the core's four-argument login.
                return Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).login(url, username, password, account);
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    /**
     * processId goes to the core unchanged, and the core's list is returned as it is.
     */
    public List<Process> getBlueprintProcesses(final BlueprintSession blueprintSession, final String processId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.getBlueprintProcesses");
        try {

        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<com.alvilin.data.blueprint.Process>>() {
            public List<Process> execute() throws Exception
            {
                return Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).getBlueprintProcesses(blueprintSession, processId);
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    /**
     * Takes only the session; listing projects needs no versioning context.
     */
    public List<Project> getBlueprintProjects(final BlueprintSession blueprintSession) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.getBlueprintProjects");
        try {

        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<List<Project>>() {
            public List<Project> execute() throws Exception
            {
                return Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).getBlueprintProjects(blueprintSession);
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    /**
     * Forwards the session, versioning context and process-name map to the core's subscribe;
     * nothing is returned, so failures reach the caller only as exceptions.
     */
    public void subscribe(final BlueprintSession blueprintSession,
                          final VersioningContext versioningContext,
                          final Map<String, String> processNameById) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.subscribe");
        try {

        // The Void executor returns null only because execute must return a value; the result of
        // handleEjbCall is discarded.
        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
            public Void execute() throws Exception
            {
                Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).subscribe(blueprintSession, versioningContext, processNameById);
                return null;
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    /**
     * Identifies the subscription by its ID rather than by process names, unlike subscribe.
     */
    public void unsubscribe(final BlueprintSession blueprintSession,
                            final VersioningContext versioningContext,
                            final ID<POType.BlueprintSubscription> subscriptionId) throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.unsubscribe");
        try {

        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
            public Void execute() throws Exception
            {
                Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).unsubscribe(blueprintSession, versioningContext, subscriptionId);
                return null;
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    /**
     * label and apply go straight to the core, and the String result is whatever the core's
     * publish returns.
     */
    public String publish(final BlueprintSession blueprintSession,
                          final VersioningContext versioningContext,
                          final ID<POType.BlueprintSubscription> subscriptionId,
                          final String label,
                          final boolean apply)
        throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.publish");
        try {

        return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>() {
            public String execute() throws Exception
            {
                return Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).publish(blueprintSession, versioningContext, subscriptionId, label, apply);
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

    /**
     * Like unsubscribe, takes the subscription ID and returns nothing; exceptions from the core
     * pass through handleEjbCall.
     */
    public void update(final BlueprintSession blueprintSession,
                       final VersioningContext versioningContext,
                       final ID<POType.BlueprintSubscription> subscriptionId)
        throws RemoteException, AlraNoException
    {
        int _period = CommonServerInstrumentations.ejbCall.begin("BlueprintManagerCore.update");
        try {

        handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>() {
            public Void execute() throws Exception
            {
                // Runs inside the executor, so the Registry lookup and the core call are both
                // covered by handleEjbCall's handling.
                Registry.getInstance().getEjbCore(BlueprintManagerCore.class, BlueprintManagerDelegate.class).update(blueprintSession, versioningContext, subscriptionId);
                return null;
            }
        });

        } finally { CommonServerInstrumentations.ejbCall.end(_period); }
    }

}
