/*
 * Routes each client-services request to one of three back ends and hands the result back, changed
 * only by casts or unboxing. If TWEnvironment reports that the code runs inside core and
 * forceEjbCall is false, the call goes straight to the ClientServicesCore object taken from the
 * Registry. Otherwise a ClientServices EJB is created from the home that getHome resolves, used
 * for exactly one call, and removed in a finally block. On the WEBSPHERE61 platform that EJB call
 * is wrapped in a PrivilegedExceptionAction and run through WebsphereDelegateHelper, so the result
 * comes back as Object. The constructor fixes providerUrl, locator and forceEjbCall, and every
 * call reads them; any Exception becomes a BusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.api.tracking.LoadResult;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.common.FavoriteDetails;
import com.alvilin.client.delegate.common.LibraryDependencyException;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.event.EventSequence;
import com.alvilin.client.event.SnapshotCreatedEvent;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.SLA;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimingIntervalBound;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.ObjectsOutOfDateException;
import com.alvilin.client.persistence.common.versioning.VersionedSaveResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.persistence.tracking.LoadTrace;
import com.alvilin.core.IndexedMap;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserPreference;
import com.alvilin.core.chart.ChartDisplayData;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.xml.schema.imp.XSImportResult;
import com.alvilin.core.xml.schema.imp.XSImportSpec;
import com.alvilin.data.CreateManualReportData;
import com.alvilin.data.TaskSummary;
import com.alvilin.data.author.AuthorEnvironmentConfig;
import com.alvilin.data.wsdl.TWWSDLData;
import com.alvilin.data.wsdl.TWWSDLDataOptions;
import com.alvilin.optimizer.scenario.HistoricalProcessAppFilter;
import com.alvilin.optimizer.scenario.SimulationScenarioContext;
import com.alvilin.server.ejb.clientservices.ClientServices;
import com.alvilin.server.ejb.clientservices.ClientServicesHome;
import com.alvilin.server.ejb.clientservices.POSnapshotSummary;
import com.alvilin.server.ejb.clientservices.TrackingPointDescriptor;
import com.alvilin.utility.ApplicationServerPlatform;
import com.alvilin.utility.SerializationDetector;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * <p>
 * The Class ClientServicesDelegateDefault contains default implementations of
 * the delegate methods defined in {@link ClientServicesDelegate}. Inside core
 * the calls go directly to the core implementation, otherwise they go to the
 * ClientServices EJB looked up through JNDI.
 * </p>
 */
public class ClientServicesDelegateDefault implements ClientServicesDelegate {

  /**
   * When non-null, getHome uses this URL and builds a fresh InitialContext on it for every lookup,
   * and locator is then never consulted for the home. When null, which is the default, the home is
   * found through a ServiceLocator.
   */
  private String providerUrl = null;
  /**
   * Read by getHome only while providerUrl is null; if this is also null, the shared default
   * ServiceLocator is used. The same field is passed to WebsphereDelegateHelper on the WEBSPHERE61
   * path, where it may be null when the instance was built without a locator.
   */
  private ServiceLocator locator;

  // so it's possible to force the usage of ejbs, even when running inside core
  private boolean forceEjbCall;

  /**
   * Leaves providerUrl and locator null and forceEjbCall false. Callers inside core therefore use
   * the Registry, and all other callers resolve the home through
   * ServiceLocator.getDefaultInstance.
   */
  public ClientServicesDelegateDefault() {
    super();
  }

  /**
   * Instantiates a new default client services delegate.
   * 
   * @param providerUrl the provider url
   */
  public ClientServicesDelegateDefault(String providerUrl) {
    super();
    // A non-null URL takes precedence in getHome over any locator. forceEjbCall stays false, so
    // code running inside core still bypasses the EJB.
    this.providerUrl = providerUrl;
  }

  /**
   * Instantiates a new default client services delegate.
   * 
   * @param serviceLocator the service locator used to look up the EJB home
   */
  public ClientServicesDelegateDefault(ServiceLocator serviceLocator) {
    super();
    // providerUrl stays null for this instance because only constructors assign it. getHome
    // therefore always goes through this locator, or through the default instance if the argument
    // was null.
    this.locator = serviceLocator;
  }

  /**
   * Instantiates a new default client services delegate.
   * 
   * @param providerUrl the provider url
   * @param forceEjbCall the force ejb call
   */
  public ClientServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
    // Omits the explicit super() call, but Java inserts the same implicit one, so the object
    // starts out exactly as with the one-argument URL constructor.
    this.providerUrl = providerUrl;
    // Passing true makes every delegate method skip the in-process Registry shortcut even inside
    // core, so each call pays for a JNDI lookup, a bean creation and a bean removal.
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Instantiates a new default client services delegate.
   * 
   * @param serviceLocator the service locator used to look up the EJB home
   * @param forceEjbCall the force ejb call
   */
  public ClientServicesDelegateDefault(ServiceLocator serviceLocator, boolean forceEjbCall) {
    this.locator = serviceLocator;
    // With true, code running inside core still reaches the EJB through this locator rather than
    // calling ClientServicesCore directly.
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Resolves the ClientServicesHome used by each EJB call, and keeps no cache of its own, so each
   * delegate call repeats the lookup. With providerUrl set it builds an InitialContext whose only
   * explicit property is PROVIDER_URL. Otherwise the ServiceLocator looks up the home, and the
   * narrowed result passes through proxyEJBHome. A NamingException from either lookup becomes a
   * ServiceLocatorException. Other exceptions, such as a ClassCastException from the narrow,
   * propagate unchanged to the caller's catch block.
   */
  protected ClientServicesHome getHome() throws ServiceLocatorException {
    try {
      if (providerUrl != null) {
        // Only PROVIDER_URL is set explicitly; any other JNDI settings, such as the initial
        // context factory, come from the standard JNDI environment sources.
        Hashtable jndiProps = new Hashtable();
        jndiProps.put(Context.PROVIDER_URL, providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        Object home = ctx.lookup("ejb/ClientServices");
        // PortableRemoteObject.narrow is needed because a remote home can arrive as an RMI-IIOP
        // stub, and a plain Java cast could reject it.
        return (ClientServicesHome) PortableRemoteObject.narrow(home, ClientServicesHome.class);
      } else {
        // An explicitly supplied locator wins; a null field falls back to the shared default
        // instance on every call.
        ServiceLocator serviceLocator = (locator == null) ? ServiceLocator.getDefaultInstance()
            : locator;
      // Callers receive the object returned by proxyEJBHome, not the narrowed home itself, so
      // whatever that proxy adds applies to every create call below.
      return serviceLocator.proxyEJBHome((ClientServicesHome) PortableRemoteObject.narrow(serviceLocator.lookup("ejb/ClientServices"), ClientServicesHome.class));
    }
    } catch (NamingException e) {
      // Only naming failures are wrapped here. Each delegate method then converts this
      // ServiceLocatorException again through
      // BusinessDelegateException.asBusinessDelegateException.
      throw new ServiceLocatorException(e);
    }
  }


  /**
   * The three branches are tried in order: in-core Registry call, WEBSPHERE61 privileged EJB call,
   * plain EJB call. The methods that follow repeat this shape with different forwarded arguments,
   * so a change to the routing rules has to be made in each of them.
   */
  @Override
  public AuthorEnvironmentConfig getAuthorEnvironmentConfig() throws BusinessDelegateException, AlraNoException {
    try {
      // Both conditions matter. Inside core the Registry object avoids a remote round trip, but
      // forceEjbCall set to true sends even core callers down the EJB path, for example to
      // exercise the EJB from within the server.
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class))
            .getAuthorEnvironmentConfig();
      } else {
      // The platform is read through valueOfFromProperty on every call rather than cached. Only
      // WEBSPHERE61 takes the privileged route; any other result falls through to the plain EJB
      // call below.
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // The helper runs the action with the current subject and receives the locator, which may
        // be null. run returns Object, so the result is cast back to AuthorEnvironmentConfig, and
        // a mismatched type would surface as a ClassCastException that the outer catch wraps.
        return (AuthorEnvironmentConfig) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
            // getHome is called inside run, so the home lookup and the create both happen within
            // the privileged action, not before it.
            ClientServices services = getHome().create();
            try {
              return services.getAuthorEnvironmentConfig();
            } finally {
              // remove runs whether the call returned or threw, releasing the bean created just
              // above. If remove itself throws, Java discards the original exception and that new
              // one reaches the catch block instead.
              services.remove();
            }
          }
        });
      }
      // Reached only on platforms other than WEBSPHERE61, because that branch always returns or
      // throws.
      ClientServices services = getHome().create();
      try {
        return services.getAuthorEnvironmentConfig();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      // Checked and unchecked exceptions alike end up here, including ServiceLocatorException from
      // getHome, exceptions thrown out of the privileged action and errors from create or remove.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.alvilin.client.delegate.ClientServicesDelegate#getConfiguration
   * (java.lang.String)
   */
  @Override
  public TWConfiguration getConfiguration(final String environment) throws BusinessDelegateException, AlraNoException {
    // environment is final so that the anonymous action can capture it; it is forwarded unchanged
    // to whichever back end is chosen, and null is passed through as null.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getConfiguration(environment);
      } else {
    	// On WEBSPHERE61 the method returns from this branch, so the create and remove below never
    	// run for that platform.
    	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    		return (TWConfiguration) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction(){
    			public Object run() throws Exception {
    				ClientServices services = getHome().create();
    				try {
    					return services.getConfiguration(environment);
    				} finally {
    					services.remove();
    				}
    			}});
    	}     	
      ClientServices services = getHome().create();
      try {
        return services.getConfiguration(environment);
      } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * All four arguments are forwarded unchanged, including encryptedPassword, which this method
   * does not decrypt or inspect. They are declared final because the anonymous action captures
   * them.
   */
  @Override
  public TWWSDLData getWSDLData(final String url, final TWWSDLDataOptions options, final String user, final String encryptedPassword) throws BusinessDelegateException,
      AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getWSDLData(url, options, user,
            encryptedPassword);
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // The action's Object result is cast to TWWSDLData; a null result passes the cast and is
        // returned as null.
        return (TWWSDLData) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
          ClientServices services = getHome().create();
          try {
            return services.getWSDLData(url, options, user, encryptedPassword);
          } finally {
            services.remove();
          }
          }
          });
      }
      // Plain EJB path: one create, one call, and one remove in the finally block, with no retry
      // if create or the call fails.
      ClientServices services = getHome().create();
      try {
        return services.getWSDLData(url, options, user, encryptedPassword);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Three-argument form. Each back end receives the matching three-argument executeIC, not the
   * overload below with returnComplexTypesAsString, so any default for that flag is decided by the
   * back end.
   */
  @Override
  public IndexedMap executeIC(final VersioningContext baseVersioningContext, final Reference<POType.IC> integrationComponentRef, final IndexedMap icInputProperties)
      throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).executeIC(baseVersioningContext, 
          integrationComponentRef, icInputProperties);        
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (IndexedMap) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
          ClientServices services = getHome().create();
          try {
            // The result is held in a local before returning; the finally block still runs remove
            // before the value reaches the caller.
            IndexedMap result = services.executeIC(baseVersioningContext, integrationComponentRef, icInputProperties);
              return result;
          } finally {
            services.remove();
          }
          }
          });
      }
      ClientServices services = getHome().create();
      try {
        // Same local-then-return shape as in the action; returning from inside try does not skip
        // the remove in finally.
        IndexedMap result = services.executeIC(baseVersioningContext, integrationComponentRef, icInputProperties);
        return result;
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same routing as the three-argument overload, but returnComplexTypesAsString is forwarded to
   * each back end as well. As a primitive final it is copied into the anonymous action.
   */
  @Override
  public IndexedMap executeIC(final VersioningContext baseVersioningContext, final Reference<POType.IC> integrationComponentRef, final IndexedMap icInputProperties, final boolean returnComplexTypesAsString)
      throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).executeIC(baseVersioningContext, 
          integrationComponentRef, icInputProperties,returnComplexTypesAsString);
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
       	  // The anonymous action opens on this line and closes after the finally block; its Object
       	  // result is cast to IndexedMap before return.
       	  return (IndexedMap) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { public Object run() throws Exception {      	
      ClientServices services = getHome().create();
      try {
        IndexedMap result = services.executeIC(baseVersioningContext, integrationComponentRef, icInputProperties,returnComplexTypesAsString);
        return result;
      } finally {
        services.remove();
      }
	  }});}
      ClientServices services = getHome().create();
      try {
          // Plain path for non-WEBSPHERE61 platforms, forwarding all four arguments in the same
          // order as the other two branches.
          IndexedMap result = services.executeIC(baseVersioningContext, integrationComponentRef, icInputProperties, returnComplexTypesAsString);
        return result;
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.alvilin.client.delegate.ClientServicesDelegate#isClassConnector2
   * (java.lang.String)
   */
  @Override
  public boolean isClassConnector2(final String className) throws BusinessDelegateException, AlraNoException {
    // The method returns a primitive boolean, so each branch ends up with one. The core result is
    // boxed into Boolean by the cast and then unboxed. The action wraps its answer with
    // Boolean.valueOf because run can only return an Object, and the plain path returns the
    // primitive directly.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return ((Boolean) (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).isClassConnector2(className))
            .booleanValue();
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          return ((Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
            public Object run() throws Exception {  
          ClientServices services = getHome().create();
          try {
            // Boxing is required here; the outer cast to Boolean and booleanValue unbox it again
            // after the helper returns.
            return Boolean.valueOf(services.isClassConnector2(className));
          } finally {
            services.remove();
          }
        }
      })).booleanValue();
      }
      ClientServices services = getHome().create();
      try {
        return services.isClassConnector2(className);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * context and connectorRef are forwarded unchanged. On the privileged path the result is cast to
   * IC, and a null result stays null.
   */
  @Override
  public IC createIC(final VersioningContext context, final Reference<POType.Connector> connectorRef) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).createIC(context, connectorRef);       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (IC) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {
       	  ClientServices services = getHome().create();
          try {
            return services.createIC(context, connectorRef);
          } finally {
            services.remove();
          }
      }});
      }
      ClientServices services = getHome().create();
      try {
        return services.createIC(context, connectorRef);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * name and typeExportName are passed through as given; no lookup or validation happens in this
   * class. The returned ID is a raw type, so the cast on the privileged path checks only that the
   * object is an ID.
   */
  @Override
  public ID getDBIdByNameAndType(final VersioningContext context, final String name, final String typeExportName) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getDBIdByNameAndType(context, name, typeExportName);
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (ID) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 	
          ClientServices services = getHome().create();
          try {
            return services.getDBIdByNameAndType(context, name, typeExportName);
          } finally {
            services.remove();
          }  
        }});
      }
      ClientServices services = getHome().create();
      try {
        return services.getDBIdByNameAndType(context, name, typeExportName);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Generic in T. The cast on the privileged path to Collection<TWTreeElement<T>> is unchecked,
   * because generic types are erased at run time, so an element of the wrong type would only fail
   * later when a caller reads it.
   */
  @Override
  public <T extends POType<T>> Collection<TWTreeElement<T>> getTWTreeElements(final VersioningContext context, final T type) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTWTreeElements(context, 
          type);
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Collection<TWTreeElement<T>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
       	  ClientServices services = getHome().create();
          try {
            return services.getTWTreeElements(context, type);
          } finally {
            services.remove();
          }
        }
      });
      }
      ClientServices services = getHome().create();
      try {
        return services.getTWTreeElements(context, type);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same erased-cast situation as getTWTreeElements but for one element. The id's type parameter T
   * is the one the returned TWTreeElement claims, and only the back end guarantees that match.
   */
  @Override
  public <T extends POType<T>> TWTreeElement<T> getTWTreeElement(final VersioningContext context, final ID<T> id) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTWTreeElement(context, id);       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (TWTreeElement<T>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
       	  ClientServices services = getHome().create();
          try {
            return services.getTWTreeElement(context, id);
          } finally {
            services.remove();
          }
        }
      });
      }
      ClientServices services = getHome().create();
      try {
        return services.getTWTreeElement(context, id);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * ctx and synchronizationId are forwarded unchanged; the privileged path casts the Object result
   * to LoadResult.
   */
  @Override
  public LoadResult sendTrackingDefinitions(final VersioningContext ctx, final String synchronizationId) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).sendTrackingDefinitions(ctx, 
          synchronizationId);  
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (LoadResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception {   	
       	  ClientServices services = getHome().create();
          try {
            return services.sendTrackingDefinitions(ctx, synchronizationId);
          } finally {
            services.remove();
          }       	  
        }}); 
      }
      ClientServices services = getHome().create();
      try {
        return services.sendTrackingDefinitions(ctx, synchronizationId);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Takes no arguments, so the action captures nothing from this call. Only routing, the cast on
   * the privileged path and bean cleanup happen here.
   */
  @Override
  public Date getServerTime() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getServerTime();  
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Date) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
       	  ClientServices services = getHome().create();
          try {
            return services.getServerTime();
          } finally {
           services.remove();
          }  
        }});    	  
      }
      ClientServices services = getHome().create();
      try {
        return services.getServerTime();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Returns a raw List, so no element type is checked on any path; callers must cast the elements
   * themselves.
   */
  @Override
  public List findTrackingPointsByExternalUniqueId(final VersioningContext ctx, final String externalUniqueId) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).findTrackingPointsByExternalUniqueId(ctx, 
          externalUniqueId);  
       } else {
    	   if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    	        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
    	        	public Object run() throws Exception {    	
    	       	  ClientServices services = getHome().create();
    		      try {
    		        // Inside the action, the call result is returned directly; the closing braces
    		        // on the next line end the finally block, run and the anonymous class
    		        // together.
    		        return services.findTrackingPointsByExternalUniqueId(ctx, externalUniqueId);
    		      } finally {
    		        services.remove();
    		      }}});
    	   }
      ClientServices services = getHome().create();
      try {
        return services.findTrackingPointsByExternalUniqueId(ctx, externalUniqueId);
      } finally {
        services.remove();
      }
       }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The raw Map from the selected back end is passed through unchanged; no copy is made in this
   * class.
   */
  @Override
  public Map getTSTrackingPointsFields(final String trackingPoint) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTSTrackingPointsFields(trackingPoint);  
      } else {
   	    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
	        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
	        	public Object run() throws Exception {    	
	       	  ClientServices services = getHome().create();
		      try {
		        return services.getTSTrackingPointsFields(trackingPoint);
		      } finally {
		        services.remove();
		      }}});
   	   }
      ClientServices services = getHome().create();
      try {
        return services.getTSTrackingPointsFields(trackingPoint);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * trackingGroup is captured by the action as a final parameter and forwarded as is; the result
   * is a raw List.
   */
  @Override
  public List getTSTrackingPoints(final String trackingGroup) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTSTrackingPoints(trackingGroup);
       } else {
    	    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    	        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
    	        	public Object run() throws Exception {    	
    	       	  ClientServices services = getHome().create();
    		      try {
    		        return services.getTSTrackingPoints(trackingGroup);
    		      } finally {
    		        services.remove();
    		      }}});
    	   }
      ClientServices services = getHome().create();
      try {
        return services.getTSTrackingPoints(trackingGroup);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments. Like the other tracking-group getters, it returns the raw List from whichever
   * back end is chosen.
   */
  @Override
  public List getTSTrackingGroups() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTSTrackingGroups();  
      } else {
    	    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    	        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
    	        	public Object run() throws Exception {    	
    	       	  ClientServices services = getHome().create();
    		      try {
    		        return services.getTSTrackingGroups();
    		      } finally {
    		        services.remove();
    		      }}});
    	   }
      ClientServices services = getHome().create();
      try {
        return services.getTSTrackingGroups();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; only the cast to List on the privileged path sits between the caller and the
   * back end's result.
   */
  @Override
  public List getTSTimingIntervals() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTSTimingIntervals();  
      } else {
    	    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    	        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
    	        	public Object run() throws Exception {    	
    	       	  ClientServices services = getHome().create();
    		      try {
    		        return services.getTSTimingIntervals();
    		      } finally {
    		        services.remove();
    		      }}});
    	   }
      ClientServices services = getHome().create();
      try {
        return services.getTSTimingIntervals();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * trackingGroup is forwarded unchanged; the raw Map result is cast on the privileged path and
   * returned directly on the other two.
   */
  @Override
  public Map getTSTrackingGroupFields(final String trackingGroup) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTSTrackingGroupFields(trackingGroup);       
      } else {
    	    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
    	        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
    	        	public Object run() throws Exception {    	
    	       	  ClientServices services = getHome().create();
    		      try {
    		        return services.getTSTrackingGroupFields(trackingGroup);
    		      } finally {
    		        services.remove();
    		      }}});
    	   }
      ClientServices services = getHome().create();
      try {
        return services.getTSTrackingGroupFields(trackingGroup);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * groupId arrives as a BigDecimal and is forwarded as is, with no conversion to an integer type
   * in this class.
   */
  @Override
  public List getGroupMemberUserNames(final BigDecimal groupId) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getGroupMemberUserNames(groupId);         
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
            public Object run() throws Exception {    	
             ClientServices services = getHome().create();
              try {
                return services.getGroupMemberUserNames(groupId);
              } finally {
                services.remove();
              }}});
        }
        ClientServices services = getHome().create();
        try             {
          return services.getGroupMemberUserNames(groupId);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Returns a primitive long. The core result is boxed to Long by the cast and unboxed, the action
   * wraps its value in new Long because run returns Object, and the plain path returns the long
   * directly. A null from the helper would throw NullPointerException at longValue, and the catch
   * below would wrap it.
   */
  @Override
  public long storeRenderedChartData(final long id, final ChartDisplayData data) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return ((Long) (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).storeRenderedChartData(id, data)).longValue();         
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return ((Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {    	
          ClientServices services = getHome().create();
          try {
            // new Long always allocates a fresh box; only its value matters because it is unboxed
            // immediately after the helper returns.
            return new Long(services.storeRenderedChartData(id, data));
          } finally {
            services.remove();
          }}})).longValue();
      }
      ClientServices services = getHome().create();
      try {
        return services.storeRenderedChartData(id, data);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * id is a primitive final parameter, so the anonymous action captures a copy of its value; the
   * ChartDisplayData result is cast on the privileged path.
   */
  @Override
  public ChartDisplayData retrieveRenderedChartData(final long id) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).retrieveRenderedChartData(id);
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (ChartDisplayData) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {    	
          ClientServices services = getHome().create();
          try {
            return services.retrieveRenderedChartData(id);
          } finally {
           services.remove();
          } }});
      }
      ClientServices services = getHome().create();
      try {
        return services.retrieveRenderedChartData(id);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Returns a primitive long like storeRenderedChartData, but here the action relies on autoboxing
   * instead of new Long. The outer cast to Long and longValue unbox the value again.
   */
  @Override
  public long getNextRenderedChartDataKey() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return ((Long) (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getNextRenderedChartDataKey()).longValue();       
      } else {
    	if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return ((Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {    	
          ClientServices services = getHome().create();
          try {
            return services.getNextRenderedChartDataKey();
          } finally { 
        	  services.remove();
          } }})).longValue();
    	}
      ClientServices services = getHome().create();
      try {
        return services.getNextRenderedChartDataKey();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The String result is passed through unchanged from the chosen back end; on the privileged path
   * it is cast from Object.
   */
  @Override
  public String getBuildId() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getBuildId();   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception { 
          ClientServices services = getHome().create();
           try {
            return services.getBuildId();
          } finally {
            services.remove();
           }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getBuildId();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; the raw List result is cast on the privileged path and returned directly
   * elsewhere.
   */
  @Override
  public List getTaskCustomColumns() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTaskCustomColumns();       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getTaskCustomColumns();
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getTaskCustomColumns();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; the raw Map result from the back end is returned without inspection.
   */
  @Override
  public Map getMaxColumnsForAllTrackingFieldTypes() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getMaxColumnsForAllTrackingFieldTypes();       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
          try {
            return services.getMaxColumnsForAllTrackingFieldTypes();
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getMaxColumnsForAllTrackingFieldTypes();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * synchronizationId is forwarded unchanged; both EJB paths hold the LoadTrace in a local so that
   * remove in finally runs before it is returned.
   */
  @Override
  public LoadTrace getPerformanceServerLoadStatus(final String synchronizationId) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getPerformanceServerLoadStatus(synchronizationId);    
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (LoadTrace) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
          public Object run() throws Exception {   	
          ClientServices services = getHome().create();
          try {
            LoadTrace loadStatus = services.getPerformanceServerLoadStatus(synchronizationId);
            return loadStatus;
          } finally {
            services.remove();
          }   	
        }});
      }
      ClientServices services = getHome().create();
      try {
        LoadTrace loadStatus = services.getPerformanceServerLoadStatus(synchronizationId);        
        return loadStatus;
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * settings is typed Object and forwarded without inspection. The byte array result is cast on
   * the privileged path, and the array reference is returned without copying.
   */
  @Override
  public byte[] generatePerformanceServerSimulationData(final SimulationScenarioContext scenarioContext, final Object settings) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).generatePerformanceServerSimulationData(
          scenarioContext, settings);       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (byte[]) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.generatePerformanceServerSimulationData(scenarioContext, settings);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.generatePerformanceServerSimulationData(scenarioContext, settings);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * context is forwarded unchanged. The cast on the privileged path is to a raw element type,
   * TWTreeElement without a type argument, matching the declared return type.
   */
  @Override
  public Collection<TWTreeElement> getLibrary(final VersioningContext context) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getLibrary(context);      
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Collection<TWTreeElement>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getLibrary(context);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getLibrary(context);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Returns a primitive int. The core result is boxed to Integer by the cast, the action autoboxes
   * its int to satisfy run's Object return, and the outer cast and intValue unbox it. The plain
   * path returns the int directly.
   */
  @Override
  public int getPerformanceServerTransferCount() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return ((Integer) (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getPerformanceServerTransferCount()).intValue();        
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return ((Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getPerformanceServerTransferCount();
          } finally {
            services.remove();
          }}})).intValue();
      }
      ClientServices services = getHome().create();
      try {
        return services.getPerformanceServerTransferCount();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * context is forwarded unchanged; the EventSequence result is cast from Object on the privileged
   * path.
   */
  @Override
  public EventSequence getLibrarySequence(final VersioningContext context) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getLibrarySequence(context);       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (EventSequence) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getLibrarySequence(context);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getLibrarySequence(context);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Declares LibraryDependencyException as well. The catch block nevertheless passes it, like any
   * other exception, to asBusinessDelegateException, so callers see whatever that method produces.
   * deleted and removeDeps are forwarded unchanged.
   */
  @Override
  public Collection libraryDelete(final VersioningContext context, final List<TWTreeNode> deleted, final boolean removeDeps) throws BusinessDelegateException, AlraNoException,
      LibraryDependencyException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).libraryDelete(context, deleted, removeDeps);    
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Collection) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.libraryDelete(context, deleted, removeDeps);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.libraryDelete(context, deleted, removeDeps);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void method, so the three routes form one if/else-if/else chain instead of early returns.
   * toBeRenamed and newName are forwarded unchanged to whichever back end is chosen.
   */
  @Override
  public void libraryRename(final TWTreeNode toBeRenamed, final String newName) throws BusinessDelegateException, AlraNoException, LibraryDependencyException {
    try {
      // The in-core call is a statement with no result; the chain then skips both EJB branches.
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).libraryRename(toBeRenamed, newName);    
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        // The helper's return value is ignored because the action yields only null.
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.libraryRename(toBeRenamed, newName);
            // run must return an Object, so null is returned after the void call completes.
            return null;
          } finally {
            services.remove();
           }}});
      } else {
        ClientServices services = getHome().create();
        try {
            services.libraryRename(toBeRenamed, newName);
            // Returning inside try still runs the finally block, so remove happens before the
            // method ends.
            return;
        } finally {
            services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

 /**
  * The list parameter is named deleted but is forwarded as the second argument of libraryCopy on
  * every path; the raw Collection result is returned unchanged.
  */
 @Override
public Collection libraryCopy(final VersioningContext context, final List<TWTreeNode> deleted) throws BusinessDelegateException, AlraNoException{
  try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
          return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).libraryCopy(context, deleted);      
    } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
            return (Collection) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
              public Object run() throws Exception { 
               ClientServices services = getHome().create();
               try {
                return services.libraryCopy(context, deleted);
              } finally {
                services.remove();
              }}});
        }
        ClientServices services = getHome().create();
        try {
            return services.libraryCopy(context, deleted);
        } finally {
            services.remove();
        }
    }
  } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
  }
 }
  /**
   * T can be any collection of TWTreeNode subtypes; the same object is forwarded on every path.
   * Void, so the routes form an if/else-if/else chain.
   */
  @Override
  public <T extends Collection<? extends TWTreeNode>> void librarySaveTags(final T treeNodes) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).librarySaveTags(treeNodes);      
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.librarySaveTags(treeNodes);
            // null satisfies run's Object return type; the helper's result is discarded above.
            return null;
           } finally {
            services.remove();
           }}});
      } else {
        ClientServices services = getHome().create();
        try {
            services.librarySaveTags(treeNodes);
            // This return ends the method after the finally block removes the bean.
            return;
        } finally {
            services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Overload for a single bound. The list overload below is a separate back-end call, not a loop
   * over this one, so batching behavior is decided by the back end.
   */
  @SuppressWarnings("unchecked")
  @Override
  public TimingIntervalBound fillInTimingIntervalBoundData(final VersioningContext versioningContext, final TimingIntervalBound bound) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).fillInTimingIntervalBoundData(versioningContext, 
          bound);      
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (TimingIntervalBound) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.fillInTimingIntervalBoundData(versioningContext, bound);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.fillInTimingIntervalBoundData(versioningContext, bound);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }

  }

  /**
   * Overload for a list of bounds. The cast on the privileged path to List<TimingIntervalBound> is
   * unchecked, so element types are not verified here.
   */
  @Override
  public List<TimingIntervalBound> fillInTimingIntervalBoundData(final VersioningContext versioningContext, final List<TimingIntervalBound> bounds) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).fillInTimingIntervalBoundData(versioningContext, 
          bounds);       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List<TimingIntervalBound>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.fillInTimingIntervalBoundData(versioningContext, bounds);
          } finally {
            services.remove();
          } }});
      }
      ClientServices services = getHome().create();
      try {
        return services.fillInTimingIntervalBoundData(versioningContext, bounds);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The privileged path casts to a raw Map, which is then returned as the declared Map of
   * ResolvedID to descriptor lists without any check of keys or values.
   */
  @Override
  public Map<ResolvedID, List<TrackingPointDescriptor>> getTrackingPoints(final VersioningContext rootVersioningContext) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getTrackingPoints(rootVersioningContext);       
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getTrackingPoints(rootVersioningContext);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getTrackingPoints(rootVersioningContext);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * context is forwarded unchanged; the raw Map result is cast on the privileged path and returned
   * directly elsewhere.
   */
  @Override
  public Map getBPDActivitiesMap(final VersioningContext context) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getBPDActivitiesMap(context);              
    } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
            public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getBPDActivitiesMap(context);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getBPDActivitiesMap(context);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Overload keyed by tree node; the filterTypes array is forwarded as is. The cast on the
   * privileged path to Collection<PODependency> is unchecked.
   */
  @Override
  public Collection<PODependency> libraryGetDependencies(final TWTreeNode node, final int[] filterTypes) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).libraryGetDependencies(node,filterTypes);      
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Collection<PODependency>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.libraryGetDependencies(node, filterTypes);
          } finally {
            services.remove();
          } }});
      }
      ClientServices services = getHome().create();
      try {
        return services.libraryGetDependencies(node, filterTypes);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Overload keyed by a root context and a typed reference; it returns pairs of dependency path
   * and dependency. The cast on the privileged path to the generic collection type is unchecked.
   */
  @Override
  public <T extends POType<T>> Collection<Pair<DependencyPath, PODependency>> libraryGetDependencies(final VersioningContext rootContext, final Reference<T> ref) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).libraryGetDependencies(
        rootContext, ref);      
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Collection<Pair<DependencyPath, PODependency>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.libraryGetDependencies(rootContext, ref);
          } finally {
            services.remove();
           }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.libraryGetDependencies(rootContext, ref);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * node and filterTypes are forwarded unchanged; the raw Collection result is returned as the
   * back end produced it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public Collection libraryGetDependsOn(final TWTreeNode node, final int[] filterTypes) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).libraryGetDependsOn(node, filterTypes);               
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Collection) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.libraryGetDependsOn(node, filterTypes);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.libraryGetDependsOn(node, filterTypes);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * bpdId is typed to POType.BPD; the String result is cast on the privileged path, and a null
   * result stays null.
   */
  @Override
  public String getBPDXML(final VersioningContext context, final ID<POType.BPD> bpdId) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getBPDXML(context, bpdId);               
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getBPDXML(context, bpdId);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getBPDXML(context, bpdId);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; the raw List result passes through unchanged on every path.
   */
  @Override
  public List getPerformanceServerNames() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getPerformanceServerNames();               
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getPerformanceServerNames();
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getPerformanceServerNames();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * sql is forwarded as given to the chosen back end; this class neither parses nor alters it. The
   * result is cast to CreateManualReportData on the privileged path.
   */
  @Override
  public CreateManualReportData createManualReportData(final String sql) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).createManualReportData(sql);              
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (CreateManualReportData) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.createManualReportData(sql);
          } finally {
            services.remove();
          } }});
      }
      ClientServices services = getHome().create();
      try {
        return services.createManualReportData(sql);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * up is forwarded unchanged. The cast on the privileged path to List<Favorite> is unchecked, so
   * element types are not verified here.
   */
  @Override
  public List<Favorite> getFavoritesByUser(final UserPreference up) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getFavoritesByUser(up);               
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
            public Object run() throws Exception { 
             ClientServices services = getHome().create();
             try {
              return services.getFavoritesByUser(up);
            } finally {
              services.remove();
            }}});
        }
        ClientServices services = getHome().create();
        try {
          return services.getFavoritesByUser(up);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * favoriteId and userPreference are forwarded in that order; the TaskSummary result is cast from
   * Object on the privileged path.
   */
  @SuppressWarnings("unchecked")
@Override
  public TaskSummary runFavorite(final ID<POType.Favorite> favoriteId, final UserPreference userPreference) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).runFavorite(favoriteId, userPreference);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (TaskSummary) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.runFavorite(favoriteId, userPreference);
          } finally {
            services.remove();
          } } });
      }
      ClientServices services = getHome().create();
      try {
        return services.runFavorite(favoriteId, userPreference);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The privileged path casts to a raw Map, returned as the declared map keyed by favorite IDs
   * without checking keys or values.
   */
  @Override
  public Map<ID<POType.Favorite>, FavoriteDetails> getFavoriteDetailsList(final List<Favorite> list) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getFavoriteDetailsList(list);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getFavoriteDetailsList(list);
          } finally {
            services.remove();
          } }});
      }
      ClientServices services = getHome().create();
      try {
        return services.getFavoriteDetailsList(list);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * f is forwarded unchanged; the FavoriteDetails result is cast on the privileged path.
   */
  @Override
  public FavoriteDetails getFavoriteDetails(final Favorite f) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getFavoriteDetails(f);                   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (FavoriteDetails) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getFavoriteDetails(f);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getFavoriteDetails(f);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * The list is forwarded as the single argument. The privileged path casts to a raw List, which
   * is returned as List<FavoriteDetails> without an element check.
   */
  @Override
  public List<FavoriteDetails> renameFavorites(final List<FavoriteDetails> from) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).renameFavorites(from);                   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.renameFavorites(from);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.renameFavorites(from);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; the raw Map from the back end is returned without inspection.
   */
  @Override
  public Map getKnownCertificates() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getKnownCertificates();                   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getKnownCertificates();
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getKnownCertificates();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; the raw List result is cast on the privileged path and returned directly
   * elsewhere.
   */
  @Override
  public List getKnownKeyAliases() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getKnownKeyAliases();                   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getKnownKeyAliases();
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getKnownKeyAliases();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * filters is forwarded unchanged. The raw Map cast on the privileged path is returned as Map of
   * String to string lists with no key or value check.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Map<String, List<String>> getAutoTrackingGroupFields(final Collection<HistoricalProcessAppFilter> filters) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getAutoTrackingGroupFields(filters);                   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getAutoTrackingGroupFields(filters);
          } finally {
            services.remove();
          }}});
      }
      ClientServices services = getHome().create();
      try {
        return services.getAutoTrackingGroupFields(filters);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Primitive boolean result. The core result is boxed by the cast and unboxed, the action wraps
   * its value with new Boolean, and the outer booleanValue unboxes it; the plain path returns the
   * primitive directly.
   */
  @Override
  public boolean isOrgManagementSKUEnabled() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return ((Boolean) (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).isOrgManagementSKUEnabled()).booleanValue();                   
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return ((Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return new Boolean(services.isOrgManagementSKUEnabled());
          } finally {
            services.remove();
          }}})).booleanValue() ;
      }
      ClientServices services = getHome().create();
      try {
        return services.isOrgManagementSKUEnabled();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Same boxing and unboxing as isOrgManagementSKUEnabled. Because this method takes no arguments,
   * the action captures nothing.
   */
  @SuppressWarnings("unchecked")
  @Override
  public boolean enableOrgManagementSKU() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return ((Boolean) (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).enableOrgManagementSKU()).booleanValue();                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return ((Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return new Boolean(services.enableOrgManagementSKU());
          } finally {
            services.remove();
          }}})).booleanValue(); 
      }
      ClientServices services = getHome().create();
      try {
        return services.enableOrgManagementSKU();
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Five-argument form returning the created Favorite. groupId, rootContext, ref, exposedType and
   * tip are forwarded in that order on every path.
   */
  @Override
  public Favorite createFavorite(final ID<POType.UserGroup> groupId, final VersioningContext rootContext, final Reference<?> ref, final TWProcess.ExposedType exposedType, final boolean tip) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).createFavorite(groupId, rootContext, ref, exposedType, tip);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Favorite) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.createFavorite(groupId, rootContext, ref, exposedType, tip);
          } finally {
            services.remove();
          }}}); 
        }      
      ClientServices services = getHome().create();
      try {
        return services.createFavorite(groupId, rootContext, ref, exposedType, tip);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * wsdlUri, user, encryptedPassword and spec are forwarded unchanged. encryptedPassword is not
   * decrypted or examined in this class.
   */
  @Override
  public XSImportResult importTypesFromWSDL(final String wsdlUri, final String user, final String encryptedPassword, final XSImportSpec spec) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).importTypesFromWSDL(wsdlUri, user,
        encryptedPassword, spec);                 
      } else { 
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (XSImportResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.importTypesFromWSDL(wsdlUri, user, encryptedPassword, spec);
          } finally {
            services.remove();
          }}});
      }      
      ClientServices services = getHome().create();
      try {
        return services.importTypesFromWSDL(wsdlUri, user, encryptedPassword, spec);
      } finally {
        services.remove();
      }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void, so an if/else-if/else chain selects a single route. rootContext and ucaRef are forwarded
   * unchanged.
   */
  @Override
  public void testUCA(final VersioningContext rootContext, final Reference<POType.UCA> ucaRef) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).testUCA(rootContext, ucaRef);                 
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.testUCA(rootContext, ucaRef);
            // Returning null satisfies run's signature; the helper's return value is discarded.
            return null;
          } finally {
            services.remove();
          } }});  
      } else {
        ClientServices services = getHome().create();
        try {
        services.testUCA(rootContext, ucaRef);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
    // Reached after whichever branch completed without throwing.
    return;
    }

  /**
   * Void; exposeItems is a primitive final parameter copied into the anonymous action. Exactly one
   * of the three routes runs.
   */
  @Override
  public void preparePlayback(final VersioningContext context, final boolean exposeItems) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).preparePlayback(context, exposeItems);                 
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.preparePlayback(context, exposeItems);
            return null;
          } finally {
            services.remove();
          }}});
      } else {
        ClientServices services = getHome().create();
        try {
        services.preparePlayback(context, exposeItems);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Also declares ObjectsOutOfDateException, yet the catch block hands it to
   * asBusinessDelegateException like any other exception. All five arguments are forwarded
   * unchanged, including serializationDetector.
   */
  @Override
  public VersionedSaveResult saveLibraryObjects(final String clientId, final VersioningContext context, final Collection<VersionedPO> pos, final boolean overwrite, final SerializationDetector serializationDetector) throws BusinessDelegateException, AlraNoException, ObjectsOutOfDateException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).saveLibraryObjects(clientId, 
          context, pos, overwrite, serializationDetector);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (VersionedSaveResult)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.saveLibraryObjects(clientId, context, pos, overwrite, serializationDetector);
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
        return services.saveLibraryObjects(clientId, context, pos, overwrite, serializationDetector);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Declares only BusinessDelegateException. The cast on the privileged path to a list of
   * POSnapshotSummary<T> is unchecked, so a mismatched element type is not caught here.
   */
  @Override
  public <T extends POType.WithUUID<T>> List<POSnapshotSummary<T>> findSummariesByProjectSnapshotAndPOType(final List<ID<POType.Project>> projectFilters, final List<ID<POType.Snapshot>> snapshotFilters, final T poType) throws BusinessDelegateException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).findSummariesByProjectSnapshotAndPOType(
          projectFilters, snapshotFilters, poType);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List<POSnapshotSummary<T>>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.findSummariesByProjectSnapshotAndPOType(projectFilters, snapshotFilters, poType);
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
        return services.findSummariesByProjectSnapshotAndPOType(projectFilters, snapshotFilters, poType);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments and no result. Success means that none of the three routes threw; any failure
   * reaches the caller only as the converted exception.
   */
  @Override
  public void loginCheck() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).loginCheck();                
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.loginCheck();
            return null;
          } finally {
            services.remove();
          } }});  
      } else {
        ClientServices services = getHome().create();
        try {
        services.loginCheck();
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * service and serviceType are forwarded unchanged; the routes form an if/else-if/else chain
   * because nothing is returned.
   */
  @Override
  public void convertService(final TWTreeNode service, final TWProcess.ServiceType serviceType) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).convertService(service, serviceType);                
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.convertService(service, serviceType);
            return null;
          } finally {
            services.remove();
          } }});  
      } else {
        ClientServices services = getHome().create();
        try {
        services.convertService(service, serviceType);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * sequence is a primitive long copied into the anonymous action; the SnapshotCreatedEvent result
   * is cast from Object on the privileged path.
   */
  @Override
  public SnapshotCreatedEvent getSnapshotCreatedEvent(final ID<POType.Branch> branchId, final long sequence) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getSnapshotCreatedEvent(branchId, 
          sequence);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (SnapshotCreatedEvent)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getSnapshotCreatedEvent(branchId, sequence);
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
        return services.getSnapshotCreatedEvent(branchId, sequence);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void overload of createFavorite taking a context and a raw ID. Unlike the five-argument form,
   * it returns no Favorite.
   */
  @SuppressWarnings("unused")
  @Override
  public void createFavorite(final VersioningContext context, final ID id) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).createFavorite(context, id);               
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            // Same argument order as the in-core call: context first, then id.
            services.createFavorite(context,id);
            return null;
          } finally {
            services.remove();
          } }});  
      } else {
        ClientServices services = getHome().create();
        try {
          services.createFavorite(context,id);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Five arguments are forwarded unchanged, including the primitive recurseToolkits. The cast on
   * the privileged path to Map<ID<T>, String> is unchecked.
   */
  @Override
  public <T extends POType.WithUUID<T>> Map<ID<T>, String> getNamedIdsAcrossVersions(final T type, final VersioningContext preferredNameContext, final List<ID<POType.Project>> projects, final List<ID<POType.Snapshot>> snapshots, final boolean recurseToolkits) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getNamedIdsAcrossVersions(type, 
          preferredNameContext, projects, snapshots, recurseToolkits);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Map<ID<T>, String>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getNamedIdsAcrossVersions(type, preferredNameContext, projects, snapshots, recurseToolkits);
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
          return services.getNamedIdsAcrossVersions(type, preferredNameContext, projects, snapshots, recurseToolkits);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments. The cast on the privileged path to List<BPDBusinessProcessDiagramImpl> is
   * unchecked, so element types are not verified here.
   */
  @Override
  public List<BPDBusinessProcessDiagramImpl> getExposedBPDProcessPerformance() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getExposedBPDProcessPerformance();                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List<BPDBusinessProcessDiagramImpl>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getExposedBPDProcessPerformance();
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
          return services.getExposedBPDProcessPerformance();
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * No arguments; the unchecked cast to List<SLA> on the privileged path does not verify element
   * types.
   */
  @Override
  public List<SLA> getExposedSLAs() throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getExposedSLAs();                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (List<SLA>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getExposedSLAs();
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
          return services.getExposedSLAs();
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * roleName and importContext are forwarded unchanged. The cast on the privileged path to
   * Reference<POType.Participant> cannot check the type argument at run time.
   */
  @Override
  public Reference<POType.Participant> createCoachVisibilityParticipant(final String roleName, final VersioningContext importContext) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).createCoachVisibilityParticipant(
          roleName, importContext);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        return (Reference<POType.Participant>)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.createCoachVisibilityParticipant(roleName,importContext);
          } finally {
            services.remove();
          } }});  
      }
        ClientServices services = getHome().create();
        try {
          return services.createCoachVisibilityParticipant(roleName,importContext);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * favoriteId is typed to POType.Favorite; the String result is cast on the privileged path, and
   * a null result stays null.
   */
  @Override
  public String getExposedURL(final ID<POType.Favorite> favoriteId) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).getExposedURL(favoriteId);                 
      } else {
      if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          return (String)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            return services.getExposedURL(favoriteId);
          } finally {
            services.remove();  
          } }});  
      }
        ClientServices services = getHome().create();
        try {
          return services.getExposedURL(favoriteId);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void; all four arguments, including the primitive isDefault, are forwarded in the same order
   * on each route, and exactly one route runs.
   */
  @SuppressWarnings("unused")
  @Override
  public void setActive(final String paShortName, final String branch, final String snapshotName, final boolean isDefault) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).setActive(paShortName, branch, snapshotName, isDefault);                
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.setActive(paShortName,branch,snapshotName,isDefault);
            return null;
          } finally {
            services.remove();
          } }});  
      } else {
        ClientServices services = getHome().create();
        try {
          services.setActive(paShortName,branch,snapshotName,isDefault);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /**
   * Void; note the argument order, item ID first and context second, which is kept identically on
   * all three routes.
   */
  @SuppressWarnings("unused")
  @Override
  public void removeFavoritesOfPO(final ID itemId, final VersioningContext context) throws BusinessDelegateException, AlraNoException {
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        (Registry.getInstance().<ClientServicesDelegate> getEjbCore("ClientServicesCore", ClientServicesDelegate.class)).removeFavoritesOfPO(itemId, context);                
      } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
        WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() { 
          public Object run() throws Exception { 
           ClientServices services = getHome().create();
           try {
            services.removeFavoritesOfPO(itemId,context);
            return null;
          } finally {
            services.remove();
          } }});  
      } else {
        ClientServices services = getHome().create();
        try {
          services.removeFavoritesOfPO(itemId,context);
        } finally {
          services.remove();
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
