/*
 * Routes each persistence operation (lookups, filtered finds, saves, removals, version checks,
 * legacy-ID mapping and named queries) to one of three paths. When running inside the core and
 * forceEjbCall is false, the call goes straight to the in-process object that Registry returns for
 * the "PersistenceServicesCore" name. Otherwise it goes through a remote PersistenceServices
 * session bean, whose home comes from getHome. Under the WEBSPHERE61 platform that remote call
 * runs inside WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive. Every remote call
 * creates its own bean and removes it afterwards, and every exception is converted by
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.UpToDateCheckResult;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.PersistenceServices;
import com.alvilin.server.ejb.persistence.PersistenceServicesHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class PersistenceServicesDelegateDefault implements PersistenceServicesDelegate {
   /**
    * When non-null, getHome builds its own JNDI context from this URL and ignores locator for the
    * lookup. No constructor sets both this and locator.
    */
   private String providerUrl;
   /**
    * Used by getHome only when providerUrl is null; a null value there means
    * ServiceLocator.getDefaultInstance() is used. The field is also passed unchanged to the
    * WEBSPHERE61 helper, so the URL-based constructors hand it null.
    */
   private ServiceLocator locator;
   /**
    * Defaults to false. When true, every method skips the Registry shortcut even if
    * TWEnvironment.isInsideCore() is true, so the call always goes through the EJB home.
    */
   private boolean forceEjbCall;

   /**
    * Leaves providerUrl and locator null, so remote calls use the default ServiceLocator and the
    * in-core shortcut applies whenever the code runs inside the core.
    */
   public PersistenceServicesDelegateDefault() {
   }

   /**
    * A remote call resolves the home against this URL with a fresh InitialContext each time,
    * bypassing any ServiceLocator.
    */
   public PersistenceServicesDelegateDefault(String providerUrl) {
      this.providerUrl = providerUrl;
   }

   /**
    * A null locator here behaves like the no-argument constructor, because getHome falls back to
    * the default instance.
    */
   public PersistenceServicesDelegateDefault(ServiceLocator locator) {
      this.locator = locator;
   }

   /**
    * With forceEjbCall true, even in-core callers go through the JNDI lookup at providerUrl, for
    * example to reach a different server than the local one.
    */
   public PersistenceServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
      this.providerUrl = providerUrl;
      this.forceEjbCall = forceEjbCall;
   }

   /**
    * Combines a chosen ServiceLocator with the option to bypass the in-core Registry path.
    */
   public PersistenceServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
      this.locator = locator;
      this.forceEjbCall = forceEjbCall;
   }

   /**
    * Performs a fresh lookup on every call with no caching, and each remote business call invokes
    * it exactly once. The URL path returns the narrowed home directly, while the locator path also
    * wraps it with proxyEJBHome.
    */
   protected PersistenceServicesHome getHome() throws ServiceLocatorException {
      try {
         if (providerUrl != null) {
            // Only PROVIDER_URL is set. Under standard JNDI rules, the other settings, such as the
            // initial context factory, still come from the environment and jndi.properties.
            Hashtable jndiProps = new Hashtable();
            jndiProps.put(Context.PROVIDER_URL, providerUrl);
            InitialContext ctx = new InitialContext(jndiProps);
            // PortableRemoteObject.narrow is needed because a remote lookup may return an RMI-IIOP
            // stub that a plain Java cast would reject.
            return (PersistenceServicesHome) PortableRemoteObject.narrow(ctx.lookup("ejb/PersistenceServices"), PersistenceServicesHome.class);
         } else {
            // The local variable shadows the field, so the fallback to the default instance never
            // writes back to this.locator.
            ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
            return locator.proxyEJBHome((PersistenceServicesHome) PortableRemoteObject.narrow(locator.lookup("ejb/PersistenceServices"), PersistenceServicesHome.class));
         }
      } catch (NamingException e) {
         // Only NamingException is wrapped here. A ServiceLocatorException thrown by the locator
         // itself passes through unchanged to the caller's catch block.
         throw new ServiceLocatorException(e);
      }
   }

   /**
    * Shows the dispatch every method in this class repeats. The in-core test is checked first,
    * then the platform test, then the plain remote call. Example: inside the core with
    * forceEjbCall false, the Registry object answers and no JNDI lookup happens. Inside the core
    * with forceEjbCall true on WEBSPHERE61, the bean call runs inside the helper.
    */
   public BigDecimal getIdFromUsername(final String username) throws BusinessDelegateException, AlraNoException {
      try {
         // Both conditions must hold for the shortcut, because forceEjbCall is meant to override
         // in-core detection.
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            // The lookup name must match the name under which the core registers its
            // PersistenceServicesDelegate implementation. The result is not cached and is fetched
            // again on each call.
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).getIdFromUsername(username);
         } else {
            // The platform is read from the property on every call. Calling equals on the constant
            // returns false, with no exception, if the property yields null.
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The parameter is final so the anonymous action can capture it. The helper returns
               // Object, so the result is cast back to BigDecimal.
               return (BigDecimal) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     // getHome and create run inside run(), so the JNDI lookup and bean creation
                     // also happen within the helper's context, not just the business call.
                     PersistenceServices home = getHome().create();
                     try {
                        return home.getIdFromUsername(username);
                     } finally {
                        // The bean is removed in finally so it is released even when the business
                        // call throws. If create itself fails, nothing is removed because no bean
                        // exists.
                        home.remove();
                     }
                  }
               });
            }
            // Reached only on platforms other than WEBSPHERE61, because that branch always returns
            // or throws.
            PersistenceServices home = getHome().create();
            try {
               return home.getIdFromUsername(username);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         // Catches every exception, including ServiceLocatorException, remote failures and any
         // AlraNoException raised inside. Each is passed to asBusinessDelegateException, and
         // whatever that returns is thrown.
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Uses the same dispatch as getIdFromUsername. The raw List comes back from the WEBSPHERE61
    * helper through an unchecked cast.
    */
   public List findAll(final VersioningContext context, final POType type) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            // context and type are forwarded unchanged, so the core object sees exactly what the
            // caller passed.
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findAll(context, type);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findAll(context, type);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            // On non-WEBSPHERE61 platforms a new bean is created for this single query and removed
            // afterwards.
            PersistenceServices home = getHome().create();
            try {
               return home.findAll(context, type);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Here the WEBSPHERE61 branch uses an explicit else rather than falling through after a return,
    * which gives the same control flow as the other find methods.
    */
   public <T extends POType<T>> AbstractPO<T> findByPrimaryKey(final VersioningContext context, final ID<T> id) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findByPrimaryKey(context, id);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The cast to AbstractPO<T> is unchecked. Generics are erased, so a result of the
               // wrong PO type is not caught here but only where the caller uses it.
               return (AbstractPO<T>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findByPrimaryKey(context, id);
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               // The plain remote path used on platforms other than WEBSPHERE61.
               PersistenceServices home = getHome().create();
               try {
                  return home.findByPrimaryKey(context, id);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Same dispatch as findByPrimaryKey, but it calls the bean's findQuietlyByPrimaryKey. Any
    * difference in how a missing object is reported lies in that bean method, not here.
    */
   public <T extends POType<T>> AbstractPO<T> findQuietlyByPrimaryKey(final VersioningContext context, final ID<T> id) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findQuietlyByPrimaryKey(context, id);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The captured context and id are final so the anonymous action can read them.
               return (AbstractPO<T>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findQuietlyByPrimaryKey(context, id);
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               PersistenceServices home = getHome().create();
               try {
                  return home.findQuietlyByPrimaryKey(context, id);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * The ids collection is passed by reference on the in-core path and through the remote call on
    * the other paths. The returned map is keyed by ID<T>.
    */
   public <T extends POType<T>, P extends AbstractPO<T>> Map<ID<T>, P> findByPrimaryKeys(final VersioningContext context, final Collection<ID<T>> ids) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findByPrimaryKeys(context, ids);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // This unchecked cast to Map<ID<T>, P> checks only that the result is a Map. Key
               // and value types are not verified at runtime.
               return (Map<ID<T>, P>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findByPrimaryKeys(context, ids);
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               // A single bean serves the whole batch, so all ids are resolved in one remote call
               // rather than one call per id.
               PersistenceServices home = getHome().create();
               try {
                  return home.findByPrimaryKeys(context, ids);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Forwards the Filter to the chosen target as is. Building the query from the filter happens in
    * the core or bean, not in this delegate.
    */
   public List findByFilter(final VersioningContext context, final POType type, final Filter filter) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findByFilter(context, type, filter);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findByFilter(context, type, filter);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            // Reached only when the platform is not WEBSPHERE61, because the helper branch above
            // returns.
            PersistenceServices home = getHome().create();
            try {
               return home.findByFilter(context, type, filter);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Returns one AbstractPO<T> for the filter. The type argument ties the generic result to the
    * POType passed in.
    */
   public <T extends POType<T>> AbstractPO<T> findSingleByFilter(final VersioningContext context, final POType<T> type, final Filter filter) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findSingleByFilter(context, type, filter);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // Unchecked cast of the helper's Object result to AbstractPO<T>.
               return (AbstractPO<T>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findSingleByFilter(context, type, filter);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.findSingleByFilter(context, type, filter);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Saves one persistent object and returns the raw Map the target produces. This delegate
    * neither reads nor changes that map.
    */
   public Map save(final VersioningContext context, final AbstractPO persistentObject) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).save(context, persistentObject);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // If the helper's action throws, the exception reaches the outer catch and is
               // converted like any other failure.
               return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.save(context, persistentObject);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.save(context, persistentObject);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Batch save where the VersioningContext parameter is named version. It returns one Map per
    * object in a List, exactly as the target method returns it.
    */
   public <T extends POType<T>> List<Map> save(final VersioningContext version, final T type,
                                               final List<? extends AbstractPO<T>> objects) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).save(version, type, objects);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // Unchecked cast to List<Map>. The element type is not verified at runtime.
               return (List<Map>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.save(version, type, objects);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            // One bean handles the whole list in a single remote call.
            PersistenceServices home = getHome().create();
            try {
               return home.save(version, type, objects);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * A void operation. The in-core path just calls removePO, and the remote paths use explicit
    * else branches because there is no return value to end the method early.
    */
   public void removePO(final VersioningContext context, final ID id) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).removePO(context, id);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        home.removePO(context, id);
                        // PrivilegedExceptionAction.run must return an Object, so null is returned
                        // and the helper's result is ignored.
                        return null;
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               // Plain remote removal used on platforms other than WEBSPHERE61.
               PersistenceServices home = getHome().create();
               try {
                  home.removePO(context, id);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Removes several objects of one POType. The raw _ids list is passed unchanged to whichever
    * target is chosen.
    */
   public void removePOs(final VersioningContext context, final POType type, final List _ids) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).removePOs(context, type, _ids);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        home.removePOs(context, type, _ids);
                        // The null return only satisfies run's signature, and the caller ignores
                        // it.
                        return null;
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               PersistenceServices home = getHome().create();
               try {
                  home.removePOs(context, type, _ids);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Deletes whatever the target matches with the filter for the given type. This delegate never
    * sees which objects were removed.
    */
   public void removeByFilter(final VersioningContext context, final POType type, final Filter filter) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).removeByFilter(context, type, filter);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        home.removeByFilter(context, type, filter);
                        // The null return satisfies PrivilegedExceptionAction, since the operation
                        // has no result.
                        return null;
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               PersistenceServices home = getHome().create();
               try {
                  home.removeByFilter(context, type, filter);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Forwards id, version and timeLoadedFromServer unchanged. The comparison that produces the
    * UpToDateCheckResult is done by the target.
    */
   public UpToDateCheckResult isLatestVersion(final VersioningContext context, final ID id, final BigDecimal version, final long timeLoadedFromServer) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).isLatestVersion(context, id, version, timeLoadedFromServer);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The primitive timeLoadedFromServer is captured as a final local, so the anonymous
               // action can still pass it to the bean.
               return (UpToDateCheckResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.isLatestVersion(context, id, version, timeLoadedFromServer);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.isLatestVersion(context, id, version, timeLoadedFromServer);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Unlike isLatestVersion, this takes no VersioningContext. The raw requests list and the
    * returned raw Map are passed through as is.
    */
   public Map isLatestVersions(final POType type, final List requests) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).isLatestVersions(type, requests);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // Unchecked cast of the helper result to the raw Map type.
               return (Map) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.isLatestVersions(type, requests);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.isLatestVersions(type, requests);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Resolves a display name for a PO through the chosen target. The delegate does not read the PO
    * itself.
    */
   public String getName(final AbstractPO po) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).getName(po);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The helper's Object result is cast to String.
               return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.getName(po);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.getName(po);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Stores the ID-to-String map under key through the chosen target. It returns nothing, so both
    * remote branches are explicit.
    */
   public void saveMetadata(final VersioningContext context, final String key, final Map<ID, String> m) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).saveMetadata(context, key, m);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        home.saveMetadata(context, key, m);
                        // The null return only satisfies run's signature.
                        return null;
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               PersistenceServices home = getHome().create();
               try {
                  home.saveMetadata(context, key, m);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Returns a primitive long, so the helper path has to unbox, while the direct and in-core paths
    * return the long as is.
    */
   public long getOrAllocateLegacyID(final ID id) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).getOrAllocateLegacyID(id);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // run() returns Object, so the long from the bean is autoboxed to Long there and
               // cast back here.
               Long objValue = (Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.getOrAllocateLegacyID(id);
                     } finally {
                        home.remove();
                     }
                  }
               });
               // Unboxing throws NullPointerException if the helper returns null. The outer catch
               // converts that like any other exception.
               return objValue.longValue();
            }
            PersistenceServices home = getHome().create();
            try {
               return home.getOrAllocateLegacyID(id);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * The reverse of getOrAllocateLegacyID: it maps a numeric legacy id back to an ID through the
    * same three-way dispatch.
    */
   public ID lookupLegacyID(final long legacyId) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).lookupLegacyID(legacyId);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The helper result is cast to the raw ID type.
               return (ID) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.lookupLegacyID(legacyId);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.lookupLegacyID(legacyId);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Runs a named query through the chosen target. clazz only sets the generic element type of the
    * list, and no element is checked here.
    */
   public <T> List<T> findListOfObjects(final Class<T> clazz, final String queryName, final Object[] parameters)
         throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findListOfObjects(clazz, queryName, parameters);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The cast to List<T> is unchecked. Elements of another class fail only when the
               // caller reads them as T.
               return (List<T>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findListOfObjects(clazz, queryName, parameters);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.findListOfObjects(clazz, queryName, parameters);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Single-result counterpart of findListOfObjects with the same query name and parameters,
    * passed unchanged.
    */
   public <T> T findObject(final Class<T> clazz, final String queryName, final Object[] parameters)
         throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).findObject(clazz, queryName, parameters);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // Because of erasure, the cast to T checks nothing at runtime. A wrong type
               // surfaces at the caller's assignment.
               return (T) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.findObject(clazz, queryName, parameters);
                     } finally {
                        home.remove();
                     }
                  }
               });
            }
            PersistenceServices home = getHome().create();
            try {
               return home.findObject(clazz, queryName, parameters);
            } finally {
               home.remove();
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }

   /**
    * Limited to POType.WithUUID types. It returns the TWUUID the target reports for the id's
    * version summary, and like the primary-key finders it uses an explicit else for the
    * non-WEBSPHERE61 path.
    */
   public <T extends POType.WithUUID<T>> TWUUID getVersionSummaryId(final VersioningContext context,
                                                                    final ID<T> id) throws BusinessDelegateException, AlraNoException {
      try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            return Registry.getInstance().getEjbCore("PersistenceServicesCore", PersistenceServicesDelegate.class).getVersionSummaryId(context, id);
         } else {
            if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
               // The helper's Object result is cast to TWUUID.
               return (TWUUID) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                  public Object run() throws Exception {
                     PersistenceServices home = getHome().create();
                     try {
                        return home.getVersionSummaryId(context, id);
                     } finally {
                        home.remove();
                     }
                  }
               });
            } else {
               // Plain remote call used on platforms other than WEBSPHERE61. The bean is removed
               // in finally as in every other method.
               PersistenceServices home = getHome().create();
               try {
                  return home.getVersionSummaryId(context, id);
               } finally {
                  home.remove();
               }
            }
         }
      } catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
      }
   }
}
