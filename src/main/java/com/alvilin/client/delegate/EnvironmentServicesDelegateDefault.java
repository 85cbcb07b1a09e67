/*
 * Client-side access to environment services, where each operation picks one of three routes at
 * call time. Inside the core with forceEjbCall unset, it forwards to the in-process implementation
 * that the Registry returns under "EnvironmentServicesCore". Otherwise, on the WEBSPHERE61
 * platform, it makes a remote EJB call inside
 * WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive, and on any other platform it makes
 * the same remote call directly. Both remote routes get the home from getHome, create a bean, call
 * the matching method and remove the bean in a finally block. Any exception from any route is
 * rethrown after BusinessDelegateException.asBusinessDelegateException converts it.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.AdminEnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.environment.EnvironmentServices;
import com.alvilin.server.ejb.environment.EnvironmentServicesHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Holds only the three configuration fields set by its constructors. Nothing is cached between
 * calls, so every remote call repeats the home lookup and creates a new bean.
 */
public class EnvironmentServicesDelegateDefault implements EnvironmentServicesDelegate {

    /**
     * When non-null, getHome builds a fresh InitialContext against this URL on every call and
     * never consults locator.
     */
    private String providerUrl;
    /**
     * Used by getHome only when providerUrl is null, and a null value here means
     * ServiceLocator.getDefaultInstance() is used instead. The WEBSPHERE61 route passes this field
     * to the helper as it stands, possibly null.
     */
    private ServiceLocator locator;
    /**
     * When true, the in-core shortcut is skipped even inside the core, so calls go through the EJB
     * routes. Constructors that don't take it leave it false.
     */
    private boolean forceEjbCall;


    /**
     * Leaves every field unset. Remote calls then use the default ServiceLocator, and the in-core
     * route is taken whenever TWEnvironment.isInsideCore() is true.
     */
    public EnvironmentServicesDelegateDefault() {

    }

    /**
     * Targets a specific JNDI provider. locator stays null, so getHome always takes its
     * provider-URL branch.
     */
    public EnvironmentServicesDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    /**
     * A null argument behaves like the no-arg constructor, because getHome falls back to the
     * default locator.
     */
    public EnvironmentServicesDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }
    
    /**
     * Same as the URL constructor, but passing true routes calls through the EJB even inside the
     * core.
     */
    public EnvironmentServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Same as the locator constructor, but passing true bypasses the in-core Registry route.
     */
    public EnvironmentServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Resolves the home bound at ejb/EnvironmentServices and narrows it with PortableRemoteObject,
     * as RMI-IIOP references need before a cast. With a provider URL the narrowed home is returned
     * as is; through a locator it is also wrapped by proxyEJBHome. A NamingException from building
     * the context or from the lookup becomes ServiceLocatorException, which the public methods'
     * catch blocks then convert.
     */
    protected EnvironmentServicesHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                // Only PROVIDER_URL is set, so other JNDI settings such as the initial context
                // factory come from the standard JNDI defaults (system properties or
                // jndi.properties).
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(InitialContext.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                return (EnvironmentServicesHome) PortableRemoteObject.narrow(ctx.lookup("ejb/EnvironmentServices"),
                                                                             EnvironmentServicesHome.class);
            } else {
                // This local variable shadows the field, so the same resolved locator serves both
                // the lookup and the proxyEJBHome call.
                ServiceLocator locator = (this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator);
                return locator.proxyEJBHome((EnvironmentServicesHome) PortableRemoteObject.narrow(locator.lookup("ejb/EnvironmentServices"),
                                                                                                                            EnvironmentServicesHome.class));
            }
        } catch (NamingException e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Branch order matters. Inside the core with forceEjbCall false, the platform property is
     * never read. With forceEjbCall true, or outside the core, WEBSPHERE61 selects the
     * subject-wrapped call and any other platform value selects the direct call. The other public
     * methods below repeat this same three-way routing.
     */
    public EnvironmentType getServerEnvironment() throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {

                // The in-process object implements this same delegate interface and receives the
                // call unchanged. No home lookup, bean creation or removal happens on this route.
                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).getServerEnvironment();

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              // The helper receives the locator and the action. The action's Object result is cast
              // back to EnvironmentType.
              return (EnvironmentType) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   // The home lookup and bean creation both happen inside run(), so they execute
                   // within the helper's call as well, not only the business method.
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.getServerEnvironment();
                   }
                   finally
                   {
                      // remove in finally releases the bean even when the business method throws.
                      // An exception thrown by remove itself would replace the original one.
                      home.remove();
                   }
                }
              });
            }
            else{
                // Same create, call and remove sequence as inside the action, only without the
                // helper wrapping it.
                EnvironmentServices home = getHome().create();
                try {
                    return home.getServerEnvironment();
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            // Catching Exception sends lookup, creation, remote and helper failures through one
            // conversion. The converted exception is thrown, not returned.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Parameters are final so the anonymous action can read them. The context and name reach the
     * core or the bean unchanged on every route.
     */
    public String getNamedValue(final VersioningContext context, final String envVarName) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {

                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).getNamedValue(context, envVarName);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.getNamedValue(context, envVarName);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
                EnvironmentServices home = getHome().create();
                try {
                    return home.getNamedValue(context, envVarName);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same routing as getNamedValue, but the variable is identified by a typed Reference instead
     * of a name string.
     */
    public String getVariableValue(final VersioningContext context, final Reference<POType.EnvironmentVariable> envVarRef) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {

                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).getVariableValue(context, envVarRef);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.getVariableValue(context, envVarRef);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
                EnvironmentServices home = getHome().create();
                try {
                    return home.getVariableValue(context, envVarRef);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Write counterpart of getNamedValue. No route returns anything, and failures surface only as
     * the converted exception.
     */
    public void setNamedValue(final VersioningContext context, final String envVarName, final String value) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {

                Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).setNamedValue(context, envVarName, value);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      home.setNamedValue(context, envVarName, value);
                      // run() must return an Object, so the void call is followed by null, which
                      // the caller discards.
                      return null;
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
                EnvironmentServices home = getHome().create();
                try {
                    home.setNamedValue(context, envVarName, value);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Write counterpart of getVariableValue, addressing the variable by Reference. It is routed
     * exactly as setNamedValue.
     */
    public void setValue(final VersioningContext context, final Reference<POType.EnvironmentVariable> envVarRef, final String value) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {

                Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).setValue(context, envVarRef, value);

            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      home.setValue(context, envVarRef, value);
                      return null;
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
                EnvironmentServices home = getHome().create();
                try {
                    home.setValue(context, envVarRef, value);
                } finally {
                    home.remove();
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the variable's reference paired with the variable itself. The WEBSPHERE61 route
     * casts to a raw Pair, so the generic element types there are unchecked.
     */
    public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariable(final VersioningContext rootContext, final String envVarName) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).lookupVariable(rootContext, envVarName);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (Pair) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.lookupVariable(rootContext, envVarName);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
              EnvironmentServices home = getHome().create();
              try {
                return home.lookupVariable(rootContext, envVarName);
              }
              finally {
                home.remove();
              }
            }
        } catch (Exception e) {
          throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Unlike lookupVariable, only the EnvironmentVariable is returned, with no Reference paired to
     * it.
     */
    public EnvironmentVariable lookupVariableInContext(final VersioningContext context, final String envVarName) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).lookupVariableInContext(context, envVarName);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (EnvironmentVariable) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.lookupVariableInContext(context, envVarName);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
              EnvironmentServices home = getHome().create();
              try {
                return home.lookupVariableInContext(context, envVarName);
              }
              finally {
                home.remove();
              }
            }
        } catch (Exception e) {
          throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Adds shortName as a third argument, forwarded as is together with rootContext and envVarName
     * on every route.
     */
    public Pair<Reference<POType.EnvironmentVariable>, EnvironmentVariable> lookupVariableInToolkit(final VersioningContext rootContext, final String shortName, final String envVarName) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).lookupVariableInToolkit(rootContext, shortName, envVarName);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (Pair) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.lookupVariableInToolkit(rootContext, shortName, envVarName);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
              EnvironmentServices home = getHome().create();
              try {
                return home.lookupVariableInToolkit(rootContext, shortName, envVarName);
              }
              finally {
                home.remove();
              }
            }
        } catch (Exception e) {
          throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The raw Set cast on the WEBSPHERE61 route is unchecked, so the element type rests on what
     * the remote method returns.
     */
    public Set<EnvironmentVariable> lookupChildrenInContext(final VersioningContext context, final String envVarName) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).lookupChildrenInContext(context, envVarName);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (Set) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.lookupChildrenInContext(context, envVarName);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
              EnvironmentServices home = getHome().create();
              try {
                return home.lookupChildrenInContext(context, envVarName);
              }
              finally {
                home.remove();
              }
            }
        } catch (Exception e) {
          throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The whole EnvironmentVariable is handed over; on the remote routes it travels as an argument
     * of the EJB call.
     */
    public EnvironmentVariable getParent(final VersioningContext context, final EnvironmentVariable envVar) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).getParent(context, envVar);
            } else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
              return (EnvironmentVariable) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                   EnvironmentServices home = getHome().create();
                   try
                   {
                      return home.getParent(context, envVar);
                   }
                   finally
                   {
                      home.remove();
                   }
                }
              });
            }
            else {
              EnvironmentServices home = getHome().create();
              try {
                return home.getParent(context, envVar);
              }
              finally {
                home.remove();
              }
            }
        } catch (Exception e) {
          throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * The List cast on the WEBSPHERE61 route is raw and unchecked, like the Pair and Set casts in
     * the lookup methods.
     */
    public List<AdminEnvironmentVariable> getAdminEnvironmentVariables(final VersioningContext target) throws BusinessDelegateException, AlraNoException {
       try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
           return (Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class))
             .getAdminEnvironmentVariables(target);
         }
         else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
           return (List) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
             public Object run() throws Exception {
                EnvironmentServices home = getHome().create();
                try {
                   return home.getAdminEnvironmentVariables(target);
                }
                finally {
                   home.remove();
                }
               }
           });
         }
         else {
           EnvironmentServices home = getHome().create();
           try {
             return home.getAdminEnvironmentVariables(target);
           }
           finally {
             home.remove();
           }
         }
       }
       catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
       }
     }

     /**
      * The remote boolean is autoboxed when run() returns it as Object, then cast to Boolean. On
      * the direct and in-core routes it is returned as a plain boolean.
      */
     public boolean isRepository() throws BusinessDelegateException, AlraNoException {
       try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
           return Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).isRepository();
         }
         else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
           Boolean objValue = (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
              public Object run() throws Exception {
                 EnvironmentServices home = getHome().create();
                 try {
                    return home.isRepository();
                 }
                 finally {
                    home.remove();
                 }
               }
            });
          // Returning the Boolean from a boolean method unboxes it here.
          return objValue;
         }
         else {
           EnvironmentServices home = getHome().create();
           try {
             return home.isRepository();
           }
           finally {
             home.remove();
           }
         }
       }
       catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
       }
     }

     /**
      * Forwards the basic environment type on the chosen route. Like the other setters, its action
      * returns null because run() needs an Object.
      */
     public void setEnvironment(final EnvironmentType.BasicType type) throws BusinessDelegateException, AlraNoException {
       try {
         if (TWEnvironment.isInsideCore() && !forceEjbCall) {
            Registry.getInstance().getEjbCore("EnvironmentServicesCore", EnvironmentServicesDelegate.class).setEnvironment(type);
         }
         else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
           WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
             public Object run() throws Exception {
                EnvironmentServices home = getHome().create();
                try {
                  home.setEnvironment(type);
                   return null;
                }
                finally {
                  home.remove();
                }
              }
           });
         }
         else {
           EnvironmentServices home = getHome().create();
           try {
             home.setEnvironment(type);
           }
           finally {
             home.remove();
           }
         }
       }
       catch (Exception e) {
         throw BusinessDelegateException.asBusinessDelegateException(e);
       }
     }
}
