/*
 * Forwards each repository-service operation to one of three back ends and returns its result
 * unchanged. The first is an in-process delegate taken from Registry under
 * "RepositoryServicesCore", used when running inside the core without forceEjbCall. The second
 * applies on the WEBSPHERE61 platform: a remote bean call wrapped in a PrivilegedExceptionAction
 * and run through WebsphereDelegateHelper with the locator. The third is a plain remote bean call.
 * Both remote paths get a home from getHome, create a bean, make one call and remove the bean in a
 * finally block. The constructors set the only shared state, and any exception on any path is
 * rethrown through BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.Deployment;
import com.alvilin.client.persistence.ManagedAsset;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.RepositoryHistory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.DeploymentPackageData;
import com.alvilin.expimp.ImportResult;
import com.alvilin.expimp.TWImportInfo;
import com.alvilin.expimp.pack.ExportImportPackage;
import com.alvilin.expimp.pack.InstallationPackage;
import com.alvilin.server.ejb.persistence.versioning.BranchCreationDetails;
import com.alvilin.server.ejb.repositoryservices.RepositoryServices;
import com.alvilin.server.ejb.repositoryservices.RepositoryServicesHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * The three fields are written only by the constructors; getHome shadows locator with a local and
 * never assigns the field. Routing for one instance therefore varies between calls only through
 * TWEnvironment.isInsideCore and the platform property, both queried afresh on every method call.
 */
public class RepositoryServicesDelegateDefault implements RepositoryServicesDelegate 
{
	/**
	 * When non-null, getHome builds its own JNDI context from this URL and the locator field takes
	 * no part in the lookup. Null selects the locator path instead.
	 */
	private String providerUrl;
    /**
     * Consulted by getHome only when providerUrl is null, where a null value falls back to
     * ServiceLocator.getDefaultInstance(). Every WebSphere branch below also passes this field,
     * exactly as stored and possibly null, to WebsphereDelegateHelper.
     */
    private ServiceLocator locator;
    /**
     * False unless one of the flag constructors sets it. True makes every method skip the Registry
     * shortcut even inside the core, so the operation then always goes through a remote bean, on
     * either the WebSphere or the plain path.
     */
    private boolean forceEjbCall;
    
    /**
     * Leaves all three fields at their Java defaults, null, null and false. Lookups then use the
     * default ServiceLocator, and inside the core every call takes the Registry path.
     */
    public RepositoryServicesDelegateDefault()
    {
    }
    
    /**
     * Sets only the URL, so locator stays null. Lookups go through a fresh InitialContext, while
     * the WebSphere branch hands the helper a null locator.
     */
    public RepositoryServicesDelegateDefault( String providerUrl)
    {
        // With this field set, getHome's first branch is taken on every lookup.
        this.providerUrl = providerUrl;
    }
    
    /**
     * Supplies the locator that getHome uses both for the lookup and for proxyEJBHome. providerUrl
     * stays null, so the locator branch is always the one taken.
     */
    public RepositoryServicesDelegateDefault( ServiceLocator locator)
    {
    	// May itself be null, in which case getHome uses the default instance on each call.
    	this.locator = locator;
    }
    
    /**
     * Combines a direct JNDI URL with the flag. With forceEjbCall true, a caller running inside
     * the core still reaches the server named by the URL instead of the in-process delegate.
     */
    public RepositoryServicesDelegateDefault( String providerUrl, boolean forceEjbCall )
    {
        this.providerUrl = providerUrl;
        // Only the two flag constructors ever set this, so the plain URL and locator constructors
        // leave it false.
        this.forceEjbCall = forceEjbCall;
    }
    
    /**
     * Locator-based variant that can force remote calls. No constructor takes both a URL and a
     * locator, so the two lookup sources never combine in one instance.
     */
    public RepositoryServicesDelegateDefault( ServiceLocator locator , boolean forceEjbCall)
    {
    	this.locator = locator;
    	this.forceEjbCall = forceEjbCall;
    }

    /**
     * Looks up "ejb/RepositoryServices" afresh on every call, with nothing cached, and narrows the
     * result to RepositoryServicesHome; each delegate method then creates one bean from it. A
     * NamingException becomes a ServiceLocatorException. A result of the wrong type surfaces as
     * the ClassCastException that PortableRemoteObject.narrow throws.
     */
    protected RepositoryServicesHome getHome() throws ServiceLocatorException
    {
        // The try covers both branches, so a naming failure in either one is translated the same
        // way.
        try
        {
            // The URL takes precedence: when it is set, the locator field is not consulted at all
            // for the lookup.
            if( providerUrl != null )
            {
                // InitialContext takes a Hashtable environment. Only PROVIDER_URL is put here, so
                // any other JNDI property comes from what InitialContext reads from system
                // properties and resource files.
                Hashtable jndiProps = new Hashtable();
                jndiProps.put( Context.PROVIDER_URL, providerUrl);
                // A new context is created on each call of getHome, which means once per delegate
                // operation on the remote paths.
                InitialContext ctx = new InitialContext( jndiProps );
                // narrow is used instead of a plain cast because, over RMI-IIOP, the stub returned
                // by lookup may not be castable directly to the home interface.
                return (RepositoryServicesHome) PortableRemoteObject.narrow( 
                    ctx.lookup("ejb/RepositoryServices"), 
                    RepositoryServicesHome.class);
            }
            else
            {            
                // The local variable shadows the field. The field itself is never reassigned, so a
                // null field falls back to the default instance again on every call.
                ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
           
                // The narrowed home is passed through locator.proxyEJBHome, and the object that
                // call returns is what callers receive in place of the narrowed stub itself.
                return locator.proxyEJBHome( 
                    (RepositoryServicesHome) PortableRemoteObject.narrow(
                    locator.lookup( "ejb/RepositoryServices" ), 
                    RepositoryServicesHome.class) );
            }
        }
        catch( NamingException e )
        {
            // Only NamingException is translated here. On the plain path the resulting
            // ServiceLocatorException reaches the caller's catch(Exception) and is converted once
            // more by asBusinessDelegateException.
            throw new ServiceLocatorException( e );
        }    
    }
    
	/**
	 * Returns the value getRepositoryId yields on whichever back end is picked; with no arguments,
	 * all three paths make the same call. Tracing the choice: inside the core with forceEjbCall
	 * false, only the Registry delegate runs. With forceEjbCall true on WEBSPHERE61, the helper
	 * path runs. With forceEjbCall true on any other platform, the plain bean path runs.
	 */
	public ID<com.alvilin.client.persistence.common.POType.Repository> getRepositoryId()
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		// A single try spans all three paths, so Registry failures, lookup failures and remote
		// errors all leave through the same conversion at the end.
		try
		{
			// Order matters here. The in-core test comes first, so inside the core the platform
			// property is read only when forceEjbCall is true.
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				// The Registry is asked on every call rather than once. The object is used only
				// through the RepositoryServicesDelegate interface, the same interface this class
				// implements.
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// No bean is created on this path, so there is no remove to pair with it.
				return delegate.getRepositoryId();
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Calling equals on the WEBSPHERE61 constant rather than on the property value
                // means a null result from valueOfFromProperty simply selects the plain path. The
                // action's run returns Object, hence the cast back to the declared ID type, which
                // is unchecked because of the type argument.
                return (ID<com.alvilin.client.persistence.common.POType.Repository>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    // run is declared to throw Exception, so checked exceptions from create, the
                    // business call or remove can leave it without wrapping.
                    public Object run() throws Exception {
                        // getHome here resolves to the enclosing instance's method, so the same
                        // URL-or-locator choice applies inside the action as on the plain path.
                        RepositoryServices home = getHome().create();
                        // The try begins only after create has returned, so a failed create leaves
                        // nothing to remove and the finally block is not entered.
                        try {
                            return home.getRepositoryId();
                        } finally {
                            // remove runs whether the call returned or threw. If remove itself
                            // throws, Java discards the pending result or exception and the remove
                            // exception propagates instead.
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				// Plain remote path: the same create, call and remove sequence, run directly on
				// the calling thread without the helper.
				RepositoryServices home = this.getHome().create();
			    try {
					return home.getRepositoryId();
				} finally {
					// One bean per operation. Each delegate method creates and removes its own
					// bean, so no bean state carries from one call to the next.
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			// asBusinessDelegateException returns the exception object, which is why it is
			// preceded by throw. Errors are not Exceptions, so they bypass this catch and
			// propagate as they are.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards context, server and migrationInstr to deploySnapshot and returns the Deployment
	 * from the chosen back end. Every parameter is final because the anonymous action below
	 * captures it, and this Java level allows captured locals only when they are final.
	 */
	public com.alvilin.client.persistence.Deployment deploySnapshot(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final com.alvilin.client.persistence.Server server,
			final Map<String,String> migrationInstr)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The three arguments appear in the same order at all three call sites, so adding
				// a parameter means changing the Registry call, the action and the plain call
				// together.
				return delegate.deploySnapshot(context, server, migrationInstr);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The cast to Deployment is checked at runtime. Any other result type raises
                // ClassCastException, which the outer catch converts like any other failure.
                return (com.alvilin.client.persistence.Deployment) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // migrationInstr is passed by reference into the bean call, and this
                            // class neither copies nor inspects the map.
                            return home.deploySnapshot(context, server, migrationInstr);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.deploySnapshot(context, server, migrationInstr);
				} finally {
					// Removal happens even when deploySnapshot throws, so a failed deployment does
					// not leave this delegate's bean behind.
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Passes firstSnapshot, then secondSnapshot, to compareSnapshots and returns the resulting
	 * DiffResult. The order is kept on every path, so swapping the arguments at a call site swaps
	 * them at the target as well.
	 */
	public com.alvilin.client.persistence.common.diff.DiffResult compareSnapshots(
			final com.alvilin.client.persistence.Snapshot firstSnapshot,
			final com.alvilin.client.persistence.Snapshot secondSnapshot)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			// Inside the core with forceEjbCall false, the comparison runs in-process and getHome
			// is never called.
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				return delegate.compareSnapshots(firstSnapshot, secondSnapshot);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The DiffResult cast is a plain runtime check. There is no type argument, so it
                // is not unchecked.
                return (com.alvilin.client.persistence.common.diff.DiffResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        // Each remote comparison costs one JNDI lookup in getHome plus one bean
                        // creation before the actual call.
                        RepositoryServices home = getHome().create();
                        try {
                            return home.compareSnapshots(firstSnapshot, secondSnapshot);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.compareSnapshots(firstSnapshot, secondSnapshot);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			// Exceptions from either snapshot argument being rejected by the back end arrive here
			// just like transport failures; the two cases are not told apart.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards the two snapshots to findCommonAncestor and returns the Snapshot the back end
	 * yields. No null check is made here, so null arguments reach the target unchanged.
	 */
	public com.alvilin.client.persistence.Snapshot findCommonAncestor(
			final com.alvilin.client.persistence.Snapshot firstSnapshot,
			final com.alvilin.client.persistence.Snapshot secondSnapshot)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				// The Registry key string is repeated verbatim in every method; renaming the
				// registered core means changing each occurrence.
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				return delegate.findCommonAncestor(firstSnapshot, secondSnapshot);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Snapshot is imported, but the cast spells the fully qualified name; both refer
                // to the same class.
                return (com.alvilin.client.persistence.Snapshot) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.findCommonAncestor(firstSnapshot, secondSnapshot);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					// The returned Snapshot is passed straight to the caller. This method does not
					// check whether it is null.
					return home.findCommonAncestor(firstSnapshot, secondSnapshot);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards poType together with the two snapshots, in that order, and returns the DiffResult.
	 * The three arguments repeat identically on all three paths.
	 */
	public com.alvilin.client.persistence.common.diff.DiffResult getChangeLists(
			final com.alvilin.client.persistence.common.POType poType,
			final com.alvilin.client.persistence.Snapshot firstSnapshot,
			final com.alvilin.client.persistence.Snapshot secondSnapshot)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// poType is passed first here, matching the parameter order of the delegate
				// interface method being called.
				return delegate.getChangeLists(poType, firstSnapshot, secondSnapshot);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The action captures poType, firstSnapshot and secondSnapshot, which is why all
                // three are declared final.
                return (com.alvilin.client.persistence.common.diff.DiffResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getChangeLists(poType, firstSnapshot, secondSnapshot);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.getChangeLists(poType, firstSnapshot, secondSnapshot);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			// Whatever asBusinessDelegateException returns is thrown, so callers see a single
			// exception family regardless of the path that failed.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards the branch name and the project and returns the Branch from the back end. The
	 * parameter named branch is a String, not a Branch object.
	 */
	public com.alvilin.client.persistence.Branch createNewBaselessBranch(
			final java.lang.String branch,
			final com.alvilin.client.persistence.Project project)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Unlike createNewBranch, no VersioningContext is passed here; only the name
				// string and the Project reach the target.
				return delegate.createNewBaselessBranch(branch, project);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The cast to Branch relies on the back end returning exactly that type.
                return (com.alvilin.client.persistence.Branch) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.createNewBaselessBranch(branch, project);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.createNewBaselessBranch(branch, project);
				} finally {
					// The finally block releases the bean created just above, keeping the
					// one-create-one-remove pairing.
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}
	
    /**
     * Two-argument overload. It passes name and baseContext to the matching two-argument method on
     * each back end and never routes through the three-argument variant below.
     */
    public com.alvilin.client.persistence.Branch createNewBranch
    		(final java.lang.String name, final com.alvilin.client.persistence.common.versioning.VersioningContext baseContext)
    					throws com.alvilin.client.delegate.BusinessDelegateException, 
    					com.alvilin.core.AlraNoException
    {
    	try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The in-process delegate's own two-argument createNewBranch receives exactly the
                // two values given here.
                return delegate.createNewBranch(name, baseContext);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The action captures name and baseContext only; no description exists in this
                // overload.
                return (com.alvilin.client.persistence.Branch) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.createNewBranch(name, baseContext);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.createNewBranch(name, baseContext);
                } finally {
                    // Removal is unconditional once create has succeeded, even if createNewBranch
                    // throws part-way through.
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
	/**
	 * Three-argument overload that adds description between name and baseContext. Each path calls
	 * the target's three-argument form with the arguments in that same order.
	 */
	public com.alvilin.client.persistence.Branch createNewBranch(final java.lang.String name,
            final java.lang.String description, final com.alvilin.client.persistence.common.versioning.VersioningContext baseContext)
			throws com.alvilin.client.delegate.BusinessDelegateException, 
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // Argument order is name, description, baseContext; swapping the two Strings at a
                // call site would compile and pass silently.
                return delegate.createNewBranch(name, description, baseContext);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Same routing as the two-argument overload; only the captured variables and the
                // invoked method differ.
                return (com.alvilin.client.persistence.Branch) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.createNewBranch(name, description, baseContext);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.createNewBranch(name, description, baseContext);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards branchId, name and description to updateBranch and returns the Branch the back end
	 * gives back. The returned object comes from the target, not from the arguments.
	 */
	public com.alvilin.client.persistence.Branch updateBranch(final ID<com.alvilin.client.persistence.common.POType.Branch> branchId,
            final java.lang.String name, final java.lang.String description)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // All three values reach the in-process delegate untouched; no trimming or
                // validation is done here.
                return delegate.updateBranch(branchId, name, description);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The Branch cast is checked at runtime, and a mismatch becomes a
                // ClassCastException handled by the outer catch.
                return (com.alvilin.client.persistence.Branch) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.updateBranch(branchId, name, description);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.updateBranch(branchId, name, description);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Passes number unchanged. Nothing here checks that it is positive, so a zero or negative
	 * count reaches the back end exactly as given, and the returned list is whatever the back end
	 * built.
	 */
	public java.util.List<com.alvilin.client.persistence.Branch> getLastCreatedBranches(final int number)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // An int is captured by value, so the final modifier only satisfies the capture
                // rule for the action below.
                return delegate.getLastCreatedBranches(number);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The cast to List<Branch> is unchecked: because of erasure only List is verified
                // at runtime, so a wrong element type would surface later, when an element is read
                // as a Branch.
                return (java.util.List<com.alvilin.client.persistence.Branch>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastCreatedBranches(number);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // The list from the bean is returned directly; it is neither copied nor
                    // wrapped here.
                    return home.getLastCreatedBranches(number);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}
	
	/**
	 * Same shape as getLastCreatedBranches but calls getLastModifiedBranches. number passes
	 * through untouched, so for example 5 reaches the target as 5.
	 */
	public java.util.List<com.alvilin.client.persistence.Branch> getLastModifiedBranches(final int number)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getLastModifiedBranches(number);
            }  
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked List<Branch> cast, as in the method above; element types are not
                // verified here.
                return (java.util.List<com.alvilin.client.persistence.Branch>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastModifiedBranches(number);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // Same single call as the other two paths, with number as the only argument.
                    return home.getLastModifiedBranches(number);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

    
	/**
	 * Void operation forwarding userID, objectToFavorite and markFavorite. objectToFavorite is a
	 * raw ID, so the compiler accepts any ID here, and completing without an exception is the only
	 * outcome callers see.
	 */
	public void setFavorite(final ID<com.alvilin.client.persistence.common.POType.User> userID,
            final ID objectToFavorite, final boolean markFavorite)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // In-process call with no return value; control simply falls out of the if and the
                // method returns.
                delegate.setFavorite(userID, objectToFavorite, markFavorite);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The helper's return value is ignored, because the action returns null; only an
                // exception thrown through it matters.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            home.setFavorite(userID, objectToFavorite, markFavorite);
                            // run must return an Object, so the void call is followed by a literal
                            // null.
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // The plain path has no value to return and reaches the end of the method
                    // after remove.
                    home.setFavorite(userID, objectToFavorite, markFavorite);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Returns the boolean from isFavorite for userId and objectId. objectId is a raw ID, so any ID
	 * type compiles here.
	 */
	public boolean isFavorite(final ID<com.alvilin.client.persistence.common.POType.User> userId,
            final ID objectId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The in-process delegate returns a primitive boolean directly, with no boxing on
                // this path.
                return delegate.isFavorite(userId, objectId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Inside run, the bean's boolean is boxed into the returned Object. The cast to
                // Boolean here is then unboxed by the return into the primitive result type.
                return (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.isFavorite(userId, objectId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // Same call as in the action, but returned as a primitive without any boxing.
                    return home.isFavorite(userId, objectId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Overload taking a list of objectIds as well as userId. The list is handed over as is, so an
	 * empty list still makes a full call to the back end rather than being short-circuited here.
	 */
	public java.util.List<com.alvilin.client.persistence.UserFavorite> getFavorites(final ID<com.alvilin.client.persistence.common.POType.User> userId,
            final java.util.List<ID> objectIds)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // This calls the two-argument getFavorites; the single-argument overload below is
                // a separate path that is never reached from here.
                return delegate.getFavorites(userId, objectIds);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<UserFavorite>, where only List is checked at runtime.
                return (java.util.List<com.alvilin.client.persistence.UserFavorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getFavorites(userId, objectIds);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getFavorites(userId, objectIds);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Single-argument overload that forwards only userId. The list variant above is not involved.
	 */
	public java.util.List<com.alvilin.client.persistence.UserFavorite> getFavorites(final ID<com.alvilin.client.persistence.common.POType.User> userId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // Dispatches to the delegate's one-argument getFavorites, which is a different
                // interface method from the two-argument one.
                return delegate.getFavorites(userId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The action captures userId alone; the cast to List<UserFavorite> is again
                // unchecked for the element type.
                return (java.util.List<com.alvilin.client.persistence.UserFavorite>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getFavorites(userId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getFavorites(userId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Void call forwarding objectToArchive to archive on the chosen back end, with the raw ID type
	 * passed through unchanged.
	 */
	public void archive(final ID objectToArchive)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                delegate.archive(objectToArchive);
            }  
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The helper's result is discarded, since the action returns null after archive.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            home.archive(objectToArchive);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // No result is produced; only an exception thrown by archive, remove or create
                    // would reach the caller.
                    home.archive(objectToArchive);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards its argument, which is also named objectToArchive here, to unArchive. It mirrors
	 * archive with only the target method changed.
	 */
	public void unArchive(final ID objectToArchive)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // Calls unArchive, not archive; the parameter name alone does not tell the two
                // methods apart.
                delegate.unArchive(objectToArchive);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The single call inside the action before it returns null to satisfy
                            // run's Object return type.
                            home.unArchive(objectToArchive);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.unArchive(objectToArchive);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards serverId to getProcessAppDeployments and returns the list of ProcessAppDeployment
	 * objects the back end yields.
	 */
	public java.util.List<com.alvilin.data.ProcessAppDeployment> getProcessAppDeployments(final ID<com.alvilin.client.persistence.common.POType.Server> serverId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getProcessAppDeployments(serverId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The element type com.alvilin.data.ProcessAppDeployment is not checked by this
                // cast, because of erasure.
                return (java.util.List<com.alvilin.data.ProcessAppDeployment>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getProcessAppDeployments(serverId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // The list is returned exactly as the bean produced it.
                    return home.getProcessAppDeployments(serverId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Void call forwarding projectId to enableBranching; disableBranching below has the same shape
	 * with the other target method.
	 */
	public void enableBranching(final ID<com.alvilin.client.persistence.common.POType.Project> projectId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // In-process path; no result is returned, and any failure comes back as an
                // exception.
                delegate.enableBranching(projectId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The only call inside the action; its completion is signalled by the
                            // null returned next.
                            home.enableBranching(projectId);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.enableBranching(projectId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Void call forwarding projectId to disableBranching, the counterpart of enableBranching.
	 */
	public void disableBranching(final ID<com.alvilin.client.persistence.common.POType.Project> projectId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The same projectId is passed on all three paths with no transformation.
                delegate.disableBranching(projectId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            home.disableBranching(projectId);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // Plain path: create, disableBranching and remove, with nothing returned.
                    home.disableBranching(projectId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards projectName, branchName, shortName, description and isToolkit, in that order, and
	 * returns a Pair of the Project and Branch built by the back end. The four Strings are purely
	 * positional, so their order at call sites is the only thing keeping them apart.
	 */
	public com.gartaro.langutil.collections.Pair<com.alvilin.client.persistence.Project, com.alvilin.client.persistence.Branch> createNewProject(
			final java.lang.String projectName, final java.lang.String branchName, final java.lang.String shortName,
			final java.lang.String description, final boolean isToolkit)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // All five values reach the in-process delegate in declaration order.
                return delegate.createNewProject(projectName, branchName, shortName, description, isToolkit);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The Pair cast is unchecked for both type arguments. At runtime only the Pair
                // class itself is verified.
                return (com.gartaro.langutil.collections.Pair<com.alvilin.client.persistence.Project, com.alvilin.client.persistence.Branch>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The boolean isToolkit is autoboxed nowhere here; it is passed as a
                            // primitive to the bean method.
                            return home.createNewProject(projectName, branchName, shortName, description, isToolkit);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.createNewProject(projectName, branchName, shortName, description, isToolkit);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}	
	
	/**
	 * Forwards projectId, name, shortName and description to updateProject and returns the Project
	 * from the back end.
	 */
	public com.alvilin.client.persistence.Project updateProject(
			final ID<com.alvilin.client.persistence.common.POType.Project> projectId ,
			final java.lang.String name , final java.lang.String shortName , 
			final java.lang.String description )
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The three String values pass through in the same order as the parameters: name,
                // shortName, description.
                return delegate.updateProject(projectId, name, shortName, description);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // A checked cast to Project; a mismatch becomes a ClassCastException that the
                // catch below converts.
                return (com.alvilin.client.persistence.Project) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.updateProject(projectId, name, shortName, description);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.updateProject(projectId, name, shortName, description);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}
	
	/**
	 * Returns an int from getBranchServerCount for branchId.
	 */
	public int getBranchServerCount(
			final ID<com.alvilin.client.persistence.common.POType.Branch> branchId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // Direct primitive return on the in-process path.
                return delegate.getBranchServerCount(branchId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The bean's int is boxed into an Integer inside run, and the cast to Integer is
                // unboxed by the return into the int result.
                return (Integer) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getBranchServerCount(branchId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // Primitive result returned directly from the plain bean call.
                    return home.getBranchServerCount(branchId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }	
	}

	/**
	 * Void call forwarding serverId, deploymentCounts and addDeploymentsIfMissing. The map of Long
	 * counts is passed as is, so an empty map still results in a full call to the back end.
	 */
	public void updateDeploymentInfo(final ID<com.alvilin.client.persistence.common.POType.Server> serverId,
            final Map<ID<com.alvilin.client.persistence.common.POType.Snapshot>, Long> deploymentCounts,
            final boolean addDeploymentsIfMissing)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The map reference itself is what the in-process delegate receives; this class
                // makes no copy.
                delegate.updateDeploymentInfo(serverId, deploymentCounts, addDeploymentsIfMissing);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The helper's result is discarded because the action below returns null.
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            home.updateDeploymentInfo(serverId, deploymentCounts, addDeploymentsIfMissing);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // Same three arguments as the other paths, in the same order, ending with the
                    // boolean.
                    home.updateDeploymentInfo(serverId, deploymentCounts, addDeploymentsIfMissing);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards eleven arguments in a fixed order: serverId, name, description, type, address,
	 * port, providerURL, designatedUser, designatedPassword, offline and
	 * processCenterInstallGroup. It returns the resulting Server. The String parameters are
	 * positional, so a swap at a call site compiles and passes through unnoticed.
	 */
	public com.alvilin.client.persistence.Server registerServer(
			final ID<com.alvilin.client.persistence.common.POType.Server> serverId,
			final java.lang.String name, final java.lang.String description, final java.lang.String type, final java.lang.String address,
			final java.lang.String port, final java.lang.String providerURL, final java.lang.String designatedUser,
			final java.lang.String designatedPassword, final boolean offline, final String processCenterInstallGroup)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // providerURL here is only a parameter forwarded to the target. It is unrelated to
                // this delegate's providerUrl field, which getHome uses for its own lookup.
                return delegate.registerServer(serverId, name, description, type, address, port, providerURL, designatedUser, designatedPassword, offline, processCenterInstallGroup);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The action captures all eleven final parameters; a new parameter must be made
                // final and added at all three call sites.
                return (com.alvilin.client.persistence.Server) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.registerServer(serverId, name, description, type, address, port, providerURL, designatedUser, designatedPassword, offline, processCenterInstallGroup);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    // port travels as a String, exactly as received; no parsing happens here.
                    return home.registerServer(serverId, name, description, type, address, port, providerURL, designatedUser, designatedPassword, offline, processCenterInstallGroup);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards serverId to shutdownServer and returns the Server object the back end returns.
	 */
	public com.alvilin.client.persistence.Server shutdownServer(
			final ID<com.alvilin.client.persistence.common.POType.Server> serverId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // In-process call with the single serverId argument.
                return delegate.shutdownServer(serverId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // A checked cast to Server; no type argument is involved.
                return (com.alvilin.client.persistence.Server) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.shutdownServer(serverId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.shutdownServer(serverId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Void call forwarding projectId and a RepositoryHistoryAction to addToHistory.
	 */
	public void addToHistory(
			final ID<com.alvilin.client.persistence.common.POType.Project> projectId,
			final com.alvilin.client.RepositoryHistoryAction action)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The action object is passed by reference to the in-process delegate.
                delegate.addToHistory(projectId, action);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // Inside the action the call is followed by null, since there is
                            // nothing to hand back through the helper.
                            home.addToHistory(projectId, action);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.addToHistory(projectId, action);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Returns the list of RepositoryHistory entries that getHistory yields for projectId.
	 * getHistoryRange further down asks for a window of entries instead of the whole list.
	 */
	public java.util.List<com.alvilin.client.persistence.RepositoryHistory> getHistory(
			final ID<com.alvilin.client.persistence.common.POType.Project> projectId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The full list from the in-process delegate is returned without filtering.
                return delegate.getHistory(projectId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast: the element type RepositoryHistory is not verified at runtime.
                return (java.util.List<com.alvilin.client.persistence.RepositoryHistory>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getHistory(projectId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getHistory(projectId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}	

	/**
	 * Forwards branchId and the archived flag to getToolkitSnapshots and returns a list of
	 * SnapshotWithDependentProjectsTO objects.
	 */
	public java.util.List<com.alvilin.client.persistence.SnapshotWithDependentProjectsTO> getToolkitSnapshots(
			final ID<com.alvilin.client.persistence.common.POType.Branch> branchId,
			final boolean archived)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Both the true and false values of archived pass through unchanged; the filtering
				// is left to the target.
				return delegate.getToolkitSnapshots(branchId, archived);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked generic cast; a list of another element type would fail only on
                // element access.
                return (java.util.List<com.alvilin.client.persistence.SnapshotWithDependentProjectsTO>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getToolkitSnapshots(branchId, archived);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.getToolkitSnapshots(branchId, archived);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards context to exportWithDependencies and returns the ExportImportPackage built by the
	 * back end.
	 */
	public ExportImportPackage exportWithDependencies(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				return delegate.exportWithDependencies(context);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// ExportImportPackage is imported, so the cast uses its short name; the check
				// happens at runtime.
				return (ExportImportPackage) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.exportWithDependencies(context);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					// The package object is returned directly from the bean call.
					return home.exportWithDependencies(context);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Sends filePathOnServer as a string and returns the VersioningContext. This class never opens
	 * or checks the file; only the string is passed on.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext importUploadedFile(
			final java.lang.String filePathOnServer)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The path string reaches the in-process delegate unchanged, so an empty or null
				// path is passed along as well.
				return delegate.importUploadedFile(filePathOnServer);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to VersioningContext, written with the fully qualified name.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.importUploadedFile(filePathOnServer);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.importUploadedFile(filePathOnServer);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards archive and assignNewIds to importPackage and returns the VersioningContext the
	 * back end returns.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext importPackage(
			final ExportImportPackage archive,
			final boolean assignNewIds)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The ExportImportPackage reference is handed over as is, with assignNewIds passed
				// as a primitive.
				return delegate.importPackage(archive, assignNewIds);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Same routing as the other import methods; only the captured arguments and the
				// target method differ.
				return(com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.importPackage(archive, assignNewIds);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.importPackage(archive, assignNewIds);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Void call passing poList, a list of AbstractRootPO objects, unchanged. An empty list is
	 * still forwarded.
	 */
	public void commitPOListFromImport(
			final java.util.List<com.alvilin.client.persistence.common.AbstractRootPO> poList)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The in-process delegate receives the same list reference the caller passed in.
                delegate.commitPOListFromImport(poList);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The call inside the action is followed by null, as run must return
                            // an Object.
                            home.commitPOListFromImport(poList);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.commitPOListFromImport(poList);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}
	
	/**
	 * No-argument boolean query. The signature uses the short imported exception names, which are
	 * the same types the other methods spell out in full.
	 */
	public boolean checkSystemDataAccess()
		throws BusinessDelegateException,AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				return delegate.checkSystemDataAccess();
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The boolean from the bean is boxed inside run, and the Boolean cast here is
                // unboxed by the return.
                return (Boolean) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.checkSystemDataAccess();
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					// Primitive result on the plain path, with no boxing.
					return home.checkSystemDataAccess();
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}	
	}
	
	/**
	 * Forwards context and target to addProjectDependency and returns the ProjectDependency the
	 * back end creates.
	 */
	public com.alvilin.client.persistence.ProjectDependency addProjectDependency(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> target)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Both arguments pass through in declaration order: context first, then target.
				return delegate.addProjectDependency(context, target);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to ProjectDependency.
				return (com.alvilin.client.persistence.ProjectDependency) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.addProjectDependency(context, target);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.addProjectDependency(context, target);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}
	
	/**
	 * Forwards context, dependencyId and target, in that order, to updateProjectDependency and
	 * returns the ProjectDependency.
	 */
	public com.alvilin.client.persistence.ProjectDependency updateProjectDependency(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final ID<com.alvilin.client.persistence.common.POType.ProjectDependency> dependencyId,
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> target)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// dependencyId and target are both ID values with different type arguments, so
				// swapping them at a call site would not compile.
				return delegate.updateProjectDependency(context, dependencyId, target);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// The action captures all three arguments; the cast is a plain runtime check.
				return (com.alvilin.client.persistence.ProjectDependency) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.updateProjectDependency(context, dependencyId, target);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.updateProjectDependency(context, dependencyId, target);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}	
	
	/**
	 * Forwards vc and importInfo to importModel and returns the ImportResult.
	 */
	public ImportResult importModel(
			final com.alvilin.client.persistence.common.versioning.VersioningContext vc,
			final TWImportInfo importInfo )
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The in-process delegate receives the same two references with no copying.
				return delegate.importModel(vc, importInfo);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// ImportResult is imported, so the cast uses its short name.
				return (ImportResult) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.importModel( vc, importInfo );
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.importModel( vc, importInfo );
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}
	
    /**
     * Forwards branchDetails and the file string to import60Model and returns a VersioningContext.
     */
    public com.alvilin.client.persistence.common.versioning.VersioningContext import60Model(final BranchCreationDetails branchDetails,
            final java.lang.String file) throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // The file argument is a String and is passed on unchanged; this class performs no
                // file access.
                return delegate.import60Model(branchDetails, file);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The cast uses the imported short name VersioningContext, the same type as the
                // fully qualified return type declared above.
                return (VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.import60Model(branchDetails, file);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.import60Model(branchDetails, file);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
	
	/**
	 * Takes the same three arguments as updateProjectDependency but calls
	 * ignoreProjectDependencyUpdate. Mixing the two up while editing would change which target
	 * operation runs.
	 */
	public com.alvilin.client.persistence.ProjectDependency ignoreProjectDependencyUpdate(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final ID<com.alvilin.client.persistence.common.POType.ProjectDependency> dependencyId,
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> target)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The arguments are forwarded in the order context, dependencyId, target.
				return delegate.ignoreProjectDependencyUpdate(context, dependencyId, target);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to ProjectDependency, as in updateProjectDependency.
				return (com.alvilin.client.persistence.ProjectDependency) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.ignoreProjectDependencyUpdate(context, dependencyId, target);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.ignoreProjectDependencyUpdate(context, dependencyId, target);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}	

	/**
	 * Void call forwarding context and dependencyId to removeProjectDependency.
	 */
	public void removeProjectDependency(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final ID<com.alvilin.client.persistence.common.POType.ProjectDependency> dependencyId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // No result is returned; any failure is reported only as an exception.
                delegate.removeProjectDependency(context, dependencyId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The call is followed by null inside the action, to satisfy run's
                            // Object return type.
                            home.removeProjectDependency(context, dependencyId);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.removeProjectDependency(context, dependencyId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards branchId, name and description to createSnapshot and returns the Snapshot.
	 */
	public com.alvilin.client.persistence.Snapshot createSnapshot(
			final ID<com.alvilin.client.persistence.common.POType.Branch> branchId,
			final java.lang.String name, final java.lang.String description)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// name and description are passed as received, with no trimming or null handling
				// here.
				return delegate.createSnapshot(branchId, name, description);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to Snapshot, written with the fully qualified name.
				return (com.alvilin.client.persistence.Snapshot) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.createSnapshot(branchId, name, description);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.createSnapshot(branchId, name, description);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards snapshotId, name and description to updateSnapshot and returns the Snapshot the
	 * back end gives back.
	 */
	public com.alvilin.client.persistence.Snapshot updateSnapshot(
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> snapshotId ,
			final java.lang.String name , final java.lang.String description )
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The same argument order as createSnapshot, but the first value is the snapshot's
				// ID rather than the branch's.
				return delegate.updateSnapshot(snapshotId, name, description);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				return (com.alvilin.client.persistence.Snapshot) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.updateSnapshot(snapshotId, name, description);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.updateSnapshot(snapshotId, name, description);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}	

	/**
	 * Forwards srcContext and the ids collection to revertItems and returns a VersioningContext.
	 * An empty collection is passed along as is.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext revertItems(
			final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext,
			final java.util.Collection<ID> ids)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The collection reference is shared with the in-process delegate, not copied.
				return delegate.revertItems(srcContext, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// The cast result is whatever context revertItems reports; this class does not
				// compare it with srcContext.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.revertItems(srcContext, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.revertItems(srcContext, ids);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards srcContext and ids to copyItemsToTip and returns the VersioningContext.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext copyItemsToTip(
			final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext,
			final java.util.Collection<ID> ids)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Both arguments pass through unchanged; any raw ID elements in the collection are
				// not inspected here.
				return delegate.copyItemsToTip(srcContext, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Same routing and cast as revertItems; only the invoked method differs.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.copyItemsToTip(srcContext, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.copyItemsToTip(srcContext, ids);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

    /**
     * Returns the Pair of Project and Branch that cloneProject produces from srcContext.
     */
    public com.gartaro.langutil.collections.Pair<
        Project,
        com.alvilin.client.persistence.Branch
        > cloneProject(final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext)
            throws com.alvilin.client.delegate.BusinessDelegateException,
            com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // srcContext is the only argument, passed by reference.
                return delegate.cloneProject(srcContext);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The Pair cast is unchecked for both type arguments, so only Pair is verified at
                // runtime.
                return (com.gartaro.langutil.collections.Pair<Project, com.alvilin.client.persistence.Branch>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.cloneProject(srcContext);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.cloneProject(srcContext);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
        
    }
    
	/**
	 * Forwards four arguments, srcContext, projectName, isToolkit and ids, to
	 * copyItemsToNewProject. It has the same parameter list as moveItemsToNewProject but calls the
	 * copy operation.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext copyItemsToNewProject(
			final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext,
            final java.lang.String projectName,
            final boolean isToolkit,
            final java.util.Collection<ID> ids)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The same four arguments, in the same order, as on the remote paths.
				return delegate.copyItemsToNewProject(srcContext, projectName, isToolkit, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to VersioningContext.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.copyItemsToNewProject(srcContext, projectName, isToolkit, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.copyItemsToNewProject(srcContext, projectName, isToolkit, ids);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards srcContext, destBranchId and ids to copyItemsToExistingProject and returns the
	 * VersioningContext.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext copyItemsToExistingProject(
			final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext,
            final ID<com.alvilin.client.persistence.common.POType.Branch> destBranchId,
            final java.util.Collection<ID> ids)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// destBranchId selects the destination on the target. This method neither checks
				// nor resolves it.
				return delegate.copyItemsToExistingProject(srcContext, destBranchId, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.copyItemsToExistingProject(srcContext, destBranchId, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.copyItemsToExistingProject(srcContext, destBranchId, ids);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}
	
	/**
	 * Forwards versioningContext and ids to duplicateItemsWithinProject. Unlike the copy and move
	 * methods, there is no separate destination argument.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext duplicateItemsWithinProject(
  	        final com.alvilin.client.persistence.common.versioning.VersioningContext versioningContext,
            final java.util.Collection<ID> ids)
            throws com.alvilin.client.delegate.BusinessDelegateException,
            com.alvilin.core.AlraNoException
    {
        try
        {
		    if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Same two arguments on all three paths.
				return delegate.duplicateItemsWithinProject(versioningContext, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to VersioningContext.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.duplicateItemsWithinProject(versioningContext, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
   			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.duplicateItemsWithinProject(versioningContext, ids);
				} finally {
					home.remove();
				}
			}
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
        
    }

    /**
     * Same four parameters as copyItemsToNewProject, but the call goes to moveItemsToNewProject.
     */
    public com.alvilin.client.persistence.common.versioning.VersioningContext moveItemsToNewProject(
				final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext,
	            final java.lang.String projectName,
	            final boolean isToolkit,
	            final java.util.Collection<ID> ids)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Arguments in the order srcContext, projectName, isToolkit, ids.
				return delegate.moveItemsToNewProject(srcContext, projectName, isToolkit, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// The action captures the four final parameters and invokes moveItemsToNewProject
				// on the bean.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.moveItemsToNewProject(srcContext, projectName, isToolkit, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.moveItemsToNewProject(srcContext, projectName, isToolkit, ids);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards srcContext, destBranchId and ids to moveItemsToExistingProject; it is the move
	 * counterpart of copyItemsToExistingProject.
	 */
	public com.alvilin.client.persistence.common.versioning.VersioningContext moveItemsToExistingProject(
			final com.alvilin.client.persistence.common.versioning.VersioningContext srcContext,
            final ID<com.alvilin.client.persistence.common.POType.Branch> destBranchId,
            final java.util.Collection<ID> ids)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The in-process path passes the same three references.
				return delegate.moveItemsToExistingProject(srcContext, destBranchId, ids);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to VersioningContext.
				return (com.alvilin.client.persistence.common.versioning.VersioningContext) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.moveItemsToExistingProject(srcContext, destBranchId, ids);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.moveItemsToExistingProject(srcContext, destBranchId, ids);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}
	
	/**
	 * Generic method: T is fixed by the Reference<T> argument and carried into the returned
	 * TWTreeElement<T>. The bound requires T to be a POType.WithUUID of itself.
	 */
	public <T extends POType.WithUUID<T>> com.alvilin.client.delegate.common.TWTreeElement<T> getBrokenReference(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final com.alvilin.client.persistence.common.Reference<T> ref)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{

		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// The compiler infers T for the delegate call from ref, so the result type matches
				// without a cast.
				return delegate.getBrokenReference(context, ref);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// The cast to TWTreeElement<T> is unchecked; because T is erased, only
				// TWTreeElement is verified at runtime.
				return (TWTreeElement<T>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getBrokenReference(context, ref);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.getBrokenReference(context, ref);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

    /**
     * Forwards six arguments, context, originalPath, assetType, mimeType, localPath and
     * localLastMod, to createManagedAsset and returns the ManagedAsset.
     */
    public com.alvilin.client.persistence.ManagedAsset createManagedAsset(
            final VersioningContext context,
            final String originalPath,
            final ManagedAsset.AssetType assetType,
            final String mimeType,
            final String localPath,
            final long localLastMod)
            throws  BusinessDelegateException, AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // localLastMod is a primitive long and is copied by value into the call.
                return delegate.createManagedAsset(context, originalPath, assetType, mimeType, localPath, localLastMod);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The cast uses the imported short name ManagedAsset, the same type as the
                // declared return type.
                return (ManagedAsset) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.createManagedAsset(context, originalPath, assetType, mimeType, localPath, localLastMod);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.createManagedAsset(context, originalPath, assetType, mimeType, localPath, localLastMod);
                } finally {
                    home.remove();
                }
            }
        }
        catch( Exception e )
        {
            throw BusinessDelegateException.asBusinessDelegateException( e );
        }
        
    }
    
    /**
     * Void call forwarding branchId to setDefaultWorkspace.
     */
    public void setDefaultWorkspace(final ID<POType.Branch> branchId)
            throws com.alvilin.client.delegate.BusinessDelegateException,
            com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // No result; control leaves the if and the method returns.
                delegate.setDefaultWorkspace(branchId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The call is followed by null inside the action, since run must
                            // return an Object.
                            home.setDefaultWorkspace(branchId);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.setDefaultWorkspace(branchId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Void call forwarding id to setDefaultSnapshot.
     */
    public void setDefaultSnapshot(final ID<POType.Snapshot> id )
            throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if (TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate = Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // In-process path with the single id argument.
                delegate.setDefaultSnapshot(id);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // Followed by null inside the action, as in the other void methods.
                            home.setDefaultSnapshot(id);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                });
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.setDefaultSnapshot(id);
                } finally {
                    home.remove();
                }
            }
        }
        catch (Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Forwards branchId and numberOfSnapshots to getLastNSnapshots. For example, 20 asks the back
     * end for 20 snapshots, and this class neither checks the count nor trims the returned list.
     */
    public java.util.List<Snapshot>  getLastNSnapshots(final ID<com.alvilin.client.persistence.common.POType.Branch> branchId,final int numberOfSnapshots)
    		throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getLastNSnapshots(branchId, numberOfSnapshots);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<Snapshot>; the element type is not verified at runtime.
                return (java.util.List<Snapshot>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastNSnapshots(branchId, numberOfSnapshots);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getLastNSnapshots(branchId, numberOfSnapshots);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Returns a long from getLastSnapshotCacheUpdate for branchId.
     */
    public long getLastSnapshotCacheUpdate(final ID<com.alvilin.client.persistence.common.POType.Branch> branchId)
    		throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getLastSnapshotCacheUpdate(branchId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Inside run the long is boxed to Long, and the cast to Long is unboxed back to
                // long by the return.
                return (Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastSnapshotCacheUpdate(branchId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getLastSnapshotCacheUpdate(branchId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Forwards branchId to getAllNamedSnapshots and returns the list of Snapshot objects.
     */
    public java.util.List<Snapshot> getAllNamedSnapshots(final ID<com.alvilin.client.persistence.common.POType.Branch> branchId)
    		throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getAllNamedSnapshots(branchId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<Snapshot>, as in getLastNSnapshots.
                return (java.util.List<Snapshot>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getAllNamedSnapshots(branchId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getAllNamedSnapshots(branchId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Forwards branchId, rangeStart and numberOfSnapshots to getSnapshotRange. For example, the
     * values 40 and 20 reach the target as 40 and 20, with no bounds check or arithmetic done
     * here.
     */
    public java.util.List<Snapshot> getSnapshotRange(final ID<com.alvilin.client.persistence.common.POType.Branch> branchId,final int rangeStart,final int numberOfSnapshots)
    		throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // Both ints are passed by value in the order rangeStart, then count.
                return delegate.getSnapshotRange(branchId, rangeStart, numberOfSnapshots);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                return (java.util.List<Snapshot>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getSnapshotRange(branchId, rangeStart, numberOfSnapshots);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getSnapshotRange(branchId, rangeStart, numberOfSnapshots);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Forwards projectId, rangeStart and numberOfEntries to getHistoryRange. For example, 0 and 50
     * are passed through unchanged, and no clamping happens here.
     */
    public java.util.List<RepositoryHistory> getHistoryRange(final ID<com.alvilin.client.persistence.common.POType.Project> projectId, final int rangeStart, final int numberOfEntries)
            throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getHistoryRange(projectId, rangeStart, numberOfEntries);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<RepositoryHistory>.
                return (java.util.List<RepositoryHistory>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getHistoryRange(projectId, rangeStart, numberOfEntries);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getHistoryRange(projectId, rangeStart, numberOfEntries);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Returns a long from getLastRepositoryHistoryCacheUpdate for projectId.
     */
    public long getLastRepositoryHistoryCacheUpdate(final ID<com.alvilin.client.persistence.common.POType.Project> projectId )
    		throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
        	if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getLastRepositoryHistoryCacheUpdate(projectId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // The long is boxed inside run and unboxed on return through the Long cast.
                return (Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastRepositoryHistoryCacheUpdate(projectId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getLastRepositoryHistoryCacheUpdate(projectId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
    /**
     * Forwards getToolkits to getAllProjects and returns the list of Project objects.
     */
    public java.util.List<Project> getAllProjects(final boolean getToolkits)
            throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
    {
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getAllProjects(getToolkits);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<Project>.
                return (java.util.List<Project>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getAllProjects(getToolkits);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getAllProjects(getToolkits);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
    
	/**
	 * Forwards userId and getToolkits to getProjectReadableBy and returns the list of Project
	 * objects.
	 */
	public java.util.List<Project> getProjectReadableBy(final ID<com.alvilin.client.persistence.common.POType.User> userId , final boolean getToolkits)
			throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
	{
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getProjectReadableBy(userId, getToolkits);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked List<Project> cast, the same as in getAllProjects.
                return (java.util.List<Project>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getProjectReadableBy(userId, getToolkits);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getProjectReadableBy(userId, getToolkits); 
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards getToolkits to getAllReadableProjects. Unlike getProjectReadableBy, no user ID is
	 * passed.
	 */
	public java.util.List<Project> getAllReadableProjects(final boolean getToolkits)
			throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
	{
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getAllReadableProjects(getToolkits);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<Project>.
                return (java.util.List<Project>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getAllReadableProjects(getToolkits);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getAllReadableProjects(getToolkits);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Returns a long from getLastProjectCacheUpdate, passing the toolkits flag on unchanged.
	 */
	public long getLastProjectCacheUpdate(final boolean toolkits)
			throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
	{
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getLastProjectCacheUpdate(toolkits);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Boxed to Long inside run and unboxed by the return.
                return (Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastProjectCacheUpdate(toolkits);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getLastProjectCacheUpdate(toolkits);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}
	
	/**
	 * No-argument long query forwarded to getLastSnapshotDeploymentCacheUpdate.
	 */
	public long getLastSnapshotDeploymentCacheUpdate()
	throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
{
    try
    {
        if(TWEnvironment.isInsideCore() && !forceEjbCall)
        {
            RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
            return delegate.getLastSnapshotDeploymentCacheUpdate();
        }
        else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
        {
            // The long is boxed in the action and unboxed through the Long cast.
            return (Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    RepositoryServices home = getHome().create();
                    try {
                        return home.getLastSnapshotDeploymentCacheUpdate();
                    } finally {
                        home.remove();
                    }
                }
            }); 
        }
        else
        {
            RepositoryServices home = this.getHome().create();
            try {
                return home.getLastSnapshotDeploymentCacheUpdate();
            } finally {
                home.remove();
            }
        }
    }
    catch(Exception e)
    {
        throw BusinessDelegateException.asBusinessDelegateException(e);
    }
}
	
	/**
	 * Forwards snapshotId to getDeployments and returns the list of Deployment objects.
	 */
	public java.util.List<Deployment> getDeployments(
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> snapshotId )
			throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
	{
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getDeployments(snapshotId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Unchecked cast to List<Deployment>, where only List is verified at runtime.
                return (java.util.List<Deployment>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getDeployments(snapshotId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getDeployments(snapshotId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}
	
	/**
	 * Returns a long from getLastServerDeploymentCacheUpdate for serverId.
	 */
	public long getLastServerDeploymentCacheUpdate( final ID<com.alvilin.client.persistence.common.POType.Server> serverId )
			throws com.alvilin.client.delegate.BusinessDelegateException, com.alvilin.core.AlraNoException
	{
        try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                return delegate.getLastServerDeploymentCacheUpdate(serverId);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                // Boxed to Long inside run, and unboxed on return.
                return (Long) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.getLastServerDeploymentCacheUpdate(serverId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    return home.getLastServerDeploymentCacheUpdate(serverId);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Void call forwarding snapshotId, migrationInstructions, archive and
	 * desiredInstallationState, in that order, to performInstallationAndMigration.
	 */
	public void performInstallationAndMigration(
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> snapshotId,
			final java.util.List<com.alvilin.data.MigrationInstruction> migrationInstructions,
			final ExportImportPackage archive,
			final com.alvilin.client.persistence.InstallationStatus desiredInstallationState)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException 
	{
	    try
        {
            if(TWEnvironment.isInsideCore() && !forceEjbCall)
            {
                RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
                // All four references are passed to the in-process delegate without copying.
                delegate.performInstallationAndMigration(snapshotId, migrationInstructions, archive, desiredInstallationState);
            }
            else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            // The four-argument call inside the action is followed by null, as run
                            // requires an Object return.
                            home.performInstallationAndMigration(snapshotId, migrationInstructions, archive, desiredInstallationState);
                            return null;
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
            else
            {
                RepositoryServices home = this.getHome().create();
                try {
                    home.performInstallationAndMigration(snapshotId, migrationInstructions, archive, desiredInstallationState);
                } finally {
                    home.remove();
                }
            }
        }
        catch(Exception e)
        {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
	}

	/**
	 * Forwards context and migrationInstr to exportWithMigrationInstruction and returns an
	 * InstallationPackage.
	 */
	public InstallationPackage exportWithMigrationInstruction(
			final com.alvilin.client.persistence.common.versioning.VersioningContext context,
			final Map<String,String> migrationInstr)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				return delegate.exportWithMigrationInstruction(context, migrationInstr);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// InstallationPackage is imported, so the cast uses its short name and is checked
				// at runtime.
				return (InstallationPackage) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.exportWithMigrationInstruction(context, migrationInstr);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.exportWithMigrationInstruction(context, migrationInstr);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}

	/**
	 * Forwards snapshotId and serverId to retrieveDeploymentPackage and returns the
	 * DeploymentPackageData.
	 */
	public DeploymentPackageData retrieveDeploymentPackage(
			final ID<com.alvilin.client.persistence.common.POType.Snapshot> snapshotId,
			final ID<com.alvilin.client.persistence.common.POType.Server> serverId)
			throws com.alvilin.client.delegate.BusinessDelegateException,
			com.alvilin.core.AlraNoException
	{
		try
		{
			if(TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				RepositoryServicesDelegate delegate= Registry.getInstance().getEjbCore("RepositoryServicesCore", RepositoryServicesDelegate.class);
				// Both arguments are ID values with different type arguments, so passing them in
				// swapped order would not compile.
				return delegate.retrieveDeploymentPackage(snapshotId, serverId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
            {
				// Checked cast to DeploymentPackageData.
				return (DeploymentPackageData) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        RepositoryServices home = getHome().create();
                        try {
                            return home.retrieveDeploymentPackage(snapshotId, serverId);
                        } finally {
                            home.remove();
                        }
                    }
                }); 
            }
			else
			{
				RepositoryServices home = this.getHome().create();
			    try {
					return home.retrieveDeploymentPackage(snapshotId, serverId);
				} finally {
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			// As in every method here, the converted exception is thrown, so this method never
			// returns normally after a failure.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
		
	}
}
