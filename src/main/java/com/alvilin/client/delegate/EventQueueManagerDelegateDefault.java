/*
 * Routes each call of the event queue manager interface to either an in-process core object or a
 * remote EJB. A method first uses the core registered as EventQueueManagerCore when running inside
 * the core and forceEjbCall is false. Failing that, it takes the WebSphere 6.1 route through
 * WebsphereDelegateHelper, and otherwise makes a direct remote call. Remote routes get a home from
 * getHome, create one bean, make one call and remove the bean in finally. All exceptions are
 * rethrown via BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.core.PageOfResults;
import com.alvilin.server.ejb.eventmgr.EventQueueManager;
import com.alvilin.server.ejb.eventmgr.EventQueueManagerHome;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EventQueueManagerDelegateDefault implements EventQueueManagerDelegate {

	/**
	 * Explicit JNDI provider URL; a non-null value makes getHome ignore locator and create its own
	 * InitialContext.
	 */
	private String providerUrl;
	/**
	 * Locator for getHome when providerUrl is null, replaced by the default instance when null; it
	 * is passed unchanged to the WebSphere helper.
	 */
	private ServiceLocator locator;
	/**
	 * True sends calls to the remote bean even from inside the core.
	 */
	private boolean forceEjbCall;

	public EventQueueManagerDelegateDefault() {
	}

	public EventQueueManagerDelegateDefault(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public EventQueueManagerDelegateDefault(ServiceLocator locator) {
		this.locator = locator;
	}

	public EventQueueManagerDelegateDefault(String providerUrl, boolean forceEjbCall) {
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
	}
	public EventQueueManagerDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;
	}

	/**
	 * Looks up ejb/EventQueueManager; only the locator branch passes the home through
	 * proxyEJBHome. Naming failures become ServiceLocatorException.
	 */
	protected EventQueueManagerHome getHome() throws ServiceLocatorException {
		try {
			if (providerUrl != null) { // hard coded jndi url
				Hashtable jndiProps = new Hashtable();
				jndiProps.put(Context.PROVIDER_URL, providerUrl);
				InitialContext ctx = new InitialContext(jndiProps);
				return (EventQueueManagerHome) PortableRemoteObject.narrow(ctx
						.lookup("ejb/EventQueueManager"),
						EventQueueManagerHome.class);
			} else { // env provided url
				ServiceLocator locator = (this.locator == null ? ServiceLocator
						.getDefaultInstance() : this.locator);
				return locator
						.proxyEJBHome((EventQueueManagerHome) PortableRemoteObject
								.narrow(locator.lookup("ejb/EventQueueManager"),
										EventQueueManagerHome.class));
			}
		} catch (NamingException e) {
			throw new ServiceLocatorException(e);
		}
	}

	/**
	 * pageNumber and pageSize are forwarded as given, with no range check here. On the WebSphere
	 * route the PageOfResults returned by run is only cast back, since it is already an object and
	 * needs no unboxing.
	 */
	public PageOfResults browseErrorQueue(final int pageNumber,
			final int pageSize) throws BusinessDelegateException,
			AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventQueueManagerDelegate core = Registry
						.getInstance().getEjbCore("EventQueueManagerCore",
								EventQueueManagerDelegate.class);
				return core.browseErrorQueue(pageNumber, pageSize);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				return (PageOfResults) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventQueueManager home = getHome()
												.create();
										try {
											return home.browseErrorQueue(
															pageNumber,
															pageSize);
										} finally {
											// The bean is removed after the page is built, and
											// also when browseErrorQueue throws.
											home.remove();
										}
									}
								});
			} else {
				EventQueueManager home = getHome().create();
				try {

					return home.browseErrorQueue(pageNumber, pageSize);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Returns the int from the chosen target; the WebSphere route boxes it through run and it is
	 * unboxed here. The messageIds array is passed as is, so any handling of null or empty arrays
	 * is left to the target.
	 */
	public int removeMessages(final String[] messageIds)
			throws BusinessDelegateException, AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventQueueManagerDelegate core = Registry
						.getInstance().getEjbCore("EventQueueManagerCore",
								EventQueueManagerDelegate.class);
				return core.removeMessages(messageIds);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventQueueManager home = getHome()
												.create();
										try {
											return home.removeMessages(messageIds);
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventQueueManager home = getHome().create();
				try {
					return home.removeMessages(messageIds);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Same routing as removeMessages, calling requeueMessages on the target instead.
	 */
	public int requeueMessages(final String[] messageIds)
			throws BusinessDelegateException, AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventQueueManagerDelegate core = Registry
						.getInstance().getEjbCore("EventQueueManagerCore",
								EventQueueManagerDelegate.class);
				return core.requeueMessages(messageIds);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventQueueManager home = getHome()
												.create();
										try {
											return home.requeueMessages(messageIds);
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventQueueManager home = getHome().create();
				try {
					return home.requeueMessages(messageIds);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Takes no ids and returns the target's int count over the same three routes.
	 */
	public int removeAllMessages() throws BusinessDelegateException,
			AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventQueueManagerDelegate core = Registry
						.getInstance().getEjbCore("EventQueueManagerCore",
								EventQueueManagerDelegate.class);
				return core.removeAllMessages();
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventQueueManager home = getHome()
												.create();
										try {
											return home.removeAllMessages();
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventQueueManager home = getHome().create();
				try {
					return home.removeAllMessages();
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Same routing as removeAllMessages, calling requeueAllMessages on the target.
	 */
	public int requeueAllMessages() throws BusinessDelegateException,
			AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventQueueManagerDelegate core = Registry
						.getInstance().getEjbCore("EventQueueManagerCore",
								EventQueueManagerDelegate.class);
				return core.requeueAllMessages();
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventQueueManager home = getHome()
												.create();
										try {
											return home.requeueAllMessages();
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventQueueManager home = getHome().create();
				try {
					return home.requeueAllMessages();
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			// Any exception, checked or runtime, from any route is converted here before it leaves
			// the method.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

}
