/*
 * Exposes environment-variable reads and writes and the server's environment type through a
 * session bean that only forwards each call to EnvironmentServicesDelegate. Every business method
 * opens an instrumentation period, wraps the delegate call in an EjbCallExecutor, runs it through
 * handleEjbCall and closes the period in a finally block. The delegate is fetched from the
 * Registry singleton inside each executor, so the bean keeps no business state of its own. The
 * only shared state is the class-wide logger and the container-supplied SessionContext, and both
 * are handed to EjbServerUtils.handleEjbCall on every call.
 */
package com.alvilin.server.ejb.environment;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;
import com.alvilin.server.ejb.EjbServerUtils.EjbCallExecutor;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Each public method here follows the same begin, handleEjbCall, finally end pattern, so a new
 * method should copy it to keep instrumentation periods balanced and delegate calls routed through
 * the shared handler.
 */
public class EnvironmentServicesBean implements SessionBean
{
   /**
    * Static and shared by all instances, and passed into every handleEjbCall so the shared handler
    * logs under this bean's class name.
    */
   protected static final Category logger = Category.getInstance(EnvironmentServicesBean.class.getName());
   /**
    * Stays null until the container calls setSessionContext. Every handleEjbCall forwards whatever
    * value is held here at call time.
    */
   protected SessionContext sessionContext = null;

   public EnvironmentServicesBean()
   {
   }

   /**
    * Stores the container's context for later use by handleEjbCall. Nothing else in this class
    * reads it.
    */
   public void setSessionContext(SessionContext sessionContext) throws EJBException, RemoteException
   {
      this.sessionContext = sessionContext;
   }

   /**
    * The lifecycle callbacks here are empty because the bean creates nothing it would later need
    * to set up, release or restore.
    */
   public void ejbCreate() throws CreateException
   {
   }

   public void ejbRemove() throws EJBException
   {
   }

   public void ejbActivate() throws EJBException, RemoteException
   {
   }

   public void ejbPassivate() throws EJBException, RemoteException
   {
   }

   /**
    * Funnels every executor through EjbServerUtils.handleEjbCall together with this bean's logger
    * and session context, so each business method needs to supply only the work itself.
    */
   protected <T> T handleEjbCall(EjbCallExecutor<T> executor) throws AlraNoException
   {
      return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
   }

   /**
    * Returns the environment that this CORE is part of.
    *
    * @return The environment.
    */
   public EnvironmentType getServerEnvironment() throws RemoteException, AlraNoException
   {
      // The label begins with EnvironmentServicesCore, not this class name, and the same prefix is
      // used by every method below. Periods are therefore recorded under the core's method names.
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.getServerEnvironment");
      try
      {
         // The delegate is looked up inside execute, not before handleEjbCall, so any exception
         // thrown by the Registry lookup also passes through the shared handler.
         return handleEjbCall(new EjbCallExecutor<EnvironmentType>() {
            public EnvironmentType execute() throws Exception
            {
               // The Registry is keyed by the core class and the delegate interface. The same pair
               // is requested in every method, so the bean always talks to one kind of core.
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.getServerEnvironment();
            }
         });
      }
      finally
      {
         // This end() must run for every begin() above, including when handleEjbCall throws
         // AlraNoException. Moving it out of finally would leave periods open on failed calls.
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Returns the delegate's pair of a reference and the variable as received. Both parameters are
    * final because the anonymous executor below captures them.
    */
   public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariable(
      final VersioningContext rootContext, final String envVarName)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.lookupVariable");
      try
      {
         // The generic type is written out in full on the executor so that execute's return type
         // matches the method's Pair result exactly.
         return handleEjbCall(
            new EjbCallExecutor<Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable>>() {
            public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.lookupVariable(rootContext, envVarName);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Unlike lookupVariable, this returns only the variable and takes a plain context instead of a
    * root context. The difference in lookup rules lies with the delegate.
    */
   public EnvironmentVariable lookupVariableInContext(final VersioningContext context,
                                                      final String envVarName) throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.lookupVariableInContext");
      try
      {
         return handleEjbCall(new EjbCallExecutor<EnvironmentVariable>()
         {
            public EnvironmentVariable execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.lookupVariableInContext(context, envVarName);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Passes shortName through to the delegate unchanged alongside the root context and variable
    * name, and returns the delegate's reference and variable pair as it stands.
    */
   public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariableInToolkit(
      final VersioningContext rootContext, final String shortName, final String envVarName)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.lookupVariableInToolkit");
      try
      {
         return handleEjbCall(
            new EjbCallExecutor<Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable>>()
            {
               public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> execute()
                  throws Exception
               {
                  EnvironmentServicesDelegate delegate =
                     Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
                  return delegate.lookupVariableInToolkit(rootContext, shortName, envVarName);
               }
            });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Hands both the context and the given variable to the delegate, which works out the parent.
    * This bean neither inspects nor changes envVar.
    */
   public EnvironmentVariable getParent(final VersioningContext context,
                                        final EnvironmentVariable envVar)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.getParent");
      try
      {
         return handleEjbCall(new EjbCallExecutor<EnvironmentVariable>() {
            public EnvironmentVariable execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.getParent(context, envVar);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Returns the delegate's Set as is, so its ordering and whether it may be empty come from the
    * delegate.
    */
   public Set<EnvironmentVariable> lookupChildrenInContext(
      final VersioningContext context, final String envVarName) throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.lookupChildrenInContext");
      try
      {
         return handleEjbCall(new EjbCallExecutor<Set<EnvironmentVariable>>() {
            public Set<EnvironmentVariable> execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.lookupChildrenInContext(context, envVarName);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Reads by name, while getVariableValue reads by reference. Both come back as a String from the
    * delegate.
    */
   public String getNamedValue(final VersioningContext context, final String envVarName)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.getNamedValue");
      try
      {
         return handleEjbCall(new EjbCallExecutor<String>() {
            public String execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.getNamedValue(context, envVarName);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * Takes a Reference, such as the first element of the pair returned by lookupVariable, instead
    * of a name.
    */
   public String getVariableValue(final VersioningContext context,
                                  final Reference<POType.EnvironmentVariable> envVarRef) throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.getVariableValue");
      try
      {
         return handleEjbCall(new EjbCallExecutor<String>() {
            public String execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.getVariableValue(context, envVarRef);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * A write by name that pairs with getNamedValue. The method returns nothing, so failures can
    * reach the caller only as exceptions from handleEjbCall.
    */
   public void setNamedValue(final VersioningContext context, final String envVarName, final String value)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.setNamedValue");
      try
      {
         // The result of handleEjbCall is ignored here because the executor is typed Void.
         handleEjbCall(new EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               delegate.setNamedValue(context, envVarName, value);
               // EjbCallExecutor<Void> still requires a return value, and null is the only value a
               // Void can hold.
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * A write by reference that pairs with getVariableValue and follows the same Void executor
    * pattern as setNamedValue.
    */
   public void setValue(final VersioningContext context,
                        final Reference<POType.EnvironmentVariable> envVarRef, final String value) throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.setValue");
      try
      {
         handleEjbCall(new EjbCallExecutor<Void>() {
            public Void execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               delegate.setValue(context, envVarRef, value);
               return null;
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * The parameter is named target rather than context, but it is passed to the delegate in the
    * same way as the other contexts.
    */
   public List<AdminEnvironmentVariable> getAdminEnvironmentVariables(final VersioningContext target)
      throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.getAdminEnvironmentVariables");
      try
      {
         return handleEjbCall(new EjbCallExecutor<List<AdminEnvironmentVariable>>() {
            public List<AdminEnvironmentVariable> execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.getAdminEnvironmentVariables(target);
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * The executor returns a Boolean that is auto-unboxed to boolean on return, so a null result
    * would raise NullPointerException here.
    */
   public boolean isRepository() throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.isRepository");
      try
      {
         return handleEjbCall(new EjbCallExecutor<Boolean>()
         {
            public Boolean execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               return delegate.isRepository();
            }
         });
      }
      finally
      {
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }

   /**
    * The one write that changes the environment type instead of a variable. It is the counterpart
    * of getServerEnvironment, though that method returns the full EnvironmentType rather than a
    * BasicType.
    */
   public void setEnvironment(final EnvironmentType.BasicType type) throws RemoteException, AlraNoException
   {
      int _period = CommonServerInstrumentations.ejbCall.begin("EnvironmentServicesCore.setEnvironment");
      try
      {
         handleEjbCall(new EjbCallExecutor<Void>()
         {
            public Void execute() throws Exception
            {
               EnvironmentServicesDelegate delegate =
                  Registry.getInstance().getEjbCore(EnvironmentServicesCore.class, EnvironmentServicesDelegate.class);
               delegate.setEnvironment(type);
               return null;
            }
         });
      }
      finally
      {
         // As in every method above, this end call sits in finally so that it runs whether the
         // executor returns or throws.
         CommonServerInstrumentations.ejbCall.end(_period);
      }
   }
}
