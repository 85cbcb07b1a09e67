/*
 * Routes each export/import operation either to an in-process core implementation or to a remote
 * EJB, using one dispatch pattern in every public method. A method first checks
 * TWEnvironment.isInsideCore() and forceEjbCall; inside core and not forced, it fetches the
 * "ExportImportServiceCore" delegate from Registry and calls the same method on it. Otherwise it
 * gets a home from getHome(), creates a bean, makes the call and removes the bean in a finally
 * block. On the WEBSPHERE61 platform that create/call/remove sequence runs inside
 * WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive. Every caught Exception is handed to
 * BusinessDelegateException.asBusinessDelegateException, and what that returns is thrown.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.expimp.ExportInfo;
import com.alvilin.expimp.ExportResult;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.status.StatusObject;
import com.alvilin.schema.alrano.x700.xpackage.PackageDescriptor;
import com.alvilin.server.ejb.expimp.ExportImportServiceHome;
import com.alvilin.server.ejb.expimp.ExportImportServiceInterface;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class ExportImportServiceDelegateDefault implements ExportImportServiceDelegate
{
  /**
   * When non-null, getHome ignores the locator and builds a fresh JNDI context with this value as
   * PROVIDER_URL.
   */
  private String providerUrl;
  /**
   * Used by getHome only when providerUrl is null; null here means
   * ServiceLocator.getDefaultInstance() is used instead. It is also passed unchanged, possibly
   * null, to WebsphereDelegateHelper on the WEBSPHERE61 path.
   */
  private ServiceLocator locator;
  /**
   * When true, every method takes the remote EJB path even inside core; the constructors without
   * this flag leave it false.
   */
  private boolean forceEjbCall;

  /**
   * Leaves every field at its default, so remote lookups go through the default ServiceLocator and
   * in-core calls stay local.
   */
  public ExportImportServiceDelegateDefault()
  {
  }

  public ExportImportServiceDelegateDefault(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }

  public ExportImportServiceDelegateDefault(ServiceLocator locator)
  {
    this.locator = locator;
  }

  /**
   * Direct provider URL lookup combined with the option to force the remote path.
   */
  public ExportImportServiceDelegateDefault(String providerUrl, boolean forceEjbCall)
  {
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Locator-based lookup combined with the option to force the remote path.
   */
  public ExportImportServiceDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
  {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Resolves the remote home on every call, without caching. With providerUrl set, a new
   * InitialContext is built and the narrowed home is returned directly. Otherwise the lookup goes
   * through the locator, and its proxyEJBHome wraps the narrowed home. Only NamingException is
   * converted to ServiceLocatorException; other runtime failures propagate unchanged.
   */
  protected ExportImportServiceHome getHome() throws ServiceLocatorException
  {
    try
    {
      if (providerUrl != null)
      {
        // Only PROVIDER_URL is set. Other JNDI settings, such as the initial context factory, come
        // from the usual JNDI environment sources merged by InitialContext.
        Hashtable<String, String> jndiProps = new Hashtable<String, String>();
        jndiProps.put(Context.PROVIDER_URL, providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        // A plain cast is not enough for an RMI-IIOP remote reference, so the object is narrowed
        // to the home type first.
        return (ExportImportServiceHome) PortableRemoteObject.narrow(ctx.lookup("ejb/ExportImportService"), ExportImportServiceHome.class);
      }
    
      // This local shadows the field so the null fallback does not overwrite the configured
      // locator.
      ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
      return locator.proxyEJBHome((ExportImportServiceHome)
          PortableRemoteObject.narrow(locator.lookup("ejb/ExportImportService"), ExportImportServiceHome.class));
    }
    catch (NamingException e)
    {
      // Wraps the naming failure so callers see the same exception type on both lookup paths.
      throw new ServiceLocatorException(e);
    }
  }

  /**
   * Returns whatever the chosen implementation returns for the given context and import info.
   */
  public ImportResult importModel(final VersioningContext context, final TWImportInfo importInfo)
      throws BusinessDelegateException, AlraNoException
  {
    try
    {
      // Both conditions must hold for the local path; forceEjbCall overrides the in-core check.
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        // Looked up from the Registry on every call rather than held in a field.
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.importModel(context, importInfo);
      }
      else
      {
        // The platform is read from its property on each call, so the branch follows the current
        // property value.
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          // Runs the remote sequence under the current subject. The untyped action returns Object,
          // so the result is cast back to ImportResult.
          return (ImportResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              // getHome() runs inside the action here, so the JNDI lookup also happens under the
              // wrapped context.
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.importModel(context, importInfo);
              }
              finally
              {
                // Releases the bean even when the call throws. If remove itself throws, that
                // exception replaces the original one, as finally does in Java.
                home.remove();
              }
            }
          });
        }
        else
        {
          // Same create/call/remove sequence without the subject wrapper, for every platform other
          // than WEBSPHERE61.
          final ExportImportServiceInterface home = getHome().create();
          try 
          {
            return home.importModel(context, importInfo);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      // Catches AlraNoException as well, since it is caught as Exception, so all failures pass
      // through this conversion.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch as importModel, taking branch creation details and an import file name and
   * returning a VersioningContext.
   */
  @Override
  public VersioningContext import60Model(final BranchCreationDetails branchDetails, final String importFile)
      throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.import60Model(branchDetails, importFile);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          // The cast must match the type the remote import60Model returns, or a ClassCastException
          // reaches the catch below.
          return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.import60Model(branchDetails, importFile);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.import60Model(branchDetails, importFile);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch as importModel; the ExportResult comes from whichever implementation is chosen.
   */
  public ExportResult export(final VersioningContext context, final ExportInfo exportInfo)
      throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.export(context, exportInfo);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          return (ExportResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.export(context, exportInfo);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.export(context, exportInfo);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; returns an ExportInfo built by the chosen implementation from the context and
   * the given export info.
   */
  public ExportInfo findExportDependencies(final VersioningContext context, final ExportInfo exportInfo)
      throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.findExportDependencies(context, exportInfo);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          return (ExportInfo) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.findExportDependencies(context, exportInfo);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.findExportDependencies(context, exportInfo);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; the untyped Set is passed through as returned, with no element checks here.
   */
  public Set getNamesForType(final VersioningContext context, final POType type) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.getNamesForType(context, type);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          return (Set) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.getNamesForType(context, type);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.getNamesForType(context, type);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch as getNamesForType, but for external ids.
   */
  public Set getExternalIdsForType(final VersioningContext context, final POType type) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.getExternalIdsForType(context, type);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          return (Set) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.getExternalIdsForType(context, type);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.getExternalIdsForType(context, type);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; the processIds list goes unchanged to the chosen implementation, and the
   * untyped List result is passed back.
   */
  public List basicReport(final VersioningContext context, final List processIds) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.basicReport(context, processIds);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.basicReport(context, processIds);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.basicReport(context, processIds);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch for a call with no result; no value is produced on any path.
   */
  @Override
  public void sendStatusReport(final StatusObject obj) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        delegate.sendStatusReport(obj);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          // The helper's return value is discarded because the action only returns null.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                home.sendStatusReport(obj);
                // run() must return an Object, so null stands for the void call.
                return null;
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            home.sendStatusReport(obj);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same dispatch; the descriptor and toolkit descriptor collection are handed to the chosen
   * implementation unchanged.
   */
  @Override
  public ExportImportPackage exportWithDependencies(final PackageDescriptor descriptor, final Collection<PackageDescriptor> toolkitDescriptors)
      throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        ExportImportServiceDelegate delegate = Registry.getInstance()
            .getEjbCore("ExportImportServiceCore", ExportImportServiceDelegate.class);
        return delegate.exportWithDependencies(descriptor, toolkitDescriptors);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          return (ExportImportPackage) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              final ExportImportServiceInterface home = getHome().create();
              try
              {
                return home.exportWithDependencies(descriptor, toolkitDescriptors);
              }
              finally
              {
                home.remove();
              }
            }
          });
        }
        else
        {
          final ExportImportServiceInterface home = getHome().create();
          try
          {
            return home.exportWithDependencies(descriptor, toolkitDescriptors);
          }
          finally
          {
            home.remove();
          }
        }
      }
    }
    catch (Exception e)
    {
      // This is the only exception exit, matching the other methods.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
