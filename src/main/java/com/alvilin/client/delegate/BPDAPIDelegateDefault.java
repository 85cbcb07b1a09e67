/*
 * Implements BPDAPIDelegate by sending each call either to an in-process core object from the
 * Registry or to a remote EJB home looked up under ejb/BPDAPI. Every public method makes the same
 * three-way choice. Inside the core without forceEjbCall, it calls the Registry object. On the
 * WEBSPHERE61 platform, it wraps the remote call in
 * WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive. Otherwise it makes the remote call
 * directly. Each remote path gets a bean from getHome().create(), makes one call and removes the
 * bean in finally, so no bean is kept between calls.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.api.BusinessData;
import com.alvilin.server.ejb.api.BPDAPIHome;
import com.alvilin.server.ejb.api.BPDAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class BPDAPIDelegateDefault implements BPDAPIDelegate {
    /**
     * JNDI provider URL; when it is non-null, getHome builds its own InitialContext from it and
     * ignores locator entirely.
     */
    private String providerUrl;

    /**
     * Used only when providerUrl is null; if this is null too, getHome falls back to
     * ServiceLocator.getDefaultInstance(). The WEBSPHERE61 branches pass this field as set, which
     * may be null.
     */
    private ServiceLocator locator;

    /**
     * When true, the in-core Registry shortcut is skipped, so calls take the EJB path even inside
     * the core; it is false unless a constructor sets it.
     */
    private boolean forceEjbCall;

    /**
     * Both providerUrl and locator stay null, so lookups go through the default ServiceLocator.
     */
    public BPDAPIDelegateDefault() {
    }

    /**
     * Constructor of BPDAPIDelegate object.
     *
     * @param providerUrl URL of JNDI
     */
    public BPDAPIDelegateDefault(String providerUrl) {
        this.providerUrl = providerUrl;
    }

    /**
     * providerUrl stays null, so this locator does the lookup; passing null here behaves like the
     * no-argument constructor.
     */
    public BPDAPIDelegateDefault(ServiceLocator locator) {
        this.locator = locator;
    }

    public BPDAPIDelegateDefault(String providerUrl, boolean forceEjbCall) {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
    }

    public BPDAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
    }

    /**
     * Resolves the remote home for ejb/BPDAPI on every call; this method caches nothing. With a
     * providerUrl, a new InitialContext holding only PROVIDER_URL does the lookup and the narrowed
     * home is returned. Without one, the locator does the lookup and the result of its
     * proxyEJBHome is returned. A NamingException from either route becomes a
     * ServiceLocatorException.
     */
    protected BPDAPIHome getHome() throws ServiceLocatorException {
        try {
            if (providerUrl != null) {
                final Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                Context ctx = new InitialContext(jndiProps);
                Object objHome = ctx.lookup("ejb/BPDAPI");
                // narrow is the RMI-IIOP step that checks and converts the looked-up object to
                // BPDAPIHome before the Java cast.
                return (BPDAPIHome) PortableRemoteObject.narrow(objHome, BPDAPIHome.class);
            } else {
                // The local variable shadows the field, so a null field resolves to the default
                // instance for this lookup only and the field itself is left unchanged.
                final ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                Object objHome = locator.lookup("ejb/BPDAPI");
                objHome = PortableRemoteObject.narrow(objHome, BPDAPIHome.class);
                return (locator.proxyEJBHome((BPDAPIHome) objHome));
            }
        }
        catch (NamingException e) {
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns the activity name of the task with the given guid in a BPD.
     *
     * @return activity name of a task
     */
    @Override
    public String getTaskActivityName(final VersioningContext context, final ID<POType.BPD> bpdId, final String guid) throws BusinessDelegateException, AlraNoException {
        try {
            // Both conditions are needed for the in-core route: for example, inside the core with
            // forceEjbCall true, the Registry is skipped and the EJB code below runs.
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDAPICore", BPDAPIDelegate.class)).getTaskActivityName(context, bpdId, guid);
            }

            // The platform is resolved on each call rather than stored in the delegate.
            final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
            if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                // on WebSphere, run the call as the current subject
                return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    @Override
                    public Object run() throws Exception {
                        // create() sits outside the try, so if it throws there is no bean to
                        // remove; once a bean exists, remove() runs whether or not the call
                        // succeeds.
                        BPDAPIInterface home = getHome().create();
                        try {
                            return home.getTaskActivityName(context, bpdId, guid);
                        } finally {
                            home.remove();
                        }
                    }
                });
            }
            
            // ejb stuff
            BPDAPIInterface home = getHome().create();
            // Reached only on platforms other than WEBSPHERE61, since that branch returns; it
            // follows the same create, call and remove order without the helper.
            try {
                return home.getTaskActivityName(context, bpdId, guid);
            } finally {
                // If remove() throws, its exception replaces any thrown by the call, and that is
                // the one the catch converts.
                home.remove();
            }
        }
        catch (Exception e) {
            // Every failure is converted here, including ServiceLocatorException, NamingException
            // wrappers and runtime exceptions, so callers see BusinessDelegateException. The
            // AlraNoException in the signature is never thrown directly from this body.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Batch form: the whole map is forwarded unchanged on every route, and the String-to-String
     * map that comes back is returned as received.
     */
    @Override
    public HashMap<String, String> getTaskActivityNames(final HashMap<String, ResolvedID<POType.BPD>> guidBpdIdMap) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDAPICore", BPDAPIDelegate.class)).getTaskActivityNames(guidBpdIdMap);
            }

            final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
            // The helper returns Object, so the cast to HashMap checks only the raw type; a result
            // of another type fails here with ClassCastException and is converted below.
            if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                // on WebSphere, run the call as the current subject
                return (HashMap<String, String>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    @Override
                    public Object run() throws Exception {
                        BPDAPIInterface home = getHome().create();
                        try {
                            return home.getTaskActivityNames(guidBpdIdMap);
                        } finally {
                            home.remove();
                        }
                    }
                });
            }
            
            // ejb stuff
            BPDAPIInterface home = getHome().create();
            try {
                return home.getTaskActivityNames(guidBpdIdMap);
            } finally {
                home.remove();
            }
        }
        catch (Exception e) {
            // Checked and unchecked failures alike, including that ClassCastException, leave this
            // method as BusinessDelegateException.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Fetches BusinessData for all given BPD ids in one call, so the remote path creates only one
     * bean however many ids there are.
     */
    @Override
    public Collection<BusinessData> getBusinessData(final Collection<ResolvedID<POType.BPD>> bpdIds) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDAPICore", BPDAPIDelegate.class)).getBusinessData(bpdIds);
            }

            final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
            if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                // on WebSphere, run the call as the current subject
                return (Collection<BusinessData>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    @Override
                    public Object run() throws Exception {
                        BPDAPIInterface home = getHome().create();
                        try {
                            return home.getBusinessData(bpdIds);
                        } finally {
                            home.remove();
                        }
                    }
                });
            }

            // ejb stuff
            BPDAPIInterface home = getHome().create();
            try {
                return home.getBusinessData(bpdIds);
            } finally {
                home.remove();
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Single-BPD form, keyed by a VersioningContext and an ID instead of a ResolvedID; its
     * dispatch and bean cleanup match the collection form.
     */
    @Override
    public BusinessData getBusinessData(final VersioningContext versioningContext, final ID<POType.BPD> bpdId) throws BusinessDelegateException, AlraNoException {
        try {
            if (TWEnvironment.isInsideCore() && !forceEjbCall) {
                return ( Registry.getInstance().getEjbCore("BPDAPICore", BPDAPIDelegate.class)).getBusinessData(versioningContext, bpdId);
            }

            final ApplicationServerPlatform appPlatform = ApplicationServerPlatform.valueOfFromProperty();
            if (ApplicationServerPlatform.WEBSPHERE61.equals(appPlatform)) {
                // on WebSphere, run the call as the current subject
                return (BusinessData) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    @Override
                    public Object run() throws Exception {
                        BPDAPIInterface home = getHome().create();
                        try {
                            return home.getBusinessData(versioningContext, bpdId);
                        } finally {
                            home.remove();
                        }
                    }
                });
            }

            // ejb stuff
            BPDAPIInterface home = getHome().create();
            try {
                return home.getBusinessData(versioningContext, bpdId);
            } finally {
                home.remove();
            }
        }
        catch (Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
