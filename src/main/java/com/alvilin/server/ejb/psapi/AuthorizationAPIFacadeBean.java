/*
 * Exposes authorization checks as an EJB session bean that forwards each call to the core object
 * looked up through Registry. Every business method follows the same path. It opens an
 * instrumentation period named after the core method, then wraps the core call in an
 * EjbServerUtils.EjbCallExecutor. It runs that executor through handleEjbCall with this bean's
 * logger and session context, and closes the period in a finally block. The session context stored
 * by setSessionContext is the only per-instance state, and it is passed along with every handled
 * call.
 */
package com.alvilin.server.ejb.psapi;

import com.alvilin.client.delegate.AuthorizationAPIFacadeDelegate;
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

/**
 * Holds no authorization logic of its own, and the lifecycle callbacks are empty, so creating,
 * removing, activating or passivating an instance needs no setup or cleanup.
 */
public class AuthorizationAPIFacadeBean implements SessionBean {

    /**
     * Static, so one logger is shared by all instances; it is handed to
     * EjbServerUtils.handleEjbCall so failures from any business method are logged under this
     * class's name.
     */
    protected final static Category logger = Category.getInstance(AuthorizationAPIFacadeBean.class.getName());
    /**
     * Null until the container calls setSessionContext, which under the EJB contract happens
     * before any business method runs; handleEjbCall passes it on for every call.
     */
    protected SessionContext sessionContext = null;

    public void setSessionContext(SessionContext sessionContext)
        throws EJBException, RemoteException
    {
        this.sessionContext = sessionContext;
    }

    /**
     * Nothing to initialise, because the core is fetched from Registry on each call rather than
     * kept in a field.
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
     * performs an EJB call catching all error exception and rethrowing them
     */
    protected <T> T handleEjbCall(EjbServerUtils.EjbCallExecutor<T> ejbe) throws AlraNoException
    {
        // Supplies this bean's logger and current session context so the shared helper can run the
        // executor and handle its failures on this bean's behalf.
        return EjbServerUtils.handleEjbCall(ejbe, logger, sessionContext);
    }



    /**
     * Asks the core whether the process help of processId may be viewed; the parameter is final
     * because the anonymous executor below captures it.
     */
    public boolean processHelp_canView(final BigDecimal processId) throws RemoteException, AlraNoException {
       // The label matches the core method so timings are grouped per operation; the int handle
       // returned here is the only way to close this same period, which is why the finally block
       // passes it to end whether the call returns or throws.
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.processHelp_canView");
       // The executor defers the core call so that handleEjbCall decides when it runs and what
       // happens if it throws; the Boolean it yields is unboxed to the primitive return value.
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              // The core is looked up on every execution through Registry by its class and
              // delegate interface; its boolean result is boxed and cast to Boolean to fit the
              // executor's type.
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).processHelp_canView(processId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Same path as processHelp_canView, but asks whether the process help may be edited.
     */
    public boolean processHelp_canEdit(final BigDecimal processId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.processHelp_canEdit");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).processHelp_canEdit(processId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Checks a single user id through the core; canSearchOnUsers below is the collection form.
     */
    public boolean canSearchOnUser(final BigDecimal userId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canSearchOnUser");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canSearchOnUser(userId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * The raw Collection is passed through unchanged, so element types and the answer for an empty
     * collection are decided by the core's delegate, not here.
     */
    public boolean canSearchOnUsers(final Collection userIds) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canSearchOnUsers");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canSearchOnUsers(userIds);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Single-role counterpart of canSearchOnRoles, forwarding roleId as is.
     */
    public boolean canSearchOnRole(final BigDecimal roleId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canSearchOnRole");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canSearchOnRole(roleId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Forwards the whole collection in one core call and returns a single boolean for it.
     */
    public boolean canSearchOnRoles(final Collection roleIds) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canSearchOnRoles");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canSearchOnRoles(roleIds);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Checks one instance id; the collection form follows in canViewInstances.
     */
    public boolean canViewInstance(final BigDecimal instanceId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canViewInstance");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canViewInstance(instanceId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * One core call covers every id in the collection, and the result is one boolean, not one per
     * id.
     */
    public boolean canViewInstances(final Collection instanceIds) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canViewInstances");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canViewInstances(instanceIds);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Checks one task id through the core.
     */
    public boolean canViewTask(final BigDecimal taskId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canViewTask");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canViewTask(taskId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Collection form of canViewTask, returning one boolean for the whole collection.
     */
    public boolean canViewTasks(final Collection taskIds) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canViewTasks");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canViewTasks(taskIds);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Both the task id and the target user id are captured by the executor and passed in the same
     * order to the core.
     */
    public boolean canReassignToUser(final BigDecimal taskId, final BigDecimal userId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canReassignToUser");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canReassignToUser(taskId, userId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Asks about one task and a collection of users in a single core call, with one boolean as the
     * answer.
     */
    public boolean canReassignsToUser(final BigDecimal taskId, final Collection userIds) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canReassignsToUser");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canReassignsToUser(taskId, userIds);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Role counterpart of canReassignToUser, with the same argument order of task id first.
     */
    public boolean canReassignToRole(final BigDecimal taskId, final BigDecimal roleId) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canReassignToRole");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canReassignToRole(taskId, roleId);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * One task and a collection of role ids go to the core together; one boolean comes back.
     */
    public boolean canReassignsToRole(final BigDecimal taskId, final Collection roleIds) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canReassignsToRole");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canReassignsToRole(taskId, roleIds);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * The target is a plain Object, so which kinds of target each actionType accepts is settled
     * below the core, not in this bean.
     */
    public boolean canExecuteAction(final int actionType, final Object target) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canExecuteAction");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canExecuteAction(actionType, target);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Unlike the boolean methods, this one returns the Set yielded by handleEjbCall as is, with no
     * cast or unboxing.
     */
    public Set canExecuteActionBulk(final int actionType, final Collection targets) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canExecuteActionBulk");
       try {final Set __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Set>() {
           public Set execute() throws Exception {
              // No cast is needed because the core method is declared to return Set, which matches
              // the executor's type.
              return Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canExecuteActionBulk(actionType, targets);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }


                                    
    /**
     * Gives one boolean for the whole collection of targets, whereas canExecuteActionBulk returns
     * a Set; both pass actionType unchanged.
     */
    public boolean canExecutesAction(final int actionType, final Collection targets) throws RemoteException, AlraNoException {
       final int _period = CommonServerInstrumentations.ejbCall.begin("AuthorizationAPIFacadeCore.canExecutesAction");
       try {final Boolean __returnObj = handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>() {
           public Boolean execute() throws Exception {
              return (Boolean)Registry.getInstance().getEjbCore(AuthorizationAPIFacadeCore.class,AuthorizationAPIFacadeDelegate.class).canExecutesAction(actionType, targets);
            }
           }
         );return __returnObj;
      } finally {CommonServerInstrumentations.ejbCall.end(_period);}
    }





}
