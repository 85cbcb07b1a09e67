/*
 * Sends each task operation (assigning, reassigning, due-date and priority changes) to the task
 * service in one of three ways. Inside the core with forceEjbCall false, it calls the core object
 * from Registry directly. When the platform property names WebSphere 6.1, the EJB call runs inside
 * WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive with the locator. Otherwise it
 * creates a bean from getHome(), calls it and removes it. The three fields are set only by the
 * constructors and choose where getHome looks up the home and whether the core shortcut is
 * skipped. Any exception is rethrown through
 * BusinessDelegateException.asBusinessDelegateException.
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
import com.alvilin.server.ejb.api.TaskAPIHome;
import com.alvilin.server.ejb.api.TaskAPIInterface;
import com.alvilin.utility.ApplicationServerPlatform;

import java.math.BigDecimal;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class TaskAPIDelegateDefault implements TaskAPIDelegate
{
	/**
	 * When non-null, getHome builds its own InitialContext against this URL and never consults
	 * locator.
	 */
	private String providerUrl;
	/**
	 * Used only when providerUrl is null; if this is also null, getHome falls back to
	 * ServiceLocator.getDefaultInstance() on each call. It is passed to WebsphereDelegateHelper as
	 * it stands, even when null.
	 */
	private ServiceLocator locator;
	/**
	 * When true, every method skips the in-core Registry call and goes through an EJB even inside
	 * the core; it defaults to false.
	 */
	private boolean forceEjbCall;

	/**
	 * With both providerUrl and locator left null, lookups go through the default ServiceLocator.
	 */
	public TaskAPIDelegateDefault(){}
	
	/**
	 * Remote lookups go straight to this URL rather than through a ServiceLocator.
	 */
	public TaskAPIDelegateDefault(String providerUrl)
	{
		this.providerUrl = providerUrl;
	}
	
	/**
	 * Lookups go through the given locator, which is also handed to the WebSphere helper.
	 */
	public TaskAPIDelegateDefault(ServiceLocator locator)
	{
		this.locator = locator;
	}
	
	/**
	 * Same as the URL constructor, and passing true sends calls through the EJB even inside the
	 * core.
	 */
	public TaskAPIDelegateDefault(String providerUrl, boolean forceEjbCall)
	{
		this.providerUrl = providerUrl;
		this.forceEjbCall = forceEjbCall;
	}
	
	/**
	 * Same as the locator constructor, and passing true sends calls through the EJB even inside
	 * the core.
	 */
	public TaskAPIDelegateDefault(ServiceLocator locator, boolean forceEjbCall)
	{
		this.locator = locator;
		this.forceEjbCall = forceEjbCall;
	}

	/**
	 * Resolves the home under "ejb/TaskAPI" on each call; nothing is cached, so every delegate
	 * method pays for a fresh lookup. The provider URL path returns the narrowed home as is, while
	 * the locator path also passes it through proxyEJBHome.
	 */
	protected TaskAPIHome getHome() throws ServiceLocatorException
	{
		try
		{
			if(providerUrl != null)
			{
				// Only PROVIDER_URL is set here, so the context factory and other JNDI settings
				// come from the usual JNDI environment sources.
				Hashtable jndiProps = new Hashtable();
		     	jndiProps.put(Context.PROVIDER_URL, providerUrl);
				InitialContext ctx = new InitialContext(jndiProps);
		     	// PortableRemoteObject.narrow is the RMI-IIOP way to cast a remote lookup result;
		     	// a plain cast may fail on a stub.
		     	return (TaskAPIHome)PortableRemoteObject.narrow(ctx.lookup("ejb/TaskAPI"), TaskAPIHome.class);
			}
			else
			{
				// A local copy is used so the default instance is not written back into the field;
				// a later call resolves the default again.
				ServiceLocator locator = this.locator;
				if (this.locator == null)
					locator = ServiceLocator.getDefaultInstance();
				return locator.proxyEJBHome((TaskAPIHome)PortableRemoteObject.narrow(locator.lookup("ejb/TaskAPI"), TaskAPIHome.class));
			}
		}
		catch (NamingException e)
		{
			// Only naming failures are converted here; create() and remote errors surface in the
			// callers and are wrapped by their catch blocks.
			throw new ServiceLocatorException(e);
		}
	}

	/**
	 * Each public method below uses this same three-way shape and differs only in the operation it
	 * forwards and in boxing the boolean or int result.
	 */
	public boolean assignTask(final BigDecimal taskId) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			// Both conditions must hold for the direct path; forceEjbCall true always leads to one
			// of the EJB branches.
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				// The core object is fetched by the name "TaskAPICore" as a TaskAPIDelegate, so it
				// is called in-process and there is no bean to create or remove.
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).assignTask(taskId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				// The platform is read from the property on every call, not cached.
				// PrivilegedExceptionAction can only return an Object, so the boolean result is
				// boxed inside run and unboxed afterwards.
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						// A new bean instance is created for this one call and released below.
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.assignTask(taskId));
							return ret;
						}
						finally
						{
							// Removal sits in finally so the bean is released even when the call
							// throws; if remove itself throws, that exception replaces the call's
							// own.
							home.remove();
						}
					}
				});

		    	// The cast matches the Boolean built in run; changing the boxed type in one place
		    	// but not the other fails with ClassCastException.
		    	return ((Boolean)obj).booleanValue();
			}
			else{
				// Fallback for any platform other than WebSphere 6.1: same create, call, remove
				// sequence without the subject wrapper.
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.assignTask(taskId);
				}
				finally
				{
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			// Every Exception from any branch, including a ServiceLocatorException from getHome
			// and whatever the helper throws, is passed to asBusinessDelegateException, and its
			// result is thrown.
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}

	/**
	 * Variant of assignTask that also forwards userId; routing, bean lifetime and exception
	 * wrapping are the same.
	 */
	public boolean assignTask(final BigDecimal taskId, final BigDecimal userId) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).assignTask(taskId, userId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.assignTask(taskId, userId));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.assignTask(taskId, userId);
				}
				finally
				{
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
	 * Bulk assignment; the int result is whatever the chosen target returns, boxed as Integer in
	 * the WebSphere branch.
	 */
	public int assignTasks(final Collection taskIds) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).assignTasks(taskIds);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							// The count is boxed as Integer here so the unboxing cast after the
							// helper call matches.
							Integer ret = Integer.valueOf(home.assignTasks(taskIds));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.assignTasks(taskIds);
				}
				finally
				{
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
	 * Bulk assignment that also forwards userId, with the same routing and Integer boxing as
	 * assignTasks.
	 */
	public int assignTasks(final Collection taskIds, final BigDecimal userId) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).assignTasks(taskIds, userId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Integer ret = Integer.valueOf(home.assignTasks(taskIds, userId));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.assignTasks(taskIds, userId);
				}
				finally
				{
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
	 * Forwards needAuthorizationCheck untouched; this delegate performs no check of its own on any
	 * path.
	 */
	public boolean reassignTask(final BigDecimal taskId, final boolean needAuthorizationCheck) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).reassignTask(taskId, needAuthorizationCheck);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.reassignTask(taskId, needAuthorizationCheck));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.reassignTask(taskId, needAuthorizationCheck);
				}
				finally
				{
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
	 * Bulk reassignment returning an int; the WebSphere branch boxes and unboxes it as Integer.
	 */
	public int reassignTasks(final Collection taskIds) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).reassignTasks(taskIds);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Integer ret = Integer.valueOf(home.reassignTasks(taskIds));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.reassignTasks(taskIds);
				}
				finally
				{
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
	 * Reassigns one task to userId; all three arguments pass through unchanged to the selected
	 * target.
	 */
	public boolean reassignTaskToUser(final BigDecimal taskId, final BigDecimal userId, final boolean needAuthorizationCheck) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).reassignTaskToUser(taskId, userId, needAuthorizationCheck);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.reassignTaskToUser(taskId, userId, needAuthorizationCheck));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.reassignTaskToUser(taskId, userId, needAuthorizationCheck);
				}
				finally
				{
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
	 * Bulk version of reassignTaskToUser; the typed Collection<BigDecimal> is passed as is.
	 */
	public int reassignTasksToUser(final Collection<BigDecimal> taskIds, final BigDecimal userId) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).reassignTasksToUser(taskIds, userId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Integer ret = Integer.valueOf(home.reassignTasksToUser(taskIds, userId));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.reassignTasksToUser(taskIds, userId);
				}
				finally
				{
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
	 * Reassigns one task to roleId, routed the same way as reassignTaskToUser.
	 */
	public boolean reassignTaskToRole(final BigDecimal taskId, final BigDecimal roleId, final boolean needAuthorizationCheck) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).reassignTaskToRole(taskId, roleId, needAuthorizationCheck);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.reassignTaskToRole(taskId, roleId, needAuthorizationCheck));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.reassignTaskToRole(taskId, roleId, needAuthorizationCheck);
				}
				finally
				{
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
	 * Bulk reassignment to roleId, returning an int boxed as Integer in the WebSphere branch.
	 */
	public int reassignTasksToRole(final Collection<BigDecimal> taskIds, final BigDecimal roleId) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).reassignTasksToRole(taskIds, roleId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Integer ret = Integer.valueOf(home.reassignTasksToRole(taskIds, roleId));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.reassignTasksToRole(taskIds, roleId);
				}
				finally
				{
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
	 * Both flags, force and needAuthorizationCheck, are forwarded as given; the delegate does not
	 * inspect dueDate.
	 */
	public boolean changeTaskDueDate(final BigDecimal taskId, final Date dueDate, final boolean force, final boolean needAuthorizationCheck) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).changeTaskDueDate(taskId, dueDate, force, needAuthorizationCheck);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.changeTaskDueDate(taskId, dueDate, force, needAuthorizationCheck));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.changeTaskDueDate(taskId, dueDate, force, needAuthorizationCheck);
				}
				finally
				{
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
	 * Bulk due-date change; this variant takes force but no authorization flag.
	 */
	public int changeTasksDueDate(final Collection<BigDecimal> taskIds, final Date dueDate, final boolean force) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).changeTasksDueDate(taskIds, dueDate, force);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Integer ret = Integer.valueOf(home.changeTasksDueDate(taskIds, dueDate, force));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.changeTasksDueDate(taskIds, dueDate, force);
				}
				finally
				{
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
	 * Forwards the due-date check without checking dueDate itself, so a null date reaches the
	 * target as null.
	 */
	public boolean dueDateOkForTask(final BigDecimal taskId, final Date dueDate) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).dueDateOkForTask(taskId, dueDate);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.dueDateOkForTask(taskId, dueDate));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.dueDateOkForTask(taskId, dueDate);
				}
				finally
				{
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
	 * The typed priority ID is passed through unchanged to whichever target the routing selects.
	 */
	public boolean changeTaskPriority(final BigDecimal taskId, final ID<POType.Priority> priorityId, final boolean needAuthorizationCheck) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).changeTaskPriority(taskId, priorityId, needAuthorizationCheck);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Boolean ret = Boolean.valueOf(home.changeTaskPriority(taskId, priorityId, needAuthorizationCheck));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Boolean)obj).booleanValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.changeTaskPriority(taskId, priorityId, needAuthorizationCheck);
				}
				finally
				{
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
	 * Bulk priority change returning an int, with the same routing and Integer boxing as the other
	 * bulk methods.
	 */
	public int changeTasksPriority(final Collection<BigDecimal> taskIds, final ID<POType.Priority> priorityId) throws BusinessDelegateException, AlraNoException
	{
		try
		{
			if (TWEnvironment.isInsideCore() && !forceEjbCall)
			{
				return Registry.getInstance().getEjbCore("TaskAPICore", TaskAPIDelegate.class).changeTasksPriority(taskIds, priorityId);
			}
			else if (ApplicationServerPlatform.WEBSPHERE61.equals(ApplicationServerPlatform.valueOfFromProperty()))
			{
				final Object obj = WebsphereDelegateHelper.doAsCurrentSubjectContextSensitive(locator, new PrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						TaskAPIInterface home = getHome().create();
						try
						{
							Integer ret = Integer.valueOf(home.changeTasksPriority(taskIds, priorityId));
							return ret;
						}
						finally
						{
							home.remove();
						}
					}
				});

		    	return ((Integer)obj).intValue();
			}
			else{
				TaskAPIInterface home = getHome().create();
				try
				{
			        return home.changeTasksPriority(taskIds, priorityId);
				}
				finally
				{
					home.remove();
				}
			}
		}
		catch(Exception e)
		{
			throw BusinessDelegateException.asBusinessDelegateException(e);
		}
	}
}
