/*
 * Gives callers one entry point to the event manager and picks, on every call, between an
 * in-process core object and a remote EJB. Each public method tries three routes in order. The
 * first is the core object from Registry, used when running inside the core and forceEjbCall is
 * false. The second is the WebSphere 6.1 route, which runs the remote call through
 * WebsphereDelegateHelper under the current subject. The third is a plain remote call. Both remote
 * routes get a home from getHome, create one bean, call it once and remove it in a finally block,
 * and any failure is rethrown through BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.eventmgr.EventMgrHome;
import com.alvilin.server.ejb.eventmgr.EventMgrInterface;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.utility.ApplicationServerPlatform;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class EventMgrDelegateDefault implements EventMgrDelegate {

	/**
	 * Explicit JNDI provider URL; when it is non-null, getHome builds its own InitialContext from
	 * it and the locator field is not consulted for the lookup.
	 */
	private String providerUrl;
	/**
	 * Locator used by getHome when providerUrl is null, with ServiceLocator.getDefaultInstance()
	 * taking its place when it is null; on the WebSphere 6.1 route it is handed to
	 * WebsphereDelegateHelper as it stands, possibly null.
	 */
	private ServiceLocator locator;
	/**
	 * When true, the in-process core route is skipped even inside the core, so every call goes to
	 * the remote bean; it stays false unless a two-argument constructor sets it.
	 */
	private boolean forceEjbCall;

	/**
	 * With no arguments both providerUrl and locator stay null, so getHome falls back to the
	 * default ServiceLocator on each call.
	 */
	public EventMgrDelegateDefault() {
	}

	public EventMgrDelegateDefault(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public EventMgrDelegateDefault(ServiceLocator locator) {
		this.locator = locator;
	}

	public EventMgrDelegateDefault(String providerUrl, boolean forceEjbCall) {
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
	}	
	public EventMgrDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;		
	}

	/**
	 * Resolves the remote home under the name ejb/EventMgr. Only the locator branch wraps the home
	 * with proxyEJBHome; the providerUrl branch returns the narrowed home directly. A
	 * NamingException from either lookup becomes a ServiceLocatorException, which the public
	 * methods convert again.
	 */
	protected EventMgrHome getHome() throws ServiceLocatorException {
		try {
			if (providerUrl != null) { // hard coded jndi url
				Hashtable jndiProps = new Hashtable();
				jndiProps.put(Context.PROVIDER_URL, providerUrl);
				InitialContext ctx = new InitialContext(jndiProps);
				// PortableRemoteObject.narrow is used instead of a plain cast because an RMI-IIOP
				// lookup can return a stub that a Java cast alone would reject.
				return (EventMgrHome) PortableRemoteObject.narrow(ctx
						.lookup("ejb/EventMgr"), EventMgrHome.class);
			} else { // env provided url
				// This local variable shadows the field, so the default instance is fetched per
				// call and never stored back into the field.
				ServiceLocator locator = (this.locator == null ? ServiceLocator
						.getDefaultInstance() : this.locator);
				return locator
						.proxyEJBHome((EventMgrHome) PortableRemoteObject
								.narrow(locator.lookup("ejb/EventMgr"),
										EventMgrHome.class));
			}
		} catch (NamingException e) {
			throw new ServiceLocatorException(e);
		}
	}

	/**
	 * The branches are checked in order, so an in-core caller with forceEjbCall false never
	 * reaches the platform property check.
	 */
	public void reload() throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				// Takes the implementation registered as EventMgrCore and calls it directly, so no
				// bean is created or removed on this route.
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				core.reload();
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				// Runs the remote call inside the helper with the locator field; the anonymous
				// action calls getHome on this enclosing instance, so providerUrl and locator
				// still apply.
				WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
						locator, new PrivilegedExceptionAction() {
							public Object run() throws Exception {
								EventMgrInterface home = getHome().create();
								try {
									home.reload();
								} finally {
									// Removing in finally releases the created bean even when
									// reload throws, so each create is matched by one remove.
									home.remove();
								}
								return null;
							}
						});
			} else {
				EventMgrInterface home = getHome().create();
				try {
					home.reload();
				} finally {
					home.remove();
				}
			}
		
		} catch (Exception e) {
			// Every exception from any route, including ServiceLocatorException from getHome and
			// failures from create or remove, is passed to asBusinessDelegateException and
			// whatever it returns is thrown.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		} 
	}

	/**
	 * Follows the same three routes as reload; id and xmlReason are final so the anonymous action
	 * can capture them.
	 */
	public void executeUCA(final ID<POType.UCA> id, final String xmlReason)
			throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				core.executeUCA(id, xmlReason);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
						locator, new PrivilegedExceptionAction() {
							public Object run() throws Exception {
								EventMgrInterface home = getHome().create();
								try {
									home.executeUCA(id, xmlReason);
								} finally {
									home.remove();
								}
								return null;
							}
						});
			} else {
				EventMgrInterface home = getHome().create();
				try {
					home.executeUCA(id, xmlReason);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Same routing as reload, with no arguments and no result.
	 */
	public void updateBlackoutCalendars() throws BusinessDelegateException,
			AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				core.updateBlackoutCalendars();
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(
						locator, new PrivilegedExceptionAction() {
							public Object run() throws Exception {
								EventMgrInterface home = getHome().create();
								try {
									home.updateBlackoutCalendars();
								} finally {
									home.remove();
								}
								return null;
							}
						});
			} else {
				EventMgrInterface home = getHome().create();
				try {
					home.updateBlackoutCalendars();
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Returns the count from whichever route runs. On the WebSphere route the int comes back from
	 * PrivilegedExceptionAction.run as an Object, so it is cast to Integer and unboxed.
	 */
	public int cancelTasks(final List<String> keywords)
			throws BusinessDelegateException, AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				return core.cancelTasks(keywords);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventMgrInterface home = getHome()
												.create();
										try {
											// Returning from inside try still runs the finally
											// block, so remove happens after the count is computed
											// and before it reaches the caller.
											return home.cancelTasks(keywords);
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventMgrInterface home = getHome().create();
				try {
					return home.cancelTasks(keywords);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Passes keywords, newScheduledTime and adjustTime unchanged to the chosen target and returns
	 * its int.
	 */
	public int rescheduleTasks(final List<String> keywords,
			final Date newScheduledTime, final boolean adjustTime)
			throws BusinessDelegateException, AlraNoException {

		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				return core.rescheduleTasks(keywords, newScheduledTime,
						adjustTime);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventMgrInterface home = getHome()
												.create();
										try {
											return home.rescheduleTasks(
													keywords, newScheduledTime,
													adjustTime);
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventMgrInterface home = getHome().create();
				try {
					return home.rescheduleTasks(keywords, newScheduledTime,
							adjustTime);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Same routing with a boolean result, which run boxes to Boolean on the WebSphere route and
	 * which is unboxed at the end.
	 */
	public boolean scheduleTask(final ScheduledTask task,
			final boolean adjustTime) throws BusinessDelegateException,
			AlraNoException {
		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				return core.scheduleTask(task, adjustTime);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Boolean objValue = (Boolean) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventMgrInterface home = getHome()
												.create();
										try {
											return home.scheduleTask(task,
													adjustTime);
										} finally {
											home.remove();
										}
									}
								});
				return objValue.booleanValue();
			} else {
				EventMgrInterface home = getHome().create();
				try {
					return home.scheduleTask(task, adjustTime);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * The whole list goes in one call, so a remote route creates and removes a single bean for all
	 * tasks rather than one per task.
	 */
	public int scheduleTasks(final List<ScheduledTask> tasks,
			final boolean adjustTimes) throws BusinessDelegateException,
			AlraNoException {
		try {
			if (TWEnvironment.isInsideCore()&& !forceEjbCall) {
				EventMgrDelegate core = Registry
						.getInstance().getEjbCore("EventMgrCore",
								EventMgrDelegate.class);
				return core.scheduleTasks(tasks, adjustTimes);
			} else if (ApplicationServerPlatform.WEBSPHERE61
					.equals(ApplicationServerPlatform.valueOfFromProperty())) {
				Integer objValue = (Integer) WebsphereDelegateHelper
						.doAsCurrentSubjectContextSensitive(locator,
								new PrivilegedExceptionAction() {
									public Object run() throws Exception {
										EventMgrInterface home = getHome()
												.create();
										try {
											return home.scheduleTasks(tasks,
													adjustTimes);
										} finally {
											home.remove();
										}
									}
								});
				return objValue.intValue();
			} else {
				EventMgrInterface home = getHome().create();
				try {
					return home.scheduleTasks(tasks, adjustTimes);
				} finally {
					home.remove();
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

}
