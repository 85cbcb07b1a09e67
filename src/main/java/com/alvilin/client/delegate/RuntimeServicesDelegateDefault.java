/*
 * Routes runtime-service calls either to an in-process core object or to a remote RuntimeServices
 * EJB, choosing anew on every call. Each public method first checks TWEnvironment.isInsideCore()
 * together with the forceEjbCall flag; when inside the core and not forced, it fetches the object
 * registered as "RuntimeServicesCore" from the Registry and calls the method of the same name on
 * it. Otherwise it gets the home through getHome(), creates a bean, makes exactly one call and
 * removes the bean in a finally block. When the platform property reports WebSphere 6.1, that
 * sequence runs inside WebsphereDelegateHelper. Whatever is thrown on any branch is converted by
 * BusinessDelegateException.asBusinessDelegateException before it leaves the method.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.HolidaySchedule;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TimeSchedule;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.workflow.EJBWorkflowManagerResult;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.ExposedItem;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.data.MigrationInstruction;
import com.alvilin.data.SyncSnapshotPreview;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.server.ejb.runtime.RuntimeServices;
import com.alvilin.server.ejb.runtime.RuntimeServicesHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Handle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * This is the default RuntimeServices Delegate.
 */
public class RuntimeServicesDelegateDefault implements RuntimeServicesDelegate
{
    /**
     * Naming provider URL. When it is non-null, getHome builds its own InitialContext against it
     * and never consults the locator field, so it takes precedence over any locator.
     */
    private String providerUrl;
    /**
     * Locator that getHome uses when no provider URL is set; null means
     * ServiceLocator.getDefaultInstance() is fetched at lookup time. Each WebSphere branch passes
     * this field, null or not, to WebsphereDelegateHelper exactly as stored.
     */
    private ServiceLocator locator;
    /**
     * When true, the in-process core shortcut is skipped even inside the core, so calls always go
     * through the EJB home. Only the two constructors that take a boolean can set it; every other
     * constructor leaves it false.
     */
    private boolean forceEjbCall;

    /**
     * Leaves all three fields unset. getHome then falls back to the default ServiceLocator
     * instance, and calls made inside the core take the in-process shortcut.
     */
    public RuntimeServicesDelegateDefault()
    {
    }

    /**
     * Points EJB lookups at the given provider URL. forceEjbCall stays false, so inside the core
     * the URL is never used because the Registry branch wins.
     */
    public RuntimeServicesDelegateDefault(String providerUrl)
    {
        // Stored as given; a null URL here behaves like the no-argument constructor, because
        // getHome only tests for null.
        this.providerUrl = providerUrl;
    }

    /**
     * Uses the supplied locator for EJB lookups. Passing null gives the same behaviour as the
     * no-argument constructor, since getHome substitutes the default instance.
     */
    public RuntimeServicesDelegateDefault(ServiceLocator locator)
    {
        this.locator = locator;
    }

    /**
     * URL constructor that can also force remote calls. Example: constructed with (url, true) and
     * used inside the core, isInsideCore() is true but !forceEjbCall is false, so the shortcut
     * condition fails and every call looks up ejb/RuntimeServices at url.
     */
    public RuntimeServicesDelegateDefault(String providerUrl, boolean forceEjbCall)
    {
        this.providerUrl = providerUrl;
        this.forceEjbCall = forceEjbCall;
        
    }
    
    /**
     * Locator variant of the forcing constructor. With forceEjbCall false it behaves exactly like
     * the one-argument locator constructor.
     */
    public RuntimeServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
    {
        this.locator = locator;
        this.forceEjbCall = forceEjbCall;
        
    }

    /**
     * Looks up the RuntimeServices home under the JNDI name ejb/RuntimeServices and narrows it to
     * RuntimeServicesHome. Nothing is cached: each EJB branch below calls this again, so every
     * delegated call repeats the lookup. A NamingException from either path becomes a
     * ServiceLocatorException; runtime failures such as a ClassCastException from narrow pass
     * through unwrapped.
     */
    protected RuntimeServicesHome getHome() throws ServiceLocatorException
    {
        try
        {
            // The URL path is chosen whenever providerUrl is set, even if a locator could have
            // been used.
            if (providerUrl != null)
            {
                // InitialContext takes a Hashtable of environment properties. Only the provider
                // URL is set here, so the initial context factory and any credentials come from
                // the JNDI defaults of the running process.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put(Context.PROVIDER_URL, providerUrl);
                // A new context is created for every lookup on this path and is not closed or
                // reused afterwards.
                InitialContext ctx = new InitialContext(jndiProps);
                // narrow is used instead of a plain cast because a remote lookup can return an
                // IIOP stub that is not directly an instance of the home interface.
                return (RuntimeServicesHome) PortableRemoteObject.narrow(
                        ctx.lookup("ejb/RuntimeServices"),
                        RuntimeServicesHome.class);
            }
            else
            {
                // The local variable shadows the field, so the default instance is used without
                // being stored; the field stays null and later lookups fetch the default again.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
                // Only this path hands the narrowed home to locator.proxyEJBHome and returns its
                // result; the URL path returns the narrowed home directly.
                return locator.proxyEJBHome(
                        (RuntimeServicesHome) PortableRemoteObject.narrow(
                                locator.lookup("ejb/RuntimeServices"),
                                RuntimeServicesHome.class));
            }
        }
        catch (NamingException e)
        {
            // Callers of getHome see ServiceLocatorException; the public methods then catch it as
            // a plain Exception and convert it a second time.
            throw new ServiceLocatorException(e);
        }
    }

    /**
     * Returns the testing versioning context from whichever implementation the routing picks. It
     * takes no argument, so the result depends only on the core object or the bean that answers.
     */
    public VersioningContext getTestingVersioningContext()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // This routing test is shared by every public method here. Example: a
            // default-constructed delegate used inside the core goes to the Registry, while the
            // same delegate used outside the core goes over EJB.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Asks the Registry for the object registered as "RuntimeServicesCore", typed as
                // RuntimeServicesDelegate, and calls the same method on it. The lookup is repeated
                // on each call rather than kept in a field.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getTestingVersioningContext();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // The helper receives the locator field and the action; the Object it returns
                    // is cast back to VersioningContext, and a null result passes the cast
                    // unchanged.
                    return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // create() gives a bean reference used for this one call only.
                                    // If getHome or create throws, no bean exists and the finally
                                    // block is never reached, because the try opens after create.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        return home.getTestingVersioningContext();
                                    }
                                    finally
                                    {
                                        // Removing in finally releases the bean even when the call
                                        // throws. If remove itself throws, that exception replaces
                                        // whatever the call threw.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain EJB path: the same create, call and remove sequence without the
                    // helper, running under whatever security context the calling thread already
                    // has.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getTestingVersioningContext();
                    }
                    finally
                    {
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Exceptions from the Registry branch, the lookup, create, the call and remove all
            // reach this single conversion; the converted exception is what the caller finally
            // sees.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Fetches the legacy portal versioning context using the same three-way routing: core object,
     * helper-wrapped EJB call, or plain EJB call.
     */
    public VersioningContext getLegacyPortalVersioningContext()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // ApplicationServerPlatform.valueOfFromProperty() is only consulted when this test
            // fails, so inside the core the platform never affects the result.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Inside the core no bean is created and ejb/RuntimeServices is never looked up;
                // the core object's return value comes back to the caller as it is.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getLegacyPortalVersioningContext();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // The anonymous action captures only this delegate, through getHome(); the
                    // helper's Object result is cast to VersioningContext.
                    return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // A fresh bean per call means no state carries over from
                                    // earlier calls on this delegate.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        return home.getLegacyPortalVersioningContext();
                                    }
                                    finally
                                    {
                                        // Released before the value computed in the try block
                                        // reaches the helper.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // The platform constant is the receiver of equals, so a null platform value
                    // simply selects this plain path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getLegacyPortalVersioningContext();
                    }
                    finally
                    {
                        // Same release rule as the helper path: the bean is removed whether the
                        // call returns or throws.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converts any failure, including a ServiceLocatorException from getHome.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Fetches the legacy ad hoc versioning context; the routing and bean lifetime are identical to
     * the other context getters in this class.
     */
    public VersioningContext getLegacyAdhocVersioningContext()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Example: a delegate built with (locator, false) running inside the core takes the
            // Registry branch and never touches the locator.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The registered core object is called directly, so any exception it throws
                // reaches the catch below unchanged before conversion.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getLegacyAdhocVersioningContext();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The platform is read again on every call and never stored, so a change to
                    // the property takes effect on the next call.
                    return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // A failure to look up or create the bean propagates out of
                                    // run and through the helper to the catch.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        return home.getLegacyAdhocVersioningContext();
                                    }
                                    finally
                                    {
                                        // Always runs after the bean call, so the bean is released
                                        // before the helper returns.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Outside WebSphere no subject handling happens here at all.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getLegacyAdhocVersioningContext();
                    }
                    finally
                    {
                        // Release happens before the value is returned to the caller.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Caller sees only the converted exception.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Fetches the legacy default versioning context through the same routing.
     */
    public VersioningContext getLegacyDefaultVersioningContext()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // In-process shortcut; no EJB call and no helper.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getLegacyDefaultVersioningContext();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Cast to VersioningContext because the helper returns a plain Object.
                    return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // A new bean is created for this call only.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        return home.getLegacyDefaultVersioningContext();
                                    }
                                    finally
                                    {
                                        // Releases the bean even if the call failed.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain EJB path when the platform is not WebSphere 6.1 or the property is
                    // absent.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getLegacyDefaultVersioningContext();
                    }
                    finally
                    {
                        // Releases the bean whether the call returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Single conversion point for every branch of this method.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Looks up a versioning context by the given acronym; the parameter is final so the anonymous
     * action below can capture it.
     */
    public VersioningContext getVersioningContextByName(final String acronym)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing decides where the acronym is resolved; this class never inspects it.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The acronym is passed unchanged to the core object, including null or an empty
                // value.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getVersioningContextByName(acronym);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // The helper result is cast to VersioningContext; what a missing acronym
                    // yields depends on the core or bean, not on this class.
                    return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The captured acronym is forwarded to the bean exactly as
	                                    // the caller supplied it.
	                                    return home.getVersioningContextByName(acronym);
                                    }
                                    finally
                                    {
                                        // Bean released after the lookup, whether or not it
                                        // succeeded.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    // Same unchanged forwarding as on the helper path.
	                    return home.getVersioningContextByName(acronym);
                    }
                    finally
                    {
                        // Releases the bean before the result is returned.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Failures, including a missing acronym if the callee throws for it, come back
        	// converted.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Exposes the given versioning context. The method is void, so success gives no return value
     * and failure shows only as the converted exception.
     */
    public void expose(final VersioningContext context)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Inside the core with no forcing, the call stays in process.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The context object is handed to the core object as it is.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).expose(context);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored, because this run method always returns
                    // null.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // A fresh bean is created for the expose call only.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The captured context is passed to the bean unchanged.
	                                    home.expose(context);
                                    }
                                    finally
                                    {
                                        // Removal comes before the null return below, so the bean
                                        // is gone by the time the helper completes.
                                        home.remove();
                                    }
                                    // run has to return an Object, and this void operation has
                                    // nothing to report, so it returns null.
                                    return null;
                                }
                            });
                }
                else
                {
                    // Plain remote path for non-WebSphere platforms.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.expose(context);
                    }
                    finally
                    {
                        // Releases the bean even if expose threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converts any failure from the expose call or its setup.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }


    /**
     * Installs a snapshot for the given context with the supplied migration instructions. Both
     * arguments are forwarded unchanged on every branch, and the list is neither copied nor
     * checked here.
     */
    public void installSnapshot(final VersioningContext context, final List<MigrationInstruction> migrationInstructions)
        throws BusinessDelegateException, AlraNoException
    {
    	try
        {
            // Same routing as the other methods, even though the comment about WebSphere is
            // missing from the branch below.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Context and instruction list go straight to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).installSnapshot(context, migrationInstructions);
            }
            else
            {
                // The helper is used on WebSphere 6.1 exactly as in the other methods.
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Each install gets its own bean instance.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        // Arguments are passed in the same order the caller gave
                                        // them: context, then instructions.
                                        home.installSnapshot(context, migrationInstructions);
                                    }
                                    finally
                                    {
                                        // The bean is released even if the install fails partway
                                        // through.
                                        home.remove();
                                    }
                                    // This void operation has nothing to return, so the action
                                    // returns null.
                                    return null;
                                }
                            });
                }
                else
                {
                	// Plain remote path; a failure in getHome or create skips the try block
                	// entirely.
                	RuntimeServices home = getHome().create();
                	try
                	{
                		// Same forwarding as on the helper path.
                		home.installSnapshot(context, migrationInstructions);
                	}
                	finally
                	{
                		// Released whether the install returned or threw.
                		home.remove();
                	}
                }
            }
        }
        catch(Exception e)
        {
        	// Any failure of the install, including lookup errors, comes back converted.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Lists installed snapshots, passing the sorter and the includedBranchTip flag through
     * unchanged; this class neither sorts nor filters the result.
     */
    public List<InstalledSnapshot> getInstalledSnapshots(final SortedFilter sorter, final boolean includedBranchTip)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Inside the core the list comes from the core object, with nothing cast or copied
            // here.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Both arguments are forwarded in the caller's order.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getInstalledSnapshots(sorter, includedBranchTip);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to List<InstalledSnapshot> is unchecked: element types are not
                    // verified here, so a wrong element type would only show when a caller reads
                    // an element.
                    return (List<InstalledSnapshot>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // New bean per listing call.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The sorter and flag are captured by the action and
	                                    // passed on as given.
	                                    return home.getInstalledSnapshots(sorter, includedBranchTip);
                                    }
                                    finally
                                    {
                                        // Released before the list reaches the helper.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    // Here the return type comes straight from the bean method, so no cast is
	                    // needed.
	                    return home.getInstalledSnapshots(sorter, includedBranchTip);
                    }
                    finally
                    {
                        // The bean is released even if the listing throws.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on any failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Asks for installed-snapshot entries for one snapshot id, yet returns a List; how many
     * entries come back is decided by the callee, not here.
     */
    public List<InstalledSnapshot> getSpecificInstalledSnapshot(final SortedFilter sorter, final ID<POType.Snapshot> id, final boolean tip)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test as elsewhere.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // sorter, id and tip are passed in that order to the core object.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getSpecificInstalledSnapshot(sorter, id, tip);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Unchecked cast of the helper result to List<InstalledSnapshot>.
                    return (List<InstalledSnapshot>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Forwards the same three arguments to the bean.
	                                    return home.getSpecificInstalledSnapshot(sorter, id, tip);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    // Forwards sorter, id and tip unchanged.
	                    return home.getSpecificInstalledSnapshot(sorter, id, tip);
                    }
                    finally
                    {
                        // The bean is removed whether or not the query succeeded.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted exception on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns strings describing the instances running in the snapshot given as from; the strings
     * are produced by the callee and passed back untouched.
     */
    public List<String> getInstanceRunningInSnapshot(final ID<POType.Snapshot> from)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object answers directly when inside the core.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getInstanceRunningInSnapshot(from);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to List<String> is unchecked; the elements are not verified here.
                    return (List<String>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The snapshot id is captured by the action and forwarded.
	                                    return home.getInstanceRunningInSnapshot(from);
                                    }
                                    finally
                                    {
                                        // Released after the call.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain EJB path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getInstanceRunningInSnapshot(from);
                    }
                    finally
                    {
                        // Released whether the call returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Migrates from one snapshot to another. from and to share the type ID<POType.Snapshot>, so
     * swapped arguments at a call site would compile and be forwarded here as they are.
     */
    public void migrate(final ID<POType.Snapshot> from, final ID<POType.Snapshot> to)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // The in-core branch has no return value to pass back; the method simply finishes
            // after the call.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // from and to are passed in that order to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).migrate(from, to);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's result is ignored because run returns null.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // A bean is created just for this migration.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Same argument order, from then to, as on every branch.
	                                    home.migrate(from, to);
                                    }
                                    finally
                                    {
                                        // The bean is released even if the migration throws.
                                        home.remove();
                                    }
                                    // Void operation, so the action returns null.
                                    return null;
                                }
                             });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.migrate(from, to);
                    }
                    finally
                    {
                        // Released after the migration attempt.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Caller sees the converted exception on any failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Deletes instances for the given snapshot id through the usual routing; nothing is returned,
     * so only a thrown exception signals failure.
     */
    public void deleteInstance(final ID<POType.Snapshot> from)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Snapshot id passed unchanged to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).deleteInstance(from);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's result is ignored here.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The captured id is forwarded.
	                                    home.deleteInstance(from);
                                    }
                                    finally
                                    {
                                        // Released even when deletion fails.
                                        home.remove();
                                    }
                                    // The action returns null because the operation has no result.
                                    return null;
                                }
                             });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.deleteInstance(from);
                    }
                    finally
                    {
                        // Released whether deleteInstance returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Migrates instances into destSnapshotId following the given instructions; the list is
     * forwarded without being read or copied here.
     */
    public void migrateInstances(final ID<POType.Snapshot> destSnapshotId, final List<MigrationInstruction> migrationInstructions)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Destination id, then instructions, passed to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).migrateInstances(destSnapshotId, migrationInstructions);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Helper result discarded for this void call.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Bean created for this one migration.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Arguments forwarded in caller order.
	                                    home.migrateInstances(destSnapshotId, migrationInstructions);
                                    }
                                    finally
                                    {
                                        // Released after the call, even on failure.
                                        home.remove();
                                    }
                                    // Returns null from run because the operation has no result.
                                    return null;
                                }
                             });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.migrateInstances(destSnapshotId, migrationInstructions);
                    }
                    finally
                    {
                        // Released whether the call returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Reads the installation status of the given versioning context.
     */
    public InstallationStatus getInstallationStatus(final VersioningContext context)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The core object's status object is returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getInstallationStatus(context);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Helper result cast to InstallationStatus; a null status passes the cast
                    // unchanged.
                    return (InstallationStatus) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Context forwarded unchanged.
	                                    return home.getInstallationStatus(context);
                                    }
                                    finally
                                    {
                                        // Released before the status reaches the helper.
                                        home.remove();
                                    }
                                }});
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getInstallationStatus(context);
                    }
                    finally
                    {
                        // Released whether or not the read succeeded.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Sets the installation status of a context to the given status. Together with
     * getInstallationStatus it forms a read and write pair, but this class does not check the
     * current status before writing.
     */
    @SuppressWarnings("unchecked")
	public void changeInstallationStatus(final VersioningContext context, final InstallationStatus status)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Context and new status go straight to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).changeInstallationStatus(context, status);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Both arguments are forwarded in caller order.
	                                    home.changeInstallationStatus(context, status);
                                    }
                                    finally
                                    {
                                        // Released even if the update throws.
                                        home.remove();
                                    }
                                    // Void operation, so the action returns null.
                                    return null;
                                }});
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.changeInstallationStatus(context, status);
                    }
                    finally
                    {
                        // Released whether the update returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the ids of snapshots that are migrating instances for the given context.
     */
    public Set<ID<POType.Snapshot>> getSnapshotsMigratingInstances(final VersioningContext context)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The core object's set is returned as it is.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getSnapshotsMigratingInstances(context);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to Set<ID<POType.Snapshot>> is unchecked; neither the element type
                    // nor the set's contents are verified.
                    return (Set<ID<POType.Snapshot>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Context forwarded to the bean.
	                                    return home.getSnapshotsMigratingInstances(context);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }});

                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getSnapshotsMigratingInstances(context);
                    }
                    finally
                    {
                        // Released whether or not the query succeeded.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Runs the installation service for the given context and returns one workflow result. It
     * differs from executeInstallationService only in the method it forwards to and in returning a
     * single result rather than a list.
     */
    public EJBWorkflowManagerResult executeSingleInstallationService(final VersioningContext vc)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The single result comes straight from the core object.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).executeSingleInstallationService(vc);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Helper result cast to EJBWorkflowManagerResult.
                    return (EJBWorkflowManagerResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The versioning context is forwarded unchanged.
	                                    return home.executeSingleInstallationService(vc);
                                    }
                                    finally
                                    {
                                        // The bean is released as soon as the service call ends,
                                        // so nothing here stays bound to it afterwards.
                                        home.remove();
                                    }
                                }
                            });

                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.executeSingleInstallationService(vc);
                    }
                    finally
                    {
                        // Released whether the call returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Runs the installation service for the given context and returns a list of workflow results,
     * one list per call.
     */
    public List<EJBWorkflowManagerResult> executeInstallationService(final VersioningContext vc)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The list comes straight from the core object.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).executeInstallationService(vc);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to List<EJBWorkflowManagerResult> is unchecked.
                    return (List<EJBWorkflowManagerResult>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Context forwarded unchanged.
	                                    return home.executeInstallationService(vc);
                                    }
                                    finally
                                    {
                                        // Released after the service call.
                                        home.remove();
                                    }
                                }
                            });

                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.executeInstallationService(vc);
                    }
                    finally
                    {
                        // Released whether the service call returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Adds a time period to a time schedule. The period id comes first and the schedule id second,
     * the same order removeTimePeriod uses.
     */
    public void addTimePeriodToTimeSchedule(final ID<POType.TimePeriod> timePeriodId, final ID<POType.TimeSchedule> timeScheduleId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Both ids are forwarded to the core object in that order.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).addTimePeriodToTimeSchedule(timePeriodId, timeScheduleId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Period then schedule, as on the other branches.
	                                    home.addTimePeriodToTimeSchedule(timePeriodId, timeScheduleId);
                                    }
                                    finally
                                    {
                                        // Released even if the add fails.
                                        home.remove();
                                    }
                                    // Void operation, so the action returns null.
                                    return null;
                                }
                             });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.addTimePeriodToTimeSchedule(timePeriodId, timeScheduleId);
                    }
                    finally
                    {
                        // Released whether the add returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Lists the period ids of one time schedule; only ids come back, not period objects.
     */
    public List<ID<POType.TimePeriod>> listTimePeriod(final ID<POType.TimeSchedule> timeScheduleId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // The core object's list is returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).listTimePeriod(timeScheduleId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to List<ID<POType.TimePeriod>> is unchecked.
                    return (List<ID<POType.TimePeriod>>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Schedule id forwarded unchanged.
	                                    return home.listTimePeriod(timeScheduleId);
                                    }
                                    finally
                                    {
                                        // Released after the listing.
                                        home.remove();
                                    }
                                }
                            });

                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.listTimePeriod(timeScheduleId);
                    }
                    finally
                    {
                        // Released whether the listing returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Removes a time period from a time schedule; the argument order mirrors
     * addTimePeriodToTimeSchedule.
     */
    public void removeTimePeriod(final ID<POType.TimePeriod> timePeriodId, final ID<POType.TimeSchedule> timeScheduleId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Period id, then schedule id, forwarded to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).removeTimePeriod(timePeriodId, timeScheduleId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Same argument order as on the other branches.
	                                    home.removeTimePeriod(timePeriodId, timeScheduleId);
                                    }
                                    finally
                                    {
                                        // Released even if the removal fails.
                                        home.remove();
                                    }
                                    // Returns null because removal has no result.
                                    return null;
                                }
                            });

                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.removeTimePeriod(timePeriodId, timeScheduleId);
                    }
                    finally
                    {
                        // Released whether the removal returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the default time schedule; it takes no arguments, so the answer comes entirely from
     * the callee.
     */
    public TimeSchedule getDefaultTimeSchedule()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object answers directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getDefaultTimeSchedule();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Helper result cast to TimeSchedule.
                    return (TimeSchedule) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    return home.getDefaultTimeSchedule();
                                    }
                                    finally
                                    {
                                        // Released before the schedule reaches the helper.
                                        home.remove();
                                    }
                                }
                            });

                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getDefaultTimeSchedule();
                    }
                    finally
                    {
                        // Released whether the read returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the default holiday schedule, routed the same way as getDefaultTimeSchedule.
     */
    public HolidaySchedule getDefaultHolidaySchedule()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object answers directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getDefaultHolidaySchedule();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Helper result cast to HolidaySchedule.
                    return (HolidaySchedule) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    return home.getDefaultHolidaySchedule();
                                    }
                                    finally
                                    {
                                        // Released after the read.
                                        home.remove();
                                    }
                                }
                            });

                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getDefaultHolidaySchedule();
                    }
                    finally
                    {
                        // Released whether the read returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns the default time zone as a String, exactly as the callee formats it; nothing is
     * parsed here.
     */
    public String getDefaultTimeZone()
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object answers directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getDefaultTimeZone();
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Helper result cast to String.
                    return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    return home.getDefaultTimeZone();
                                    }
                                    finally
                                    {
                                        // Released after the read.
                                        home.remove();
                                    }
                                }
                            });

                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getDefaultTimeZone();
                    }
                    finally
                    {
                        // Released whether the read returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Sets whether a snapshot is active. It is overloaded with a VersioningContext and Reference
     * form below, and Java picks the overload from the argument types at compile time.
     */
    public void setActiveStatus(final ID<POType.Snapshot> snapshotId, final boolean active)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Snapshot id and flag go to the core object's matching overload.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).setActiveStatus(snapshotId, active);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The captured boolean is forwarded as it is, true or
	                                    // false.
	                                    home.setActiveStatus(snapshotId, active);
                                    }
                                    finally
                                    {
                                        // Released even if the update throws.
                                        home.remove();
                                    }
                                    // Void operation, so the action returns null.
                                    return null;
                                }

                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.setActiveStatus(snapshotId, active);
                    }
                    finally
                    {
                        // Released whether the update returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Overload that takes a versioning context and a raw Reference instead of a snapshot id and
     * flag; it carries no boolean, so any active state is decided by the callee.
     */
    public void setActiveStatus(final VersioningContext versioningContext, final Reference reference)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Both arguments go to the core object's overload of the same shape.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).setActiveStatus(versioningContext, reference);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Context and reference forwarded in caller order.
	                                    home.setActiveStatus(versioningContext, reference);
                                    }
                                    finally
                                    {
                                        // Released even if the call fails.
                                        home.remove();
                                    }
                                    // Returns null because the operation has no result.
                                    return null;
                                }
                            });

                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.setActiveStatus(versioningContext, reference);
                    }
                    finally
                    {
                        // Released whether the call returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Lists exposed items of a snapshot, with tip forwarded as given; how tip changes the list is
     * decided by the callee.
     */
    public List<ExposedItem> getExposedItems(final ID<POType.Snapshot> snapshotId, final boolean tip)
            throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object's list returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getExposedItems(snapshotId, tip);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to List<ExposedItem> is unchecked.
                    return (List<ExposedItem>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Snapshot id and tip forwarded.
	                                    return home.getExposedItems(snapshotId, tip);
                                    }
                                    finally
                                    {
                                        // Released after the listing.
                                        home.remove();
                                    }
                                }
                            });


                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getExposedItems(snapshotId, tip);
                    }
                    finally
                    {
                        // Released whether the listing returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Copies settings from syncSource to syncTarget, with three boolean switches in a fixed order:
     * environment variables, participant groups, then EPV values. Since all three are booleans, a
     * call site that swaps two of them still compiles, and this class forwards them as given.
     */
    public void syncSnapshotSettings(final ID<POType.Snapshot> syncSource, final ID<POType.Snapshot> syncTarget,
    							final boolean syncEnvironmentVariables, final boolean syncParticipantGroups, final boolean syncEPVValues)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // All five arguments go to the core object in the declared order.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).syncSnapshotSettings(syncSource, syncTarget, syncEnvironmentVariables, syncParticipantGroups, syncEPVValues);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Same five-argument order as the other branches.
	                                    home.syncSnapshotSettings(syncSource, syncTarget, syncEnvironmentVariables, syncParticipantGroups, syncEPVValues);
                                    }
                                    finally
                                    {
                                        // Released even if the sync fails.
                                        home.remove();
                                    }
                                    // Void operation, so the action returns null.
                                    return null;
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.syncSnapshotSettings(syncSource, syncTarget, syncEnvironmentVariables, syncParticipantGroups, syncEPVValues);
                    }
                    finally
                    {
                        // Released whether the sync returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

	/**
	 * Returns a preview for syncing syncSource into syncTarget. It takes only the two ids, without
	 * the three switches that syncSnapshotSettings accepts.
	 */
	public SyncSnapshotPreview getSyncSnapshotPreview(final ID<POType.Snapshot> syncSource, final ID<POType.Snapshot> syncTarget)
			throws BusinessDelegateException, AlraNoException
	{
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object answers directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getSyncSnapshotPreview(syncSource, syncTarget);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Helper result cast to SyncSnapshotPreview.
                    return (SyncSnapshotPreview) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Source then target, the same order syncSnapshotSettings
	                                    // uses.
	                                    return home.getSyncSnapshotPreview(syncSource, syncTarget);
                                    }
                                    finally
                                    {
                                        // Released after the preview is produced.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    return home.getSyncSnapshotPreview(syncSource, syncTarget);
                    }
                    finally
                    {
                        // Released whether the preview call returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

    /**
     * Returns active favorites of one exposed type. Overloaded below with a user id; this form
     * passes no user, so whose favorites are meant is left to the callee.
     */
    public List<Favorite> getActiveFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object's list returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getActiveFavoriteOfServiceExposeType(exposedType);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // The cast to List<Favorite> is unchecked.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        // Exposed type forwarded unchanged.
                                        return home.getActiveFavoriteOfServiceExposeType(exposedType);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getActiveFavoriteOfServiceExposeType(exposedType);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
            // Converted on failure.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Per-user form of the active-favorites query; the user id is forwarded alongside the exposed
     * type.
     */
    public List<Favorite> getActiveFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType, final ID<POType.User> userId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Both arguments go to the core object's two-argument overload.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getActiveFavoriteOfServiceExposeType(exposedType, userId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Unchecked cast of the helper result to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        // Exposed type then user id.
                                        return home.getActiveFavoriteOfServiceExposeType(exposedType, userId);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getActiveFavoriteOfServiceExposeType(exposedType, userId);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns favorites of one exposed type; unlike the Active form it forwards to
     * getFavoriteOfServiceExposeType, so any active-only filtering is left to the callee.
     */
    public List<Favorite> getFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object's list returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getFavoriteOfServiceExposeType(exposedType);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Unchecked cast to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        // Exposed type forwarded.
                                        return home.getFavoriteOfServiceExposeType(exposedType);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getFavoriteOfServiceExposeType(exposedType);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Per-user form of getFavoriteOfServiceExposeType.
     */
    public List<Favorite> getFavoriteOfServiceExposeType(final TWProcess.ExposedType exposedType, final ID<POType.User> userId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Two-argument overload on the core object.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getFavoriteOfServiceExposeType(exposedType, userId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Unchecked cast to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        // Exposed type then user id.
                                        return home.getFavoriteOfServiceExposeType(exposedType, userId);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getFavoriteOfServiceExposeType(exposedType, userId);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Returns favorites that match the given predicate. The predicate is handed on as an object;
     * this class never evaluates it.
     */
    public List<Favorite> getFavoritesWithFilter(final UnaryPredicate<Favorite> filter)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Inside the core the core object receives this same predicate instance.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getFavoritesWithFilter(filter);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Unchecked cast to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                        // The predicate is captured and forwarded to the bean.
                                        return home.getFavoritesWithFilter(filter);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getFavoritesWithFilter(filter);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Active-only counterpart of getFavoritesWithFilter; it forwards to a different method but
     * passes the same single predicate argument.
     */
    public List<Favorite> getActiveFavoritesWithFilter(final UnaryPredicate<Favorite> filter)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object receives the predicate directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getActiveFavoritesWithFilter(filter);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // Unchecked cast to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // Predicate forwarded.
                                         return home.getActiveFavoritesWithFilter(filter);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                        return home.getActiveFavoritesWithFilter(filter);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }

                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Per-user form of the predicate-filtered favorites query.
     */
    public List<Favorite> getFavoritesWithFilter(final UnaryPredicate<Favorite> filter, final ID<POType.User> userId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Predicate and user id go to the core object's two-argument overload.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getFavoritesWithFilter(filter, userId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Unchecked cast to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // Predicate then user id.
                                         return home.getFavoritesWithFilter(filter, userId);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                         return home.getFavoritesWithFilter(filter, userId);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Per-user form of the active predicate-filtered favorites query.
     */
    public List<Favorite> getActiveFavoritesWithFilter(final UnaryPredicate<Favorite> filter, final ID<POType.User> userId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Two-argument overload on the core object.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).getActiveFavoritesWithFilter(filter, userId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Unchecked cast to List<Favorite>.
                    return (List<Favorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // Predicate then user id.
                                         return home.getActiveFavoritesWithFilter(filter, userId);
                                    }
                                    finally
                                    {
                                        // Released after the query.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                         return home.getActiveFavoritesWithFilter(filter, userId);
                    }
                    finally
                    {
                        // Released whether the query returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Reports whether an item is exposed to a user within a versioning context; the three
     * arguments are forwarded in the order item, user, context.
     */
    public boolean itemIsExposedToUser(final Reference<?> itemRef, final ID<POType.User> userId, final VersioningContext context)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object's boolean returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).itemIsExposedToUser(itemRef, userId, context);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) 
                {
                    // run returns the bean's boolean boxed as an Object; it is cast to Boolean
                    // here and unboxed to the primitive return type.
                    return (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // Item reference, user id and context forwarded.
                                         return home.itemIsExposedToUser(itemRef, userId, context);
                                    }
                                    finally
                                    {
                                        // Released before the boxed result reaches the helper.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path; the primitive boolean comes back directly with no
                    // boxing.
                    RuntimeServices home = getHome().create();
                    try
                    {
                         return home.itemIsExposedToUser(itemRef, userId, context);
                    }
                    finally
                    {
                        // Released whether the check returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Evaluates a script against the workflow manager that the given EJB handle refers to,
     * returning the result as a String. This class neither reads the script nor resolves the
     * handle; both are forwarded as received.
     */
    public String evaluateExpression(final Handle ejbWorkflowManagerHandle, final String script)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Inside the core the handle and script go straight to the core object.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).evaluateExpression(ejbWorkflowManagerHandle, script);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Helper result cast to String.
                    return (String) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // Handle then script, forwarded unchanged.
                                         return home.evaluateExpression(ejbWorkflowManagerHandle, script);
                                    }
                                    finally
                                    {
                                        // Only the RuntimeServices bean created here is removed;
                                        // the workflow manager the handle refers to is left alone.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                         return home.evaluateExpression(ejbWorkflowManagerHandle, script);
                    }
                    finally
                    {
                        // Released whether the evaluation returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure, including script errors that the callee reports by throwing.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
 
    /**
     * Reports whether favorites are enabled for the given UCA within a snapshot.
     */
    public boolean isUCAFavoriteEnabled(final ID<POType.UCA> ucaId, final ID<POType.Snapshot> snapshotId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object's boolean returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).isUCAFavoriteEnabled(ucaId, snapshotId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Boxed Boolean from run, unboxed on return.
                    return (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // UCA id then snapshot id.
                                         return home.isUCAFavoriteEnabled(ucaId, snapshotId);
                                    }
                                    finally
                                    {
                                        // Released after the check.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                         return home.isUCAFavoriteEnabled(ucaId, snapshotId);
                    }
                    finally
                    {
                        // Released whether the check returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Same check as isUCAFavoriteEnabled, but for a web service id.
     */
    public boolean isWebServiceFavoriteEnabled(final ID<POType.WebService> webServiceId, final ID<POType.Snapshot> snapshotId)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Core object's boolean returned directly.
                return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).isWebServiceFavoriteEnabled(webServiceId, snapshotId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // Boxed Boolean from run, unboxed on return.
                    return (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
                                         // Web service id then snapshot id.
                                         return home.isWebServiceFavoriteEnabled(webServiceId, snapshotId);
                                    }
                                    finally
                                    {
                                        // Released after the check.
                                        home.remove();
                                    }
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
                         return home.isWebServiceFavoriteEnabled(webServiceId, snapshotId);
                    }
                    finally
                    {
                        // Released whether the check returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

    /**
     * Migrates global data for a context using the given instructions. Its signature matches
     * installSnapshot, but it forwards to a different operation.
     */
    public void migrateGlobalData(final VersioningContext context, final List<MigrationInstruction> migrationInstructions)
        throws BusinessDelegateException, AlraNoException
    {
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Context and instructions go to the core object unchanged.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).migrateGlobalData(context, migrationInstructions);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // Arguments forwarded in caller order.
	                                    home.migrateGlobalData(context, migrationInstructions);
                                    }
                                    finally
                                    {
                                        // Released even if the migration fails.
                                        home.remove();
                                    }
                                    // Void operation, so the action returns null.
                                    return null;
                                }
                            });
                }
                else
                {
                    // Non-WebSphere path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.migrateGlobalData(context, migrationInstructions);
                    }
                    finally
                    {
                        // Released whether the migration returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }

	/**
	 * Activates scheduled UCAs for one snapshot id; nothing is returned.
	 */
	public void activateScheduledUCAs(final ID<POType.Snapshot> snapshotId)
		throws BusinessDelegateException, AlraNoException
	{
        try
        {
            // Routing test.
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                // Snapshot id forwarded to the core object.
                Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).activateScheduledUCAs(snapshotId);
            }
            else
            {
                // On WebSphere the EJB call runs as the current subject
                if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
                {
                    // The helper's return value is ignored.
                    WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
                            new PrivilegedExceptionAction()
                            {
                                public Object run() throws Exception
                                {
                                    // Per-call bean.
                                    RuntimeServices home = getHome().create();
                                    try
                                    {
	                                    // The captured snapshot id is forwarded.
	                                    home.activateScheduledUCAs(snapshotId);
                                    }
                                    finally
                                    {
                                        // Released even if activation fails.
                                        home.remove();
                                    }
                                    // Returns null because activation has no result.
                                    return null;
                                }
                            });
                }
                else
                {
                    // Plain remote path.
                    RuntimeServices home = getHome().create();
                    try
                    {
	                    home.activateScheduledUCAs(snapshotId);
                    }
                    finally
                    {
                        // Released whether activation returned or threw.
                        home.remove();
                    }
                }
            }
        }
        catch(Exception e)
        {
        	// Converted on failure.
        	throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Returns a String-to-String map for the given library objects. The type parameter X only lets
	 * callers pass a list of any AbstractLibraryPO subtype; the list is forwarded unchanged and
	 * never read here.
	 */
	public <X extends AbstractLibraryPO> Map<String, String> resolveAmbiguousNames(final List<X> poList)
	throws BusinessDelegateException, AlraNoException
	{
		try
		{
			// Routing test.
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				// Core object's map returned directly.
				return Registry.getInstance().getEjbCore("RuntimeServicesCore", RuntimeServicesDelegate.class).resolveAmbiguousNames(poList);
			}
			else
			{
				// On WebSphere the EJB call runs as the current subject
				if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
				{
					// The cast to Map<String, String> is unchecked; neither keys nor values are
					// verified here.
					return (Map<String, String>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,
							new PrivilegedExceptionAction()
							{
								public Object run() throws Exception
								{
									// Per-call bean.
									RuntimeServices home = getHome().create();
									try
									{
										// The captured list is forwarded as received.
										return home.resolveAmbiguousNames(poList);
									}
									finally
									{
										// Released after the call.
										home.remove();
									}
								}
							});
				}
				else
				{
					// Non-WebSphere path.
					RuntimeServices home = getHome().create();
					try
					{
						return home.resolveAmbiguousNames(poList);
					}
					finally
					{
						// Released whether the call returned or threw.
						home.remove();
					}
				}
			}
		}
		catch(Exception e)
		{
			// Converted on failure.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

}
