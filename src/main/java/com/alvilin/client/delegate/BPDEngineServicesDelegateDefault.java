/*
 * Forwards each BPD engine operation to one of three targets. When TWEnvironment reports the code
 * is inside the core and forceEjbCall is false, the call goes to the in-process implementation
 * registered as "BPDEngineServicesCore". Otherwise a remote BPDEngineServices bean is created from
 * the home that getHome resolves. On the WEBSPHERE61 platform that bean call runs inside a
 * PrivilegedExceptionAction handed to WebsphereDelegateHelper; on any other platform it runs
 * directly. Each remote path creates a bean, makes exactly one call and removes the bean in a
 * finally block, so no bean is kept between calls. Every exception, from any path, leaves through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.BPDToken;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchFilter;
import com.alvilin.bpd.runtime.monitor.BPDInstanceSearchResult;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.Document;
import com.alvilin.server.ejb.bpd.BPDEngineServices;
import com.alvilin.server.ejb.bpd.BPDEngineServicesHome;
import com.alvilin.server.ejb.bpd.BPDInstanceDescriptor;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.jdom.Element;

/**
 * Delegate for the BPD engine services. Inside the core the call goes directly to the core implementation, otherwise a new
 * EJB object is created from the home for each call and removed afterwards.
 */
public class BPDEngineServicesDelegateDefault implements BPDEngineServicesDelegate {

  /**
   * When non-null, getHome ignores locator entirely and builds its own InitialContext with this
   * URL as the provider URL. It stays null for the no-argument constructor and both locator
   * constructors, which selects the ServiceLocator branch instead.
   */
  private String providerUrl;

  /**
   * Read by getHome only when providerUrl is null, and replaced there by
   * ServiceLocator.getDefaultInstance() when it is also null. It is also passed as it stands,
   * possibly null, to WebsphereDelegateHelper on the WEBSPHERE61 path, even when the home itself
   * comes from providerUrl.
   */
  private ServiceLocator locator;

  /**
   * Defaults to false. When true, every operation skips the in-core shortcut and goes through an
   * EJB even while TWEnvironment.isInsideCore() returns true. It is assigned only by the
   * two-argument constructors.
   */
  private boolean forceEjbCall;

  /**
   * Leaves providerUrl and locator null and forceEjbCall false, so remote calls resolve the home
   * through ServiceLocator.getDefaultInstance() on every call.
   */
  public BPDEngineServicesDelegateDefault() {
    super();
  }

  /**
   * Remote calls look up the home through a fresh InitialContext built for this URL; the in-core
   * shortcut still applies because forceEjbCall stays false.
   */
  public BPDEngineServicesDelegateDefault(String providerUrl) {
    this.providerUrl = providerUrl;
  }

  /**
   * Remote calls use this locator for both the lookup and proxyEJBHome; passing null here behaves
   * in getHome like the no-argument constructor.
   */
  public BPDEngineServicesDelegateDefault(ServiceLocator locator) {
    this.locator = locator;
  }

  /**
   * Same lookup behaviour as the URL-only constructor; passing true for forceEjbCall sends even
   * in-core callers through the EJB created from that provider.
   */
  public BPDEngineServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
    this.providerUrl = providerUrl;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Same lookup behaviour as the locator-only constructor, with forceEjbCall chosen by the caller
   * instead of defaulting to false.
   */
  public BPDEngineServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
    this.locator = locator;
    this.forceEjbCall = forceEjbCall;
  }

  /**
   * Every remote operation calls this once, so each call repeats the JNDI lookup of
   * "ejb/BPDEngineServices"; on the providerUrl branch it also builds a new InitialContext each
   * time. A NamingException is wrapped in ServiceLocatorException, which the caller's catch block
   * then converts like any other failure.
   */
  protected BPDEngineServicesHome getHome() throws ServiceLocatorException {
    try {
      if (null != this.providerUrl) { // if using a non-default
        // JNDI provider
        final Hashtable jndiProps = new Hashtable();
        // This is the only property set, so any other settings the context needs must come from
        // the JVM's default JNDI environment, as InitialContext merges those in.
        jndiProps.put(InitialContext.PROVIDER_URL, this.providerUrl);
        InitialContext ctx = new InitialContext(jndiProps);
        // PortableRemoteObject.narrow is the RMI-IIOP way to obtain a typed stub from a lookup
        // result, where a plain cast can fail. This branch returns the narrowed home directly,
        // without the proxyEJBHome step used on the locator branch.
        return (BPDEngineServicesHome) PortableRemoteObject.narrow(ctx.lookup("ejb/BPDEngineServices"),
            BPDEngineServicesHome.class);
      } else {
        // A local copy is used so the default locator is never written back to the field; a later
        // call asks getDefaultInstance again.
        ServiceLocator locator = this.locator;
        if (null == locator) {
          locator = ServiceLocator.getDefaultInstance();
        }
        // The narrowed home is passed through locator.proxyEJBHome, and the home it returns is the
        // one callers use to create beans.
        return (locator.proxyEJBHome((BPDEngineServicesHome) PortableRemoteObject.narrow(locator
            .lookup("ejb/BPDEngineServices"), BPDEngineServicesHome.class)));
      }
    } catch (NamingException e) {
      // Covers lookups on both branches; a failure of create() later is not wrapped here but
      // caught by the calling operation.
      throw new ServiceLocatorException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#startBPD(com.alvilin.client.persistence.common.
   * versioning.VersioningContext, com.alvilin.client.persistence.common.Reference)
   */
  @Override
  public BPDInstanceId startBPD(final VersioningContext context, final Reference<POType.BPD> bpdRef)
      throws BusinessDelegateException, AlraNoException {
    // This three-way routing is repeated in every operation below; only the method called and its
    // arguments change.
    try {
      // Both conditions must hold for the shortcut. For example, inside the core with forceEjbCall
      // false the call goes to the core. Inside the core with forceEjbCall true, or outside the
      // core with either flag value, it goes through an EJB.
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        // The registry returns the core implementation typed as BPDEngineServicesDelegate, so the
        // same signature is invoked in-process with no home lookup, no create and no remove.
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).startBPD(context, bpdRef);
      } else {
        // The platform property is read again on each call, not cached. Only an exact WEBSPHERE61
        // match takes the wrapped path; every other value uses the direct branch.
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The action returns a plain Object, which is cast back to BPDInstanceId; a failed cast
          // would be a ClassCastException caught and converted below. getHome is called inside
          // run, so the lookup also happens within the helper's context.
          return (BPDInstanceId) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              // BPDEngineServicesDelegateDefault.this is required because inside the anonymous
              // action an unqualified this refers to the action, not to this delegate.
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                return ejb.startBPD(context, bpdRef);
              } finally {
                // Runs whether startBPD returns or throws, so the bean is always removed. If
                // remove itself throws, that exception replaces any exception from the business
                // call.
                ejb.remove();
              }
            }
          });

        } else {
          // Same create, call and remove lifecycle as inside the action, but on the caller's own
          // thread context with no wrapper.
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.startBPD(context, bpdRef);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      // Reached for failures from any branch, including the core shortcut; the checked
      // AlraNoException in the signature is therefore only thrown if
      // asBusinessDelegateException returns one.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#startBPD(com.alvilin.client.persistence.common.
   * versioning.VersioningContext, com.alvilin.client.persistence.common.Reference, java.util.Map)
   */
  @Override
  public BPDInstanceId startBPD(final VersioningContext context, final Reference<POType.BPD> bpdRef, final Map<String, Object> inputValues)
      throws BusinessDelegateException, AlraNoException {
    // Adds inputValues to the two-argument form; the map is forwarded unchanged on all three
    // paths, and this delegate neither reads nor copies it.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).startBPD(context, bpdRef, inputValues);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Identical to the two-argument wrapper except that inputValues is captured by the
          // action; it must be final to be referenced from the anonymous class.
          return (BPDInstanceId) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                // The bean is created inside run so each wrapped call gets its own instance,
                // removed before run returns.
                return ejb.startBPD(context, bpdRef, inputValues);
              } finally {
                ejb.remove();
              }
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.startBPD(context, bpdRef, inputValues);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      // Same conversion as the other startBPD overloads, so callers see identical failure types
      // whichever path ran.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#startBPD(com.alvilin.client.persistence.common.
   * versioning.VersioningContext, com.alvilin.client.persistence.common.Reference, java.util.Map, java.util.List)
   */
  @Override
  public BPDInstanceId startBPD(final VersioningContext context, final Reference<POType.BPD> bpdRef, final Map<String, Object> inputValues,
      final List<Document> documents) throws BusinessDelegateException, AlraNoException {
    // Adds a List of Document to the input map; both are passed through in the same order on every
    // path, with no check for null or empty here.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).startBPD(context, bpdRef, inputValues, documents);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The action captures four final parameters; its result is the BPDInstanceId returned by
          // the bean.
          return (BPDInstanceId) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                return ejb.startBPD(context, bpdRef, inputValues, documents);
              } finally {
                ejb.remove();
              }
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            // Direct branch; the bean receives exactly the same four arguments as the core and
            // wrapped paths.
            return ejb.startBPD(context, bpdRef, inputValues, documents);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#startBPD(com.alvilin.client.persistence.common.
   * versioning.VersioningContext, com.alvilin.client.persistence.common.Reference,
   * com.alvilin.bpd.model.bpmn.BpmnObjectId)
   */
  @Override
  public BPDInstanceId startBPD(final VersioningContext context, final Reference<POType.BPD> bpdRef, final BpmnObjectId startEventId)
      throws BusinessDelegateException, AlraNoException {
    // Starts from a specific start event, identified by startEventId, instead of the plain BPD
    // reference form; routing and bean lifecycle match the other overloads.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).startBPD(context, bpdRef, startEventId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The action's Object result is cast back to BPDInstanceId exactly as in the other start
          // overloads.
          return (BPDInstanceId) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                return ejb.startBPD(context, bpdRef, startEventId);
              } finally {
                ejb.remove();
              }
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            // The direct branch passes startEventId straight to the bean; any validation of it
            // happens behind BPDEngineServices.
            return ejb.startBPD(context, bpdRef, startEventId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#findActiveTasks(com.alvilin.bpd.runtime.BPDInstanceId)
   */
  @Override
  public Collection<BigDecimal> findActiveTasks(final BPDInstanceId bpdInstanceId) throws BusinessDelegateException, AlraNoException {
    // Returns the collection produced by the target; this delegate adds no filtering, copying or
    // sorting.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).findActiveTasks(bpdInstanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The cast to Collection<BigDecimal> is unchecked: because of generic erasure, only the
          // Collection type is verified at run time, not the element type.
          return (Collection<BigDecimal>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
              new PrivilegedExceptionAction() {

                @Override
                public Object run() throws Exception {
                  BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
                  try {
                    // The return happens inside try, so remove runs after the result is obtained
                    // and before it leaves run.
                    return ejb.findActiveTasks(bpdInstanceId);
                  } finally {
                    ejb.remove();
                  }
                }
              });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.findActiveTasks(bpdInstanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#activityExecutionCompleted(com.alvilin.bpd.runtime.engine.
   * BPDToken, java.math.BigDecimal, com.alvilin.client.persistence.common.ID, java.util.Map, java.math.BigDecimal, boolean,
   * java.sql.Timestamp, java.sql.Timestamp)
   */
  @Override
  public void activityExecutionCompleted(final BPDToken token, final BigDecimal userId, final ID<POType.TWProcess> activityId,
      final Map<String, Object> outputParameters, final BigDecimal taskId, final boolean userInitiated, final Timestamp startTime,
      final Timestamp completionTime) throws BusinessDelegateException, AlraNoException {
    // The eight arguments are forwarded in the same order on all three paths. Because userId and
    // taskId are both BigDecimal, and startTime and completionTime are both Timestamp, swapping
    // either pair would still compile, so the order must match the interface exactly.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).activityExecutionCompleted(token, userId, activityId, outputParameters, taskId, userInitiated,
            startTime, completionTime);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The helper's return value is ignored here because the operation is void.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.activityExecutionCompleted(token, userId, activityId, outputParameters, taskId, userInitiated, startTime, completionTime);
              } finally {
                ejb.remove();
              }
              // PrivilegedExceptionAction.run must return an Object; null stands for the void
              // result and is discarded by the caller.
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            // The direct branch uses the same argument order as the core and wrapped calls.
            ejb.activityExecutionCompleted(token, userId, activityId, outputParameters, taskId, userInitiated, startTime, completionTime);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#activityExecutionException(com.alvilin.bpd.runtime.engine
   * .BPDToken, java.math.BigDecimal, org.jdom.Element, boolean, java.sql.Timestamp, java.sql.Timestamp)
   */
  @Override
  public void activityExecutionException(final BPDToken token, final BigDecimal userId, final Element errorElement, final boolean userInitiated,
      final Timestamp startTime, final Timestamp completionTime) throws BusinessDelegateException, AlraNoException {
    // Counterpart to activityExecutionCompleted for a failed activity, carrying a JDOM
    // errorElement instead of output parameters; startTime and completionTime share a type here
    // too, so their order matters.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).activityExecutionException(token, userId, errorElement, userInitiated, startTime, completionTime);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Wrapped exactly like the other void operations; the null from run is discarded.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.activityExecutionException(token, userId, errorElement, userInitiated, startTime, completionTime);
              } finally {
                ejb.remove();
              }
              // Null is returned only after the finally block has removed the bean.
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.activityExecutionException(token, userId, errorElement, userInitiated, startTime, completionTime);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#messageArrived(com.alvilin.client.persistence.common.ID,
   * com.alvilin.client.persistence.common.versioning.VersioningContext, java.util.List, java.util.Map)
   */
  @Override
  public void messageArrived(final ID<POType.UCA> ucaId, final VersioningContext processContext,
      final List<TWProcessParameter> processParameters, final Map<String, Object> messageData) throws BusinessDelegateException,
      AlraNoException {
    // Forwards ucaId, processContext, processParameters and messageData unchanged, in that order,
    // on each path; none of these collections is read here.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).messageArrived(ucaId, processContext, processParameters, messageData);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Void operation, so the action returns null and the helper's result is not used.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.messageArrived(ucaId, processContext, processParameters, messageData);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            // The direct branch invokes the bean with the same four arguments.
            ejb.messageArrived(ucaId, processContext, processParameters, messageData);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#findBPDInstances(com.alvilin.bpd.runtime.monitor.
   * BPDInstanceSearchFilter, int, int)
   */
  @Override
  public List<BPDInstanceSearchResult> findBPDInstances(final BPDInstanceSearchFilter filter, final int maxRecords, final int startIndex)
      throws BusinessDelegateException, AlraNoException {
    // maxRecords and startIndex are forwarded unchanged; this delegate does no range checking, so
    // zero, negative or oversized values reach the target as given.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).findBPDInstances(filter, maxRecords, startIndex);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Unchecked cast: only the List type is checked at run time, not its
          // BPDInstanceSearchResult elements.
          return (List<BPDInstanceSearchResult>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
              new PrivilegedExceptionAction() {
                @Override
                public Object run() throws Exception {
                  BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
                  try {
                    // Paging arguments reach the bean in the same order as in the signature, so
                    // swapping them would compile but request a different page.
                    return ejb.findBPDInstances(filter, maxRecords, startIndex);
                  } finally {
                    ejb.remove();
                  }
                }
              });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.findBPDInstances(filter, maxRecords, startIndex);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#describeBPDExecutionContext(com.alvilin.bpd.runtime.
   * BPDInstanceId)
   */
  @Override
  public BPDInstanceDescriptor describeBPDExecutionContext(final BPDInstanceId instanceId) throws BusinessDelegateException,
      AlraNoException {
    // Returns the BPDInstanceDescriptor produced by the target for instanceId, with no caching in
    // this delegate, so each call reaches the core or a new bean.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).describeBPDExecutionContext(instanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The Object returned from the action is cast back to BPDInstanceDescriptor.
          return (BPDInstanceDescriptor) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
              new PrivilegedExceptionAction() {
                @Override
                public Object run() throws Exception {
                  BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
                  try {
                    return ejb.describeBPDExecutionContext(instanceId);
                  } finally {
                    ejb.remove();
                  }
                }
              });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.describeBPDExecutionContext(instanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#evaluateExpression(com.alvilin.bpd.runtime.BPDInstanceId,
   * int, java.lang.String)
   */
  @Override
  public String evaluateExpression(final BPDInstanceId instanceId, final int treeNodeId, final String expression)
      throws BusinessDelegateException, AlraNoException {
    // The expression string and treeNodeId are forwarded unchanged; evaluation and any parsing
    // errors happen in the target and come back through the catch block below.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).evaluateExpression(instanceId, treeNodeId, expression);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The String result of the bean is returned from run and cast back here.
          return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                return ejb.evaluateExpression(instanceId, treeNodeId, expression);
              } finally {
                ejb.remove();
              }
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.evaluateExpression(instanceId, treeNodeId, expression);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#fireAttachedTimer(com.alvilin.bpd.runtime.BPDInstanceId,
   * int)
   */
  @Override
  public void fireAttachedTimer(final BPDInstanceId instanceId, final int treeNodeId) throws BusinessDelegateException, AlraNoException {
    // Forwards instanceId and treeNodeId unchanged; as a void operation it returns only by
    // completing or by throwing the converted exception.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).fireAttachedTimer(instanceId, treeNodeId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Same wrapped lifecycle as the other void calls, with null returned from run.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.fireAttachedTimer(instanceId, treeNodeId);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.fireAttachedTimer(instanceId, treeNodeId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#terminateInstance(com.alvilin.bpd.runtime.BPDInstanceId)
   */
  @Override
  public void terminateInstance(final BPDInstanceId instanceId) throws BusinessDelegateException, AlraNoException {
    // Single-argument void operation; whether the instance exists is checked, if at all, by the
    // target.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).terminateInstance(instanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Wrapped path; the bean is created and removed inside the helper call.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.terminateInstance(instanceId);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.terminateInstance(instanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#resumeFailedInstance(com.alvilin.bpd.runtime.
   * BPDInstanceId)
   */
  @Override
  public void resumeFailedInstance(final BPDInstanceId instanceId) throws BusinessDelegateException, AlraNoException {
    // Same routing as terminateInstance; this delegate does not check the instance's current state
    // before forwarding.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).resumeFailedInstance(instanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The action captures instanceId, which must therefore be final.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.resumeFailedInstance(instanceId);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.resumeFailedInstance(instanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#deleteInstance(com.alvilin.bpd.runtime.BPDInstanceId)
   */
  @Override
  public void deleteInstance(final BPDInstanceId instanceId) throws BusinessDelegateException, AlraNoException {
    // Forwards the delete request for one instance; a failure in the core or bean surfaces as the
    // converted exception.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).deleteInstance(instanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Wrapped path identical to the other single-instance operations.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.deleteInstance(instanceId);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.deleteInstance(instanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#suspendInstance(com.alvilin.bpd.runtime.BPDInstanceId)
   */
  @Override
  public void suspendInstance(final BPDInstanceId instanceId) throws BusinessDelegateException, AlraNoException {
    // Suspend request for one instance, routed like the other lifecycle calls.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).suspendInstance(instanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // The action returns null after the bean has been removed.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.suspendInstance(instanceId);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.suspendInstance(instanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#resumeInstance(com.alvilin.bpd.runtime.BPDInstanceId)
   */
  @Override
  public void resumeInstance(final BPDInstanceId instanceId) throws BusinessDelegateException, AlraNoException {
    // Counterpart of suspendInstance, with the same routing and cleanup.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).resumeInstance(instanceId);
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Wrapped path; any exception from the bean or from remove is rethrown by the helper and
          // converted below.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.resumeInstance(instanceId);
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.resumeInstance(instanceId);
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#getRunningInstanceCounts()
   */
  @Override
  public Map<ID<POType.Snapshot>, Long> getRunningInstanceCounts() throws BusinessDelegateException, AlraNoException {
    // Takes no arguments and returns the map built by the target, keyed by snapshot ID with Long
    // counts; this delegate neither copies nor caches it.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        return Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).getRunningInstanceCounts();
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Unchecked cast: only the Map type is verified at run time, not its key or value types.
          return (Map<ID<POType.Snapshot>, Long>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
              new PrivilegedExceptionAction() {

                @Override
                public Object run() throws Exception {
                  BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
                  try {
                    // The map is obtained before remove runs in the finally block.
                    return ejb.getRunningInstanceCounts();
                  } finally {
                    ejb.remove();
                  }
                }
              });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            return ejb.getRunningInstanceCounts();
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.alvilin.client.delegate.BPDEngineServicesDelegate#deleteAllInstancesForTestingOnly()
   */
  @Override
  public void deleteAllInstancesForTestingOnly() throws BusinessDelegateException, AlraNoException {
    // Follows the same routing as every other operation, with no extra checks in this delegate.
    try {
      if (TWEnvironment.isInsideCore() && !forceEjbCall) {
        Registry.getInstance().getEjbCore("BPDEngineServicesCore",
            BPDEngineServicesDelegate.class).deleteAllInstancesForTestingOnly();
      } else {
        if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
          // Wrapped path; returns null after remove, as for the other void operations.
          WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {

            @Override
            public Object run() throws Exception {
              BPDEngineServices ejb = BPDEngineServicesDelegateDefault.this.getHome().create();
              try {
                ejb.deleteAllInstancesForTestingOnly();
              } finally {
                ejb.remove();
              }
              return null;
            }
          });

        } else {
          BPDEngineServices ejb = this.getHome().create();
          try {
            ejb.deleteAllInstancesForTestingOnly();
          } finally {
            ejb.remove();
          }
        }
      }
    } catch (Exception e) {
      // Same conversion as every other operation, so failures on the core, wrapped and direct
      // paths all reach the caller in the same form.
      throw BusinessDelegateException.asBusinessDelegateException(e);
    }
  }
}
