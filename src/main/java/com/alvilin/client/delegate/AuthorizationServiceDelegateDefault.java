/*
 * Implements AuthorizationServiceDelegate by routing each call one of three ways. Inside the core,
 * unless forceEjbCall is set, the call goes to the bean the Registry returns under
 * "AuthorizationServiceCore". Otherwise a remote AuthorizationService bean is created from the
 * home that getHome looks up, and when the configured platform is WEBSPHERE61 that work runs
 * inside WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive. Each remote bean is created
 * per call and removed in a finally block, and every exception is rethrown through
 * BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.security.TWPrincipal;
import com.alvilin.server.ejb.security.AuthorizationService;
import com.alvilin.server.ejb.security.AuthorizationServiceHome;
import com.alvilin.server.ejb.security.TWPermission;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * Business Delegate for the Authorization Service
 */
public class AuthorizationServiceDelegateDefault implements AuthorizationServiceDelegate {
    /**
     * When non-null, getHome builds its own InitialContext against this URL and returns before
     * locator is consulted; only the URL constructors set it.
     */
    private String providerUrl;
    /**
     * Used by getHome when providerUrl is null; if this is also null, getHome falls back to
     * ServiceLocator.getDefaultInstance(). It is passed unchanged to the WEBSPHERE61 helper, so
     * that helper receives null with the no-arg and URL constructors.
     */
    private ServiceLocator locator;
    /**
     * When true, calls skip the in-core Registry shortcut and always go through a remote bean; it
     * stays false unless a constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * With providerUrl and locator both null, lookups use the default ServiceLocator and in-core
     * calls stay local.
     */
    public AuthorizationServiceDelegateDefault() { }

    public AuthorizationServiceDelegateDefault(String providerUrl) { this.providerUrl = providerUrl; }

    public AuthorizationServiceDelegateDefault(ServiceLocator locator) { this.locator = locator; }

    public AuthorizationServiceDelegateDefault(String providerUrl, boolean forceEjbCall){this.providerUrl=providerUrl;this.forceEjbCall=forceEjbCall;}

    public AuthorizationServiceDelegateDefault(ServiceLocator locator, boolean forceEjbCall ){this.locator=locator;this.forceEjbCall=forceEjbCall;}

    /**
     * Resolves the remote home for "ejb/AuthorizationService" anew on each call, with nothing
     * cached. With providerUrl set, a fresh InitialContext whose only property is PROVIDER_URL
     * does the lookup and the narrowed home is returned directly. Otherwise the chosen locator
     * does the lookup, and the narrowed home is passed through its proxyEJBHome before being
     * returned. A NamingException is wrapped in ServiceLocatorException.
     */
    protected AuthorizationServiceHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                InitialContext ctx = new InitialContext(jndiProps);
                // narrow converts the lookup result, which may be a remote stub, into the home
                // type; a plain cast alone is not enough for such stubs.
                return (AuthorizationServiceHome) PortableRemoteObject.narrow(ctx.lookup("ejb/AuthorizationService"), AuthorizationServiceHome.class);
            }
            ServiceLocator _locator = (this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator);
            // proxyEJBHome applies only on this locator path, never to a home found through
            // providerUrl.
            return _locator.proxyEJBHome((AuthorizationServiceHome) PortableRemoteObject.narrow(_locator.lookup("ejb/AuthorizationService"), AuthorizationServiceHome.class));
        } catch (NamingException e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Fetches the ACL entries of objectId. For example, outside the core with forceEjbCall false
     * and the platform property resolving to WEBSPHERE61, the create-call-remove sequence runs
     * inside doAsCurrentSubjectContextSensitive and its Object result is cast back to the list. On
     * any other platform the same sequence runs directly. A failure anywhere, including create, is
     * rethrown through asBusinessDelegateException.
     */
    public List<TWAclEntry> getAclEntries(final ID objectId) throws BusinessDelegateException, AlraNoException {
        try {
            // Both conditions are needed for the local path; being outside the core, or having
            // forceEjbCall true, sends the call remote.
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                // The core bean is typed as this same interface, so the in-core call needs no
                // create or remove.
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                return authorizationService.getAclEntries(objectId);
            }
            else{
                // The platform is read from its property on every call, so a changed property
                // affects the next call.
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    // objectId is declared final so this anonymous action can capture it.
                    return (List <TWAclEntry>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb = getHome().create();
                            try {
                                return __ejb.getAclEntries(objectId);
                            } finally {
                                // Running in finally releases the bean created for this call
                                // whether getAclEntries returns or throws.
                                __ejb.remove();
                            }
                        }    
                    });
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        return __ejb.getAclEntries(objectId);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Uses the same three-way routing as getAclEntries and returns the permissions on objectId;
     * the WEBSPHERE61 branch casts the action's Object result to the set.
     */
    public Set<TWPermission> getPermissions(final ID objectId) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                return authorizationService.getPermissions(objectId);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    return (Set <TWPermission>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb = getHome().create();
                            try {
                                return __ejb.getPermissions(objectId);
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        return __ejb.getPermissions(objectId);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Routes a check of permission on objectId the same way. On the WEBSPHERE61 branch, run
     * autoboxes the bean's boolean to Boolean and booleanValue unboxes it again, so a remote true
     * travels as Boolean.TRUE and comes back as true.
     */
    public boolean checkPermission(final ID objectId, final TWPermission permission) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                return authorizationService.checkPermission(objectId,permission);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    Boolean objValue=(Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb = getHome().create();
                            try {
                                return __ejb.checkPermission(objectId,permission);
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                    return objValue.booleanValue();
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        return __ejb.checkPermission(objectId,permission);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Routes adding permission for principal on objectId; on the WEBSPHERE61 branch the boolean
     * result takes the same box-then-unbox path as in checkPermission.
     */
    public boolean addPermission(final ID objectId, final TWPrincipal principal, final TWPermission permission) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                return authorizationService.addPermission(objectId,principal,permission);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    Boolean objValue= (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb = getHome().create();
                            try {
                                return __ejb.addPermission(objectId,principal,permission);
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                    return objValue.booleanValue();
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        return __ejb.addPermission(objectId,principal,permission);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Routes changePermission for target on objectId; on the in-core and direct paths the bean's
     * boolean is returned unchanged.
     */
    public boolean changePermission(final ID objectId, final TWPrincipal target, final TWPermission permission) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                return authorizationService.changePermission(objectId,target,permission);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    Boolean objValue= (Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb = getHome().create();
                            try {
                                return __ejb.changePermission(objectId,target,permission);
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                    return objValue.booleanValue();
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        return __ejb.changePermission(objectId,target,permission);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Routes deletePermission for target on objectId; the result handling matches
     * changePermission, including unboxing on WEBSPHERE61.
     */
    public boolean deletePermission(final ID objectId, final TWPrincipal target, final TWPermission permission) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                return authorizationService.deletePermission(objectId,target,permission);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    Boolean objValue=(Boolean)WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb = getHome().create();
                            try {
                                return __ejb.deletePermission(objectId,target,permission);
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                    return objValue.booleanValue();
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        return __ejb.deletePermission(objectId,target,permission);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Void form of the routing: no result is returned, so a failure reaches the caller only as a
     * BusinessDelegateException or AlraNoException.
     */
    public void deleteAllPermissions(final ID objectId) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                authorizationService.deleteAllPermissions(objectId);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb =getHome().create();
                            try {
                                __ejb.deleteAllPermissions(objectId);
                                // run must return an Object, so it returns null, and the helper's
                                // return value is discarded by the caller.
                                return null;
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        __ejb.deleteAllPermissions(objectId);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Passes principal as well but otherwise matches the one-argument form, including the
     * null-returning action on WEBSPHERE61.
     */
    public void deleteAllPermissions(final ID objectId, final TWPrincipal principal) throws BusinessDelegateException, AlraNoException {
        try {
            if(TWEnvironment.isInsideCore()&&!forceEjbCall){
                AuthorizationServiceDelegate authorizationService=Registry.getInstance().getEjbCore("AuthorizationServiceCore",AuthorizationServiceDelegate.class);
                authorizationService.deleteAllPermissions(objectId,principal);
            }
            else{
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())){
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction(){
                        public Object run() throws Exception{
                            AuthorizationService __ejb =getHome().create();
                            try {
                                __ejb.deleteAllPermissions(objectId,principal);
                                return null;
                            } finally {
                                __ejb.remove();
                            }
                        }    
                    });
                }
                else{
                    AuthorizationService __ejb = getHome().create();
                    try {
                        __ejb.deleteAllPermissions(objectId, principal);
                    } finally {
                        __ejb.remove();
                    }
                }
            }
        } catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
