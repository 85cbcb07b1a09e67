package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.api.BPDInstanceCommentAPIHome;
import com.alvilin.server.ejb.api.BPDInstanceCommentAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/** 
 * This is the business delegate class that shuts out all the complexity of the EJB
 * components. Any changes made should be made to the business interface for the
 * EJB. This class manages the lookup and removal of the remote home interface 
 * and the remote interface methods for the EJB.
 * 
 */
public class BPDInstanceCommentAPIDelegateDefault implements BPDInstanceCommentAPIDelegate {
	private String providerUrl;
	private ServiceLocator locator;
	private boolean forceEjbCall;

	public BPDInstanceCommentAPIDelegateDefault() {
    }

	/**
	 * This constructor is provided in order to connect to an EJB that resides in a 
	 * different application server than the server from which this delegate is used to
	 * access the EJB. The home object is looked up through a JNDI context created
	 * for the given provider URL.
	 */
	public BPDInstanceCommentAPIDelegateDefault (String providerUrl) {
		this.providerUrl = providerUrl;
	}

	/**
	 * This constructor allows you to specify a ServiceLocator to pass to the delegate.
	 * The ServiceLocator provides the JNDI Context used to look up the home object for
	 * this EJB.
	 */
	public BPDInstanceCommentAPIDelegateDefault (ServiceLocator locator) {
		this.locator = locator;
	}        

	/**
	 * This constructor is provided in order to connect to an EJB that resides in a 
	 * different application server than the server from which this delegate is used to
	 * access the EJB. The home object is looked up through a JNDI context created
	 * for the given provider URL.
	 * <p>
	 * If forceEjbCall is true, the EJB is always called remotely; otherwise, when running
	 * inside the core, the local core implementation is used.
	 */
	public BPDInstanceCommentAPIDelegateDefault (String providerUrl, boolean forceEjbCall) {
		BPDInstanceCommentAPIDelegateDefault.this.providerUrl = providerUrl;
		BPDInstanceCommentAPIDelegateDefault.this.forceEjbCall = forceEjbCall;
	}
      
	/**
	 * This constructor allows you to specify a ServiceLocator to pass to the delegate.
	 * The ServiceLocator provides the JNDI Context used to look up the home object for
	 * this EJB.
	 * <p>
	 * If forceEjbCall is true, the EJB is always called remotely; otherwise, when running
	 * inside the core, the local core implementation is used.
	 */
	public BPDInstanceCommentAPIDelegateDefault (ServiceLocator locator, boolean forceEjbCall) {
		BPDInstanceCommentAPIDelegateDefault.this.locator = locator;	
		this.forceEjbCall = forceEjbCall;
	}      

	/**
	 * Method to get the remote home interface for the EJB.  You should use this home (in conjunction
	 * with the create() and remove() methods) for all EJB calls.
	 */
	protected BPDInstanceCommentAPIHome getHome() throws ServiceLocatorException {
		try {
			// A provider URL takes precedence over any locator, so the object is looked up
			// directly in that server's JNDI tree and is not proxied through a ServiceLocator.
			if (providerUrl != null) {
				Hashtable jndiProps = new Hashtable();
				jndiProps.put(Context.PROVIDER_URL, providerUrl);
				InitialContext ctx = new InitialContext(jndiProps);
				final Object lookupResult = ctx.lookup("ejb/BPDInstanceCommentAPI");
				
				// The result of a remote lookup may be a CORBA stub, so it must be narrowed rather
				// than cast directly to the home interface.
				return (BPDInstanceCommentAPIHome) PortableRemoteObject.narrow(lookupResult, BPDInstanceCommentAPIHome.class);
			}

			// When neither a provider URL nor a locator was given, the default ServiceLocator is
			// used, so the no-argument constructor still yields a working delegate.
			ServiceLocator serviceLocator = (locator == null) ? ServiceLocator.getDefaultInstance() : locator;
			// The narrowed home is wrapped by the locator's proxyEJBHome, and that wrapper, not
			// the raw home, is what callers receive.
			return serviceLocator.proxyEJBHome((BPDInstanceCommentAPIHome) PortableRemoteObject.narrow(serviceLocator.lookup("ejb/BPDInstanceCommentAPI"), BPDInstanceCommentAPIHome.class));
		} catch(NamingException e) {
			// Naming failures from both lookup paths are rethrown as ServiceLocatorException,
			// which is the only checked exception this method declares.
			throw new ServiceLocatorException(e);
		}
	}
    
    /**
     * Adds a comment to the process instance.
     * 
     * @param commentBody body of the comment to add
     * @param instanceId ID of the process instance to add the comment to
     * @param needAuthorizatonCheck whether the authorization check is performed
     * @exception AlraNoException
     */
	@Override
	public void addComment(final String commentBody, final BigDecimal instanceId, final boolean needAuthorizatonCheck) throws BusinessDelegateException, AlraNoException {
        try {
        	// Inside the core the call goes straight to the registered core implementation and
        	// skips EJB creation entirely; forceEjbCall is the only way to make it go remote
        	// there.
        	if(TWEnvironment.isInsideCore() && !forceEjbCall) {
    			(Registry.getInstance().getEjbCore("BPDInstanceCommentAPICore", BPDInstanceCommentAPIDelegate.class))
    				.addComment(commentBody, instanceId, needAuthorizatonCheck);
    			return;
        	}

       		// On WebSphere 6.1 the remote call runs inside doAsCurrentSubjectContextSensitive, so
       		// it executes as the current subject; the other branch makes the same calls on the
       		// caller's own context.
       		if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction<Object>() {
                    @Override
                    public Object run() throws Exception {
                        // getHome() is called on every invocation, so a new JNDI lookup and a new
                        // bean are made for each call; neither is cached.
                        BPDInstanceCommentAPIInterface remote = getHome().create();
                        try	{ 
                        	remote.addComment(commentBody, instanceId, needAuthorizatonCheck);
                        } finally {
                        	// remove() runs in finally, so the bean is released even when
                        	// addComment throws. If create() fails, there is nothing to remove.
                        	remote.remove();
                        }
                        return null;
                    }
                });
        	} else {
        		BPDInstanceCommentAPIInterface remote = getHome().create();
        		try	{ 
        			remote.addComment(commentBody, instanceId, needAuthorizatonCheck);
        		} finally {
        			remote.remove();
        		}
        	}
        } catch(Exception e) {
            // Every failure, including AlraNoException and lookup errors, is converted to a
            // BusinessDelegateException here, so callers see one exception type from this method.
            throw BusinessDelegateException.asBusinessDelegateException(e);
        } 
    }

    /**
     * Creates a new help request on the process instance.
     * 
     * @param sendTo recipient of the help request
     * @param helpRequestBody Body of the help request to be sent.
     * @param instanceId ID of the instance that the help request relates to.
     * @param needAuthorizationCheck whether the authorization check is performed
     * @exception AlraNoException Thrown if an error occurs.
     */
	@Override
	public void addHelpRequest(final String sendTo, final String helpRequestBody, final BigDecimal instanceId, final boolean needAuthorizationCheck) throws BusinessDelegateException, AlraNoException {
        try {
        	// Core-local path, the same as in addComment: no EJB is created and no subject switch
        	// happens.
        	if(TWEnvironment.isInsideCore() && !forceEjbCall) {
    			(Registry.getInstance().getEjbCore("BPDInstanceCommentAPICore", BPDInstanceCommentAPIDelegate.class))
    				.addHelpRequest(sendTo, helpRequestBody, instanceId, needAuthorizationCheck);
    			return;
        	}

       		// On WebSphere 6.1 the call runs as the current subject, and the bean lifecycle
       		// follows the same create, call and remove order as addComment.
       		if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction<Object>() {
                    @Override
                    public Object run() throws Exception {
                        BPDInstanceCommentAPIInterface remote = getHome().create();
                        try	{ 
                        	remote.addHelpRequest(sendTo, helpRequestBody, instanceId, needAuthorizationCheck);
                        } finally {
                        	remote.remove();
                        }
            	        return null;
                    }
                });
        	} else {
        		BPDInstanceCommentAPIInterface remote = getHome().create();
       			try	{ 
       				remote.addHelpRequest(sendTo, helpRequestBody, instanceId, needAuthorizationCheck);
       			} finally {
       				remote.remove();
       			}
       		}
        } catch(Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        } 
    }
    
    /**
     * Creates a new help request reply to a specific help request.
     * 
     * @param helpRequestId The ID of the help request to reply to.
     * @param helpRequestBody Body of the reply.
     * @exception AlraNoException Thrown if an error occurs.
     */
	@Override
	public void replyHelpRequest(final BigDecimal helpRequestId, final String helpRequestBody) throws BusinessDelegateException, AlraNoException {
        try {
        	// Core-local path, the same as in addComment.
        	if(TWEnvironment.isInsideCore() && !forceEjbCall) {
    			(Registry.getInstance().getEjbCore("BPDInstanceCommentAPICore", BPDInstanceCommentAPIDelegate.class))
    				.replyHelpRequest(helpRequestId, helpRequestBody);
    			return;
	    	}

       		// On WebSphere 6.1 the call runs as the current subject; the create, call and remove
       		// order matches the other methods.
       		if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction<Object>() {
                    @Override
                    public Object run() throws Exception {
                        BPDInstanceCommentAPIInterface remote = getHome().create();
                       	try	{ 
                       		remote.replyHelpRequest(helpRequestId, helpRequestBody);
                       	} finally {
                       		remote.remove();
                       	}
                        return null;
                    }
                });
        	} else {
        		BPDInstanceCommentAPIInterface remote = getHome().create();
       			try	{ 
       				remote.replyHelpRequest(helpRequestId, helpRequestBody);
       			} finally {
       				remote.remove();
       			}
       		}
        } catch(Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        } 
    }
    
    /**
     * Creates a new help request reply to a specific help request indicating that the request was ignored.
     * 
     * @param helpRequestId The ID of the help request to reply to.
     * @param helpRequestBody Body of the reply.
     * @exception AlraNoException Thrown if an error occurs.
     */
	@Override
	public void ignoreHelpRequest(final BigDecimal helpRequestId, final String helpRequestBody) throws BusinessDelegateException, AlraNoException {
        try {
        	// Core-local path, the same as in addComment.
        	if(TWEnvironment.isInsideCore() && !forceEjbCall) {
    			(Registry.getInstance().getEjbCore("BPDInstanceCommentAPICore", BPDInstanceCommentAPIDelegate.class))
    				.ignoreHelpRequest(helpRequestId, helpRequestBody);
    			return;
        	}

       		// On WebSphere 6.1 the call runs as the current subject; the create, call and remove
       		// order matches the other methods.
       		if(ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
                WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator,new PrivilegedExceptionAction<Object>() {
                    @Override
                    public Object run() throws Exception {
                        BPDInstanceCommentAPIInterface remote = getHome().create();
                       	try	{ 
                       		remote.ignoreHelpRequest(helpRequestId, helpRequestBody);
                       	} finally {
                       		remote.remove();
                       	}
                        return null;
                    }
                });
        	} else {
        		BPDInstanceCommentAPIInterface remote = getHome().create();
       			try	{ 
       				remote.ignoreHelpRequest(helpRequestId, helpRequestBody);
       			} finally {
       				remote.remove();
       			}
       		}
        } catch(Exception e) {
            throw BusinessDelegateException.asBusinessDelegateException(e);
        }
    }
}
