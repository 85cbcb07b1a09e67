/*
 * Exposes the reflection operations as a session bean. Each business method opens an
 * instrumentation period named after the matching core operation and wraps its work in an
 * anonymous EjbCallExecutor. It passes that executor to EjbServerUtils.handleEjbCall along with
 * the bean's logger and session context. Inside the executor, the call goes to the
 * ReflectionServicesCore that Registry returns for the core and delegate classes, so the bean
 * holds no reflection logic of its own. Each period is ended in a finally block, whether the call
 * returns or throws, and the lifecycle callbacks are empty.
 */
package com.alvilin.server.ejb.reflection;

import com.alvilin.client.delegate.ReflectionServicesDelegate;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.instrumentation.CommonServerInstrumentations;
import com.alvilin.server.ejb.EjbServerUtils;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Category;

/**
 * Bean that supports ReflectionServicesDelegate
 * interface.
 */
public class ReflectionServicesBean implements SessionBean
{
  /**
   * Shared by every instance and handed to EjbServerUtils.handleEjbCall on each business call.
   */
  protected static final Category logger = Category.getInstance(ReflectionServicesBean.class.getName());

  /**
   * The container sets this through setSessionContext before business methods run, and
   * handleEjbCall receives it on every call.
   */
  protected SessionContext sessionContext = null;

  public void setSessionContext(SessionContext context) throws EJBException, RemoteException
  {
    sessionContext = context;
  }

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
   * Single funnel for all six business methods, so a change to how calls are wrapped here affects
   * every operation of the bean.
   */
  protected <T> T handleEjbCall(final EjbServerUtils.EjbCallExecutor<T> executor) throws AlraNoException
  {
    return EjbServerUtils.handleEjbCall(executor, logger, sessionContext);
  }

  public String getClassMetaData(final VersioningContext context, final String className) throws RemoteException, AlraNoException
  {
    // The handle returned by begin must be given back to end in the finally block, so begin and
    // end run exactly once per call.
    final int _period = CommonServerInstrumentations.ejbCall.begin("ReflectionServicesCore.getClassMetaData");
    try
    {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<String>()
      {
        public String execute() throws Exception
        {
          // The core is looked up through Registry on every call rather than kept in a field of
          // the bean.
          return Registry.getInstance().getEjbCore(ReflectionServicesCore.class, ReflectionServicesDelegate.class).getClassMetaData(context, className);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public void testManagedAssetURL(final VersioningContext context, final String resourceName) throws RemoteException, AlraNoException
  {
    final int _period = CommonServerInstrumentations.ejbCall.begin("ReflectionServicesCore.testManagedAssetURL");
    try
    {
      handleEjbCall(new EjbServerUtils.EjbCallExecutor<Void>()
      {
        public Void execute() throws Exception
        {
          Registry.getInstance().getEjbCore(ReflectionServicesCore.class, ReflectionServicesDelegate.class).testManagedAssetURL(context, resourceName);
          // A Void executor has null as its only possible result, and testManagedAssetURL discards
          // it.
          return null;
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public boolean isAssignableFrom(final VersioningContext context, final String potentialSuperClassOrInterfaceName, final String potentialSubClassOrImplementationName) throws RemoteException, AlraNoException
  {
    final int _period = CommonServerInstrumentations.ejbCall.begin("ReflectionServicesCore.isAssignableFrom");
    try
    {
      // The Boolean produced by the executor is unboxed on return to give the primitive result.
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
      {
        public Boolean execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ReflectionServicesCore.class, ReflectionServicesDelegate.class).isAssignableFrom(context, potentialSuperClassOrInterfaceName, potentialSubClassOrImplementationName);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public boolean isArray(final VersioningContext context, final String type) throws RemoteException, AlraNoException
  {
    final int _period = CommonServerInstrumentations.ejbCall.begin("ReflectionServicesCore.isArray");
    try
    {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Boolean>()
      {
        public Boolean execute() throws Exception
        {
          return Registry.getInstance().getEjbCore(ReflectionServicesCore.class, ReflectionServicesDelegate.class).isArray(context, type);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public Object invoke(final VersioningContext context, final String className, final String methodName, final Class[] parameters, final Object[] arguments) throws RemoteException, AlraNoException
  {
    final int _period = CommonServerInstrumentations.ejbCall.begin("ReflectionServicesCore.invoke");
    try
    {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Object>()
      {
        public Object execute() throws Exception
        {
          // The Class array and the arguments are passed through unchanged; the core resolves and
          // runs the method.
          return Registry.getInstance().getEjbCore(ReflectionServicesCore.class, ReflectionServicesDelegate.class).invoke(context, className, methodName, parameters, arguments);
        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }

  public Map<String, List<String>> getJarsAndClasses(final VersioningContext context) throws RemoteException, AlraNoException
  {
    final int _period = CommonServerInstrumentations.ejbCall.begin("ReflectionServicesCore.getJarsAndClasses");
    try
    {
      return handleEjbCall(new EjbServerUtils.EjbCallExecutor<Map<String, List<String>>>()
      {
        public Map<String, List<String>> execute() throws Exception
        {
          // The map of JAR names to class names built by the core is returned as it comes back
          // from handleEjbCall.
          return Registry.getInstance().getEjbCore(ReflectionServicesCore.class, ReflectionServicesDelegate.class).getJarsAndClasses(context);

        }
      });
    }
    finally
    {
      CommonServerInstrumentations.ejbCall.end(_period);
    }
  }
}
