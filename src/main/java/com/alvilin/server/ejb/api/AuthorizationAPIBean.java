/*
 * Exposes authorization checks as a session bean whose business methods each forward one call to
 * the registered AuthorizationAPICore. Every method opens an instrumentation period labelled with
 * the core method's name. It then wraps the core call in an EjbServerUtils.EjbCallExecutor, runs
 * it through handleEjbCall with the class logger and the container's session context, and closes
 * the period in a finally block. The bean holds no state of its own beyond that injected context,
 * so every answer comes from the core. Arguments pass through unchanged, and results are returned
 * as the core produces them, unboxed where a method declares boolean.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.delegate.AuthorizationAPIDelegate;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

public class AuthorizationAPIBean implements SessionBean
{
    /**
     * One logger shared by every instance of this bean; this class uses it only by handing it to
     * EjbServerUtils.handleEjbCall on each business call.
     */
    protected static final Category logger = Category.getInstance(AuthorizationAPIBean.class.getName());

    /**
     * Stays null until the container calls setSessionContext; handleEjbCall forwards whatever
     * value is here, so a business method run before injection would hand null to EjbServerUtils.
     */
    protected SessionContext sessionContext = null;

    /**
     * The container calls this before any business method, and the context stored here is the one
     * every later handleEjbCall passes on.
     */
    public void setSessionContext(SessionContext ctx) throws EJBException, RemoteException {
        this.sessionContext = ctx;
    }

    public void ejbCreate() throws CreateException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    public void ejbRemove() throws EJBException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    public void ejbActivate() throws EJBException, RemoteException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    public void ejbPassivate() throws EJBException, RemoteException {
        // do nothing; must be present for SessionBean, but can be empty body.
    }

    /**
     * Single funnel for all business methods below: the executor is run by
     * EjbServerUtils.handleEjbCall with this bean's logger and session context. Because execute
     * may throw any Exception but this signature allows only AlraNoException, anything else must
     * leave the helper as AlraNoException or unchecked.
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> toExecute) throws AlraNoException
    {
        return EjbServerUtils.handleEjbCall(toExecute, logger, sessionContext);
    }

    /**
     * Answers whether the given user may view help, as decided by
     * AuthorizationAPICore.processHelp_canView; the bean adds only instrumentation and the shared
     * call handling around it.
     */
    public boolean processHelp_canView(final BigDecimal userId) throws RemoteException, AlraNoException
      {
            // The label names the core method rather than this bean, so readings are grouped under
            // the core's name; begin returns an int handle that must be passed back to end.
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.processHelp_canView");

            // begin runs before the try, so the period is ended only if begin itself returned;
            // from here on, the finally closes it on both normal return and exception.
            try
            {
                // The Boolean from handleEjbCall is auto-unboxed to the primitive return type, so
                // a null result would surface here as a NullPointerException rather than as false.
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    // Runs inside handleEjbCall; userId is declared final so this anonymous class
                    // can capture it.
                    public Boolean execute() throws Exception {
                      // The core is looked up from the Registry on every invocation rather than
                      // cached in a field, keyed by the core class and the client delegate
                      // interface.
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).processHelp_canView(userId);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Same pattern as processHelp_canView, asking the core whether the user may edit help; only
     * the label and the core method differ.
     */
    public boolean processHelp_canEdit(final BigDecimal userId) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.processHelp_canEdit");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).processHelp_canEdit(userId);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Checks a single user id; canSearchOnUsers is the collection form of the same question.
     */
    public boolean canSearchOnUser(final BigDecimal toSearch) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canSearchOnUser");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canSearchOnUser(toSearch);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * The raw Collection goes straight to the core with no element-type check, so how an empty or
     * null collection is treated is decided by AuthorizationAPICore, not here.
     */
    public boolean canSearchOnUsers(final Collection toSearch) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canSearchOnUsers");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canSearchOnUsers(toSearch);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Role counterpart of canSearchOnUser, forwarding one role id.
     */
    public boolean canSearchOnRole(final BigDecimal toSearch) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canSearchOnRole");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canSearchOnRole(toSearch);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Collection form for roles; like canSearchOnUsers it returns one boolean for the whole
     * collection, as the core computes it.
     */
    public boolean canSearchOnRoles(final Collection toSearch) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canSearchOnRoles");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canSearchOnRoles(toSearch);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Instance checks follow the same single-id and collection pairing used for users and roles.
     */
    public boolean canViewInstance(final BigDecimal instanceId) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canViewInstance");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canViewInstance(instanceId);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * One boolean covers all instanceIds together; the core, not this bean, decides how individual
     * results combine.
     */
    public boolean canViewInstances(final Collection instanceIds) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canViewInstances");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canViewInstances(instanceIds);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Single-task view check, forwarded unchanged.
     */
    public boolean canViewTask(final BigDecimal taskId) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canViewTask");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canViewTask(taskId);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Collection form of canViewTask; the raw Collection is passed as received.
     */
    public boolean canViewTasks(final Collection taskIds) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canViewTasks");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canViewTasks(taskIds);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Takes the target user first and the task second and forwards them in that same order;
     * swapping the two BigDecimal arguments still compiles but asks the core a different question.
     */
    public boolean canReassignToUser(final BigDecimal userID, final BigDecimal taskID) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canReassignToUser");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canReassignToUser(userID, taskID);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Plural form: one user and a collection of task ids, answered by the core with a single
     * boolean.
     */
    public boolean canReassignsToUser(final BigDecimal userID, final Collection taskIDs) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canReassignsToUser");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canReassignsToUser(userID, taskIDs);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Role version of canReassignToUser with the same order: role id, then task id.
     */
    public boolean canReassignToRole(final BigDecimal roleID, final BigDecimal taskID) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canReassignToRole");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canReassignToRole(roleID, taskID);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * The only collection parameter in this bean with a declared element type,
     * Collection<BigDecimal>; the core receives it unchanged.
     */
    public boolean canReassignsToRole(final BigDecimal roleID, final Collection<BigDecimal> taskIDs) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canReassignsToRole");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canReassignsToRole(roleID, taskIDs);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * which is an action code interpreted only by the core, and argument is an untyped Object
     * whose expected type depends on that code; this bean checks neither.
     */
    public boolean canExecuteAction(final int which, final Object argument) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canExecuteAction");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canExecuteAction(which, argument);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Unlike the other checks this returns the core's Set rather than a boolean, typed through
     * EjbCallExecutor<Set>, so no unboxing happens and a null from the core reaches the caller as
     * null.
     */
    public Set canExecuteActionBulk(final int action, final Collection data) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canExecuteActionBulk");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Set>()
                {
                    public Set execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canExecuteActionBulk(action, data);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
    /**
     * Collection variant of canExecuteAction: one action code with a collection of arguments,
     * answered by the core with a single boolean.
     */
    public boolean canExecutesAction(final int which, final Collection arguments) throws RemoteException, AlraNoException
      {
            int period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPICore.canExecutesAction");

            try
            {
                return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
                {
                    public Boolean execute() throws Exception {
                      return Registry.getInstance().getEjbCore(AuthorizationAPICore.class, AuthorizationAPIDelegate.class).canExecutesAction(which, arguments);
                    }
                });
            }
            finally
            {
                CommonServerInstrumentations.ejbCall.end(period);
            }
      }
}
