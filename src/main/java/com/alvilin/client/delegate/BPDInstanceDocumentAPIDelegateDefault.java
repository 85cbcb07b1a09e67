/*
 * Client-side delegate for instance document operations. Each public method either calls the
 * in-process core object fetched from Registry, or gets a remote session bean through a JNDI home,
 * calls the method of the same name on it and removes the bean afterward. The route is chosen on
 * every call, and the in-core shortcut is taken only when TWEnvironment reports running inside
 * core and forceEjbCall is false. On the remote route, the WEBSPHERE61 platform wraps the bean
 * call in a PrivilegedExceptionAction run by WebsphereDelegateHelper with the locator field, and
 * other platforms call the bean directly. getHome decides where the lookup goes, and every failure
 * is passed through BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.data.DocumentShell;
import com.alvilin.server.ejb.api.BPDInstanceDocumentAPIHome;
import com.alvilin.server.ejb.api.BPDInstanceDocumentAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class BPDInstanceDocumentAPIDelegateDefault implements BPDInstanceDocumentAPIDelegate
{
  /**
   * JNDI provider URL for a dedicated InitialContext; when non-null it takes precedence over
   * locator in getHome.
   */
  private String providerUrl;
  /**
   * ServiceLocator used for the lookup when providerUrl is null; if this is also null, getHome
   * falls back to ServiceLocator.getDefaultInstance(). It is passed as it stands to
   * WebsphereDelegateHelper on the WEBSPHERE61 route.
   */
  private ServiceLocator locator;
  /**
   * When true, every method skips the in-core Registry shortcut and takes the EJB route even
   * inside core; false unless a two-argument constructor sets it.
   */
  private boolean forceEjbCall;

  /**
   * Leaves all fields unset, so lookups go through the default ServiceLocator and the in-core
   * shortcut stays enabled.
   */
  public BPDInstanceDocumentAPIDelegateDefault()
  {
  }

  public BPDInstanceDocumentAPIDelegateDefault(String providerUrl)
  {
    this.providerUrl = providerUrl;
  }

  public BPDInstanceDocumentAPIDelegateDefault(ServiceLocator locator)
  {
    this.locator = locator;
  }

  /**
   * Same lookup target as the URL-only constructor, but forceEjbCall set to true makes every call
   * remote.
   */
  public BPDInstanceDocumentAPIDelegateDefault(String providerUrl, boolean forceEjbCall)
  {
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }

  public BPDInstanceDocumentAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
  {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Looks up the remote home under the JNDI name ejb/BPDInstanceDocumentAPI and narrows it with
   * PortableRemoteObject, as RMI-IIOP requires before casting. Nothing is cached, so every
   * delegate call on the remote route repeats this lookup.
   */
  protected BPDInstanceDocumentAPIHome getHome() throws ServiceLocatorException
  {
    try
    {
      if (providerUrl != null)
      {
        // A fresh InitialContext with only PROVIDER_URL set is built per call, and the narrowed
        // home is returned without the proxyEJBHome wrapping that the locator route applies.
        Hashtable jndiProps = new Hashtable();
        jndiProps.put(Context.PROVIDER_URL, providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        return (BPDInstanceDocumentAPIHome) PortableRemoteObject.narrow(ctx.lookup("ejb/BPDInstanceDocumentAPI"), BPDInstanceDocumentAPIHome.class);
      }
      else
      {
        // This local variable shadows the field; with no locator supplied, the shared default
        // instance is used.
        ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
        // The narrowed home is handed to proxyEJBHome, and its return value is what callers
        // receive.
        return locator.proxyEJBHome((BPDInstanceDocumentAPIHome) PortableRemoteObject.narrow(locator.lookup("ejb/BPDInstanceDocumentAPI"), BPDInstanceDocumentAPIHome.class));
      }
    }
    catch (NamingException e)
    {
      // NamingException is the only checked exception wrapped here; the ServiceLocatorException
      // reaches the public methods, whose catch converts it again.
      throw new ServiceLocatorException(e);
    }
  }

  /**
   * Pattern repeated in every public method below: pick the in-core or EJB route, run the one
   * operation, then release the bean. Example: inside core with forceEjbCall false, the call goes
   * to the object registered as BPDInstanceDocumentAPICore and no EJB is created; outside core on
   * WEBSPHERE61, getHome().create() runs inside the privileged action. A routing change has to be
   * made in each method separately.
   */
  public void createDocument(final Document document) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        // Registry returns the core object typed as this same delegate interface, so the identical
        // method is invoked on it with the same argument.
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        delegate.createDocument(document);
      }
      else
      {
        // The platform is read from the property on every call, so a change takes effect without
        // recreating the delegate.
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          // The anonymous action captures document, which is why the parameter is final; run
          // returns null because this operation has no result.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              // create() is inside run, so the lookup and bean creation also happen under the
              // helper's context, not just the business call.
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                home.createDocument(document);
              }
              finally
              {
                // remove() in finally releases the bean instance even if createDocument throws; an
                // exception from remove itself would replace the original one.
                home.remove();
              }
              return null;
            }
          });
        }
        else
        {
          // Same create, call and remove sequence as inside the action, run directly on the
          // calling thread.
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            home.createDocument(document);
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
      // Catches Exception, so AlraNoException, ServiceLocatorException and runtime exceptions from
      // either route all go through asBusinessDelegateException, and whatever it returns is
      // thrown.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same routing and cleanup as createDocument; only the bean and core method called differs.
   */
  public void createDocumentVersion(final Document document) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        delegate.createDocumentVersion(document);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                home.createDocumentVersion(document);
              }
              finally
              {
                home.remove();
              }
              return null;
            }
          });
        }
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            home.createDocumentVersion(document);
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
   * Routes exactly as createDocument, passing the Document unchanged to the core object or the
   * bean.
   */
  public void updateDocument(final Document document) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        delegate.updateDocument(document);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                home.updateDocument(document);
              }
              finally
              {
                home.remove();
              }
              return null;
            }
          });
        }
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            home.updateDocument(document);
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
   * Takes a document id instead of a Document; the action captures it as a final long.
   */
  public void deleteDocument(final long parentDocId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        delegate.deleteDocument(parentDocId);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                home.deleteDocument(parentDocId);
              }
              finally
              {
                home.remove();
              }
              return null;
            }
          });
        }
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            home.deleteDocument(parentDocId);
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
   * Returns the core or bean result; on WEBSPHERE61 the action's Object result is cast back to
   * Document.
   */
  public Document getDocumentById(final long docId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentById(docId);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (Document) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                // Returning inside try still runs the finally, so remove() happens after the
                // result is obtained and before it reaches the caller.
                return home.getDocumentById(docId);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentById(docId);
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
   * Array-returning variant; the result is returned as is, cast from Object on the WEBSPHERE61
   * route.
   */
  public DocumentShell[] getDocumentsByBPDInstanceId(final long bpdInstanceId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentsByBPDInstanceId(bpdInstanceId);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (DocumentShell[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                return home.getDocumentsByBPDInstanceId(bpdInstanceId);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentsByBPDInstanceId(bpdInstanceId);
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
   * List variant of the instance lookup; the cast of the action result to List<DocumentShell> is
   * unchecked, so element types are not verified at runtime.
   */
  public List<DocumentShell> getDocumentsByInstance(final long bpdInstanceId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentsByInstance(bpdInstanceId);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (List<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                return home.getDocumentsByInstance(bpdInstanceId);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentsByInstance(bpdInstanceId);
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
   * Adds hideInPortal, forwarded unchanged to the two-argument overload on the core object or the
   * bean.
   */
  public List<DocumentShell> getDocumentsByInstance(final long bpdInstanceId, final boolean hideInPortal) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentsByInstance(bpdInstanceId, hideInPortal);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (List<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                return home.getDocumentsByInstance(bpdInstanceId, hideInPortal);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentsByInstance(bpdInstanceId, hideInPortal);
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
   * Passes parentId unchanged to getDocumentVersionsByBPDInstanceId on the core object or the
   * bean.
   */
  public DocumentShell[] getDocumentVersionsByBPDInstanceId(final long parentId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentVersionsByBPDInstanceId(parentId);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (DocumentShell[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                return home.getDocumentVersionsByBPDInstanceId(parentId);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentVersionsByBPDInstanceId(parentId);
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
   * List form of version retrieval keyed by parentDocId; routing and cleanup match
   * getDocumentById.
   */
  public List<DocumentShell> getDocumentVersions(final long parentDocId) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentVersions(parentDocId);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (List<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                return home.getDocumentVersions(parentDocId);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentVersions(parentDocId);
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
   * All four arguments are forwarded unchanged; the properties map is passed as given, with no
   * copy or null check here.
   */
  public List<DocumentShell> getDocumentsByProperties(final long bpdInstanceId, final Map<String, String> properties, final boolean matchAllProperties, final boolean matchAllDocuments) throws BusinessDelegateException, AlraNoException
  {
    try
    {
      if (TWEnvironment.isInsideCore() && !forceEjbCall)
      {
        BPDInstanceDocumentAPIDelegate delegate = Registry.getInstance().getEjbCore("BPDInstanceDocumentAPICore", BPDInstanceDocumentAPIDelegate.class);
        return delegate.getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
      }
      else
      {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
          return (List<DocumentShell>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              BPDInstanceDocumentAPIInterface home = getHome().create();
              try
              {
                return home.getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
              }
              finally
              {
                home.remove();
              }
            }
          });
        else
        {
          BPDInstanceDocumentAPIInterface home = getHome().create();
          try
          {
            return home.getDocumentsByProperties(bpdInstanceId, properties, matchAllProperties, matchAllDocuments);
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
}
