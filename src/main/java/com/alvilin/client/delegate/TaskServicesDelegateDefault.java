/*
 * Implements TaskServicesDelegate by routing every call one of three ways. Inside the core, unless
 * forceEjbCall is set, it calls the TaskServicesCore object from Registry directly. Otherwise,
 * when the platform property reports WebSphere 6.1, it runs the remote call inside
 * WebsphereDelegateHelper's subject-aware action; in all other cases it calls the remote bean on
 * the current thread. Both remote paths get a home from getHome, create a fresh
 * TaskServicesInterface, make one call and remove the bean in a finally block. Any exception is
 * rewrapped by BusinessDelegateException.asBusinessDelegateException.
 */
package com.alvilin.client.delegate;

import com.alvilin.bpd.runtime.engine.BPDTokenSnapshot;
import com.alvilin.client.delegate.common.ServiceLocator;
import com.alvilin.client.delegate.common.ServiceLocatorException;
import com.alvilin.client.delegate.common.WebsphereDelegateHelper;
import com.alvilin.client.persistence.common.BasedReference;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWEnvironment;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.TaskSummary;
import com.alvilin.server.ejb.taskservices.TaskFilter;
import com.alvilin.server.ejb.taskservices.TaskServicesHome;
import com.alvilin.server.ejb.taskservices.TaskServicesInterface;
import com.alvilin.server.taskservices.DueDateSpecification;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TaskServicesDelegateDefault implements TaskServicesDelegate {
	/**
	 * When non-null, getHome builds its own InitialContext against this URL and skips the
	 * ServiceLocator entirely, including its home proxying.
	 */
	private String providerUrl;
	/**
	 * Null means getHome falls back to ServiceLocator.getDefaultInstance(). The WebSphere path
	 * passes this field as is, so it receives null unless a locator constructor was used.
	 */
	private ServiceLocator locator;
	/**
	 * Defaults to false. When true, the remote path is taken even inside the core, so the call
	 * goes through the bean instead of the in-process object.
	 */
	private boolean forceEjbCall;

	/**
	 * Leaves all fields unset: direct calls inside the core, the default ServiceLocator otherwise.
	 * No constructor sets both providerUrl and locator.
	 */
	public TaskServicesDelegateDefault() {
	}
	
	public TaskServicesDelegateDefault(String providerUrl) {
		this.providerUrl = providerUrl;
	}
	
	public TaskServicesDelegateDefault(ServiceLocator locator) {
		this.locator = locator;
	}
	
	public TaskServicesDelegateDefault(String providerUrl, boolean forceEjbCall) {
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
	}
	
	public TaskServicesDelegateDefault(ServiceLocator locator, boolean forceEjbCall) {
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;
	}
	
	/**
	 * Returns the TaskServices EJB home, looked up under ejb/TaskServices and narrowed with
	 * PortableRemoteObject. Each call performs a fresh lookup, and nothing is cached in this
	 * class.
	 */
	protected TaskServicesHome getHome() throws ServiceLocatorException {
		try {
			if(providerUrl != null){
				final Hashtable jndiProps = new Hashtable();
				// java.naming.provider.url is the standard JNDI key. No other environment entries
				// are set, so the initial context factory comes from the default JNDI
				// configuration.
				jndiProps.put("java.naming.provider.url", providerUrl); //$NON-NLS-1$

				final InitialContext ctx = new InitialContext(jndiProps);
				return (TaskServicesHome) PortableRemoteObject.narrow(ctx.lookup("ejb/TaskServices"),
						TaskServicesHome.class);
			}else{
				final ServiceLocator locator = this.locator == null ? ServiceLocator.getDefaultInstance() : this.locator;
				final TaskServicesHome home = (TaskServicesHome) PortableRemoteObject.narrow(locator.lookup("ejb/TaskServices"),
						TaskServicesHome.class);
				// Only homes found through a ServiceLocator pass through proxyEJBHome; the
				// provider-URL branch returns the narrowed home without it.
				return locator.proxyEJBHome(home);
			}
		} catch (NamingException e) {
			// Lookup failures become ServiceLocatorException, which callers then see wrapped again
			// by asBusinessDelegateException.
			throw new ServiceLocatorException(e);
		}
	}
	
	/**
	 * Forwards all sixteen arguments unchanged along whichever path is chosen and adds no
	 * validation of its own.
	 */
	public List<String> createTasks(
			final VersioningContext rootVersioningContext,
			final DependencyPath pathFromRootToCreator,
			final BigDecimal userIdOfSender, 
			final BPDTokenSnapshot businessProcessToken, 
			final String[] sendTo,
			final ID<POType.Priority> priorityId, 
			final String subject, 
			final DueDateSpecification dueDateSpecification,
			final String narrative, 
			final BasedReference<POType.TWProcess> processId, 
			final Map<String, Object> processParameterValues,
			final String[] attachmentFileNames, 
			final boolean forceSend, 
			final boolean neverSaveExecContext, 
			final BasedReference<POType.InfoPathForm> attachedFormId,
			final BasedReference<POType.ExternalActivity> attachedExternalActivityId 
			)
	throws BusinessDelegateException, AlraNoException {
		try {
			// Both conditions are needed for the direct call. Outside the core, or with
			// forceEjbCall true, execution falls to the remote branches.
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry.getInstance().getEjbCore(
						"TaskServicesCore", TaskServicesDelegate.class).createTasks(
								rootVersioningContext, pathFromRootToCreator, 
								userIdOfSender,	businessProcessToken, sendTo, 
								priorityId, subject, dueDateSpecification, 
								narrative, processId,
								processParameterValues, attachmentFileNames, 
								forceSend, neverSaveExecContext, attachedFormId, attachedExternalActivityId);
			} else {
			    // valueOfFromProperty() is consulted on each call. Only WEBSPHERE61 selects the
			    // subject-aware branch; any other value uses the plain remote call.
			    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
			        // The action's Object result is cast back to List<String> without a check, so
			        // a wrong element type would only surface when elements are read.
			        return (List<String>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							// create() runs before the try, so if it throws there is no bean to
							// remove and the finally block is not reached.
							TaskServicesInterface home = getHome().create();
							try {
								return home.createTasks(rootVersioningContext,
										pathFromRootToCreator, userIdOfSender,
										businessProcessToken, sendTo,
										priorityId, subject, dueDateSpecification,
										narrative, processId,
										processParameterValues, attachmentFileNames,
										forceSend, neverSaveExecContext, 
										attachedFormId, attachedExternalActivityId);
							}
							finally {
								// Removing the bean in finally releases it whether createTasks
								// returns or throws, so no bean instance is kept between delegate
								// calls.
								home.remove();
							}
						}
					});
	            }
				else {
					TaskServicesInterface home = getHome().create();
					try {
						return home.createTasks(rootVersioningContext,
								pathFromRootToCreator, userIdOfSender,
								businessProcessToken, sendTo,
								priorityId, subject, dueDateSpecification,
								narrative, processId,
								processParameterValues, attachmentFileNames,
								forceSend, neverSaveExecContext, 
								attachedFormId, attachedExternalActivityId);
					}
					finally {
						home.remove();
					}
				}
			}
		} catch (Exception e) {
			// Catches Exception broadly, so naming and remote failures, errors from the core path
			// and AlraNoException are all passed to asBusinessDelegateException and leave as what
			// it returns.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
	
	/**
	 * Same three-way routing as the longer overload, passing its thirteen arguments through to the
	 * matching overload on the core object or bean.
	 */
	public List<String> createTasks(
			final VersioningContext rootVersioningContext,
			final DependencyPath pathFromRootToCreator,
			final BigDecimal userIdOfSender, 
			final BPDTokenSnapshot businessProcessToken, 
			final String[] sendTo,
			final ID<POType.Priority> priorityId, 
			final String subject, 
			final String narrative, 
			final BasedReference<POType.TWProcess> processId, 
			final Map<String, Object> processParameterValues,
			final String[] attachmentFileNames, 
			final BasedReference<POType.InfoPathForm> attachedFormId,
			final BasedReference<POType.ExternalActivity> attachedExternalActivityId 
			)
	throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry.getInstance().getEjbCore(
						"TaskServicesCore", TaskServicesDelegate.class).createTasks(
								rootVersioningContext, pathFromRootToCreator, 
								userIdOfSender,	businessProcessToken, sendTo, 
								priorityId, subject, narrative, processId,
								processParameterValues, attachmentFileNames, 
								attachedFormId, attachedExternalActivityId);
			} else {
			    if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
			        return (List<String>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							TaskServicesInterface home = getHome().create();
							try {
								return home.createTasks(rootVersioningContext,
										pathFromRootToCreator, userIdOfSender,
										businessProcessToken, sendTo,
										priorityId, subject, narrative, processId,
										processParameterValues, attachmentFileNames,
										attachedFormId, attachedExternalActivityId);
							}
							finally {
								home.remove();
							}
						}
					});
	            }
				else {
					TaskServicesInterface home = getHome().create();
					try {
						return home.createTasks(rootVersioningContext,
								pathFromRootToCreator, userIdOfSender,
								businessProcessToken, sendTo,
								priorityId, subject, narrative, processId,
								processParameterValues, attachmentFileNames,
								attachedFormId, attachedExternalActivityId);
					}
					finally {
						home.remove();
					}
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}


	/**
	 * Returns nothing, so each branch only performs the call, and exceptions are the only way
	 * failure is reported.
	 */
	public void modifyTask(
			final BigDecimal userId,
			final BigDecimal taskId, 
			final ID<POType.Priority> priorityId, 
			final BigDecimal subjectAction,
			final String subject, 
			final DueDateSpecification dueDate, 
			final BigDecimal narrativeAction,
			final String narrative, 
			final String status
			)
	throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				Registry.getInstance().getEjbCore(
						"TaskServicesCore", TaskServicesDelegate.class).modifyTask(
								userId, taskId, priorityId, subjectAction, subject,
								dueDate, narrativeAction, narrative, status);
			} else {
				if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
					WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							TaskServicesInterface home = getHome().create();
							try {
								home.modifyTask(userId, taskId, priorityId, subjectAction, 
										subject, dueDate, narrativeAction, narrative, status);
								// PrivilegedExceptionAction.run must return an Object, so the void
								// call is followed by null, which the caller discards.
								return null;
							}
							finally {
								home.remove();
							}
						}
					});
				} else {
					TaskServicesInterface home = getHome().create();
					try {
						home.modifyTask(userId, taskId, priorityId, subjectAction, 
								subject, dueDate, narrativeAction, narrative, status);
					}
					finally {
						home.remove();
					}
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Passes the filter through unchanged. On the WebSphere path the result is cast from Object to
	 * List<TaskSummary> without a check.
	 */
	public List<TaskSummary> findTasks(final TaskFilter filter) 
	throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				return Registry.getInstance().getEjbCore(
						"TaskServicesCore", TaskServicesDelegate.class).findTasks(filter);
			} else {
				if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
					return (List<TaskSummary>) WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							TaskServicesInterface home = getHome().create();
							try {
								return home.findTasks(filter);
							}
							finally {
								home.remove();
							}
						}
					});
				} else {
					TaskServicesInterface home = getHome().create();
					try {
						return home.findTasks(filter);
					}
					finally {
						home.remove();
					}
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Follows the same routing as modifyTask, returning null from the privileged action and
	 * discarding it.
	 */
	public void deleteAllTasksForTestingOnly() throws BusinessDelegateException, AlraNoException {
		try {
			if (TWEnvironment.isInsideCore() && !forceEjbCall) {
				Registry.getInstance().getEjbCore(
						"TaskServicesCore", TaskServicesDelegate.class).deleteAllTasksForTestingOnly();
			} else {
				if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty())) {
					WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							TaskServicesInterface home = getHome().create();
							try {
								home.deleteAllTasksForTestingOnly();
								return null;
							}
							finally {
								home.remove();
							}
						}
					});
				} else {
					TaskServicesInterface home = getHome().create();
					try {
						home.deleteAllTasksForTestingOnly();
					}
					finally {
						home.remove();
					}
				}
			}
		} catch (Exception e) {
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
}
